/*
 * Screen listing popular search categories from a string array resource; tapping one starts a
 * search for its text. onCreate builds the list, applies the app bar theme and a background chosen
 * by the application type, and sets the same tracker variables as the About screen. onResume
 * toggles two button rows and logs a page view. The options menu opens About and passes every item
 * on to the superclass.
 */
package com.zalrera.yp.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.location.DeviceLocation;
import com.zalrera.yp.search.SearchManager;

import roboguice.inject.InjectView;

public class Categories extends YpListActivity {
	@InjectView(R.id.shortcutButtons)
	TableRow shortcutButtons;
	@InjectView(R.id.moreButtons)
	TableRow moreButtons;
	private static final String[] COUNTRIES = null;
	/**
	 * Static, so the background drawable is loaded once and kept across instances of this screen.
	 */
	private static Drawable appBackground;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.categories);
		
		// Each list row is a category_item view holding one string from categories_array;
		// onListItemClick casts the tapped row to TextView and relies on this layout.
		setListAdapter(new ArrayAdapter<String>(this, R.layout.category_item, getResources().getStringArray(R.array.categories_array)));
		// Lets typed keys filter the list by item text.
		getListView().setTextFilterEnabled(true);
		
		LocalConfig.setAppBarTheme(getWindow().getDecorView());
		setTheme();
		bindGlobalEvents();
		
		// googleTracker is inherited from YpListActivity and is used here without being started.
		googleTracker.setCustomVar(1, LocalConfig.getApplicationName(),
				LocalConfig.getApplicationVersion(), 1);
		googleTracker.setCustomVar(2, PhoneStats.getModel(),
				android.os.Build.VERSION.RELEASE, 1);
	}
	
	@Override
	protected void onListItemClick(ListView l, View view, int position, long id) {
		// The two calls differ only in the last argument: 1 when the locality is custom, 0
		// otherwise.
		if (DeviceLocation.isCustomLocality()) {
			SearchManager.performSearch(this, ((TextView) view).getText().toString(), null, "", "", "", 1);
		}
		else {
			SearchManager.performSearch(this, ((TextView) view).getText().toString(), null, "", "", "", 0);
		}
		// The event label is the tapped category text, logged after the search has been started.
		googleTracker.trackEvent("Search", "Popular List", ((TextView)view).getText().toString(), 1);
		super.onListItemClick(l, view, position, id);
	}

	@Override
	protected void onResume() {
		googleTracker.trackPageView("/Popular List");
		// Done on every resume, so the row state is restored whenever the screen comes back.
		shortcutButtons.setVisibility(View.GONE);
		moreButtons.setVisibility(View.VISIBLE);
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
		Intent intent;
		// Only the About item is handled here; any other id falls through to the superclass.
		switch (item.getItemId()) {
			case (R.id.menu_button_about) : {
				intent = new Intent(this, About.class);
				startActivity(intent);
				break;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setTheme() {
		if (LocalConfig.APPLICATION_TYPE == LocalConfig.ApplicationType.WP) {
			LinearLayout appLayout = (LinearLayout) findViewById(R.id.yellowBackground);
			// Both branches share one cache, so the drawable kept is the one loaded on the first
			// call.
			if (appBackground == null) {
				appBackground = getResources().getDrawable(R.drawable.wp_bg_port);//TODO: Extract to config values
			}
			// A new drawable from the shared constant state keeps each layout's drawable instance
			// separate from the cached one.
			appLayout.setBackgroundDrawable(appBackground.getConstantState().newDrawable());
		}
		else {
			LinearLayout appLayout = (LinearLayout) findViewById(R.id.yellowBackground);
			if (appBackground == null) {
				appBackground = getResources().getDrawable(R.drawable.yp_bg_port);//TODO: Extract to config values
			}
			appLayout.setBackgroundDrawable(appBackground.getConstantState().newDrawable());
		}
	}
}
