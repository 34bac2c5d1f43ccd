package utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

import utilities.location.DeviceLocation;

public class Utils {

	/**
	 * Like JSONObject.optString, but gives null instead of "" for a null object, a missing key
	 * or a JSON null. Numbers and booleans come back as their text.
	 */
	public static String optString(JSONObject obj, String key) {
		if (obj == null || obj.isNull(key)) {
			return null;
		}
		return obj.optString(key);
	}

	// Verify Connection Network Stats
	public static boolean getDataConnection(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Network types the device lacks return null, so each one is checked before asking
		// whether it is connected or connecting.
		return ((conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null &&
				conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) ||
				(conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null &&
				conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) ||
				(conn.getNetworkInfo(ConnectivityManager.TYPE_WIMAX) == null ? false :
					conn.getNetworkInfo(ConnectivityManager.TYPE_WIMAX).isConnectedOrConnecting()));
	}

	/**
	 * True only while a Wi-Fi network is connected (connecting does not count).
	 */
	public static boolean isWifiConnection(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * MD5 of the UTF-8 bytes as 32 lowercase hex digits, e.g. "" gives
	 * "d41d8cd98f00b204e9800998ecf8427e". Null only if the platform lacks MD5.
	 */
	public static String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Whether merging should replace the current value: only when the new value has text and
	 * differs from the current one, so an empty or missing new value never wipes old data.
	 */
	public static boolean needToOverwrite(String current, String newValue) {
		return !TextUtils.isEmpty(newValue) && !newValue.equals(current);
	}

	/**
	 * Same rule for numbers: 0 (what optInt gives for a missing key) never replaces a value.
	 */
	public static boolean needToOverwrite(int current, int newValue) {
		return newValue != 0 && newValue != current;
	}

	/**
	 * A typed location is usable when it has text and is not the "Current Location" label that
	 * the location box shows for the device position.
	 */
	public static boolean validateLocation(String location) {
		return !TextUtils.isEmpty(location) && !location.equals(DeviceLocation.CURRENT_LOCATION);
	}
}
