/*
 * A list fragment that runs a two-mode search screen: business search and product search each get
 * their own text field, voice/submit action area and clear button, and both share one location
 * field. A suggestion list under the fields is built from saved history plus categories (business)
 * or popular searches (product), and text watchers filter it as the user types. The views,
 * listeners, current mode and flags are all static fields, so onCreateView must bind them and set
 * mActivity and mFragment before any static method runs. The mode is stored under the
 * "currentSelector" preference: setupView restores it on each resume, setSelected changes it, and
 * the watchers and fireOffSearch read it back. Every search path (submit tap, keyboard search key,
 * list row tap, voice result) ends in fireOffSearch, which resolves the term and location, calls
 * YPSearchManager.performSearch, and saves history only when the search returns GOOD_TO_GO.
 */
package com.zalrera.yp.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalrera.yp.search.adapters.SearchAdapter;
import com.zalrera.movies.history.HistoryUtils;
import com.zalrera.yp.interfaces.ITabUpdateListener;
import com.zalrera.movies.location.CurrentLocationOnClick;
import com.zalrera.movies.location.LocationETOnFocusChangeListener;
import com.zalrera.movies.location.LocationUtils;
import com.zalrera.movies.modelcore.listModel.SearchListItem;
import com.zalrera.movies.utils.ListHelper;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.RefreshFilterEvent;
import com.zalrera.yp.listeners.FragmentVoiceListener;
import com.zalrera.yp.model.enums.SearchReturn;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.ui.product.ProductSearchFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import utilities.PrefsManager;
import utilities.UIUtils;
import utilities.Utils;
import utilities.listeners.OnClickClearTextListener;
import utilities.listeners.ShowClearButtonTextListener;
import utilities.location.DeviceLocation;
import utilities.location.LocationSyncer;
import utilities.location.Placemark;
import utilities.location.ReverseGeocoderResponse;
import utilities.log.Dlog;

/**
 * Besides the list behaviour, it listens for tab changes (to keep the location in sync), for
 * keyboard editor actions (to start a search from the keyboard) and for taps on suggestion rows.
 */
public class YpDirectoryFragment extends ListFragment implements ITabUpdateListener, OnEditorActionListener, OnItemClickListener
{
	/**
	 * Every view reference is static, so it points at the views of whichever instance ran
	 * onCreateView most recently; the static methods below read these fields directly.
	 */
	private static EditText			etBusiness;
	public static EditText			etLocation;
	static EditText					etProduct;
	/**
	 * The popular-search polling runnable in setupProductView posts itself here at 500 ms
	 * intervals.
	 */
	static Handler					handler	= new Handler();	//static handler to have a static member function that can be called from static member functions
	
	private static ImageView		ivBusinessVoice;
	private static ImageView		ivBusinessSubmit;
	static ImageView				ivProductVoice;
	static ImageView				ivProductSubmit;
	private static LinearLayout		btnClearBusiness;
	private static LinearLayout		btnClearProduct;
	private static LinearLayout		btnClearLocation;
	private static LinearLayout		llLocationArea;
	static LinearLayout				productSubmitArea;
	private static LinearLayout		businessSubmitArea;
	private static ToggleButton		tbLocation;
	
	/**
	 * The active search mode. setSearchType sets it and also writes it to "currentSelector";
	 * refreshFilter and the polling runnable read it.
	 */
	private static SearchType		mSearchType;
	
	/**
	 * Holds the location field's text while the custom-locality flag is set, and null otherwise.
	 * The clear-location handler resets it to null.
	 */
	public static String			CUSTOM_STRING;
	
	/**
	 * Both submit listeners are created in initSubmitListeners. They stay null until setupView
	 * runs, so showViewFromSearchType has to be called after that.
	 */
	private static OnClickListener	businessSearchSubmitListener;
	/**
	 * The watcher references are kept so the next setup call can remove the old watchers before
	 * adding new ones. Without this, every resume would stack another copy on the field.
	 */
	private static TextWatcher		locationClearWatcher, locationTextWatcher;
	private static TextWatcher		businessClearWatcher, businessTextWatcher;
	private static TextWatcher		productClearWatcher, productTextWatcher;
	static OnClickListener			productSearchSubmitListener;
	
	public static Button			ypBtnSelectorBusiness;	// main two views buttons
	public static Button			ypBtnSelectorProduct;
	private static View				business_area;
	private static View				product_area;
	private static View				yp_selector_area;
	
	public static LinearLayout		overlayYpButtons;	// overlay view and buttons and arrows
	
	private static LinearLayout		overlay;
	public static Button			overlayYpBusiness;
	public static Button			overlayYpProduct;
	public static LinearLayout		overlayYpArrows;
	
	/**
	 * Both are set in onCreateView and are used by the static methods as the context and the
	 * fragment that owns the list adapter.
	 */
	public static Context			mActivity;
	public static YpDirectoryFragment mFragment;						// this fragment
	/**
	 * Preference key for the overlay view count. onCreateView loads the count from it and
	 * setOverlayViewCount writes to it.
	 */
	private static final String		OVERLAY_COUNT_TAG	= "overlayViewCount";
	protected static final int		OVERLAY_VIEW_COUNT	= 2;
	/**
	 * The toast text shown when the user taps the overlay background.
	 */
	private static String OVERLAY_MESSAGE = "You must select a type of search to continue.";
	private static int overlayViewCount = 0;
	/**
	 * Tracks whether the mode-choice overlay is showing. onPause saves it under SHOW_OVERLAY and
	 * onResume restores it, defaulting to false.
	 */
	private static boolean showOverlay = false;
	
