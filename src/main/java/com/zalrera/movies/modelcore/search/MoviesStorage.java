/*
 * Caches movie results as JSON files named movie_result0 to movie_result5 in the app's private
 * files directory, one per day offset. MoviesReceiver saves each good result, MoviesFinder reads
 * one back when memory has none, and clearInfo deletes all six. Offsets of 6 or more are neither
 * read nor written. Reads return null on a missing or unreadable file.
 */
package com.zalrera.movies.modelcore.search;

import android.content.Context;

import com.zalrera.movies.modelcore.results.MoviesResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;

public class MoviesStorage {

	public static final String MOVIE_FILE = "movie_result";
	
	public static MoviesResult getStoredMovieResult(Context ctx, int currentOffset) {
		MoviesResult result = null;
		if(currentOffset < 6) {
			File file = new File(ctx.getFilesDir(), MOVIE_FILE + currentOffset);
			if(file.exists()) {
				try {
					FileReader fr = new FileReader(file);
					try {
						final GsonBuilder builder = new GsonBuilder();
						// Special floating values are allowed so NaN or Infinity in a result
						// serialize as JSON literals, and saving and reading use the same
						// settings.
						Gson gson = builder.serializeSpecialFloatingPointValues().create();
						result = gson.fromJson(fr, MoviesResult.class);
					} finally {
						fr.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static void clearAllFiles(Context ctx) {
		for(int i = 0; i < 6; i++) {
			File f = new File(ctx.getFilesDir(), MOVIE_FILE + i);
			if(f.exists()) {
				f.delete();
			}
		}
	}

	public static void saveMovieResult(Context ctx, MoviesResult result, int currentOffset) {
		if(currentOffset < 6) {
			File file = new File(ctx.getFilesDir(), MOVIE_FILE + currentOffset);
			try {
				// The old file is removed first so the new JSON replaces it fully.
				if(file.exists()) {
					file.delete();
				}
				file.createNewFile();
				final GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.serializeSpecialFloatingPointValues().create();
				FileOutputStream fos = new FileOutputStream(file);
				PrintWriter pw = new PrintWriter(fos);
				String json = gson.toJson(result);
				pw.print(json);
				pw.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oom) {
				
			}
		}
	}

}
