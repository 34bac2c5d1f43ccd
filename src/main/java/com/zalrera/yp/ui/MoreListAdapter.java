/*
 * Supplies the rows of a menu list: each row is a tile name shown with an icon, and tapping it
 * opens a screen, runs a search, or logs out of Facebook or Twitter. Tile names come from a
 * private preferences file and fall back to a string-array resource. setupTileResources then
 * appends a logout row for each service that is currently signed in. Rows are dispatched by
 * position, so the saved name order must match the fixed position checks in the click handler.
 * After a logout the names and icons are rebuilt and the list is told to refresh.
 */
package com.zalrera.yp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.wny.R;
import com.zalrera.yp.facebook.BaseRequestListener;
import com.zalrera.yp.facebook.SessionEvents;
import com.zalrera.yp.facebook.SessionStore;
import com.zalrera.yp.location.DeviceLocation;
import com.zalrera.yp.search.SearchManager;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.twitter.lib.TwitterController;
import com.twitter.lib.TwitterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreListAdapter extends BaseAdapter {

	// =================================
	// class vars / connections to the outside world
	// =================================
	private final String TILE_NAMES_KEY = "mosaicTileNames";
	/**
	 * Holds the same text as the literal separator that loadTileNames and saveTileNames use.
	 */
	private final String TILE_FILE_SEPARATOR = "<<>>";
	private final String ADD_NEW = "Add New";

	/**
	 * Row captions in display order, which also serve as keys into tileResources. loadTileNames
	 * and restoreDefaultTiles replace this list, and setupTileResources appends to it.
	 */
	public List<String> tileNames;
	private String[] defaultTileNames;
	private Map<String, Integer> tileResources;
	private Context mContext;
	private SharedPreferences prefs;
	private TwitterController twitter;

	// ====================
	// Facebook functionality

	/** The Facebook object from where all the Facebook stuff can be accessed */
	private Facebook facebook;

	/** Used for making calls to Facebook */
	private AsyncFacebookRunner mAsyncRunner;

	/** Access token for Facebook */
	public static final String TOKEN = "access_token";

	/** Access expiration token for Facebook */
	public static final String EXPIRES = "expires_in";
	/**
	 * Registered as a logout listener only when a Facebook row is tapped, so its onLogoutFinish
	 * clears the stored session at that point.
	 */
	private SessionListener mSessionListener = new SessionListener();
	/**
	 * Created on the thread that builds the adapter, so runnables posted by LogoutRequestListener
	 * run on that thread instead of the runner's background thread.
	 */
	private Handler mHandler = new Handler();

	public Map<String, Integer> getTileResources() {
		return tileResources;
	}

	// =================================
	// Life cycle methods
	// =================================
	public MoreListAdapter(Context c, SharedPreferences prefs) {
		mContext = c;
		defaultTileNames = c.getResources().getStringArray(R.array.moreList_array);
		// Must run before setupTileResources, which appends logout rows to tileNames and would
		// fail on a null list.
		loadTileNames();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		twitter = new TwitterController(mContext, prefs);
		// The Twitter controller was built with the default preferences; from here on, the
		// Facebook engine and the Twitter login check use the preferences passed in by the caller.
		this.prefs = prefs;
		initFacebookEngine();
		// Set the initial state of the tile resources array
		tileResources = setupTileResources();
	}

	// The session store restores the saved session if available.
	private void initFacebookEngine() {
		facebook = new Facebook("YOUR_FACEBOOK_APP_ID", prefs);
		mAsyncRunner = new AsyncFacebookRunner(facebook);

		// The cast requires the adapter's context to be an Activity; any other Context type throws
		// ClassCastException here.
		SessionStore.restore(facebook, (Activity)mContext);
		SessionEvents.addLogoutListener(new SampleLogoutListener());
	}

	@Override
	public int getCount() {
		return tileNames.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the drawable resource id for the row's name, or null when the name has no entry
		// in tileResources.
		return tileResources.get(tileNames.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout view;
		// The cast assumes that every recycled view was inflated from morelist_item.
		if (convertView != null)
			view = (LinearLayout) convertView;
		else
			view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.morelist_item, parent, false);

		final TextView textView = (TextView) view.findViewById(R.id.moreItemCaption);
		textView.setText(tileNames.get(position));

		ImageView imageView = (ImageView) view.findViewById(R.id.iconImage);
		Drawable d = mContext.getResources()
				.getDrawable(tileResources.get(tileNames.get(position)) != null ? tileResources.get(tileNames.get(position)) : R.drawable.ftr_hotel);
		String hasFBorTW = textView.getText().toString();
		// Every icon except the Facebook and Twitter ones is multiplied with black, which darkens
		// it; those two keep their colours.
		if (!hasFBorTW.contains("Facebook") && !hasFBorTW.contains("Twitter"))
			d.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
		imageView.setImageDrawable(d);
		view.setClickable(true);
		// The listener reads the position back from this tag, so a recycled view responds for the
		// row it currently shows.
		view.setTag(Integer.valueOf(position));

		// The main onClick listener
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();

				// The fixed mapping assumes the order History, Categories, Pizza, Restaurants,
				// Dentist, Hotel, Taxi, About, which is also the order of the icon map; every row
				// from position 8 on is treated as a logout row.
				if (position == 0) {
					Intent in = new Intent(mContext, History.class);
					mContext.startActivity(in);
				}
				else if (position == 1) {
					Intent in = new Intent(mContext, Categories.class);
					mContext.startActivity(in);
				}
				else if (position == 2 || position == 3 || position == 4 || position == 5 || position == 6) {
					// PIZZA, RESTURANTS, DENTIST, HOTEL, TAXI
					if (DeviceLocation.isCustomLocality())
						// No default location when customzing
						SearchManager.performSearch(mContext, textView.getText().toString(), null, "", "", "", 1);
					else
						// Use current location or default location
						SearchManager.performSearch(mContext, textView.getText().toString(), null, "", "", "", 0);
				}
				else if (position == 7) {
					Intent in = new Intent(mContext, About.class);
					mContext.startActivity(in);
				}
				else {
					// Any later row whose caption lacks "Facebook" is handled as the Twitter row.
					if(textView.getText().toString().contains("Facebook")){
						try
						{
							// Logout of facebook
							SessionEvents.addLogoutListener(mSessionListener);
							SessionEvents.onLogoutBegin();
							AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
							asyncRunner.logout(mContext, new LogoutRequestListener());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}else{
							twitter.clearCredentials();
					}
					// Reloading resets tileNames to the saved or default names before
					// setupTileResources appends the logout rows again, so rows are not added
					// twice.
					loadTileNames();
					tileResources = setupTileResources();
					notifyDataSetInvalidated();
					notifyDataSetChanged();
				}
			}
		});

		return view;
	}

	private Map<String, Integer> setupTileResources() {
		Map<String, Integer> tr = new HashMap<String, Integer>();
		tr.put("History", R.drawable.ftr_history);
		tr.put("Categories", R.drawable.ftr_list);
		tr.put("Pizza", R.drawable.ftr_pizza);
		tr.put("Restaurants", R.drawable.ftr_rest);
		tr.put("Dentist", R.drawable.ftr_dentist);
		tr.put("Hotel", R.drawable.ftr_hotel);
		tr.put("Taxi", R.drawable.ftr_taxi);
		tr.put("About", R.drawable.info_icon2x);
		
		// Logout rows are added only for services that are signed in. For example, with eight
		// default names and both services signed in, the logout rows land at positions 8 and 9.
		if (facebook.isSessionValid()) {
			tr.put("Logout Facebook", R.drawable.facebook);
			tileNames.add("Logout Facebook");
		}
		if(TwitterUtils.isAuthenticated(prefs)){
			tr.put("Logout Twitter", R.drawable.twitter);
			tileNames.add("Logout Twitter");
		}
		
		return tr;
	}
	
	/**
	 * Logout Request Listener.
	 */
	private class LogoutRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread,
			// not the background thread
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}

	/**
	 * Listener for Facebook session events.
	 */
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
		@Override
		public void onAuthSucceed() {
			SessionStore.save(facebook, mContext);
		}

		@Override
		public void onAuthFail(String error) {
		}

		@Override
		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
			SessionStore.clear(mContext);
		}
	}

	/**
	 * Support class that handles Facebook logout events.
	 */
	public class SampleLogoutListener implements SessionEvents.LogoutListener {
		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
			Toast.makeText(mContext, "Facebook Credentials Cleared", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Replaces the names with the resource defaults and saves them; it adds no logout rows and
	 * does not rebuild tileResources.
	 */
	public void restoreDefaultTiles() {
		tileNames = new ArrayList<String>();
		for (String s : defaultTileNames) {
			tileNames.add(s);
		}
		saveTileNames();
	}

	// Loads the saved tile names, or the defaults if none were saved.
	private void loadTileNames() {
		SharedPreferences props = mContext.getSharedPreferences("avMosaicTiles", Context.MODE_PRIVATE);
		// A null value means nothing has been saved yet and selects the defaults below. A saved
		// empty string yields an empty list instead, because its only piece is empty and is
		// skipped.
		String combinedTileNames = props.getString(TILE_NAMES_KEY, null);

		if (combinedTileNames != null) {
			tileNames = new ArrayList<String>();
			// For example, "History<<>>Categories" splits into two names; empty pieces left by
			// doubled separators are dropped.
			for (String s : combinedTileNames.split("<<>>")) {
				if (!s.equals(""))
					tileNames.add(s);
			}
		}
		else {
			tileNames = new ArrayList<String>();
			for (String s : defaultTileNames)
				tileNames.add(s);
		}

	}

	public boolean saveTileNames() {
		SharedPreferences settings = mContext.getSharedPreferences("avMosaicTiles", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		StringBuffer sb = new StringBuffer();
		// The separator goes only between names, so ["A","B"] becomes "A<<>>B"; a name that
		// contains the separator would come back as two names on reload.
		for (int i = 0; i < tileNames.size(); ++i) {
			if (i > 0)
				sb.append("<<>>");
			sb.append(tileNames.get(i));
		}
		editor.putString(TILE_NAMES_KEY, sb.toString());
		// commit writes synchronously and returns whether the write succeeded.
		return editor.commit();
	}

}
