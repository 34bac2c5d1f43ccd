/*
 * Collects device details and caches them: an identifier (the telephony device ID, or else a SHA-1
 * hex of ANDROID_ID), the build model, product and OS release. populate runs the getters in order,
 * then joins uuid, model and OS release into a URL query fragment stored in the static
 * baseurlstuff. Model and OS version are static and shared by all instances, while uuid, product
 * and the fragment are cached per instance.
 */
package com.zalrera.movies.model.factory;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.inject.Singleton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import utilities.Utils;

@Singleton
public class PhoneStats {
	
	private static String mModel = null;
	private static String mOSVersion = null;
	private String mUuid = null;
	private String mProductName = null;
	/**
	 * An empty string means not yet populated; once it is set, populate on any instance does
	 * nothing.
	 */
	public static String baseurlstuff = "";
	
	private String mURLFormatedParameters = null;

	/**
	 * The getters must run before toUrlFormatedString, because it reads mUuid, mModel and
	 * mOSVersion, which only the getters set.
	 */
	public void populate(Context context) {
		if (baseurlstuff.equals("")) {
			getUuid(context);
			getModel();
			getProductName();
			getOSVersion();
			baseurlstuff = toUrlFormatedString();
		}
	}
	
	private String getUuid(Context context) {
		if (mUuid == null) {

			// read phone's deviceId, aka the IMEI - may be null if the device doesn't have a radio
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			mUuid = telephonyManager.getDeviceId();
			if (mUuid == null) {
				// no IMEI: fall back to the device's ANDROID_ID
				String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// A missing ANDROID_ID becomes this placeholder, which is then hashed like a real
				// one.
				if (androidId == null) {
					androidId = "unknownandroiduuid";
				}

				String sha1uuid = null;
				//calculate mUuid - the hash of the androidId
				try {
					sha1uuid = SHA1(androidId);
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// use the sha1 uuid by hashing the androidId, or use the plain androidId if the sha1 calculation failed
				if (sha1uuid == null) {
					mUuid = androidId;
				} else {
					mUuid = sha1uuid;
				}
			}
		}

		if (mUuid == null) {
			mUuid = "unknownandroiduuid";
		}

		return mUuid;
	}
	
	/**
	 * Build.MODEL is read once per process; the placeholder is used only if it is null.
	 */
	public static String getModel() {
		if (mModel == null) {
			mModel = Build.MODEL;
		}
		
		if (mModel == null) {
			mModel = "android_model";
		}
		
		return mModel;
	}
	
	public String getProductName() {
		if (mProductName == null) {
			mProductName = Build.PRODUCT;
		}

		if (mProductName == null) {
			mProductName = "android_product";
		}
		
		return mProductName;
	}
	
	public static String getOSVersion() {
		if (mOSVersion == null) {
			mOSVersion = Build.VERSION.RELEASE;
		}
		if (mOSVersion == null) {
			mOSVersion = "android_os";
		}
		return mOSVersion;
	}
	
	/**
	 * The fragment is built once. Example: uuid "ab c", model "X 1" and OS "9" give
	 * "&uuid=ab+c&device=X+1&platform=9&os=Android&returnfmt=json". The leading '&' lets it follow
	 * parameters that are already there.
	 */
	private String toUrlFormatedString() {
		if (mURLFormatedParameters == null) {
			
			String uuidUrlFormatted = "&uuid=" + URLEncoder.encode(mUuid);

			String modelUrlFormatted = "&device=" + URLEncoder.encode(mModel);
			String platformUrlFormatted = "&platform=" + URLEncoder.encode(mOSVersion);
			
			mURLFormatedParameters = uuidUrlFormatted + modelUrlFormatted + platformUrlFormatted + "&os=Android&returnfmt=json";
		}

		if (mURLFormatedParameters == null) {
			return "";
		} else {
			return mURLFormatedParameters;
		}
	}
	

	// Verify Connection Network Stats
	public static boolean getDataConnection(Context context){
		return Utils.getDataConnection(context);
	}
	
	/* SHA1 is used to hash the androidId, if no device ID is available */
	public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException  {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		md.update(text.getBytes("iso-8859-1"), 0, text.length());
		byte[] sha1hash = md.digest();
		return convertToHex(sha1hash);
	}
	private static String convertToHex(byte[] data) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The loop runs twice per byte, high nibble first. The unsigned shift plus the 0x0F
			// mask keeps negative bytes in 0–15. Example: byte 0xAF (-81) gives 10 → 'a', then 15
			// → 'f', so "af".
			int halfbyte = (data[i] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = data[i] & 0x0F;
			} while(two_halfs++ < 1);
		}
		return buf.toString();
	}
}
