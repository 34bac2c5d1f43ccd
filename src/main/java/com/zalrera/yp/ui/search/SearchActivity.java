/*
 * Hosts the search screen: it passes any "query" extra to SearchFragment through a static field
 * and adds that fragment to the default frame. It also runs one analytics session per
 * onStart/onStop pair. Pressing back or the home button also hides the soft keyboard.
 */
package com.zalrera.yp.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;

public class SearchActivity extends ActionBarActivity {
	/**
	 * SearchFragment.bindView reads this in search mode and runs the search at once. It is only
	 * overwritten when a query extra is present, so otherwise it keeps its earlier value.
	 */
	public static String OK_GOOGLE_WHAT = null;
	private static String okGoogleQuery = null;
	private final String FRAGMENT_TAG = "search_tag";
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_frame);

		YPUtils.setUpActionBar(getSupportActionBar());
		YPUtils.removePagerBackground(findViewById(R.id.default_frame));

		Intent i = getIntent();
		if (i != null) {
			okGoogleQuery = i.getStringExtra("query");
			if (okGoogleQuery != null) {
				OK_GOOGLE_WHAT = okGoogleQuery;
			}
		}

		// After recreation the fragment manager has already restored the fragment, so it is looked
		// up by tag rather than added twice.
		if (savedInstanceState == null) {
			fragment = new SearchFragment();
			// Resets the static flag that SearchFragment.onLocationFiredEvent later sets to true.
			SearchFragment.setFromHere(false);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.default_frame, fragment, FRAGMENT_TAG).commit();
		}
		else {
			fragment = getSupportFragmentManager().findFragmentByTag(
					FRAGMENT_TAG);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (fragment != null) {
			outState.putBoolean("text", true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		InputMethodManager im = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		 FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
