/*
 * Shows a directory search form with four modes (business, product, people, phone), a location
 * field and a list of suggestions under the form. Choosing a mode from the selector row or the
 * overlay goes through setSelected, which stores the mode under "currentSelector", shows only that
 * mode's views via showViewFromSearchType, installs that mode's text watchers and rebuilds the
 * suggestion list in setUpList. Submit taps, keyboard search actions, list taps and voice results
 * all end in fireOffSearch, which checks the input for the current mode, settles the location and
 * calls YPSearchManager.performSearch; only a GOOD_TO_GO result writes the terms back to the
 * fields and to history. Views, watchers and listeners sit in static fields filled by onCreateView
 * and bindView, and the static methods reach the list through mFragment, so a view must be created
 * before any of them run. The field texts are saved to preferences on pause and stop and restored
 * the next time a mode is shown.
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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class WnyDirectoryFragment extends ListFragment implements ITabUpdateListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	/**
	 * Holds the location text as typed while DeviceLocation reports a custom locality, and null
	 * otherwise; the location watcher and the clear-location button set it.
	 */
	public static String CUSTOM_STRING;
	/**
	 * Full-screen cover over the form; while it shows, a tap on it only raises a toast and the
	 * user has to pick a mode from the overlay buttons.
	 */
	private static LinearLayout overlay;
	/**
	 * Preferences key for overlayViewCount, read in onCreateView and written back by
	 * setOverlayViewCount.
	 */
	private static final String OVERLAY_COUNT_TAG = "overlayViewCount";
	protected static final int OVERLAY_VIEW_COUNT = 2;

	/**
	 * One handler for the whole class; the product watcher uses it to retry the popular-search
	 * lookup every 500 ms.
	 */
	static Handler handler = new Handler();

	/**
	 * Overlay copies of the four selector buttons; each one selects its mode and hides the
	 * overlay.
	 */
	public static LinearLayout overlayWnyButtons;
	public static Button overlayWnyBusiness;
	public static Button overlayWnyProduct;
	public static Button overlayWnyPeople;
	public static Button overlayWnyPhone;
	public static LinearLayout overlayWnyArrows;

	public static LinearLayout overlayYpButtons;
	public static LinearLayout overlayYpArrows;
	public static Button overlayYpBusiness;
	public static Button overlayYpProduct;

	/**
	 * Toast text shown when the overlay itself is tapped instead of one of its buttons.
	 */
	private static String OVERLAY_MESSAGE = "You must select a type of search to continue.";

	/**
	 * Kept in step with preferences by setOverlayViewCount.
	 */
	private static int overlayViewCount = 0;
	/**
	 * Last value given to setShowOverlay; onPause saves it under SHOW_OVERLAY and onResume reads
	 * it back, with false when nothing was saved.
	 */
	private static boolean showOverlay = false;
	/**
	 * Most recently created instance; static setup methods, watchers and addPopItems reach the
	 * list adapter and the editor-action listener through it, so it must be set before any of them
	 * run.
	 */
	public static WnyDirectoryFragment mFragment;
	/**
	 * Context taken in onCreateView; static code uses it for preferences, history lists and new
	 * adapters.
	 */
	public static Context mActivity;
	public static EditText etLocation;
	static EditText etProduct;
	/**
	 * setSelected enables all four and then disables the one for the current mode, so the disabled
	 * button marks the active mode.
	 */
	public static Button wnyBtnSelectorBusiness, wnyBtnSelectorProduct, wnyBtnSelectorPeople, wnyBtnSelectorPhone;
	private static EditText etBusiness, etFirstName, etLastName, etPhone;
	private static ImageView ivBusinessVoice, ivBusinessSubmit;
	static ImageView ivProductVoice, ivProductSubmit;
	private static ToggleButton tbLocation;
	/**
	 * Clear buttons for each field; setup methods attach click handlers and
	 * ShowClearButtonTextListener instances toggle their visibility.
	 */
	private static LinearLayout llLocationArea, btnClearBusiness, btnClearProduct, btnClearFirstName, btnClearLastName, btnClearPhone, btnClearLocation;

	/**
	 * Containers for each mode's input; showViewFromSearchType makes exactly one of the four mode
	 * areas visible.
	 */
	private static View wny_selector_area, business_area, product_area, people_area, phone_area;
	private static LinearLayout businessSubmitArea, peopleSubmitArea, phoneSubmitArea;
	/**
	 * Current mode; it picks the branch in fireOffSearch and the history key saved after a search,
	 * and setSearchType keeps it in step with the "currentSelector" preference.
	 */
	private static SearchType mSearchType;

	public Drawable btnBackground = null;

	/**
	 * Built by initSubmitListeners; they must exist before showViewFromSearchType and the setup
	 * methods attach them to the submit areas.
	 */
	private static View.OnClickListener phoneSearchSubmitListener, peopleSearchSubmitListener, businessSearchSubmitListener;
	/**
	 * Kept so each setup method can remove the watchers from its previous call before adding new
	 * ones, which stops repeated mode switches from stacking duplicate watchers on a field.
	 */
	private static TextWatcher locationClearWatcher, locationWatcher, businessClearWatcher, businessWatcher, productClearWatcher, productWatcher, phoneClearWatcher, phoneWatcher, firstNameClearWatcher, lastNameClearWatcher;
	/**
	 * Read by showViewFromSearchType and the product watcher when the product field holds text.
	 */
	static View.OnClickListener productSearchSubmitListener;
	static LinearLayout productSubmitArea;
	/**
	 * Whether the hidden list has been appended to the current adapter; every rebuild or refill of
	 * the adapter resets it, so the hidden list is appended at most once per fill.
	 */
	static boolean addedHiddenList;
	/**
	 * Preferences key for the overlay flag saved in onPause and read in onResume.
	 */
	private String SHOW_OVERLAY = "showOverlay";

	/**
	 * Inflates the layout, binds the static view fields, registers this fragment as listener 0 on
	 * the main tabbed fragment and restores the overlay counter. A failure to register, for
	 * example when the activity is not a MainActivity, is printed and skipped.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_directory, container, false);

		// Must come first: every later step and every static method uses the fields this fills.
		bindView(view);
		try {
			((MainActivity) getActivity()).getMainTabbedFragment().addListener(0, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set after bindView and before setOverlayViewCount, which needs mActivity to write
		// preferences.
		mActivity = getActivity();
		mFragment = this;

		// Defaults to 0 when nothing has been stored; setOverlayViewCount then writes the same
		// value back, so the stored count does not change.
		int viewCount = PrefsManager.readPreferences(mActivity, OVERLAY_COUNT_TAG, 0);
		setOverlayViewCount(viewCount);

		return view;
	}

	/**
	 * Looks up every view of the form in the inflated layout and stores it in a static field. No
	 * listeners are attached here; setupView, setupLocationView and the per-mode setup methods do
	 * that later.
	 */
	private void bindView(View view) {
		// Directory overlays
		overlay = (LinearLayout) view.findViewById(R.id.directory_overlay_con);
		overlayWnyButtons = (LinearLayout) view.findViewById(R.id.directory_overlay_wny_buttons_area);
		overlayWnyBusiness = (Button) view.findViewById(R.id.directory_overlay_wny_business);
		overlayWnyProduct = (Button) view.findViewById(R.id.directory_overlay_wny_product);
		overlayWnyPeople = (Button) view.findViewById(R.id.directory_overlay_wny_people);
		overlayWnyPhone = (Button) view.findViewById(R.id.directory_overlay_wny_phone);
		overlayWnyArrows = (LinearLayout) view.findViewById(R.id.directory_overlay_wny_arrows);

		// The actual buttons
		wnyBtnSelectorBusiness = (Button) view.findViewById(R.id.directory_wny_business);
		wnyBtnSelectorProduct = (Button) view.findViewById(R.id.directory_wny_product);
		wnyBtnSelectorPeople = (Button) view.findViewById(R.id.directory_wny_people);
		wnyBtnSelectorPhone = (Button) view.findViewById(R.id.directory_wny_phone);
		etBusiness = (EditText) view.findViewById(R.id.directory_business_et);
		etProduct = (EditText) view.findViewById(R.id.directory_product_et);
		etFirstName = (EditText) view.findViewById(R.id.directory_people_et_first);
		etLastName = (EditText) view.findViewById(R.id.directory_people_et_last);
		etPhone = (EditText) view.findViewById(R.id.directory_phone_et);
		etLocation = (EditText) view.findViewById(R.id.directory_location_et);

		ivBusinessVoice = (ImageView) view.findViewById(R.id.directory_business_voice);
		ivBusinessSubmit = (ImageView) view.findViewById(R.id.directory_submit);
		ivProductVoice = (ImageView) view.findViewById(R.id.directory_product_voice);
		ivProductSubmit = (ImageView) view.findViewById(R.id.directory_product_submit);

		tbLocation = (ToggleButton) view.findViewById(R.id.directory_location_btn);
		llLocationArea = (LinearLayout) view.findViewById(R.id.directory_location_tb_area);

		btnClearBusiness = (LinearLayout) view.findViewById(R.id.directory_business_clear_btn);
		btnClearProduct = (LinearLayout) view.findViewById(R.id.directory_product_clear_btn);
		btnClearFirstName = (LinearLayout) view.findViewById(R.id.directory_people_btn_first_clear);
		btnClearLastName = (LinearLayout) view.findViewById(R.id.directory_people_btn_last_clear);
		btnClearPhone = (LinearLayout) view.findViewById(R.id.directory_phone_clear_btn);
		btnClearLocation = (LinearLayout) view.findViewById(R.id.directory_location_clear_btn);

		wny_selector_area = (View) view.findViewById(R.id.directory_wny_buttons_area);
		business_area = (View) view.findViewById(R.id.directory_business_area);
		product_area = (View) view.findViewById(R.id.directory_product_area);
		people_area = (View) view.findViewById(R.id.directory_people_area);
		phone_area = (View) view.findViewById(R.id.directory_phone_area);

		businessSubmitArea = (LinearLayout) view.findViewById(R.id.directory_business_voice_submit_area);
		productSubmitArea = (LinearLayout) view.findViewById(R.id.directory_product_voice_submit_area);
		peopleSubmitArea = (LinearLayout) view.findViewById(R.id.directory_people_btn_submit_area);
		phoneSubmitArea = (LinearLayout) view.findViewById(R.id.directory_phone_btn_submit_area);

	}

	/**
	 * Called from onResume after setSelected. Rebuilds the submit listeners, shows the selector
	 * row, rereads the mode from preferences, prepares the location field, and wires the overlay
	 * and selector buttons.
	 */
	private void setupView() {
		// Replaces the submit listener objects; areas already wired by setSelected keep the
		// earlier instances, which act the same because they read only static fields.
		initSubmitListeners();
		
		wny_selector_area.setVisibility(View.VISIBLE);
		// getSearchType falls back to BUSINESS and stores it when no mode has been saved.
		mSearchType = getSearchType();
		PrefsManager.savePreferences(getActivity(), "currentSelector", mSearchType.toString());
		setupLocationView();

		// Each overlay button selects its mode and then hides the overlay; setShowOverlay(false)
		// also clears the flag that onPause saves.
		overlayWnyBusiness.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelected(SearchType.BUSINESS);
				setShowOverlay(false);
				
			}
		});
		
		overlayWnyProduct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelected(SearchType.PRODUCT);
				setShowOverlay(false);
				
			}
		});
		
		overlayWnyPeople.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelected(SearchType.PEOPLE);
				setShowOverlay(false);
				
				
			}
		});
		
		overlayWnyPhone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelected(SearchType.PHONE);
				setShowOverlay(false);
				
				
			}
		});
		
		// The overlay takes taps meant for the views beneath it and shows a reminder toast
		// instead.
		overlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mActivity, OVERLAY_MESSAGE, Toast.LENGTH_SHORT).show();

			}
		});
		

		// Selector buttons switch mode and then hide any keyboard open on the search fields.
		wnyBtnSelectorBusiness.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setSelected(SearchType.BUSINESS);
				closeAllKeyboards();

			}
		});

		wnyBtnSelectorProduct.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setSelected(SearchType.PRODUCT);
				closeAllKeyboards();

			}
		});

		wnyBtnSelectorPeople.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setSelected(SearchType.PEOPLE);
				closeAllKeyboards();

			}
		});

		wnyBtnSelectorPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				setSelected(SearchType.PHONE);
				closeAllKeyboards();

			}
		});
	}

	/**
	 * Shows one mode's views and hides the other three. A field that is blank after trimming gets
	 * the text saved under its preferences key; text already typed wins. For business and product
	 * the submit area then becomes either the submit action (text present) or a
	 * FragmentVoiceListener (no text). Example: business mode, empty field, saved "pizza" gives a
	 * field holding "pizza" with the submit icon and clear button shown. The matching setup method
	 * runs last to install watchers.
	 */
	public static void showViewFromSearchType(SearchType type) {
		// This is only for WNY

		switch (type) {

		case BUSINESS:
			etBusiness.setVisibility(View.VISIBLE);
			String businessSavedText = PrefsManager.readPreferences(mActivity, "business");
			// Trimmed text is tested, so a field holding only spaces counts as empty and is
			// overwritten by saved text.
			if (TextUtils.isEmpty(etBusiness.getText().toString().trim())) {
				// readPreferences can return null when nothing was saved; both null and empty lead
				// to the voice state.
				if (businessSavedText != null && !TextUtils.isEmpty(businessSavedText)) {
					// This runs before setupBusinessView re-registers watchers, so only watchers
					// left from an earlier call react to this change.
					etBusiness.setText(businessSavedText);

					businessSubmitArea.setOnClickListener(businessSearchSubmitListener);

					ivBusinessSubmit.setVisibility(View.VISIBLE);
					btnClearBusiness.setVisibility(View.VISIBLE);
					ivBusinessVoice.setVisibility(View.GONE);
				} else {
					ivBusinessVoice.setVisibility(View.VISIBLE);

					businessSubmitArea.setOnClickListener(new FragmentVoiceListener(mFragment));

					ivBusinessSubmit.setVisibility(View.GONE);
					btnClearBusiness.setVisibility(View.GONE);
				}

			} else {
				
				businessSubmitArea.setOnClickListener(businessSearchSubmitListener);

				ivBusinessSubmit.setVisibility(View.VISIBLE);
				btnClearBusiness.setVisibility(View.VISIBLE);
				ivBusinessVoice.setVisibility(View.GONE);
			}
			business_area.setVisibility(View.VISIBLE);
			businessSubmitArea.setVisibility(View.VISIBLE);
			// Leaving product mode with a blank product field drops its saved text, so returning
			// to product later does not bring back an old term.
			if (TextUtils.isEmpty(etProduct.getText().toString().trim())) {
				PrefsManager.savePreferences(mActivity, "product", null);
			}

			etProduct.setVisibility(View.GONE);
			ivProductVoice.setVisibility(View.GONE);
			ivProductSubmit.setVisibility(View.GONE);
			btnClearProduct.setVisibility(View.GONE);
			product_area.setVisibility(View.GONE);
			productSubmitArea.setVisibility(View.GONE);

			etFirstName.setVisibility(View.GONE);
			etLastName.setVisibility(View.GONE);
			btnClearFirstName.setVisibility(View.GONE);
			btnClearLastName.setVisibility(View.GONE);
			people_area.setVisibility(View.GONE);
			peopleSubmitArea.setVisibility(View.GONE);

			etPhone.setVisibility(View.GONE);
			btnClearPhone.setVisibility(View.GONE);
			phone_area.setVisibility(View.GONE);
			phoneSubmitArea.setVisibility(View.GONE);

			setupBusinessView();
			break;

		// Same pattern as business, using the "product" key and the product submit listener.
		case PRODUCT:
			etProduct.setVisibility(View.VISIBLE);
			String productSavedText = PrefsManager.readPreferences(mActivity, "product");
			if (TextUtils.isEmpty(etProduct.getText().toString().trim())) {
				if (productSavedText != null && !TextUtils.isEmpty(productSavedText)) {
					etProduct.setText(productSavedText);
					productSubmitArea.setOnClickListener(productSearchSubmitListener);
					ivProductSubmit.setVisibility(View.VISIBLE);
					btnClearProduct.setVisibility(View.VISIBLE);
					ivProductVoice.setVisibility(View.GONE);
				} else {
					
					ivProductVoice.setVisibility(View.VISIBLE);

					productSubmitArea.setOnClickListener(new FragmentVoiceListener(mFragment));

					ivProductSubmit.setVisibility(View.GONE);
					btnClearProduct.setVisibility(View.GONE);
				}
			} else {
				productSubmitArea.setOnClickListener(productSearchSubmitListener);

				ivProductSubmit.setVisibility(View.VISIBLE);
				btnClearProduct.setVisibility(View.VISIBLE);
				ivProductVoice.setVisibility(View.GONE);
			}
			
			product_area.setVisibility(View.VISIBLE);
			productSubmitArea.setVisibility(View.VISIBLE);
			// Leaving business mode with a blank business field drops its saved text in the same
			// way.
			if (TextUtils.isEmpty(etBusiness.getText().toString().trim())) {
				PrefsManager.savePreferences(mActivity, "business", null);
			}
			etBusiness.setVisibility(View.GONE);
			ivBusinessVoice.setVisibility(View.GONE);
			ivBusinessSubmit.setVisibility(View.GONE);
			btnClearBusiness.setVisibility(View.GONE);
			business_area.setVisibility(View.GONE);
			businessSubmitArea.setVisibility(View.GONE);

			etFirstName.setVisibility(View.GONE);
			etLastName.setVisibility(View.GONE);
			btnClearFirstName.setVisibility(View.GONE);
			btnClearLastName.setVisibility(View.GONE);
			people_area.setVisibility(View.GONE);

			peopleSubmitArea.setVisibility(View.GONE);

			etPhone.setVisibility(View.GONE);
			btnClearPhone.setVisibility(View.GONE);
			phone_area.setVisibility(View.GONE);
			phoneSubmitArea.setVisibility(View.GONE);

			setupProductView();
			break;

		// People mode restores first and last name separately. There is no voice or submit toggle
		// here, because setupPeopleView always points the submit area at
		// peopleSearchSubmitListener.
		case PEOPLE:
			etFirstName.setVisibility(View.VISIBLE);
			etLastName.setVisibility(View.VISIBLE);
			String firstNameSavedText = PrefsManager.readPreferences(mActivity, "firstName");
			String lastNameSavedText = PrefsManager.readPreferences(mActivity, "lastName");
			if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
				if (firstNameSavedText != null && !TextUtils.isEmpty(firstNameSavedText)) {
					etFirstName.setText(firstNameSavedText);
					btnClearFirstName.setVisibility(View.VISIBLE);
				} else {
					btnClearFirstName.setVisibility(View.GONE);
				}

			} else {
				btnClearFirstName.setVisibility(View.VISIBLE);
			}
			if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
				if (lastNameSavedText != null && !TextUtils.isEmpty(lastNameSavedText)) {
					etLastName.setText(lastNameSavedText);
					btnClearLastName.setVisibility(View.VISIBLE);
				} else {
					btnClearLastName.setVisibility(View.GONE);
				}
			} else {
				btnClearLastName.setVisibility(View.VISIBLE);
			}

			people_area.setVisibility(View.VISIBLE);
			peopleSubmitArea.setVisibility(View.VISIBLE);
			
			
			etBusiness.setVisibility(View.GONE);
			ivBusinessVoice.setVisibility(View.GONE);
			ivBusinessSubmit.setVisibility(View.GONE);
			btnClearBusiness.setVisibility(View.GONE);
			business_area.setVisibility(View.GONE);
			businessSubmitArea.setVisibility(View.GONE);

			etProduct.setVisibility(View.GONE);
			ivProductVoice.setVisibility(View.GONE);
			ivProductSubmit.setVisibility(View.GONE);
			btnClearProduct.setVisibility(View.GONE);
			product_area.setVisibility(View.GONE);
			productSubmitArea.setVisibility(View.GONE);

			etPhone.setVisibility(View.GONE);
			btnClearPhone.setVisibility(View.GONE);
			phone_area.setVisibility(View.GONE);
			phoneSubmitArea.setVisibility(View.GONE);
			setupPeopleView();
			break;

		// Phone mode restores its saved number; setupPhoneView fixes the submit area to
		// phoneSearchSubmitListener.
		case PHONE:
			etPhone.setVisibility(View.VISIBLE);
			String phoneSavedText = PrefsManager.readPreferences(mActivity, "phone");
			if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
				if (phoneSavedText != null && !TextUtils.isEmpty(phoneSavedText)) {
					etPhone.setText(phoneSavedText);
					btnClearPhone.setVisibility(View.VISIBLE);
				} else {
					btnClearPhone.setVisibility(View.GONE);
				}

			} else {
				btnClearPhone.setVisibility(View.VISIBLE);
			}
			phone_area.setVisibility(View.VISIBLE);
			phoneSubmitArea.setVisibility(View.VISIBLE);
			etBusiness.setVisibility(View.GONE);
			ivBusinessVoice.setVisibility(View.GONE);
			ivBusinessSubmit.setVisibility(View.GONE);
			btnClearBusiness.setVisibility(View.GONE);
			business_area.setVisibility(View.GONE);
			businessSubmitArea.setVisibility(View.GONE);

			etProduct.setVisibility(View.GONE);
			ivProductVoice.setVisibility(View.GONE);
			ivProductSubmit.setVisibility(View.GONE);
			btnClearProduct.setVisibility(View.GONE);
			product_area.setVisibility(View.GONE);
			productSubmitArea.setVisibility(View.GONE);

			etFirstName.setVisibility(View.GONE);
			etLastName.setVisibility(View.GONE);
			btnClearFirstName.setVisibility(View.GONE);
			btnClearLastName.setVisibility(View.GONE);
			people_area.setVisibility(View.GONE);
			peopleSubmitArea.setVisibility(View.GONE);

			setupPhoneView();
			break;

		// Any other SearchType leaves every view as it was.
		default:
			break;
		}
	}

	/**
	 * Prepares the location field: removes old watchers, adds one that toggles the clear button
	 * and one that copies each edit into CUSTOM_STRING while the locality is custom, and wires the
	 * clear button, the current-location toggle area and the focus, click and editor-action
	 * handlers.
	 */
	private void setupLocationView() {

		etLocation.removeTextChangedListener(locationClearWatcher);
		etLocation.removeTextChangedListener(locationWatcher);
		etLocation.addTextChangedListener(locationClearWatcher = new ShowClearButtonTextListener(etLocation, btnClearLocation));
		etLocation.addTextChangedListener(locationWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Checked on every change, so turning custom locality on or off takes effect from
				// the next keystroke.
				if (DeviceLocation.isCustomLocality()) {
					CUSTOM_STRING = s.toString();
				} else {
					CUSTOM_STRING = null;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clearing the location marks the locality as custom, saves the stored placemark with an
		// empty where, resyncs field and toggle after the current event, and opens the keyboard on
		// the location field.
		btnClearLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceLocation.setCustomLocality(true);

				Placemark p = DeviceLocation.getPlacemark(getActivity());
				p.setWhere("");

				DeviceLocation.savePlacemark(getActivity(), p);
				DeviceLocation.getPlacemark(getActivity());
				// The sync runs after this event; setting CUSTOM_STRING to null after it undoes
				// any value the location watcher stored if the sync changed the text.
				etLocation.post(new Runnable() {

					@Override
					public void run() {
						LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
						CUSTOM_STRING = null;
					}
				});

				UIUtils.openKeyboard(etLocation);

			}
		});

		// Given the event bus; onLocationUpdated is this fragment's subscriber for
		// ReverseGeocoderResponse events on that bus.
		llLocationArea.setOnClickListener(new CurrentLocationOnClick(
				Directory.getEventBus(), getActivity().getApplicationContext(),
				tbLocation, false));

		// One listener instance handles both click and focus changes on the location field.
		LocationETOnFocusChangeListener listener = new LocationETOnFocusChangeListener(etLocation, tbLocation);

		etLocation.setOnClickListener(listener);
		etLocation.setOnFocusChangeListener(listener);

		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);

		// A keyboard search action on the location field goes through onEditorAction too, so it
		// searches with the current mode's fields.
		etLocation.setOnEditorActionListener(this);

	}

	/**
	 * Builds the four submit actions. Business and product pass the trimmed field text and do
	 * nothing but log when it is empty. People and phone pass null, so fireOffSearch reads and
	 * checks the fields itself and shows its own error toasts.
	 */
	private void initSubmitListeners() {
		productSearchSubmitListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String search = etProduct.getText().toString().trim();
				if (TextUtils.isEmpty(search)) {
					Dlog.d("Directory Fragment: ",
							"The Product Search Field is Empty and a submit attempt was made.");
				} else {
					fireOffSearch(search);
				}

			}
		};
		businessSearchSubmitListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String search = etBusiness.getText().toString().trim();
				if (TextUtils.isEmpty(search)) {
					Dlog.d("Directory Fragment: ",
							"The Product Search Field is Empty and a submit attempt was made.");
				} else {
					fireOffSearch(search);
				}

			}
		};

		peopleSearchSubmitListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Null makes fireOffSearch use the first and last name fields instead of splitting
				// a single term.
				fireOffSearch(null);
			}
		};

		phoneSearchSubmitListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fireOffSearch(null);
			}
		};
	}

	/**
	 * Installs the business field's watchers and clear button. Earlier watchers are removed first,
	 * so at most one pair stays attached. Relies on mFragment and mActivity, so it can only run
	 * after onCreateView.
	 */
	public static void setupBusinessView() {
		etBusiness.removeTextChangedListener(businessClearWatcher);
		etBusiness.removeTextChangedListener(businessWatcher);
		etBusiness.addTextChangedListener(businessClearWatcher = new ShowClearButtonTextListener(etBusiness, btnClearBusiness));
		btnClearBusiness.setOnClickListener(new OnClickClearTextListener(etBusiness, "what"));

		etBusiness.setOnEditorActionListener(mFragment);

		// On each change this swaps the submit area between voice and submit, caps the text
		// length, makes sure a suggestion adapter exists, appends the hidden list once for very
		// short input, and filters the suggestions by the text.
		etBusiness.addTextChangedListener(businessWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (TextUtils.isEmpty(etBusiness.getText().toString().trim())) {

					ivBusinessSubmit.setVisibility(View.GONE);
					ivBusinessVoice.setVisibility(View.VISIBLE);
					businessSubmitArea.setOnClickListener(new FragmentVoiceListener(mFragment));

				} else {
					// Text over 49 trimmed characters is cut to its first 49: typing a
					// 52-character term leaves 49. setText calls this watcher again with 49
					// characters, which passes the check, and the cursor is moved to the end.
					if (etBusiness.getText().toString().trim().length() > 49) {
						String shorterSearchTerm = etBusiness.getText().toString().trim().substring(0, 49);
						etBusiness.setText(shorterSearchTerm);
						etBusiness.setSelection(shorterSearchTerm.length());
					}
					businessSubmitArea.setOnClickListener(businessSearchSubmitListener);

					// Show business submit
					ivBusinessSubmit.setVisibility(View.VISIBLE);
					ivBusinessVoice.setVisibility(View.GONE);
				}

				// numberOfStart is the size of a fresh business list, history plus categories.
				// Example: 3 history items and 10 categories give 13; with 13 items in the adapter
				// and text "p", the hidden list is appended and the flag stops it being added
				// again on the next keystroke.
				SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();
				int numberOfStart = ListHelper.getHistoryList(mActivity, "businessHistory").size();
				numberOfStart += ListHelper.getCategories(mActivity).size();
				// No adapter yet, so one is built from history and categories and the hidden-list
				// flag starts false.
				if (adapter == null) {
					List<SearchListItem> items = new ArrayList<SearchListItem>();
					items.addAll(ListHelper.getHistoryList(mActivity, "businessHistory"));
					items.addAll(ListHelper.getCategories(mActivity));
					addedHiddenList = false;
					adapter = new SearchAdapter(mActivity, R.layout.list_search_item, items);
					mFragment.setListAdapter(adapter);
				} else if (adapter.getCount() == numberOfStart && etBusiness.getText().toString().trim().length() <= 1) {
					Dlog.d("Directory", "adding list to business adapter " + adapter.getCount() + " " + numberOfStart + " " + count);
					if (!addedHiddenList) {
						ListHelper.addListToAdapter(adapter, ListHelper.getHiddenList(mActivity, true));
						addedHiddenList = true;
					}
				}

				// The adapter's Filter gets the full current text; the hidden items and the
				// category items are filtered together.
				adapter.getFilter().filter(s);
				adapter.notifyDataSetChanged();

			}

			// after == 0 means the change only removes characters, such as a backspace or a clear.
			// In business mode the adapter is refilled with history and categories and the flag
			// reset, so the hidden list can be appended again for short input.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (mSearchType == SearchType.BUSINESS) {
					SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();

					if (after == 0 && adapter != null) {
						adapter.clear();
						addedHiddenList = false;
						ListHelper.addListToAdapter(adapter, ListHelper.getHistoryList(mActivity, "businessHistory"));
						ListHelper.addListToAdapter(adapter, ListHelper.getCategories(mActivity));
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Same structure as setupProductView's business counterpart, but the suggestion list is
	 * product history plus popular searches, and the product clear button uses the key "product".
	 */
	public static void setupProductView() {
		etProduct.removeTextChangedListener(productClearWatcher);
		etProduct.removeTextChangedListener(productWatcher);
		etProduct.addTextChangedListener(productClearWatcher = new ShowClearButtonTextListener(etProduct, btnClearProduct));
		btnClearProduct.setOnClickListener(new OnClickClearTextListener(etProduct, "product"));

		etProduct.setOnEditorActionListener(mFragment);

		etProduct.addTextChangedListener(productWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// If the trimmed text is not empty, show submit button
				if (TextUtils.isEmpty(etProduct.getText().toString().trim())) {

					ivProductSubmit.setVisibility(View.GONE);
					ivProductVoice.setVisibility(View.VISIBLE);
					productSubmitArea.setOnClickListener(new FragmentVoiceListener(mFragment));

				} else {
					if (etProduct.getText().toString().trim().length() > 49) {
						String shorterSearchTerm = etProduct.getText().toString().trim().substring(0, 49);
						etProduct.setText(shorterSearchTerm);
						etProduct.setSelection(shorterSearchTerm.length());
					}

					productSubmitArea.setOnClickListener(productSearchSubmitListener);

					// Show product submit
					ivProductSubmit.setVisibility(View.VISIBLE);
					ivProductVoice.setVisibility(View.GONE);
				}

				// Filter the list
				SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();
				// Only history is counted here, so the hidden list is appended when the adapter
				// holds exactly the history items and the text is 0 or 1 characters.
				int numberOfStart = ListHelper.getHistoryList(mActivity, "productHistory").size();
				if (adapter == null) {
					List<SearchListItem> items = new ArrayList<SearchListItem>();
					items.addAll(ListHelper.getHistoryList(mActivity, "productHistory"));
					String[] popularSearches = Directory.getProductPopularSearches();

					// Popular searches can still be missing when the adapter is first built; in
					// that case the list starts with history only and the lookup is retried below.
					if (popularSearches != null) {
						items.addAll(ListHelper.getProductPopularSearchesList(mActivity, popularSearches));
						Dlog.d("DirectoryFragment", "PopularSearches not null");
					} else {
						// Poll for the popular searches until they arrive or the attempts run out
						Runnable checkForPopularSearch = new Runnable() {
							// Counts runs of this retry. It reposts itself while the count is
							// below 8, so it runs at most 8 times, at 0.5 s steps up to about 4 s
							// after the first post, and stops early once the searches arrive.
							int mCheckCount = 0;

							@Override
							public void run() {
								// Incremented before the check, so the eighth run gives a count of
								// 8 and does not repost.
								mCheckCount++;
								String[] popSearches = Directory.getProductPopularSearches();

								if (popSearches == null) {
									if (mCheckCount < 8) {
										handler.postDelayed(this, 500);
									}
								} else if (mSearchType == SearchType.PRODUCT && mFragment.getView() != null) {
									List<SearchListItem> popItems = new ArrayList<SearchListItem>();
									popItems.addAll(ListHelper.getProductPopularSearchesList(mActivity, popSearches));
									// Replaces the adapter built meanwhile with one holding
									// history plus the popular searches, while the product list
									// is still shown.
									addPopItems(popItems);
								}

							}
						};
						handler.postDelayed(checkForPopularSearch, 500);
						Dlog.d("DirectoryFragment", "PopularSearches is null");
					}
					addedHiddenList = false;
					adapter = new SearchAdapter(mActivity, R.layout.list_search_item, items);
					mFragment.setListAdapter(adapter);
				} else if (adapter.getCount() == numberOfStart && etProduct.getText().toString().trim().length() <= 1) {
					Dlog.d("Directory", "adding list to business adapter " + adapter.getCount() + " " + numberOfStart + " " + count);
					if (!addedHiddenList) {
						ListHelper.addListToAdapter(adapter, ListHelper.getHiddenList(mActivity, true));
						addedHiddenList = true;
					}
				}

				adapter.getFilter().filter(s);
				adapter.notifyDataSetChanged();

			}

			// On a deleting change the adapter is refilled with product history and the current
			// popular searches. Unlike the business watcher, this one does not check mSearchType.
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();

				if (after == 0 && adapter != null) {
					adapter.clear();
					addedHiddenList = false;
					ListHelper.addListToAdapter(adapter, ListHelper.getHistoryList(mActivity, "productHistory"));
					String[] popularSearches = Directory.getProductPopularSearches();
					ListHelper.addListToAdapter(adapter, ListHelper.getProductPopularSearchesList(mActivity, popularSearches));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Sets up the phone field: clear button with key "phone", keyboard search action, a fixed
	 * submit action, and a watcher that only filters phone history; no hidden list is ever
	 * appended here.
	 */
	public static void setupPhoneView() {
		etPhone.removeTextChangedListener(phoneClearWatcher);
		etPhone.removeTextChangedListener(phoneWatcher);
		etPhone.addTextChangedListener(phoneClearWatcher = new ShowClearButtonTextListener(etPhone, btnClearPhone));
		etPhone.setOnEditorActionListener(mFragment);
		btnClearPhone.setOnClickListener(new OnClickClearTextListener(etPhone, "phone"));
		phoneSubmitArea.setOnClickListener(phoneSearchSubmitListener);

		etPhone.addTextChangedListener(phoneWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Filter the list
				SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();
				// numberOfStart is used only in the log line below.
				int numberOfStart = ListHelper.getHistoryList(mActivity, "phoneHistory").size();
				if (adapter == null) {
					List<SearchListItem> items = new ArrayList<SearchListItem>();
					items.addAll(ListHelper.getHistoryList(mActivity, "phoneHistory"));
					adapter = new SearchAdapter(mActivity, R.layout.list_search_item, items);
					mFragment.setListAdapter(adapter);
				} else if (adapter.getCount() == numberOfStart && etPhone.getText().toString().trim().length() <= 1) {
					Dlog.d("Directory", "adding list to phone adapter " + adapter.getCount() + " " + numberOfStart + " " + count);
				}

				adapter.getFilter().filter(s);
				adapter.notifyDataSetChanged();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();

				// A deleting change refills the adapter with phone history before filtering runs
				// again.
				if (after == 0 && adapter != null) {
					adapter.clear();
					addedHiddenList = false;
					ListHelper.addListToAdapter(adapter, ListHelper.getHistoryList(mActivity, "phoneHistory"));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * People mode has no filtering watcher; only the two clear-button watchers, the clear actions,
	 * keyboard search actions and the fixed submit action are installed, each after removing the
	 * previous clear watchers.
	 */
	public static void setupPeopleView() {
		etFirstName.removeTextChangedListener(firstNameClearWatcher);
		etLastName.removeTextChangedListener(lastNameClearWatcher);
		etFirstName.addTextChangedListener(firstNameClearWatcher = new ShowClearButtonTextListener(etFirstName, btnClearFirstName));
		etLastName.addTextChangedListener(lastNameClearWatcher = new ShowClearButtonTextListener(etLastName, btnClearLastName));
		btnClearFirstName.setOnClickListener(new OnClickClearTextListener(etFirstName, "firstName"));
		btnClearLastName.setOnClickListener(new OnClickClearTextListener(etLastName, "lastName"));

		etFirstName.setOnEditorActionListener(mFragment);
		etLastName.setOnEditorActionListener(mFragment);
		peopleSubmitArea.setOnClickListener(peopleSearchSubmitListener);

	}

	/**
	 * Registers on the event bus, then restores the mode, builds the submit listeners that
	 * setSelected needs, selects the mode (views and list), wires the buttons, makes list taps
	 * search, resyncs location, and restores the overlay with false as default.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the unregister in onPause so events only arrive while the fragment is
		// resumed.
		Directory.getEventBus().register(this);

		mSearchType = getSearchType();
		initSubmitListeners();
		setSelected(mSearchType);
		setupView();

		// getListView needs the view from onCreateView.
		getListView().setOnItemClickListener(this);
		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);

		setShowOverlay(PrefsManager.readPreferences(getActivity(), SHOW_OVERLAY, false));
	}

	/**
	 * Saves each field's trimmed text under the keys showViewFromSearchType reads; a blank field
	 * saves null, so no old text comes back. The current mode is stored when there is one.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (TextUtils.isEmpty(etBusiness.getText().toString().trim())) {
			PrefsManager.savePreferences(getActivity(), "business", null);
		} else {
			PrefsManager.savePreferences(getActivity(), "business", etBusiness.getText().toString().trim());
		}
		if (TextUtils.isEmpty(etProduct.getText().toString().trim())) {
			PrefsManager.savePreferences(getActivity(), "product", null);
		} else {
			PrefsManager.savePreferences(getActivity(), "product", etProduct.getText().toString().trim());
		}
		if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
			PrefsManager.savePreferences(getActivity(), "firstName", null);
		} else {
			PrefsManager.savePreferences(getActivity(), "firstName", etFirstName.getText().toString().trim());
		}

		if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
			PrefsManager.savePreferences(getActivity(), "lastName", null);
		} else {
			PrefsManager.savePreferences(getActivity(), "lastName", etLastName.getText().toString().trim());
		}
		if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			PrefsManager.savePreferences(getActivity(), "phone", null);
		} else {
			PrefsManager.savePreferences(getActivity(), "phone", etPhone.getText().toString().trim());
		}

		if (mSearchType != null) {
			setSearchType(mSearchType);
		}
	}

	/**
	 * Handles speech recognition results for three request codes; other codes and result codes
	 * other than RESULT_OK are ignored. The first recognised phrase is the search term; if it
	 * holds " in ", the part before it is the term and the part after becomes a custom location.
	 * Example: "pizza in downtown" searches "pizza" with location "downtown". Exceptions in this
	 * path are swallowed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1234 || requestCode == 1500 || requestCode == 1450) {
			switch (resultCode) {

				case Activity.RESULT_OK:
					ArrayList<String> d = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					String bestChoice = d.get(0);
					String what = bestChoice;
					try {
						if (bestChoice.contains(" in ")) {
							// With more than one " in ", only the first two pieces are used: "a in
							// b in c" gives term "a" and location "b".
							String[] info = bestChoice.split(" in ");
							what = info[0];
							DeviceLocation.setCustomLocality(true);
							// Custom locality is turned on first, so the location watcher copies
							// this text into CUSTOM_STRING.
							etLocation.setText(info[1]);
						}
						fireOffSearch(what);
					} catch (Exception e) {

					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs only while the fragment is attached; updates the location field and toggle from the
	 * response and then asks the tabbed fragment to notify all its listeners.
	 */
	@Subscribe
	public void onLocationUpdated(ReverseGeocoderResponse response) {
		if (isAdded()) {
			LocationUtils.locationUpdated(getActivity(), response, etLocation, tbLocation);
			((MainActivity) getActivity()).getMainTabbedFragment().updateListeners();
		}
	}

	/**
	 * On a tab change a custom location is kept: typed text is saved into the stored placemark,
	 * and a blank field switches back to the device locality. Keyboards are closed either way.
	 */
	@Override
	public void tabChanged(int tabPos) {
		boolean isCustom = DeviceLocation.isCustomLocality();

		if (isCustom) {
			Placemark p = DeviceLocation.getPlacemark(getActivity());
			String where = etLocation.getText().toString().trim();
			if (!TextUtils.isEmpty(where)) {
				p.setWhere(where);
				DeviceLocation.savePlacemark(getActivity(), p);
			} else {
				DeviceLocation.setCustomLocality(false);
			}
		}
		closeAllKeyboards();
	}

	/**
	 * Only the keyboard's search action starts a search. Null lets fireOffSearch read the fields
	 * of the current mode. Returning false leaves the action unconsumed, so the default handling
	 * still runs.
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			fireOffSearch(null);
		}
		return false;
	}

	/**
	 * Called when popular searches arrive late. Clears the current adapter and installs a new one
	 * holding product history followed by the given popular items, on both the fragment and its
	 * list view.
	 */
	public static void addPopItems(List<SearchListItem> popItems) {

		SearchAdapter adapter = (SearchAdapter) mFragment.getListAdapter();
		if (adapter != null) {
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

	/**
	 * Resolves the search term for the current mode, checks it and stops with an error toast when
	 * it is unusable. It then settles the location and runs the search. Fields and history change
	 * only when the search manager returns GOOD_TO_GO.
	 */
	private void fireOffSearch(String search) {
		String what = search;
		String firstName = "";
		String lastName = "";


		if (mSearchType == SearchType.BUSINESS) {
			// Null means the caller gave no term, so the business field is read.
			if (what == null) {
				what = etBusiness.getText().toString().trim();
			}
			if (TextUtils.isEmpty(what)) {
				Dlog.d("BUSINESS SEARCH", what);
				String errorMessage = "Sorry, we need something to search for. Please try again.";
				showErrorToast(errorMessage);
				return;
			}

		} else if (mSearchType == SearchType.PRODUCT) {

			if (what == null) {
				what = etProduct.getText().toString().trim();
			}
			if (TextUtils.isEmpty(what)) {
				Dlog.d("PRODUCT SEARCH", what);
				String errorMessage = "Sorry, we need something to search for. Please try again.";
				showErrorToast(errorMessage);
				return;
			}
			// Same 49-character cap as the product watcher, so terms from voice or list taps are
			// cut the same way.
			if (what.length() > 49) {
				what = what.substring(0, 49);
			}

			Dlog.d("WHAT NOT NULL: ", what);
			// The product listings held by ProductSearchFragment are set to null before every
			// product search.
			ProductSearchFragment.listings = null;
		} else if (mSearchType == SearchType.PEOPLE) {
			// A given term is split into first and last name, otherwise the name fields are used
			if (what != null && !TextUtils.isEmpty(what)) {

				// A given term is split on runs of whitespace. "mary ann smith" gives first "mary"
				// and last "ann smith"; "john smith" gives "john" and "smith"; "smith" alone gives
				// an empty first name and what becomes " smith" with a leading space.
				String[] splitString = what.split("\\s+");

				if (splitString.length > 2) {
					firstName = splitString[0] != null && !TextUtils.isEmpty(splitString[0]) ? splitString[0] : "";
					StringBuilder sb = new StringBuilder();
					for (int index = 1; index < splitString.length; index++) {
						sb.append(splitString[index]);
						sb.append(" ");
					}
					lastName = sb.toString().trim();
					what = firstName.trim() + " " + lastName.trim();
				} else if (splitString.length == 2) {

					firstName = splitString[0] != null && !TextUtils.isEmpty(splitString[0]) ? splitString[0] : "";
					lastName = splitString[1].trim();
					what = firstName.trim() + " " + lastName.trim();

				} else { // A single word, use the what as the last name
					firstName = "";
					lastName = what.trim();
					what = firstName.trim() + " " + lastName.trim();
				}
			} else {
				// Without a given term the two name fields are used; a last name is required and
				// the first name is optional.
				firstName = etFirstName.getText().toString().trim();
				lastName = etLastName.getText().toString().trim();
				if (lastName == null || TextUtils.isEmpty(lastName)) {
					String errorMessage = "Sorry, we need at least a last name to search. Please try again.";
					showErrorToast(errorMessage);
					return;
				} else {
					if (firstName == null || TextUtils.isEmpty(firstName)) {
						what = (lastName).trim();
					} else {
						what = (firstName + " " + lastName).trim();
					}
				}
			}

			Dlog.d("PEOPLE SEARCH", what);

		} else if (mSearchType == SearchType.PHONE) {
			// Phone input must be digits only and 10 or 11 digits long; an 11-digit number must
			// start with 1.
			if (what == null) {
				what = etPhone.getText().toString().trim();
			}
			Dlog.d("PHONE SEARCH", what);
			if (what == null || TextUtils.isEmpty(what)) {
				String errorMessage = "Sorry, we need a phone number to search with. Please try again.";
				showErrorToast(errorMessage);
				return;
			}
			if (!TextUtils.isDigitsOnly(what)) {
				String errorMessage = "Sorry, we can only accept numbers for this search. Please try again.";
				showErrorToast(errorMessage);
				return;
			}

			// Example: "15551234567" passes this check, while "25551234567" is rejected here. The
			// first character is known to be a digit because the digits-only check already passed.
			if (what.length() == 11) {
				int firstNum = Integer.valueOf(String.valueOf(what.charAt(0)));
				if (firstNum != 1) {
					String errorMessage = "Sorry, you must enter a valid U.S. phone number. Please try again.";
					showErrorToast(errorMessage);
					return;
				}
			}
			// Catches everything outside 10 to 11 digits, e.g. a 7-digit "5551234".
			if (what.length() < 10 || what.length() > 11) {
				String errorMessage = "Sorry, you must enter a 10 digit number in order to search. Please try again.";
				showErrorToast(errorMessage);
				return;
			}
		}

		// Location text is taken as typed; an empty value is not rejected here.
		String where = etLocation.getText().toString().trim();
		if (TextUtils.isEmpty(where) && mSearchType != SearchType.PHONE) {
			// An empty location is allowed; the device placemark is used below
		}

		// If Utils.validateLocation rejects the text, the device placemark's where replaces it and
		// custom locality is turned off.
		if (!Utils.validateLocation(where)) {
			// Fall back to the device placemark when the entered location is not valid
			DeviceLocation.setCustomLocality(false);
			where = DeviceLocation.getPlacemark(getActivity()).getWhere();
		}

		// Only set the placemark for custom location if we have a good location
		if (DeviceLocation.isCustomLocality() && !TextUtils.isEmpty(where)) {
			// A non-empty custom location is saved into the stored placemark; otherwise custom
			// locality is turned off, so the search uses device location.
			Placemark p = DeviceLocation.getPlacemark(getActivity());
			p.setWhere(where);
			DeviceLocation.savePlacemark(getActivity(), p);
		} else {
			DeviceLocation.setCustomLocality(false);
		}

		// Read after the steps above, so it reflects the final choice of location source.
		boolean isCustom = DeviceLocation.isCustomLocality();

		// Outside people mode firstName and lastName stay empty strings.
		SearchReturn sr = YPSearchManager.performSearch(getActivity(), what, where, firstName, lastName, mSearchType, isCustom);

		// Field text and history change only on GOOD_TO_GO. On any other result the fields keep what
		// the user typed.
		if (sr == SearchReturn.GOOD_TO_GO) {
			// Only a successful result closes keyboards and writes the final term back to the
			// field, so a term cut to 49 characters or a split name shows up in the inputs.
			Dlog.d("SEARCH RETURN: ", "GOOD TO GO");
			closeAllKeyboards();
			String type = null;

			if (mSearchType == SearchType.BUSINESS) {
				type = "businessHistory";
				etBusiness.setText(what);
			} else if (mSearchType == SearchType.PRODUCT) {
				type = "productHistory";
				etProduct.setText(what);
			} else if (mSearchType == SearchType.PEOPLE) {
				// People history stores the combined name in what, not the two parts.
				type = "peopleHistory";
				etFirstName.setText(firstName);
				etLastName.setText(lastName);
			} else if (mSearchType == SearchType.PHONE) {
				type = "phoneHistory";
				etPhone.setText(what);
			}

			HistoryUtils.saveHistory(getActivity(), what, type);
			// A custom location is also added to location history.
			if (isCustom) {
				HistoryUtils.saveHistory(getActivity(), where, "locationHistory");
			}
		}
	}

	/**
	 * A null message is replaced by a generic one; the long toast is shown and the search field
	 * keyboards are closed.
	 */
	private void showErrorToast(String errorMessage) {
		if (errorMessage == null) {
			errorMessage = "Sorry. We're not sure what happened. Please try another search.";
		}

		Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
		closeAllKeyboards();
	}

	/**
	 * Closes the keyboard on the five search fields; the location field is not included.
	 */
	public static void closeAllKeyboards() {
		UIUtils.closeKeyboard(etBusiness);
		UIUtils.closeKeyboard(etProduct);
		UIUtils.closeKeyboard(etPhone);
		UIUtils.closeKeyboard(etFirstName);
		UIUtils.closeKeyboard(etLastName);
	}

	/**
	 * Unregisters from the event bus, then saves the field texts as onStop does, plus the current
	 * mode and the overlay flag that onResume restores.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Directory.getEventBus().unregister(this);
		if (TextUtils.isEmpty(etBusiness.getText().toString().trim())) {
			PrefsManager.savePreferences(getActivity(), "business", null);
		} else {
			PrefsManager.savePreferences(getActivity(), "business", etBusiness.getText().toString().trim());
		}
		if (TextUtils.isEmpty(etProduct.getText().toString().trim())) {
			PrefsManager.savePreferences(getActivity(), "product", null);
		} else {
			PrefsManager.savePreferences(getActivity(), "product", etProduct.getText().toString().trim());
		}
		if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
			PrefsManager.savePreferences(getActivity(), "firstName", null);
		} else {
			PrefsManager.savePreferences(getActivity(), "firstName", etFirstName.getText().toString().trim());
		}
		if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
			PrefsManager.savePreferences(getActivity(), "lastName", null);
		} else {
			PrefsManager.savePreferences(getActivity(), "lastName", etLastName.getText().toString().trim());
		}
		if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
			PrefsManager.savePreferences(getActivity(), "phone", null);
		} else {
			PrefsManager.savePreferences(getActivity(), "phone", etPhone.getText().toString().trim());
		}
		if (mSearchType != null) {
			PrefsManager.savePreferences(getActivity(), "currentSelector", mSearchType.toString());
		}

		PrefsManager.savePreferences(getActivity(), SHOW_OVERLAY, shouldShowOverlay());
	}

	/**
	 * Uses the tapped row's tag as the search term; a null tag makes fireOffSearch read the
	 * current field instead. The business and product submit icons are hidden first.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String tag = (String) view.getTag();

		ivBusinessSubmit.setVisibility(View.GONE);
		ivProductSubmit.setVisibility(View.GONE);

		fireOffSearch(tag);
	}

	/**
	 * Tab update hook: resyncs the location field text with the location toggle.
	 */
	@Override
	public void updateTabs() {

		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);

	}

	/**
	 * Static form of the same resync for callers without an instance.
	 */
	public static void update() {
		LocationSyncer.syncLocationTextAndButton(etLocation, tbLocation);
	}

	/**
	 * Handles refresh events while attached: setting the same trimmed text again runs the watchers
	 * of the current mode, which filter the list again, and the clear button is shown. Only
	 * business and product react.
	 */
	@Subscribe
	public void refreshFilter(RefreshFilterEvent event) {

		if (isAdded()) {
			if (mSearchType == SearchType.BUSINESS) {
				String businessText = etBusiness.getText().toString().trim();
				etBusiness.setText(businessText);
				btnClearBusiness.setVisibility(View.VISIBLE);

			} else if (mSearchType == SearchType.PRODUCT) {
				String productText = etProduct.getText().toString().trim();
				etProduct.setText(productText);
				btnClearProduct.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Null keeps the stored mode, defaulting to BUSINESS; any other value is stored. All selectors
	 * are re-enabled and the chosen one disabled, its views shown, and its suggestion list rebuilt
	 * last, so that list replaces any adapter the watchers built while saved text was restored.
	 */
	public void setSelected(SearchType selector) {
		
		if (selector == null) {
			selector = getSearchType();
		} else {
			setSearchType(selector);
		}

		wnyBtnSelectorBusiness.setEnabled(true);
		wnyBtnSelectorProduct.setEnabled(true);
		wnyBtnSelectorPeople.setEnabled(true);
		wnyBtnSelectorPhone.setEnabled(true);

		PorterDuffColorFilter btnColorFilter = new PorterDuffColorFilter(getActivity().getResources().getColor(R.color.indicator_color),
				PorterDuff.Mode.SRC_ATOP);

		if (selector == SearchType.BUSINESS) {
			wnyBtnSelectorBusiness.setEnabled(false);
			setSearchType(SearchType.BUSINESS);

			PrefsManager.savePreferences(getActivity(), "currentSelector", SearchType.BUSINESS.toString());
		} else if (selector == SearchType.PRODUCT) {
			wnyBtnSelectorProduct.setEnabled(false);
			setSearchType(SearchType.PRODUCT);

			PrefsManager.savePreferences(getActivity(), "currentSelector", SearchType.PRODUCT.toString());
		} else if (selector == SearchType.PEOPLE) {
			wnyBtnSelectorPeople.setEnabled(false);
			setSearchType(SearchType.PEOPLE);

			PrefsManager.savePreferences(getActivity(), "currentSelector", SearchType.PEOPLE.toString());
		} else if (selector == SearchType.PHONE) {
			wnyBtnSelectorPhone.setEnabled(false);
			setSearchType(SearchType.PHONE);

			PrefsManager.savePreferences(getActivity(), "currentSelector", SearchType.PHONE.toString());
		}

		showViewFromSearchType(selector);
		setUpList(selector);

	}

	/**
	 * Builds a fresh adapter for the mode: business uses history and categories, product uses
	 * history and popular searches (history only if those are not loaded yet), people and phone
	 * use their history. It resets the hidden-list flag and sets the adapter on both the fragment
	 * and its list view.
	 */
	public void setUpList(SearchType selector) {

		List<SearchListItem> items = new ArrayList<SearchListItem>();
		if (selector == SearchType.BUSINESS) {

			items.addAll(ListHelper.getHistoryList(getActivity(), "businessHistory"));
			items.addAll(ListHelper.getCategories(getActivity()));
		} else if (selector == SearchType.PRODUCT) {
			items.addAll(ListHelper.getHistoryList(getActivity(), "productHistory"));
			List<SearchListItem> popularSearches = new ArrayList<SearchListItem>();
			String[] searchesArray = Directory.getProductPopularSearches();
			if (searchesArray != null) {
				for (int i = 0; i < searchesArray.length; i++) {
					popularSearches.add(new SearchListItem(searchesArray[i], false));
				}
				items.addAll(popularSearches);
			}

		} else if (selector == SearchType.PEOPLE) {
			items.addAll(ListHelper.getHistoryList(getActivity(), "peopleHistory"));

		} else if (selector == SearchType.PHONE) {
			items.addAll(ListHelper.getHistoryList(getActivity(), "phoneHistory"));
		}

		addedHiddenList = false;
		SearchAdapter sAdapter = new SearchAdapter(getActivity(), R.layout.list_search_item, items);
		mFragment.setListAdapter(sAdapter);
		sAdapter.notifyDataSetChanged();
		mFragment.getListView().setAdapter(sAdapter);
	}

	/**
	 * Returns the last value passed to setShowOverlay; onPause saves it.
	 */
	public static boolean shouldShowOverlay() {
		return showOverlay;
	}
	
	/**
	 * true shows the overlay, its buttons and arrows, clears tints on three overlay buttons and
	 * tints the product one. mutate() keeps that tint from reaching other drawables that share its
	 * state. false hides them all and removes the tints. The flag is stored in either case.
	 */
	public static void setShowOverlay(boolean showOverlay) {
		if (showOverlay) {
			overlay.setVisibility(View.VISIBLE);
			PorterDuffColorFilter filter = new PorterDuffColorFilter(mActivity.getResources().getColor(
					R.color.yellowpages_darker_color), PorterDuff.Mode.SRC_ATOP);
			overlayWnyButtons.setVisibility(View.VISIBLE);
			overlayWnyArrows.setVisibility(View.VISIBLE);
			overlayWnyBusiness.getBackground().clearColorFilter();
			overlayWnyPeople.getBackground().clearColorFilter();
			overlayWnyPhone.getBackground().clearColorFilter();
			overlayWnyProduct.getBackground().mutate();			
			overlayWnyProduct.getBackground().setColorFilter(filter);
			overlayWnyProduct.getBackground().invalidateSelf();
		} else {
			overlay.setVisibility(View.GONE);
			overlayWnyButtons.setVisibility(View.GONE);
			overlayWnyArrows.setVisibility(View.GONE);
			overlayWnyBusiness.getBackground().clearColorFilter();
			overlayWnyPeople.getBackground().clearColorFilter();
			overlayWnyPhone.getBackground().clearColorFilter();
			overlayWnyProduct.getBackground().setColorFilter(null);
			overlayWnyProduct.getBackground().clearColorFilter();
			overlayWnyProduct.setPressed(false);
		}

		WnyDirectoryFragment.showOverlay = showOverlay;
	}

	public static int getOverlayViewCount() {
		return overlayViewCount;
	}

	/**
	 * Updates the counter and writes it to preferences at once, so both always hold the same
	 * value.
	 */
	public static void setOverlayViewCount(int overlayViewCount) {
		WnyDirectoryFragment.overlayViewCount = overlayViewCount;
		PrefsManager.savePreferences(mActivity, OVERLAY_COUNT_TAG, overlayViewCount);
	}

	/**
	 * Reads the stored mode name and turns it into a SearchType with valueOf, which throws for a
	 * name that matches no constant. A missing, empty or "null" value stores BUSINESS and returns
	 * it.
	 */
	public SearchType getSearchType() {
		String savedValue = PrefsManager.readPreferences(getActivity(), "currentSelector");
		SearchType selector;
		if (savedValue != null && !TextUtils.isEmpty(savedValue) && !"null".equals(savedValue)) {
			selector = SearchType.valueOf(savedValue);

		} else {
			setSearchType(SearchType.BUSINESS);
			selector = SearchType.BUSINESS;
		}
		return selector;
	}

	/**
	 * Sets the field and the "currentSelector" preference together. type must not be null because
	 * toString is called on it; onStop and onPause check for null before calling.
	 */
	public void setSearchType(SearchType type) {
		mSearchType = type;
		PrefsManager.savePreferences(getActivity(), "currentSelector", type.toString());
	}

}
