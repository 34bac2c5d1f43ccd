package com.zalrera.movies.utils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Utils {

	private static final String IMAGES_FOLDER = "posters";

	/**
	 * The file name a downloaded image is saved under: the last segment of its URL, so the same
	 * URL always maps to the same file.
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static boolean isFileExists(String dir, String fileName) {
		return new File(dir, fileName).exists();
	}

	/**
	 * The folder for downloaded posters inside the given cache folder; it is created when missing.
	 */
	public static String getPathToSaveImages(File cacheDir) {
		File dir = new File(cacheDir, IMAGES_FOLDER);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Closes the stream or reader if there is one; a failure to close is ignored.
	 */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Reads the whole stream as text, one line per line read, and closes it.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}

}
