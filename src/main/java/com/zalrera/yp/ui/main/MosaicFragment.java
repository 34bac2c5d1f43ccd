/*
 * Shows a home tab with a grid of business categories, a location field with a current-location
 * toggle, a product-search button and a user area that either signs in or opens the profile.
 * onCreateView finds the views, registers for tab 1 of the main tabbed fragment, then wires the
 * grid and click handlers. onResume rebuilds the user area and subscribes to the event bus until
 * onPause. Tapping a grid cell runs a business search using the cell's tag as the term and the
 * location text as the place. The location views are static, so update() and the tab and location
 * callbacks all sync whichever views were inflated last.
 */
package com.zalrera.yp.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalrera.movies.history.HistoryUtils;
import com.zalrera.yp.interfaces.ITabUpdateListener;
import com.zalrera.movies.location.CurrentLocationOnClick;
import com.zalrera.movies.location.LocationUtils;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.enums.HitPoint;
import com.zalrera.yp.model.enums.SearchReturn;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.enums.UserImage;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.ui.adapters.MosaicAdapter;
import com.zalrera.yp.ui.search.SearchActivity;
import com.zalrera.yp.ui.search.SearchFragment;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.ui.user.profile.UserProfileActivity;
import com.zalrera.yp.utils.CameraUtil;
import com.zalrera.yp.utils.ExpandableHeightGridView;
import com.zalrera.yp.utils.UserUtils;
import com.squareup.otto.Subscribe;

import org.holoeverywhere.widget.Toast;

import utilities.PrefsManager;
import utilities.location.DeviceLocation;
import utilities.location.LocationSyncer;
import utilities.location.ReverseGeocoderResponse;

