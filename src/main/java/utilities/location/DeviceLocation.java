/*
 * Persists one Placemark as a set of string preferences and rebuilds it on demand. A static flag
 * chooses between two key sets: keys prefixed "current_" and keys prefixed "custom_". Saving
 * stamps a shared "lastUpdated" time, which canUpdate compares against the clock to throttle
 * refreshes. The stored placemark also feeds the display text from getWhereString and the query
 * fragment from getUrlLocationString, which may swap in the device's last known coordinates.
 */
package utilities.location;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Calendar;

import utilities.PrefsManager;

public class DeviceLocation {
	private static String CURRENT_LOCATION_KEY = "current_";
	private static String CUSTOM_LOCATION_KEY = "custom_";

	/**
	 * In-memory copy of the last update time; null until saved or loaded from preferences.
	 */
	private static Calendar lastUpdated;
	/**
	 * Selects the key set for every read and write; it is held only in memory, so it starts false
	 * and the "current_" set is used until setCustomLocality changes it.
	 */
	private static boolean isCustomLocality;

	/**
	 * Minimum gap in minutes required by canUpdate; SECONDS and MILLIS convert milliseconds to
	 * minutes.
	 */
	private static final int TIME_DIFFERENCE = 2;
	private static final int SECONDS = 60;
	private static final int MILLIS = 1000;

	public static String CURRENT_LOCATION = "Current Location";

	public static Placemark getPlacemark(Context ctx) {
		Placemark placemark = new Placemark();

		placemark.setAaCode(getStringPref(ctx, "administrative_area_code"));
		placemark.setAdministrativeArea(getStringPref(ctx,
				"administrative_area"));

		// Missing coordinates read as NaN, and a parse failure is caught, setting latitude to NaN.
		double lat = Double.NaN;
		double lng = Double.NaN;
		try {
			lat = getDoublePref(ctx, "latitude");
			lng = getDoublePref(ctx, "longitude");
		} catch (Exception e) {
			lat = Double.NaN;
		}
		placemark.setCoordinates(new LatLng(lat, lng));

		placemark.setCountry(getStringPref(ctx, "country"));
		placemark.setCountryCode(getStringPref(ctx, "country_code"));
		placemark.setLocality(getStringPref(ctx, "locality"));

		placemark.setPostalCode(getStringPref(ctx, "postal_code"));
		placemark.setSubAdimistrativeArea(getStringPref(ctx,
				"sub_administrative_area"));
		placemark.setSubLocality(getStringPref(ctx, "sub_locality"));
		placemark.setWhere(getStringPref(ctx, "where"));

		return placemark;
	}

	public static void savePlacemark(Context ctx, Placemark p) {
		// A null placemark is ignored without touching preferences or the timestamp; a non-null
		// one needs non-null coordinates.
		if (p != null) {
			PrefsManager.savePreferences(ctx, getPrefName("administrative_area"),
					p.getAdministrativeArea());
			PrefsManager.savePreferences(ctx,
					getPrefName("administrative_area_code"), p.getAaCode());
			PrefsManager.savePreferences(ctx, getPrefName("country"),
					p.getCountry());
			PrefsManager.savePreferences(ctx, getPrefName("country_code"),
					p.getCountryCode());
			// Coordinates are stored as text, e.g. 51.5 becomes "51.5"; NaN is written as "NaN",
			// which Double.parseDouble reads back as NaN.
			PrefsManager.savePreferences(ctx, getPrefName("latitude"), ""
					+ p.getCoordinates().getLat());
			PrefsManager.savePreferences(ctx, getPrefName("longitude"), ""
					+ p.getCoordinates().getLng());
			PrefsManager.savePreferences(ctx, getPrefName("locality"),
					p.getLocality());
			PrefsManager.savePreferences(ctx, getPrefName("postal_code"),
					p.getPostalCode());
			PrefsManager.savePreferences(ctx,
					getPrefName("sub_administrative_area"),
					p.getSubAdimistrativeArea());
			PrefsManager.savePreferences(ctx, getPrefName("sub_locality"),
					p.getSubLocality());
			PrefsManager.savePreferences(ctx, getPrefName("where"), p.getWhere());
			// Only a completed save stamps the update time that canUpdate checks.
			updated(ctx);
		}
	}

	private static String getStringPref(Context ctx, String pref) {
		return PrefsManager.readPreferences(ctx, getPrefName(pref));
	}

	private static double getDoublePref(Context ctx, String pref) {
		String dou = PrefsManager.readPreferences(ctx, getPrefName(pref));
		// Empty or absent values map to NaN rather than throwing.
		return !TextUtils.isEmpty(dou) ? Double.parseDouble(dou) : Double.NaN;
	}

