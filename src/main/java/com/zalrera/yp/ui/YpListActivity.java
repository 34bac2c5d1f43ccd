/*
 * List-based counterpart of YpActivity that has only the title search button and the grid and list
 * toggles. It keeps the same tracker lifecycle: start in onCreate, populate PhoneStats on resume,
 * and dispatch on pause. Here bindGlobalEvents wires only the search button, so gridClicked and
 * listClicked take effect only if a subclass calls them.
 */
package com.zalrera.yp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.model.Store;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.inject.Inject;

import roboguice.activity.GuiceListActivity;
import roboguice.inject.InjectView;

public abstract class YpListActivity extends GuiceListActivity implements YpBaseActivity, MoreDialog.MoreDialogHook, TitleBar {

	@Inject
	protected PhoneStats phoneStats;
	@Inject
	protected Store store;
	@Inject
	protected MoreDialog moreDialog;
	protected GoogleAnalyticsTracker googleTracker;

	@InjectView(R.id.searchButton)
	protected ImageButton searchButton;
	@InjectView(R.id.ColumnMore0)
	protected RelativeLayout gridButton;
	@InjectView(R.id.ColumnMore1)
	protected RelativeLayout listButton;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		googleTracker = GoogleAnalyticsTracker.getInstance();
		googleTracker.start(LocalConfig.getGoogleTrackerCode(), this);
	}

	@Override
	protected void onResume() {
		phoneStats.populate(this);
		super.onResume();
	}

	static final int DIALOG_MORE = 0;

	/**
	 * Requires a MainTabbed parent activity, because the cast fails otherwise. It switches to tab
	 * 0.
	 */
	@Override
	public void searchClicked(View v) {
		((MainTabbed) ((Activity) v.getContext()).getParent()).changeParentTab(0);
	}

	public void listClicked() {
		// Does nothing on list-backed activities.
	}
	
	/**
	 * Finishing returns to whichever screen opened this list.
	 */
	public void gridClicked() {
		finish();
	}
	
	@Override
	public void bindGlobalEvents() {
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YpListActivity.this.searchClicked(v);
			}
		});

	}
	
	// generate dialogs for this activity
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_MORE is built here, from the injected MoreDialog. Other ids go to the
		// superclass.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MORE:
			dialog = moreDialog.fetch(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		googleTracker.dispatch();
		super.onPause();
	}
}