public class MosaicFragment extends Fragment implements ITabUpdateListener, AdapterView.OnItemClickListener
{
	private ExpandableHeightGridView grid;
	private MosaicAdapter adapter;
	private LinearLayout userArea;
	private ImageView userImage;
	private TextView userName;
	/**
	 * Static, so every instance and the static update() share these three views; each onCreateView
	 * overwrites them with the newest inflated views.
	 */
	private static ToggleButton tbLocation;
	private static EditText etLocation;
	private static Button btnProductSearch;
	private static final String SIGN_IN = "Sign In";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_mosaic, container, false);
		setupView(view);
		// Any exception here, such as a ClassCastException when the host is not a MainActivity, is
		// swallowed. The fragment then just misses tab updates, and bindView still runs.
		try
		{
			((MainActivity)getActivity()).getMainTabbedFragment().addListener(1, this);
		}
		catch(Exception e)
		{
			
		}
		
		bindView();
		
		return view;
	}

	private void setupView(View view)
	{
		grid = (ExpandableHeightGridView) view.findViewById(R.id.mosaic_grid_item);
		userArea = (LinearLayout) view.findViewById(R.id.mosaic_user_area);
		userImage = (ImageView) view.findViewById(R.id.mosaic_user_image);
		userName = (TextView) view.findViewById(R.id.mosaic_user_name);
		tbLocation = (ToggleButton) view.findViewById(R.id.mosaic_current_location);
		etLocation = (EditText) view.findViewById(R.id.mosaic_location_text);
		btnProductSearch = (Button) view.findViewById(R.id.mosaic_product_search_button);
	}

	private void bindView()
	{
		adapter = new MosaicAdapter(getActivity());
		grid.setExpanded(true);
		grid.setFocusable(false);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);

		tbLocation.setOnClickListener(new CurrentLocationOnClick(Directory.getEventBus(), getActivity().getApplicationContext(), tbLocation, false));
		
		// The location field is prefilled only when a stored where-string exists; otherwise it
		// keeps whatever text the layout gives it.
		if(!TextUtils.isEmpty(DeviceLocation.getWhereString(getActivity())))
		{
			setLocationText();
		}

		etLocation.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(getActivity(), SearchActivity.class);
				// The static flag is set before startActivity, so it already holds false when the
				// search screen is created.
				SearchFragment.isSearch = false;
				getActivity().startActivity(i);
			}
		});
		
		btnProductSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if(Directory.APPLICATION_TYPE == ApplicationType.WP)
				{
					// The overlay is shown while the count is 0, 1 or 2, and each press raises the
					// count. For example, a count of 2 shows the overlay and becomes 3, and later
					// presses stop showing it.
					if(WnyDirectoryFragment.getOverlayViewCount() <= 2)
					{
						WnyDirectoryFragment.setShowOverlay(true);
						WnyDirectoryFragment.setOverlayViewCount(WnyDirectoryFragment.getOverlayViewCount()+1);
					}
				}
				else
				{
					if(YpDirectoryFragment.getOverlayViewCount() <= 2)
					{
						YpDirectoryFragment.setShowOverlay(true);
						YpDirectoryFragment.setOverlayViewCount(YpDirectoryFragment.getOverlayViewCount()+1);
					}
				}
				
				// Stores PRODUCT as the selector before switching the pager to page 0, so that
				// page can read the new mode when it is shown.
				PrefsManager.savePreferences(getActivity(), "currentSelector", SearchType.PRODUCT.toString());
				((MainActivity)getActivity()).getMainTabbedFragment().getViewPager().setCurrentItem(0);
			}
		});
		
		setUpUserArea();
	}

	private void setUpUserArea()
	{
		UserInfo userInfo = UserUtils.getUserInfo(getActivity());
		if (userInfo != null)
		{
			userArea.setVisibility(View.VISIBLE);
			String lastName = "";

			try
			{
				// Shortens the last name to its initial, so "Smith" becomes "S.". A null or empty
				// last name throws, which is caught, and the text then ends in "First " with a
				// trailing space.
				lastName = userInfo.getLastName().subSequence(0, 1) + ".";
			}
			catch (Exception e)
			{

			}

			userName.setText(userInfo.getFirstName() + " " + lastName);

			
			// A non-empty temp path means a local photo is used instead of the account image. The
			// static path must be set after setUp and before setPic, which loads it.
			if (TextUtils.isEmpty(Directory.TEMP_FILE_PATH))
			{
				UserUtils.setUpUserImage(userImage, UserImage.USER_70, userInfo.getImage70());
			}
			else
			{
				CameraUtil.setUp(getActivity(), userImage);
				CameraUtil.mCurrentPhotoPath = Directory.TEMP_FILE_PATH;
				CameraUtil.setPic();
			}

			userArea.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					// Clears the stored business listing before the profile opens.
					Directory.getStore().clearBusinessListing(v.getContext());
					Intent i = new Intent(getActivity(), UserProfileActivity.class);
					i.putExtra("account", true );
					getActivity().startActivity(i);
				}
			});
		}
		else
		{
			userName.setText(SIGN_IN);
			UserUtils.setUpUserImage(userImage, UserImage.USER_70, null);
			userArea.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(getActivity(), LoginCreateAccountActivity.class);
					i.putExtra("login", true );
					getActivity().startActivity(i);
				}
			});
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs again on every resume, so a sign-in or sign-out done in another screen is shown
		// when the user returns.
		setUpUserArea();
		
		// Paired with unregister in onPause, so the subscribed methods receive events only while
		// this fragment is resumed.
		Directory.getEventBus().register(this);
		// Update the listeners when this is the current tab
		if(MainTabbedFragment.CURRENT_TAB == 1) // Current tab
		{
			((MainActivity) getActivity()).getMainTabbedFragment().updateListeners(); 
		}
		
		// Sync location text and button
		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		Directory.getEventBus().unregister(this);
	}
	
	/* Subscribed events, methods that run until onPause is called */

	@Subscribe
	public void onLocationUpdated(ReverseGeocoderResponse response)
	{
		// Guards against events that arrive after detach, when getActivity() could be null and the
		// casts and syncs below would fail.
		if (isAdded())
		{
			LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
			LocationUtils.locationUpdated(getActivity(), response, etLocation, tbLocation);
			((MainActivity) getActivity()).getMainTabbedFragment().updateListeners();
		}
	}

	/**
	 * Sets the location edit text from the selected location
	 */
	private void setLocationText()
	{
		if (!TextUtils.isEmpty(DeviceLocation.getWhereString(getActivity())))
		{
			etLocation.setText(DeviceLocation.getWhereString(getActivity()));
		}
	}
	
	@Override
	public void tabChanged(int position)
	{
		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// check current environment to see if using the production url, Use live site if not in test mode
		if(Directory.getURL_TYPE() != HitPoint.TEST)
		{
			// Any URL type other than TEST is forced to LIVE, so only test mode keeps a non-live
			// endpoint.
			Directory.setURL_TYPE(HitPoint.LIVE);
		}
		
		// Get business type and location
		String what = (String) view.getTag();
		// Trimmed, so a location made only of spaces counts as empty; the toast then shows and no
		// search runs.
		String where = etLocation.getText().toString().trim();
	
		// Check for valid what and where information
		if(TextUtils.isEmpty(where))
		{
			Toast.makeText(getActivity(), "We don't know where you are.\nPlease enter a location.", Toast.LENGTH_LONG).show();
			return;
		}
			
		String postalCode = null; // Mosaic will never use a postal code
			
		// Uses the same custom-locality flag that is read again below to decide about history.
		SearchReturn type = YPSearchManager.performSearch(getActivity(), what, where, postalCode, null, SearchType.BUSINESS , DeviceLocation.isCustomLocality());

		// Save history if entry is valid and if it's not current location
		boolean isCustom = DeviceLocation.isCustomLocality();	
		// History is saved only when the search returns GOOD_TO_GO and isCustomLocality() is false.
		if(type == SearchReturn.GOOD_TO_GO && !isCustom)
		{
			// The place text is saved under the "locationHistory" key; device-location searches
			// are never recorded.
			HistoryUtils.saveHistory(getActivity(), where, "locationHistory");
		}	
	}
	
	@Override
	public void updateTabs()
	{
		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
	}
	
	/**
	 * Syncs the location text and the current location button
	 */
	public static void update()
	{
		// Static, so it can be called without an instance. It passes whatever views the last
		// onCreateView stored, or null before any view exists.
		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
	}
}
