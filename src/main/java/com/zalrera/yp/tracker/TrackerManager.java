package com.zalrera.yp.tracker;

import android.text.TextUtils;

import com.zalrera.yp.tasks.Tracker;

public class TrackerManager {
	
	// Tracks event passed in
	public void initTrackEvent(String... trackEvents) {

		// Loops through multiple track events by passed in parameter
		for (String trackEvent : trackEvents) {

			// Fires event track if string is not null or empty
			if (!TextUtils.isEmpty(trackEvent)) {

				// Each non-empty event gets its own Tracker instance; null or empty entries in the
				// array are skipped without any error.
				Tracker tracker = new Tracker();
				tracker.execute(trackEvent);

			}
		}
	}
		
}
