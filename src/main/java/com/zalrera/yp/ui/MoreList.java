/*
 * Shows a list screen whose rows come from MoreListAdapter, with a themed background and an
 * options menu that opens About. onCreate does only layout, theming and tracker setup, while
 * onResume rebuilds the adapter so the rows are recomputed each time the screen comes back to the
 * front.
 */
package com.zalrera.yp.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;

public class MoreList extends YpListActivity {

	// Popular list is just like categories list (uses the same layout).
	private MoreListAdapter moreListAdapter;
	private static final String[] COUNTRIES = null;
	/**
	 * Static, so the drawable is loaded once and reused by later instances of this activity in the
	 * same process.
	 */
	private static Drawable appBackground;
	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, which is why this
		// call comes before the layout is set.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categories);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		getListView().setTextFilterEnabled(true);
		LocalConfig.setAppBarTheme(getWindow().getDecorView());
		setTheme();
		bindGlobalEvents();
		// Custom variable slots 1 and 2 receive the app name with its version, and the device
		// model with the Android release.
		googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
		googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	protected void onResume() {
		googleTracker.trackPageView("/Popular List");
		// A fresh adapter on each resume rereads the saved tile names and the Facebook and Twitter
		// login state, so logout rows appear or vanish after the user returns from another screen.
		moreListAdapter = new MoreListAdapter(this, prefs);
		moreListAdapter.notifyDataSetChanged();
		this.setListAdapter(moreListAdapter);
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_categories, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent aboutIntent = null;
		switch (item.getItemId()) {
		case R.id.menu_button_about:
			aboutIntent = new Intent(MoreList.this, About.class);
			startActivity(aboutIntent);
			break;
		default:
			break;
		}
		// After starting About, the event is still passed to the superclass, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	private void setTheme() {
		// Both branches fill the same layout view and differ only in which drawable they load;
		// whichever drawable is cached first is used for the rest of the process.
		if (LocalConfig.APPLICATION_TYPE == LocalConfig.ApplicationType.WP) {
			LinearLayout appLayout = (LinearLayout)findViewById(R.id.yellowBackground);
			if (appBackground == null)
				appBackground = getResources().getDrawable(R.drawable.wp_bg_port);
			appLayout.setBackgroundDrawable(appBackground);
		}
		else {
			LinearLayout appLayout = (LinearLayout)findViewById(R.id.yellowBackground);
			if (appBackground == null)
				appBackground = getResources().getDrawable(R.drawable.yp_bg_port);
			appLayout.setBackgroundDrawable(appBackground);
		}
	}
}
