/*
 * Base activity for the footer screens, and it shares its analytics and search handling with its
 * subclasses. It starts the shared analytics tracker in onCreate, refreshes PhoneStats on each
 * resume, and sends queued events on pause. bindGlobalEvents attaches listeners to the injected
 * title and footer views. Nothing here calls it, so a subclass must call it once its layout is
 * set. Footer taps turn into category searches or navigation to other screens. DIALOG_MORE is
 * served by the injected MoreDialog.
 */
package com.zalrera.yp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.location.DeviceLocation;
import com.zalrera.yp.model.Store;
import com.zalrera.yp.search.SearchManager;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.inject.Inject;

import roboguice.activity.GuiceActivity;
import roboguice.inject.InjectView;

public abstract class YpActivity extends GuiceActivity implements YpBaseActivity, MoreDialog.MoreDialogHook, TitleBar, Footer {

	@Inject
	protected PhoneStats phoneStats;
	@Inject
	protected Store store;
	@Inject
	protected MoreDialog moreDialog;
	protected GoogleAnalyticsTracker googleTracker;

	@InjectView(R.id.searchButton)
	protected ImageButton searchButton;
	@InjectView(R.id.Column0)
	protected RelativeLayout restaurantButton;
	@InjectView(R.id.Column1)
	protected RelativeLayout pizzaButton;
	@InjectView(R.id.Column2)
	protected RelativeLayout favoriteButton;
	@InjectView(R.id.Column3)
	protected RelativeLayout historyButton;
	@InjectView(R.id.Column4)
	protected RelativeLayout moreBottomButton;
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

	/**
	 * Dialog id that onCreateDialog maps to moreDialog.
	 */
	static final int DIALOG_MORE = 0;

	/**
	 * Assumes the view's activity is hosted inside MainTabbed. Otherwise the cast or getParent()
	 * fails. Tab 0 is the tab the search button switches to.
	 */
	@Override
	public void searchClicked(View v) {
		((MainTabbed) ((Activity) v.getContext()).getParent()).changeParentTab(0);
	}

	@Override
	public void restClicked() {
		// The last argument is 1 when a custom locality is set and 0 otherwise, and SearchDialog
		// receives it as currentOrCustom.
		if (DeviceLocation.isCustomLocality()) {
			SearchManager.performSearch(this, "restaurant", null, "", "", null, 1);
		} else {
			SearchManager.performSearch(this, "restaurant", null, "", "", null, 0);
		}

	}

	@Override
	public void pizzaClicked() {
		if (DeviceLocation.isCustomLocality()) {
			SearchManager.performSearch(this, "pizza", null, "", "", null, 1);
		} else {
			SearchManager.performSearch(this, "pizza", null, "", "", null, 0);
		}
	}

	@Override
	public void favoritesClicked() {
		Intent goFaves = new Intent(this, Favorites.class);
		startActivity(goFaves);
	}

	@Override
	public void historyClicked() {
		Intent goHistory = new Intent(this, History.class);
		startActivity(goHistory);
	}

	@Override
	public void moreClicked() {
		final Intent goMosaic = new Intent(this, Mosaic.class);
		startActivity(goMosaic);
	}

	@Override
	public void gridClicked() {
		// Finishes only when the application context's class is Categories.
		if (getApplicationContext().getClass() == Categories.class) {
			finish();
		}
	}

	@Override
	public void listClicked() {
		// Opens Categories unless the application context's class is Categories.
		if (getApplicationContext().getClass() != Categories.class) {
			final Intent ci = new Intent(this, Categories.class);
			startActivity(ci);
		}
	}

	@Override
	public void bindGlobalEvents() {
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YpActivity.this.searchClicked(v);
			}
		});

		restaurantButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both custom variables are set on every touch event, including down and move, but
				// the search event is tracked only on ACTION_UP.
				googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
				googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					googleTracker.trackEvent("Search", "Category","Restaurant", 1);
					restClicked();
				}
				// Returning false leaves the event unconsumed, so the view's own touch handling
				// still runs.
				return false;
			}
		});

		pizzaButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
				googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					googleTracker.trackEvent("Search", "Category","Pizza", 1);
					pizzaClicked();
				}
				return false;
			}
		});

		favoriteButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					favoritesClicked();
				}
				return false;
			}
		});

		historyButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					historyClicked();
				}
				return false;
			}
		});

		moreBottomButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					moreClicked();
				}
				return false;
			}
		});

		gridButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					gridClicked();
				}
				return false;
			}
		});

		listButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					listClicked();
				}
				return false;
			}
		});

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_MORE:
			// Any id other than DIALOG_MORE falls through to the platform's default handling.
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
		// Sends the queued analytics events each time the screen leaves the foreground.
		googleTracker.dispatch();
		super.onPause();
	}
}
