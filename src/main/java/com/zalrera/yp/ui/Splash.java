/*
 * Shows a splash image and records an app launch before handing off to the main tabbed screen.
 * onCreate fills PhoneStats, sends a launch tracking event and starts the analytics tracker.
 * onResume sends the launch analytics event and schedules the switch to MainTabbed after
 * SPLASH_DISPLAY_LENGTH ms. onPause removes that scheduled switch.
 */
package com.zalrera.yp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.tracker.TrackerManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.inject.Inject;

import roboguice.activity.GuiceActivity;

public class Splash extends GuiceActivity {

	@Inject
	private Context context;
	@Inject
	TrackerManager trackerManager;
	@Inject
	private PhoneStats phoneStats;
	private GoogleAnalyticsTracker googleTracker;
	/**
	 * Delay in milliseconds before MainTabbed opens.
	 */
	private final int SPLASH_DISPLAY_LENGTH = 300;
	private final Handler handler = new Handler();
	/**
	 * Keeps the launch event to one send per Splash instance, however many times it resumes.
	 */
	private boolean launchTracked;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Android requires window features to be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);
		
		ImageView splash = (ImageView) findViewById(R.id.splashImage);
		ImageView logo = (ImageView) findViewById(R.id.logoImage);
		
		if (LocalConfig.APPLICATION_TYPE == LocalConfig.ApplicationType.WP) {
			splash.setImageDrawable(getResources().getDrawable(R.drawable.wp_splash));
			logo.setVisibility(View.GONE);
		}
		
		// populate runs before baseurlstuff is read to build the launch tracking URL.
		phoneStats.populate(context);
		trackerManager.initTrackEvent(getString(R.string.tracker_launch_url) + PhoneStats.baseurlstuff);
		googleTracker = GoogleAnalyticsTracker.getInstance();
		googleTracker.start(LocalConfig.getGoogleTrackerCode(), this);
	}

	/** Called when the activity is resumed. */
	@Override
	protected void onResume() {
		if (!launchTracked) {
			launchTracked = true;
			googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
			googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);
			googleTracker.trackEvent("App", "Launch", "Initial", 1);
			googleTracker.dispatch();
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent mainIntent = new Intent(Splash.this, MainTabbed.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MainTabbed and clears the
				// activities above it. The splash then finishes, so Back does not return to it.
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Splash.this.startActivity(mainIntent);
				Splash.this.finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
		super.onResume();

	}

	@Override
	protected void onPause() {
		// A null token removes every pending callback, so leaving within 300 ms cancels the
		// hand-off. The next onResume schedules it again.
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

}