	/**
	 * Prefixes the field name according to the flag, e.g. "locality" becomes "current_locality",
	 * or "custom_locality" after setCustomLocality(true).
	 */
	private static String getPrefName(String pref) {
		boolean isCustom = isCustomLocality();
		String customPref;
		if (isCustom) {
			customPref = CUSTOM_LOCATION_KEY + pref;
		} else {
			customPref = CURRENT_LOCATION_KEY + pref;
		}

		return customPref;
	}

	public static String getWhereString(Context ctx) {
		String where = "";
		Placemark p = DeviceLocation.getPlacemark(ctx);
		// A saved "where" text wins; otherwise a valid non-custom placemark shows the
		// CURRENT_LOCATION label, and anything else yields an empty string.
		if (!TextUtils.isEmpty(p.getWhere())) {
			where = p.getWhere();
		} else if (p.isValidLocation() && !isCustomLocality) {
			where = CURRENT_LOCATION;
		}

		return where;
	}

	public static boolean isCustomLocality() {
		return isCustomLocality;
	}

	public static void setCustomLocality(boolean isCustomLocality) {
		DeviceLocation.isCustomLocality = isCustomLocality;
	}

	public static Calendar getLastUpdated(Context ctx) {
		// The timestamp key has no prefix, so both key sets share one update time; a stored zero
		// means never saved and leaves the cached field unchanged.
		long savedDate = PrefsManager.readPreferences(ctx, "lastUpdated",
				(long) 0);
		Calendar saved = Calendar.getInstance();
		if (savedDate != 0l) {
			saved.setTimeInMillis(savedDate);
			DeviceLocation.lastUpdated = saved;
		}

		return DeviceLocation.lastUpdated;
	}

	private static void setLastUpdated(Context ctx, Calendar lastUpdated) {
		DeviceLocation.lastUpdated = lastUpdated;

		PrefsManager.savePreferences(ctx, "lastUpdated",
				DeviceLocation.lastUpdated.getTimeInMillis());
	}

	public static void updated(Context ctx) {
		DeviceLocation.setLastUpdated(ctx, Calendar.getInstance());
	}

	public static String getUrlLocationString(Context ctx) {
		StringBuilder strbud = new StringBuilder();
		Placemark p = DeviceLocation.getPlacemark(ctx);
		Location loc = CurrentLocation.getLastKnownLocation(ctx);
		
		// For a valid stored non-custom placemark, the coordinates are replaced by the device's last
		// known fix. A null fix throws here, and the stored coordinates stay.
		try {
			if (p.isValidLocation() && !isCustomLocality) {
				p.getCoordinates().setLat(loc.getLatitude());
				p.getCoordinates().setLng(loc.getLongitude());
			}
		} catch (Exception e) {
		}

		// Each text field is appended only when non-empty, UTF-8 URL-encoded as "&name=value";
		// e.g. locality "New York" adds "&locality=New+York", so the result begins with "&" and
		// has no "?".
		try {
			if (!TextUtils.isEmpty(p.getLocality())) {
				strbud.append("&locality="
						+ URLEncoder.encode(p.getLocality(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!TextUtils.isEmpty(p.getPostalCode())) {
				strbud.append("&postal_code="
						+ URLEncoder.encode(p.getPostalCode(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!TextUtils.isEmpty(p.getAdministrativeArea())) {
				strbud.append("&administrative_area="
						+ URLEncoder
								.encode(p.getAdministrativeArea(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!TextUtils.isEmpty(p.getAaCode())) {
				strbud.append("&administrative_area_code="
						+ URLEncoder.encode(p.getAaCode(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!TextUtils.isEmpty(p.getCountry())) {
				strbud.append("&country="
						+ URLEncoder.encode(p.getCountry(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (!TextUtils.isEmpty(p.getCountryCode())) {
				strbud.append("&country_code="
						+ URLEncoder.encode(p.getCountryCode(), "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Coordinates are added unencoded, only for a valid placemark, and reflect any replacement
		// made above.
		if (p.isValidLocation()) {
			strbud.append("&latitude=" + p.getCoordinates().getLat());
			strbud.append("&longitude=" + p.getCoordinates().getLng());
		}

		return strbud.toString();
	}

	public static boolean canUpdate(Context ctx) {
		Calendar c = DeviceLocation.getLastUpdated(ctx);
		Calendar now = Calendar.getInstance();
		long then = 0;
		try {
			then = c.getTimeInMillis();
		} catch (Exception ex) {

		}

		long nowl = now.getTimeInMillis();
		// Both times are cut to whole minutes before subtracting, so the gap counts minute
		// boundaries crossed: saved at minute 100 and now at 101 gives 1 and false, at 102 gives 2
		// and true. With no saved time, the null calendar throws, then stays 0 and the check
		// passes.
		then = (then / MILLIS) / SECONDS;

		return ((nowl / MILLIS) / SECONDS - then) >= TIME_DIFFERENCE;
	}
}