	private String SHOW_OVERLAY = "showOverlay";
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is inflated with attachToRoot false; the fragment framework attaches the
		// returned view itself.
		View v = inflater.inflate(R.layout.fragment_directory, container, false);
		// bindView has to run first, because the static view fields it fills are used by
		// everything afterwards.
		bindView(v);
		// This registers the fragment as tab listener 0 of the activity's tabbed fragment. Any
		// exception, such as the activity not being a MainActivity, is printed, and view creation
		// goes on without tab callbacks.
		try
		{
			((MainActivity) getActivity()).getMainTabbedFragment().addListener(0, this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// mActivity must be set before setOverlayViewCount, because that method uses it to write
		// preferences.
		mActivity = getActivity();
		mFragment = this;
		// Reads the stored count, defaulting to 0, and writes it back through setOverlayViewCount.
		int viewCount = PrefsManager.readPreferences(mActivity, OVERLAY_COUNT_TAG, 0);
		setOverlayViewCount(viewCount);
		return v;
	}
	
	/**
	 * Bind views.
	 * 
	 * @param v The layout
	 */
	private void bindView(View v)
	{
		// This method only looks up views; listeners are attached later, in setupView and the
		// setup methods that run on each resume.
		overlay = (LinearLayout) v.findViewById(R.id.directory_overlay_con);
		overlayYpButtons = (LinearLayout) v.findViewById(R.id.directory_overlay_yp_buttons_area);
		overlayYpBusiness = (Button) v.findViewById(R.id.directory_overlay_yp_business);
		overlayYpProduct = (Button) v.findViewById(R.id.directory_overlay_yp_product);
		overlayYpArrows = (LinearLayout) v.findViewById(R.id.directory_overlay_yp_arrows);
		
		ypBtnSelectorBusiness = (Button) v.findViewById(R.id.directory_yp_business);
		ypBtnSelectorProduct = (Button) v.findViewById(R.id.directory_yp_product);
		
		
		
		etBusiness = (EditText) v.findViewById(R.id.directory_business_et);
		
		etProduct = (EditText) v.findViewById(R.id.directory_product_et);
		etLocation = (EditText) v.findViewById(R.id.directory_location_et);
		
		ivBusinessVoice = (ImageView) v.findViewById(R.id.directory_business_voice);
		ivBusinessSubmit = (ImageView) v.findViewById(R.id.directory_submit);
		ivProductVoice = (ImageView) v.findViewById(R.id.directory_product_voice);
		ivProductSubmit = (ImageView) v.findViewById(R.id.directory_product_submit);
		
		tbLocation = (ToggleButton) v.findViewById(R.id.directory_location_btn);
		llLocationArea = (LinearLayout) v.findViewById(R.id.directory_location_tb_area);
		
		btnClearBusiness = (LinearLayout) v.findViewById(R.id.directory_business_clear_btn);
		
		btnClearProduct = (LinearLayout) v.findViewById(R.id.directory_product_clear_btn);
		btnClearLocation = (LinearLayout) v.findViewById(R.id.directory_location_clear_btn);
		
		yp_selector_area =  (View) v.findViewById(R.id.directory_yp_buttons_area);
		business_area =  (View) v.findViewById(R.id.directory_business_area);
		product_area =  (View) v.findViewById(R.id.directory_product_area);
		
		businessSubmitArea = (LinearLayout) v.findViewById(R.id.directory_business_voice_submit_area);
		productSubmitArea = (LinearLayout) v.findViewById(R.id.directory_product_voice_submit_area);
	}
	
	/**
	 * Sets the startup view and sets up the listeners
	 */
	private void setupView()
	{
		// The submit listeners must exist before setSelected, because showViewFromSearchType
		// attaches them to the action areas.
		initSubmitListeners();
		
		yp_selector_area.setVisibility(View.VISIBLE);
		
		// Restores the last mode from preferences; BUSINESS is used when nothing valid is stored.
		mSearchType = getSearchType();
		
		// Writing the mode back guarantees a valid "currentSelector" before any watcher or
		// fireOffSearch parses it with SearchType.valueOf.
		PrefsManager.savePreferences(getActivity(), "currentSelector", mSearchType.toString());
		// Location setup runs before setSelected, so the location field already has its listeners
		// when the mode views are shown.
		setupLocationView();
		setSelected(mSearchType);
		
			// The overlay buttons pick a mode and hide the overlay. The selector buttons further
			// down pick a mode and close the keyboards instead.
			overlayYpBusiness.setOnClickListener(new OnClickListener()
			{
			
				@Override
				public void onClick(View v)
				{
					setSelected(SearchType.BUSINESS);
					setShowOverlay(false);
				}
			});
			
			overlayYpProduct.setOnClickListener(new OnClickListener()
			{
			
				@Override
				public void onClick(View v)
				{
					setSelected(SearchType.PRODUCT);
					setShowOverlay(false);
				}
			});
			
			ypBtnSelectorBusiness.setOnClickListener(new OnClickListener()
			{
			
				@Override
				public void onClick(View v)
				{
					setSelected(SearchType.BUSINESS);
					closeAllKeyboards();
				}
			});
			
			ypBtnSelectorProduct.setOnClickListener(new OnClickListener()
			{
			
				@Override
				public void onClick(View v)
				{
					setSelected(SearchType.PRODUCT);
					closeAllKeyboards();
				}
			});
			
			// A tap on the overlay background does not change the mode; it only shows a toast
			// asking the user to choose a search type.
			overlay.setOnClickListener(new OnClickListener()
			{
			
				@Override
				public void onClick(View v)
				{
					Toast.makeText(mActivity, OVERLAY_MESSAGE, Toast.LENGTH_SHORT).show();
				}
			});
	}
	
	/**
	 * Shows the chosen mode's views and hides the other mode's views. The action area can be in
	 * one of three states. If the field has text, the area becomes a submit button. If the field
	 * is empty but saved text exists, that text is restored and the area becomes submit. Otherwise
	 * the area becomes the voice button. Example: the business field is empty and "business" holds
	 * "pizza", so the field is set to "pizza" and the submit icon and clear button appear.
	 */
	public static void showViewFromSearchType(SearchType type)
	{

		switch (type)
		{

			case BUSINESS:

				etBusiness.setVisibility(View.VISIBLE);
				// This text was saved under "business" by onPause or onStop.
				String businessSavedText = PrefsManager.readPreferences(mActivity,"business");

				// Text already in the field takes precedence over the saved text.
				if (!TextUtils.isEmpty(etBusiness.getText().toString().trim()))
				{
					businessSubmitArea.setOnClickListener(businessSearchSubmitListener);
					ivBusinessSubmit.setVisibility(View.VISIBLE);
					btnClearBusiness.setVisibility(View.VISIBLE);
					ivBusinessVoice.setVisibility(View.GONE);

				} else if (businessSavedText != null && !TextUtils.isEmpty(businessSavedText))
				{
					// From the second call on, the watchers from an earlier setupBusinessView call
					// are still attached, so this setText also triggers them.
					etBusiness.setText(businessSavedText);
					businessSubmitArea.setOnClickListener(businessSearchSubmitListener);
					ivBusinessSubmit.setVisibility(View.VISIBLE);
					btnClearBusiness.setVisibility(View.VISIBLE);
					ivBusinessVoice.setVisibility(View.GONE);
				} else
				{
					ivBusinessVoice.setVisibility(View.VISIBLE);
					// The field is empty, so tapping the area starts voice input through a new
					// FragmentVoiceListener.
					businessSubmitArea.setOnClickListener(new FragmentVoiceListener(mFragment));
					ivBusinessSubmit.setVisibility(View.GONE);
					btnClearBusiness.setVisibility(View.GONE);

				}

				business_area.setVisibility(View.VISIBLE);
				businessSubmitArea.setVisibility(View.VISIBLE);
				// Leaving product mode with an empty product field stores null under "product", so
				// an older product term is not restored the next time product mode is shown.
				if (TextUtils.isEmpty(etProduct.getText().toString().trim()))
				{
					PrefsManager.savePreferences(mActivity, "product", null);
				}
				etProduct.setVisibility(View.GONE);
				ivProductVoice.setVisibility(View.GONE);
				ivProductSubmit.setVisibility(View.GONE);
				btnClearProduct.setVisibility(View.GONE);
				product_area.setVisibility(View.GONE);
				productSubmitArea.setVisibility(View.GONE);
				
				// setupBusinessView removes the watchers it added on an earlier call before
				// adding new ones to etBusiness.
				setupBusinessView();

				break;

			case PRODUCT:

				// This mirrors the business case, using the "product" preference and the product
				// views.
				etProduct.setVisibility(View.VISIBLE);
				String productSavedText = PrefsManager.readPreferences(mActivity,"product");
				if (!TextUtils.isEmpty(etProduct.getText().toString().trim()))
				{
					productSubmitArea.setOnClickListener(productSearchSubmitListener);
					ivProductSubmit.setVisibility(View.VISIBLE);
					btnClearProduct.setVisibility(View.VISIBLE);
					ivProductVoice.setVisibility(View.GONE);

				} else if (productSavedText != null && !TextUtils.isEmpty(productSavedText))
				{
					etProduct.setText(productSavedText);
					productSubmitArea.setOnClickListener(productSearchSubmitListener);
					ivProductSubmit.setVisibility(View.VISIBLE);
					btnClearProduct.setVisibility(View.VISIBLE);
					ivProductVoice.setVisibility(View.GONE);
				} else
				{
					ivProductVoice.setVisibility(View.VISIBLE);
					productSubmitArea.setOnClickListener(new FragmentVoiceListener(mFragment));
					ivProductSubmit.setVisibility(View.GONE);
					btnClearProduct.setVisibility(View.GONE);
				}

				product_area.setVisibility(View.VISIBLE);
				productSubmitArea.setVisibility(View.VISIBLE);

				// Leaving business mode with an empty business field stores null under "business"
				// for the same reason.
				if (TextUtils.isEmpty(etBusiness.getText().toString().trim()))
				{
					PrefsManager.savePreferences(mActivity, "business", null);
				}
				etBusiness.setVisibility(View.GONE);
				ivBusinessVoice.setVisibility(View.GONE);
				ivBusinessSubmit.setVisibility(View.GONE);
				btnClearBusiness.setVisibility(View.GONE);
				business_area.setVisibility(View.GONE);
				businessSubmitArea.setVisibility(View.GONE);
				// Swaps in fresh product watchers and the clear-button listener, just as the
				// business case does.
				setupProductView();
				break;

			default:
				break;
		}
	}
	
	/** Handles location area setup */
	private void setupLocationView()
	{
		// setup location fields
		etLocation.removeTextChangedListener(locationClearWatcher);
		// Both old watchers are removed before new ones are built; on the first call the
		// references are still null. setupView runs on every resume, so without this step each
		// resume would add another pair.
		etLocation.removeTextChangedListener(locationTextWatcher);
		locationClearWatcher = new ShowClearButtonTextListener(etLocation, btnClearLocation);
		etLocation.addTextChangedListener(locationClearWatcher);
		// Copies the typed text into CUSTOM_STRING only while the custom-locality flag is set, and
		// otherwise keeps it null.
		locationTextWatcher = new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (DeviceLocation.isCustomLocality())
				{
					CUSTOM_STRING = s.toString();
				} else
				{
					CUSTOM_STRING = null;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{}
			
			@Override
			public void afterTextChanged(Editable s)
			{}
		};
		etLocation.addTextChangedListener(locationTextWatcher);
		
		// Clearing the location marks the locality as custom, blanks the placemark's where, saves
		// it, and opens the keyboard on the location field so a new place can be typed.
		btnClearLocation.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Set the locality to true and remove the place
				DeviceLocation.setCustomLocality(true);
				Placemark p = DeviceLocation.getPlacemark(getActivity());
				p.setWhere("");
				DeviceLocation.savePlacemark(getActivity(), p);
				
				DeviceLocation.getPlacemark(getActivity());
				
				// The sync is posted so it runs after the click has been handled. CUSTOM_STRING is
				// set to null after the sync, which overrides anything the watcher stored if the
				// sync changed the text.
				etLocation.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						// Set the location and check its text.
						LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
						CUSTOM_STRING = null;
						
					}
				});
				UIUtils.openKeyboard(etLocation);
			}
		});
		
		// Tapping the toggle area is handled by CurrentLocationOnClick, which is given the same
		// event bus that onLocationUpdated subscribes to.
		llLocationArea.setOnClickListener(new CurrentLocationOnClick(Directory.getEventBus(), getActivity().getApplicationContext(), tbLocation, false));
		// A single listener instance handles both clicks on the location field and its focus
		// changes.
		LocationETOnFocusChangeListener listener = new LocationETOnFocusChangeListener(etLocation, tbLocation);
		etLocation.setOnClickListener(listener);
		etLocation.setOnFocusChangeListener(listener);
		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
		// The keyboard search key on the location field goes to onEditorAction, which searches
		// with the text of the active mode's field.
		etLocation.setOnEditorActionListener(this);
		
	}
	
	private void initSubmitListeners()
	{
		// Both listeners read their field's trimmed text. An empty field only logs a message;
		// otherwise the text goes to fireOffSearch, and because it is non-null, fireOffSearch does
		// not read the field again.
		productSearchSubmitListener = new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String search = etProduct.getText().toString().trim();
				if (TextUtils.isEmpty(search))
				{
					Dlog.d("Directory Fragment: ", "The Product Search Field is Empty and a submit attempt was made.");
				} else
				{
					fireOffSearch(search);
				}
			}
		};
		businessSearchSubmitListener = new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				String search = etBusiness.getText().toString().trim();
				
				if (TextUtils.isEmpty(search))
				{
					Dlog.d("Directory Fragment: ", "The Product Search Field is Empty and a submit attempt was made.");
				} else
				{
					fireOffSearch(search);
				}
			}
		};
	}
	
	/**
	 * This depends on mFragment, mActivity and the bound views, so it may only run after
	 * onCreateView.
	 */
	public static void setupBusinessView()
	{
		etBusiness.removeTextChangedListener(businessClearWatcher);
		etBusiness.removeTextChangedListener(businessTextWatcher);
		businessClearWatcher = new ShowClearButtonTextListener(etBusiness, btnClearBusiness);
		etBusiness.addTextChangedListener(businessClearWatcher);
		btnClearBusiness.setOnClickListener(new OnClickClearTextListener(etBusiness, "what"));
		
		// The keyboard search key on the business field goes to onEditorAction.
		etBusiness.setOnEditorActionListener(mFragment);
		// On each text change this watcher sets the action area to voice or submit and then
		// updates and filters the suggestion list.
		businessTextWatcher = new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				// An empty or whitespace-only field switches the action area back to voice input.
				if (TextUtils.isEmpty(etBusiness.getText().toString().trim()))
				{
					ivBusinessSubmit.setVisibility(View.GONE);
					ivBusinessVoice.setVisibility(View.VISIBLE);
					businessSubmitArea.setOnClickListener(new FragmentVoiceListener(mFragment));
				} else
				{
					// Terms are capped at 49 characters. Example: a 60-character trimmed entry
					// becomes its first 49 characters, with the cursor moved to the end. That
					// setText runs this watcher again with 49 characters, which is not over the
					// limit, so the truncation happens only once.
					if (etBusiness.getText().toString().trim().length() > 49)
					{
						String shorterSearchTerm = etBusiness.getText().toString().trim().substring(0, 49);
						etBusiness.setText(shorterSearchTerm);
						etBusiness.setSelection(shorterSearchTerm.length());
					}
					
					businessSubmitArea.setOnClickListener(businessSearchSubmitListener);
					ivBusinessSubmit.setVisibility(View.VISIBLE);
					ivBusinessVoice.setVisibility(View.GONE);
				}
				SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();
				
				// numberOfStart is the size of the base list, history plus categories, the same
				// list setUpList builds. It is used to tell when the adapter still holds only the
				// base items.
				int numberOfStart = ListHelper.getHistoryList(mActivity, "businessHistory").size();
				numberOfStart += ListHelper.getCategories(mActivity).size();

				// With no adapter yet, the base list is built and installed, and the hidden-list
				// flag is reset to match.
				if (adapter == null)
				{
					List<SearchListItem> items = new ArrayList<SearchListItem>();
					items.addAll(ListHelper.getHistoryList(mActivity, "businessHistory"));
					items.addAll(ListHelper.getCategories(mActivity));
					addedHiddenList = false;

					adapter = new SearchAdapter(mActivity, R.layout.list_search_item, items);
					mFragment.setListAdapter(adapter);
				}
				else 
				{
					// When the adapter holds exactly the base items and the text is at most one
					// character, the hidden list is appended, once. Example: 3 history entries
					// plus 10 categories gives 13. Typing "p" with 13 items appends the hidden
					// list and sets the flag. On the next character the count is above 13, so
					// nothing more is added.
					if (adapter.getCount() == numberOfStart && (etBusiness.getText().toString().trim().length()  <= 1))
					{
						Dlog.d("Directory", "adding list to business adapter " + adapter.getCount() + " " + numberOfStart + " "
								+ count);
						if (!addedHiddenList)
						{
							ListHelper.addListToAdapter(adapter, ListHelper.getHiddenList(mActivity, true));
							addedHiddenList = true;
						}
					}
				}
				// The untrimmed CharSequence is passed to the filter; Android's Filter.filter runs
				// the filtering asynchronously.
				adapter.getFilter().filter(s);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Only resets the list in business mode. SearchType.valueOf needs
				// "currentSelector" to hold a constant name, and setupView writes one before this
				// watcher is created.
				if (SearchType.valueOf(PrefsManager.readPreferences(mActivity, "currentSelector")) == SearchType.BUSINESS)
				{


					SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();
					// after == 0 means the edit removes text without inserting any, as with a
					// delete or a clear. The adapter is rebuilt to the base list and the hidden
					// list may be appended again.
					if (after == 0 && adapter != null)
					{
						adapter.clear();
						addedHiddenList = false;
						ListHelper.addListToAdapter(adapter, ListHelper.getHistoryList(mActivity, "businessHistory"));
						ListHelper.addListToAdapter(adapter, ListHelper.getCategories(mActivity));

						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		};
		etBusiness.addTextChangedListener(businessTextWatcher);
	}
	
	/**
	 * Works like setupBusinessView, except the base list is product history plus popular searches,
	 * and beforeTextChanged does not check the mode.
	 */
	public static void setupProductView()
	{

		// Old watchers are removed first, so repeated calls from showViewFromSearchType do not
		// stack watchers.
		etProduct.removeTextChangedListener(productClearWatcher);
		etProduct.removeTextChangedListener(productTextWatcher);
		productClearWatcher = new ShowClearButtonTextListener(etProduct, btnClearProduct);
		etProduct.addTextChangedListener(productClearWatcher);

		btnClearProduct.setOnClickListener(new OnClickClearTextListener(etProduct, "product"));

		etProduct.setOnEditorActionListener(mFragment);
		productTextWatcher = new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

				if (TextUtils.isEmpty(etProduct.getText().toString().trim()))
				{
					ivProductSubmit.setVisibility(View.GONE);
					ivProductVoice.setVisibility(View.VISIBLE);
					productSubmitArea.setOnClickListener(new FragmentVoiceListener(mFragment));
				} else
				{
					if (etProduct.getText().toString().trim().length() > 49)
					{
						String shorterSearchTerm = etProduct.getText().toString().trim().substring(0, 49);
						etProduct.setText(shorterSearchTerm);
						etProduct.setSelection(shorterSearchTerm.length());
					}

					productSubmitArea.setOnClickListener(productSearchSubmitListener);
					ivProductSubmit.setVisibility(View.VISIBLE);
					ivProductVoice.setVisibility(View.GONE);
				}
				SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();

				// Only product history entries are counted here; popular-search items are not
				// included in this number.
				int numberOfStart = ListHelper.getHistoryList(mActivity, "productHistory").size();

				if (adapter == null)
				{
					List<SearchListItem> items = new ArrayList<SearchListItem>();
					items.addAll(ListHelper.getHistoryList(mActivity, "productHistory"));
					// This is null while popular searches are not yet available. In that case the
					// adapter starts with history only, and the runnable below fills in the rest
					// later.
					String[] popularSearches = Directory.getProductPopularSearches();

					if (popularSearches != null)
					{
						items.addAll(ListHelper.getProductPopularSearchesList(mActivity, popularSearches));
						Dlog.d("DirectoryFragment", "PopularSearches not null");

					} else
					{
						// poll a few times until the popular searches are available
						Runnable checkForPopularSearch = new Runnable()
						{
							// Counts the runs. The runnable reposts itself only while the searches
							// are null and fewer than 8 runs have happened, so there are at most 8
							// checks, 500 ms apart, the last about 4 seconds after the first post.
							private int mCheckCount = 0;

							@Override
							public void run()
							{
								mCheckCount++;
								String[] popSearches = Directory.getProductPopularSearches();

								if (popSearches == null)
								{

									if (mCheckCount < 8)
									{
										handler.postDelayed(this, 500);
									}

								} else if (mSearchType == SearchType.PRODUCT && mFragment.getView() != null)
								{
									// Only while the product list is still shown.
									List<SearchListItem> popItems = new ArrayList<SearchListItem>();
									popItems.addAll(ListHelper.getProductPopularSearchesList(mActivity, popSearches));
									// addPopItems replaces the list adapter with product history
									// plus these items.
									addPopItems(popItems);
								}
							}

						};
						// The first check runs 500 ms from now, while the history-only adapter
						// below is already in place.
						handler.postDelayed(checkForPopularSearch, 500);
						Dlog.d("DirectoryFragment", "PopularSearches is null");
					}
					// A new adapter has no hidden list yet, so the flag is reset.
					addedHiddenList = false;
					adapter = new SearchAdapter(mActivity, R.layout.list_search_item, items);
					mFragment.setListAdapter(adapter);
				} else
				{
					// Same one-time hidden-list rule as in business mode, compared against the
					// history count.
					if (adapter.getCount() == numberOfStart && (etProduct.getText().toString().trim().length() <= 1))
					{
						Dlog.d("Directory", "adding list to business adapter " + adapter.getCount() + " " + numberOfStart + " "
								+ count);
						if (!addedHiddenList)
						{
							ListHelper.addListToAdapter(adapter, ListHelper.getHiddenList(mActivity, true));
							addedHiddenList = true;
						}
					}
				}

				adapter.getFilter().filter(s);
				adapter.notifyDataSetChanged();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

				// Any edit that inserts nothing rebuilds the list as product history plus popular
				// searches, whatever the stored mode is.
				SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();
				if (after == 0 && adapter != null)
				{
					adapter.clear();
					addedHiddenList = false;
					ListHelper.addListToAdapter(adapter, ListHelper.getHistoryList(mActivity, "productHistory"));
					String[] popularSearches = Directory.getProductPopularSearches();
					ListHelper.addListToAdapter(adapter,
							ListHelper.getProductPopularSearchesList(mActivity, popularSearches));

					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		};
		etProduct.addTextChangedListener(productTextWatcher);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume()
	{
		// The order matters: register on the bus, build listeners and views, hook up row taps,
		// sync location, and finally restore the overlay.
		super.onResume();
		// This is paired with the unregister in onPause, so bus events arrive only while the
		// fragment is resumed.
		Directory.getEventBus().register(this);
		setupView();
		getListView().setOnItemClickListener(this);
		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
		// Restores the overlay state that onPause saved; the default is hidden.
		setShowOverlay(PrefsManager.readPreferences(getActivity(), SHOW_OVERLAY, false));
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop()
	{
		// Saves both trimmed fields, storing null when a field is empty, so showViewFromSearchType
		// can restore them later. onPause does the same thing first.
		super.onStop();
		if (TextUtils.isEmpty(etBusiness.getText().toString().trim()))
		{
			PrefsManager.savePreferences(getActivity(), "business", null);
		} else
		{
			PrefsManager.savePreferences(getActivity(), "business", etBusiness.getText().toString().trim());
		}
		
		if (TextUtils.isEmpty(etProduct.getText().toString().trim()))
		{
			PrefsManager.savePreferences(getActivity(), "product", null);
		} else
		{
			PrefsManager.savePreferences(getActivity(), "product", etProduct.getText().toString().trim());
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles results for three request codes. RESULT_OK is the only case handled; any other
		// result code goes straight to super.
		if ((requestCode == 1234) || (requestCode == 1500) || (requestCode == 1450))
		{
			switch (resultCode)
			{
				case Activity.RESULT_OK:
					
					// place the result in a list
					ArrayList<String> d = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					
					// fire off the query with the first element
					String bestChoice = d.get(0);
					// The first recognition result is the term. If it contains " in ", the text
					// before the first " in " becomes the term and the next piece becomes a custom
					// location. Example: "pizza in boston" searches "pizza" with location
					// "boston". "coffee in new haven in ct" splits into three pieces and uses "new
					// haven".
					String what = bestChoice;
					try
					{
						if (bestChoice.contains(" in "))
						{
							String[] info = bestChoice.split(" in ");
							what = info[0];
							DeviceLocation.setCustomLocality(true);
							etLocation.setText(info[1]);
						}
						
						// If anything throws while splitting or searching, the switch is exited
						// with no search and no message shown.
						fireOffSearch(what);
					}
					catch (Exception e)
					{
						break;
					}
			}
		}
		// super is called for every request code, whether or not it was handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Subscribe
	public void onLocationUpdated(ReverseGeocoderResponse response)
	{
		// The isAdded guard skips updates when the fragment is no longer attached to an activity.
		// After updating the field and toggle, it tells the tabbed fragment to update its
		// listeners.
		if (isAdded())
		{
			LocationUtils.locationUpdated(getActivity(), response, etLocation, tbLocation);
			((MainActivity) getActivity()).getMainTabbedFragment().updateListeners();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void tabChanged(int tabPos)
	{


		// keep a custom location typed by the user, or fall back to the device location
		boolean isCustom = DeviceLocation.isCustomLocality();
		
		if (isCustom)
		{
			// A non-empty typed location is saved as the placemark's where. An empty one drops the
			// custom flag, so the device location is used again.
			Placemark p = DeviceLocation.getPlacemark(getActivity());
			String where = etLocation.getText().toString().trim();
			
			if (!TextUtils.isEmpty(where))
			{
				p.setWhere(where);
				DeviceLocation.savePlacemark(getActivity(), p);
			} else
			{
				DeviceLocation.setCustomLocality(false);
			}
		}

		// Only the business and product keyboards are closed; the location field's keyboard is not
		// touched.
		closeAllKeyboards();
	}
	
	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2)
	{
		
		// Only the search action triggers a search. Passing null makes fireOffSearch read the
		// active mode's field. Returning false leaves the action unconsumed, so default handling
		// still runs.
		if (arg1 == EditorInfo.IME_ACTION_SEARCH)
		{
			fireOffSearch(null);
		}
		
		return false;
	}

	/**
	 * Records whether the hidden list has been appended to the current adapter. Both modes'
	 * watchers share it, and it is reset each time a base list is rebuilt.
	 */
	static boolean     addedHiddenList = false;

	public static void addPopItems(List<SearchListItem> popItems)
	{
		// The old adapter is cleared, and then a new adapter with product history plus the popular
		// items replaces it on both the fragment and its ListView.
		SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();
		if (adapter != null)
		{
			adapter.clear();
		}

		List<SearchListItem> items = new ArrayList<SearchListItem>();
		items.addAll(ListHelper.getHistoryList(mActivity, "productHistory"));

		items.addAll(popItems);
		ListHelper.addListToAdapter(adapter, items);

		SearchAdapter adapter1 = new SearchAdapter(mActivity, R.layout.list_search_item, items);
		mFragment.setListAdapter(adapter1);
		adapter1.notifyDataSetChanged();
		mFragment.getListView().setAdapter(adapter1);
	}
	
	private void fireOffSearch(String search)
	{
		// firstName and lastName stay empty on this path and are passed through to performSearch
		// unchanged.
		String what = search, where = "", firstName = "", lastName = "";
		
		// The mode comes from the stored selector, not from mSearchType, so the stored value must
		// be a valid SearchType name.
		SearchType searchType = SearchType.valueOf(PrefsManager.readPreferences(getActivity(), "currentSelector"));
		boolean voiceDirectory = false;
		if (searchType == SearchType.BUSINESS)
		{
			// A null search means the keyboard search key was used, so the term is read from the
			// business field.
			if (what == null)
			{
				what = etBusiness.getText().toString().trim();
			}
			
			if (TextUtils.isEmpty(what))
			{
				Dlog.d("BUSINESS SEARCH", what);
				String errorMessage = "Sorry, we need something to search for. Please try again.";
				showErrorToast(errorMessage);
				
				return;
			}
		}
		
		else if (searchType == SearchType.PRODUCT)
		{
			// Product search uses the same null and empty rules, and also caps the term at 49
			// characters. Example: a 55-character term is sent as its first 49 characters.
			if (what == null)
			{
				what = etProduct.getText().toString().trim();
			}
			if (TextUtils.isEmpty(what))
			{
				Dlog.d("PRODUCT SEARCH", what);
				String errorMessage = "Sorry, we need something to search for. Please try again.";
				showErrorToast(errorMessage);
				return;
			}

			if (what.length() > 49)
			{

				what = what.substring(0, 49);
			}
			Dlog.d("WHAT NOT NULL: ", what);
			// Clears the static listings held by ProductSearchFragment before a new product
			// search.
			ProductSearchFragment.listings = null;
		}

		where = etLocation.getText().toString().trim();
		
		if (TextUtils.isEmpty(where))
		{
			if (searchType == SearchType.PHONE || voiceDirectory)
				where = "";
		}
		
		// If Utils.validateLocation rejects the text, the custom flag is dropped and the device
		// placemark's where is used instead.
		if (!Utils.validateLocation(where))
		{
			// IF THE LOCALITY IS NOT VALID RE-SET TO DEVICE LOCALITY
			DeviceLocation.setCustomLocality(false);
			where = DeviceLocation.getPlacemark(getActivity()).getWhere();
		}
		
		// A custom, non-empty where is saved into the placemark; anything else turns the custom
		// flag off. Example: the custom flag is set and "Austin" is typed, so the placemark stores
		// "Austin", isCustom is true, and on success "Austin" is also saved to "locationHistory".
		if (DeviceLocation.isCustomLocality() && !TextUtils.isEmpty(where))
		{
			Placemark p = DeviceLocation.getPlacemark(getActivity());
			p.setWhere(where);
			DeviceLocation.savePlacemark(getActivity(), p);
		} else
		{
			DeviceLocation.setCustomLocality(false);
		}
		
		boolean isCustom = DeviceLocation.isCustomLocality();

		// The result decides everything that follows: only GOOD_TO_GO writes the fields and
		// history.
		SearchReturn sr = YPSearchManager.performSearch(getActivity(), what, where, firstName, lastName, searchType, isCustom);
		
		// Only GOOD_TO_GO updates the fields and history. Any other return leaves everything
		// unchanged.
		if (sr == SearchReturn.GOOD_TO_GO)
		{
			Dlog.d("SEARCH RETURN: ", "GOOD TO GO");
			closeAllKeyboards();
			
			String type = null;
			
			// save search history
			if (searchType == SearchType.BUSINESS)
			{
				// The searched term is written back into the mode's field. Like any setText, this
				// fires the field's watchers, so a tapped suggestion ends up in the field and
				// filters the list.
				type = "businessHistory";
				etBusiness.setText(what);
			}
			
			else if (searchType == SearchType.PRODUCT)
			{
				type = "productHistory";
				etProduct.setText(what);
			} 
			// save what history
			HistoryUtils.saveHistory(getActivity(), what, type);
			// store the location with the what
			if (isCustom)
			{
				// save location
				HistoryUtils.saveHistory(getActivity(), where, "locationHistory");
			}
		}
	}
	
	private void showErrorToast(String errorMessage)
	{
		// A null message is replaced with a generic apology. The long toast is followed by closing
		// both search keyboards.
		if (errorMessage == null)
		{
			errorMessage = "Sorry. We're not sure what happened. Please try another search.";
		}
		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		closeAllKeyboards();
	}
	
	/**
	 * Only the business and product fields are covered; the location field is left alone.
	 */
	public static void closeAllKeyboards()
	{
		UIUtils.closeKeyboard(etBusiness);
		UIUtils.closeKeyboard(etProduct);
	}
	
	@Override
	public void onPause()
	{
		// Unregisters from the bus, then saves both field texts, the mode and the overlay flag,
		// all of which onResume or setupView read back.
		super.onPause();
		Directory.getEventBus().unregister(this);
		
		if (TextUtils.isEmpty(etBusiness.getText().toString().trim()))
		{
			PrefsManager.savePreferences(getActivity(), "business", null);
		} else
		{
			PrefsManager.savePreferences(getActivity(), "business", etBusiness.getText().toString().trim());
		}
		
		if (TextUtils.isEmpty(etProduct.getText().toString().trim()))
		{
			PrefsManager.savePreferences(getActivity(), "product", null);
		} else
		{
			PrefsManager.savePreferences(getActivity(), "product", etProduct.getText().toString().trim());
		}
		// The mode is written only once one has been set; otherwise whatever is already stored
		// stays.
		if (mSearchType != null)
		{
			PrefsManager.savePreferences(getActivity(), "currentSelector", mSearchType.toString());
		}
		// onResume reads this back to restore the overlay.
		PrefsManager.savePreferences(getActivity(), SHOW_OVERLAY, shouldShowOverlay());
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{

		// The tapped row's tag must be a String, or null, for this cast. A null tag makes
		// fireOffSearch read the active field instead. Both submit icons are hidden before the
		// search starts.
		String tag = (String) arg1.getTag();
		ivBusinessSubmit.setVisibility(View.GONE);
		ivProductSubmit.setVisibility(View.GONE);
		
		fireOffSearch(tag);
	}
	
	@Override
	public void updateTabs()
	{
		// Called by the tabbed fragment; this only resyncs the location text and toggle.
		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
	}
	
	/**
	 * Static form of updateTabs for callers that have no instance; it uses the static location
	 * views.
	 */
	public static void update()
	{
		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
	}
	
	/**
	 * Called if user updates the filter. Re-applies the current search text so the list is filtered again.
	 */
	@Subscribe
	public void refreshFilter(RefreshFilterEvent event)
	{
		// Setting each field to its own trimmed text fires its watchers, which filter the list
		// again with the current term. The clear button is shown again when the text is non-empty.
		// Nothing happens when the fragment is not attached.
		if (isAdded())
		{
			String searchText = "";
			if (mSearchType == SearchType.BUSINESS)
			{
				searchText = etBusiness.getText().toString().trim();
				etBusiness.setText(searchText);
				if (!TextUtils.isEmpty(searchText))
				{
					btnClearBusiness.setVisibility(View.VISIBLE);
				}
				
			} else if (mSearchType == SearchType.PRODUCT)
			{
				searchText = etProduct.getText().toString().trim();
				etProduct.setText(searchText);
				if (!TextUtils.isEmpty(searchText))
				{
					btnClearProduct.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Marks the given search type as selected and shows its views
	 * 
	 * @param selector The type of search to set as selected
	 */
	public void setSelected(SearchType selector)
	{
		
		
		// A null selector reuses the stored mode without writing it again; a non-null selector is
		// persisted through setSearchType.
		if (selector == null)
		{
			selector = getSearchType();
		}
		else
		{
			setSearchType(selector);
		}
		
		// Both buttons are enabled first, and then the selected mode's button is disabled, so only
		// the other mode can be tapped.
		ypBtnSelectorBusiness.setEnabled(true);
		ypBtnSelectorProduct.setEnabled(true);
		
		if (selector == SearchType.BUSINESS)
		{
			ypBtnSelectorBusiness.setEnabled(false);
			setSearchType(SearchType.BUSINESS);
			PrefsManager.savePreferences(getActivity(), "currentSelector", SearchType.BUSINESS.name());
			
		} else if (selector == SearchType.PRODUCT)
		{
			ypBtnSelectorProduct.setEnabled(false);
			setSearchType(SearchType.PRODUCT);
			PrefsManager.savePreferences(getActivity(), "currentSelector", SearchType.PRODUCT.name());
			
		}
		// showViewFromSearchType may call setText and trigger watchers that build an adapter.
		// setUpList runs last, so the list always ends up as a new base list for the chosen mode.
		this.showViewFromSearchType(selector);
		setUpList(selector);
		
	}
	
	public void setUpList(SearchType selector)
	{
		// The business base list is history plus categories. The product base list is history plus
		// popular searches, each wrapped with false as its second argument, or history alone when
		// no popular searches are available yet.
		List<SearchListItem> items = new ArrayList<SearchListItem>();
		if (selector == SearchType.BUSINESS)
		{
			items.addAll(ListHelper.getHistoryList(getActivity(), "businessHistory"));
			items.addAll(ListHelper.getCategories(getActivity()));
			

		} else if (selector == SearchType.PRODUCT)
		{
			items.addAll(ListHelper.getHistoryList(getActivity(), "productHistory"));
			List<SearchListItem> popularSearches = new ArrayList<SearchListItem>();
			String[] searchesArray = Directory.getProductPopularSearches();

			if (searchesArray != null)
			{
				for (int i = 0; i < searchesArray.length; i++)
				{
					popularSearches.add(new SearchListItem(searchesArray[i], false));
				}
				items.addAll(popularSearches);
			}

		}
		// The new adapter has no hidden list yet, so the flag is reset. The adapter is set on both
		// the fragment and its ListView.
		addedHiddenList = false;
		SearchAdapter sAdapter = new SearchAdapter(getActivity(), R.layout.list_search_item, items);
		mFragment.setListAdapter(sAdapter);
		sAdapter.notifyDataSetChanged();
		mFragment.getListView().setAdapter(sAdapter);
	}
	
	public static boolean shouldShowOverlay() 
	{
		return showOverlay;
	}
	
	public static void setShowOverlay(boolean showOverlay) 
	{
		
		// Showing the overlay tints the product button's background with the darker color using
		// SRC_ATOP and clears any filter on the business button. Hiding it clears both filters.
		// The flag is stored last.
		if(showOverlay)
		{
			overlay.setVisibility(View.VISIBLE);
			PorterDuffColorFilter filter = new PorterDuffColorFilter(mActivity.getResources().getColor(R.color.yellowpages_darker_color),PorterDuff.Mode.SRC_ATOP);
			overlayYpButtons.setVisibility(View.VISIBLE);
			overlayYpArrows.setVisibility(View.VISIBLE);
			Drawable busunwrapped = overlayYpBusiness.getBackground();
			busunwrapped.clearColorFilter();
			Drawable productSelected = overlayYpProduct.getBackground();
			productSelected.setColorFilter(filter);
		}
		
		else
		{
			overlay.setVisibility(View.GONE);
			overlayYpButtons.setVisibility(View.GONE);
			overlayYpArrows.setVisibility(View.GONE);
			Drawable busunwrapped = overlayYpBusiness.getBackground();
			busunwrapped.clearColorFilter();
			Drawable prodwrapped = overlayYpProduct.getBackground();
			prodwrapped.clearColorFilter();
		}
		
		
		YpDirectoryFragment.showOverlay =  showOverlay;
	}
	
	public static int getOverlayViewCount() 
	{
		return overlayViewCount;
	}
	
	/**
	 * Every call writes the count to preferences, so mActivity must already be set.
	 */
	public static void setOverlayViewCount(int overlayViewCount) 
	{
		YpDirectoryFragment.overlayViewCount  =  overlayViewCount;
		
		PrefsManager.savePreferences(mActivity,OVERLAY_COUNT_TAG,overlayViewCount);
	}
	
	public SearchType getSearchType()
	{
		SearchType selector;
		
		String savedValue= PrefsManager.readPreferences(getActivity(), "currentSelector");
		
		// A null, empty or literal "null" value falls back to BUSINESS. Any other value must be a
		// SearchType constant name, or valueOf throws IllegalArgumentException.
		if (savedValue != null && !TextUtils.isEmpty(savedValue) && !"null".equals(savedValue))
		{
			selector = SearchType.valueOf(savedValue);
		}
		else
		{
			selector = SearchType.BUSINESS;
		}
		return selector;
	}
	
	public void setSearchType(SearchType type)
	{
		// type must be non-null, because toString is called on it for the stored value.
		mSearchType = type;
		PrefsManager.savePreferences(getActivity(), "currentSelector",type.toString());
	}
}
