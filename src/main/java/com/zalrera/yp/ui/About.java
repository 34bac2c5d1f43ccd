/*
 * Screen that shows an about page in a WebView and the application version, and reports its views
 * to Google Analytics. onCreate starts the tracker and sets two custom variables before wiring the
 * button and filling the views, and onResume records a page view each time the screen returns. The
 * button only closes the activity.
 */
package com.zalrera.yp.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import roboguice.activity.GuiceActivity;
import roboguice.inject.InjectView;

public class About extends GuiceActivity {
	private GoogleAnalyticsTracker googleTracker;

	@InjectView(R.id.wvAbout)
	WebView wvAbout;
	@InjectView(R.id.tvVersion)
	TextView tvVersion;
	@InjectView(R.id.self_destruct_button)
	Button selfDestruct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the feature is requested.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		googleTracker = GoogleAnalyticsTracker.getInstance();
		googleTracker.start(LocalConfig.getGoogleTrackerCode(), this);
		// Slot 1 holds application name and version, slot 2 the phone model and Android release.
		googleTracker.setCustomVar(1, LocalConfig.getApplicationName(),
				LocalConfig.getApplicationVersion(), 1);
		googleTracker.setCustomVar(2, PhoneStats.getModel(),
				android.os.Build.VERSION.RELEASE, 1);
		bindLocalEvents();
		init();
	}
	
	@Override
	protected void onResume() {
		googleTracker.trackPageView("/About");
		super.onResume();
	}

	private void bindLocalEvents() {
		selfDestruct.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				selfDestruct(v);
			}
		});
	}

	private void init() {
		// If loading or reading the version throws, the version label is left empty rather than
		// crashing the screen.
		try {
			wvAbout.loadUrl("http://app-info.example/android/about.html");
			tvVersion.setText("v."+LocalConfig.getApplicationVersion());
		} catch (Exception e) {
			tvVersion.setText("");
		}
	}

	/**
	 * Finishing returns the user to whichever screen opened About.
	 */
	public void selfDestruct(View view) {
		About.this.finish();
	}
}
