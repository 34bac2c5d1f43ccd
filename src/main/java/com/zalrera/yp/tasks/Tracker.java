package com.zalrera.yp.tasks;

import android.os.AsyncTask;

import com.zalrera.yp.utils.YPSearchHelper;

import java.net.URL;

import utilities.log.Dlog;

/**
 * Sends tracking hits in the background. Each URL is requested and its response ignored; errors
 * are printed and never thrown.
 */
public class Tracker extends AsyncTask<String, Void, Void> {

	@Override
	protected Void doInBackground(String... urls) {
		for (String url : urls) {
			try {
				Dlog.d("Tracker", "hit :" + url);
				YPSearchHelper.getInputStream(new URL(url));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
