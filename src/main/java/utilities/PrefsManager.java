/*
 * Saves and reads typed values in one private SharedPreferences file through savePreferences and
 * readPreferences overloads, chosen by value type. Each save opens the file, writes one key and
 * commits synchronously before it returns. A string array is stored as a single string with a
 * semicolon after every entry and is split apart on read, so a key must be written and read
 * through the StringArray pair. The int, boolean and long reads return the caller's default for an
 * absent key.
 */
package utilities;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * This is a manager class to retrieve and store many things in local storage
 *  It works for String, boolean, int, long and String arrays
 *
 */
public class PrefsManager {



	/**
	 * Every method opens this file name in mode 0, which is MODE_PRIVATE, so all keys share one
	 * namespace.
	 */
	public static final String PREFS_FILE = "avPrivateSettings";


	public static void savePreferences(Context mCtx, String option, String value) {
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_FILE, 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString(option, value);
		// commit blocks until the write finishes, so a read made right after this call sees the
		// new value.
		edit.commit();
	}

	/**
	 * Returns an empty string when the key is missing, or null when the
	 * lookup throws a NullPointerException.
	 */
	public static String readPreferences(Context mCtx, String option) {
		String value = null;
		try {
			SharedPreferences settings = mCtx.getSharedPreferences(PREFS_FILE, 0);
			value = settings.getString(option, "");
		} catch (NullPointerException npe) { }
		return value;
	}

	public static void savePreferences(Context mCtx, String option, int value) {
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_FILE, 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putInt(option, value);
		edit.commit();
	}

	/**
	 * Reading a key through an overload of a different type from the one it was saved with throws
	 * ClassCastException from SharedPreferences.
	 */
	public static int readPreferences(Context mCtx, String option, int defaultValue) {
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_FILE, 0);
		return settings.getInt(option, defaultValue);
	}

	public static void savePreferences(Context mCtx, String option, boolean value) {
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_FILE, 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putBoolean(option, value);
		edit.commit();
	}

	public static boolean readPreferences(Context mCtx, String option, boolean defaultValue) {
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_FILE, 0);
		return settings.getBoolean(option, defaultValue);
	}

	public static void savePreferences(Context mCtx, String option, long value) {
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_FILE, 0);
		SharedPreferences.Editor edit = settings.edit();
		edit.putLong(option, value);
		edit.commit();
	}

	public static long readPreferences(Context mCtx, String option, long defaultValue) {
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_FILE, 0);
		return settings.getLong(option, defaultValue);
	}

	public static void savePreferencesStringArray(Context mCtx, String option, String[] values) {
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_FILE, 0);
		SharedPreferences.Editor edit = settings.edit();
		StringBuilder allEntries = new StringBuilder();

		// Each entry is followed by a semicolon, so {"a","b"} is stored as "a;b;". An entry that
		// itself contains a semicolon reads back as two entries, and a null entry is stored as the
		// text null.
		for (int i = 0; i < values.length; i++) {
			allEntries.append(values[i]).append(";");
		}
		edit.putString(option, allEntries.toString());
		edit.commit();
	}

	public static String[] readPreferencesStringArray(Context mCtx, String option, String[] defaultValues) {
		String[] result = defaultValues;
		if (mCtx != null) {
			SharedPreferences settings = mCtx.getSharedPreferences(PREFS_FILE, 0);
			if (settings != null) {
				String storedValues = settings.getString(option, null);
				// An empty array is saved as "", so the length check makes it read back as
				// defaultValues rather than an empty array.
				if (storedValues != null && storedValues.length() > 0) {
					// split drops trailing empty strings, so "a;b;" yields {"a","b"}. An empty
					// middle entry, as in "a;;b", survives as "".
					String[] all = storedValues.split(";");
					result = new String[all.length];
					for (int i = 0; i < result.length; i++) {
						try {
							if (all[i] != null) {
								result[i] = all[i];
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} 
				}
			}
		}
		return result;
	}



}
