/*
 * Hosts the product search results screen and keeps the query, filter selections and result list
 * in public static fields that other classes can read. onCreate fills that state from the
 * launching intent on a fresh start, adding the fragment, or from the bundle written by
 * onSaveInstanceState after recreation, reattaching the fragment. It then decides whether the
 * search counts as filtered. Leaving by back or the search menu item runs clearInfo, which resets
 * most of the shared state before the activity finishes. Because the state is static, only one
 * search's state exists at a time, and each new launch overwrites it.
 */
package com.zalrera.yp.ui.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalrera.wny.R;
import com.zalrera.yp.model.listModel.ProductSearchListItem;
import com.zalrera.yp.ui.main.MainActivity;
import com.zalrera.yp.utils.YPUtils;

import java.util.ArrayList;

import utilities.PrefsManager;
import utilities.log.Dlog;

public class ProductSerpActivity extends ActionBarActivity {

	/**
	 * These keys serve both the launching intent and the saved-instance bundle, so onCreate reads
	 * each value under the same key whichever source it uses.
	 */
	public static final String EXTRA_WHAT = "psWhat";
	public static final String EXTRA_WHERE = "psWhere";
	public static final String EXTRA_PLACEMARK = "psPlacemark";
	public static final String EXTRA_RADIUS = "psRadius";
	public static final String EXTRA_LOCATION = "psLocation";
	public static final String EXTRA_IS_CUSTOM = "psCustom";
	public static final String EXTRA_PRODUCT_NAME = "psProductName";
	public static final String EXTRA_PRODUCT_URL = "psProductUrl";
	/**
	 * Private and written only to the saved bundle, so results survive recreation but never arrive
	 * from an intent; a fresh launch sets listings to null.
	 */
	private static final String EXTRA_LISTINGS = "psListings";
	public static final String EXTRA_LISTVIEW_POSITION = "psListviewPosition";
	public static final String EXTRA_FILTER_PARAMS = "psFilterParams";
	private static final String EXTRA_FILTER_SORT_OPEN = "psFilterSortOpen";
	
	public static boolean isCustom = false;
	private static boolean isCurrent = false;
	private static String searchType = null;
	public static String what = null;
	public static String where = null;
	/**
	 * "0" means no radius filter: onCreate treats any other value as a filter, including null when
	 * the intent lacks the radius extra.
	 */
	public static String radius = "0";
	public static ArrayList<ProductSearchListItem> listings = null;
	public static View radiusChildView;
	private static int currentListingPosition = 0;
	public static boolean filterSortOpen = false;
	public static String filterParameters = null;
	/**
	 * Any true entry in these flag lists marks a filter search in onCreate; they start empty, but
	 * clearInfo and a launch without the extras leave them null, so readers must check for null.
	 */
	public static ArrayList<Boolean> categoriesSelected = new ArrayList<Boolean>();
	public static ArrayList<Boolean> sellersSelected = new ArrayList<Boolean>();
	public static ArrayList<Boolean> typesSelected = new ArrayList<Boolean>();
	public static boolean filterSearch = false;
	
	/**
	 * After an intent launch these are never null, because missing extras become empty lists;
	 * clearInfo does not touch them, so they carry over to the next search.
	 */
	public static ArrayList<String> categoryParams = new ArrayList<String>();
	public static ArrayList<String> sellerParams = new ArrayList<String>();
	public static ArrayList<String> typeParams = new ArrayList<String>();
	public static final String EXTRA_CATEGORY_PARAMS = "psFilterCategoryParams";
	public static final String EXTRA_SELLER_PARAMS = "psFilterSellerParams";
	public static final String EXTRA_TYPE_PARAMS = "psFilterTypeParams";
	public static final String EXTRA_CATEGORIES_SELECTED = "psFilterCategoriesSelected";
	public static final String EXTRA_SELLERS_SELECTED = "psFilterSellersSelected";
	public static final String EXTRA_TYPES_SELECTED = "psFilterTypesSelected";
	public static final String EXTRA_RADII_SELECTED = "psFilterRadiiSelected";
	public static final String EXTRA_FILTER_SELLER_RESULTS_PARAM = "psFilterSellerResultsParam";
	
	private static String filterSellerResultParam = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_default_frame);
		YPUtils.setUpActionBar(getSupportActionBar());
		YPUtils.removePagerBackground(findViewById(R.id.default_frame));

		// restore search state from the intent or the saved instance, then set up the product search fragment
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			Dlog.d("ProductSearchActivity.onCreate", "NEW INTENT");
			
			// With no extras, every static field keeps whatever value it already held, for example
			// from an earlier search.
			if (intent != null && intent.getExtras() != null) {
				what = intent.getStringExtra(EXTRA_WHAT);
				Dlog.d("PS ACTIVITY WHAT", what);
				where = intent.getStringExtra(EXTRA_WHERE);
				Dlog.d("PS ACTIVITY WHERE", where);
				filterSellerResultParam = intent.getStringExtra(EXTRA_FILTER_SELLER_RESULTS_PARAM);
				isCustom = intent.getBooleanExtra(EXTRA_IS_CUSTOM, false);
				radius = intent.getStringExtra(EXTRA_RADIUS);
				// Cleared so a fresh launch does not show the previous search's results.
				listings = null;
				filterParameters = intent.getStringExtra(EXTRA_FILTER_PARAMS);
				categoriesSelected = (ArrayList<Boolean>) intent.getSerializableExtra(EXTRA_CATEGORIES_SELECTED);
				sellersSelected = (ArrayList<Boolean>) intent.getSerializableExtra(EXTRA_SELLERS_SELECTED);
				typesSelected = (ArrayList<Boolean>) intent.getSerializableExtra(EXTRA_TYPES_SELECTED);
				categoryParams = (ArrayList<String>) intent.getSerializableExtra(EXTRA_CATEGORY_PARAMS);
				sellerParams = (ArrayList<String>) intent.getSerializableExtra(EXTRA_SELLER_PARAMS);
				typeParams = (ArrayList<String>) intent.getSerializableExtra(EXTRA_TYPE_PARAMS);
				filterSortOpen = intent.getBooleanExtra(EXTRA_FILTER_SORT_OPEN, false);
				// Only the parameter lists get empty defaults here; the selected-flag lists may
				// stay null.
				if (categoryParams == null) {
					categoryParams = new ArrayList<String>();
				}
				if (sellerParams == null) {
					sellerParams = new ArrayList<String>();
				}
				if (typeParams == null) {
					typeParams = new ArrayList<String>();
				}
				// Defaults to 0, the top of the list, when the intent carries no position.
				setCurrentListingPosition(intent.getIntExtra(EXTRA_LISTVIEW_POSITION,
						0));
			}

			// create fragment
			ProductSearchTabbed frag = new ProductSearchTabbed();
			// Added only on a fresh start; the tag is how the recreation path finds the same
			// fragment again.
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.default_frame, frag,
							ProductSearchTabbed.FRAGMENT_NAME).commit();
		} else {
			Dlog.d("ProductSearchActivity.onCreate", "SAVED INSTANCE");
			what = savedInstanceState.getString(EXTRA_WHAT);
			where = savedInstanceState.getString(EXTRA_WHERE);
			filterSellerResultParam = savedInstanceState.getString(EXTRA_FILTER_SELLER_RESULTS_PARAM);
			isCustom = savedInstanceState.getBoolean(EXTRA_IS_CUSTOM, false);
			radius = savedInstanceState.getString(EXTRA_RADIUS);
			listings = (ArrayList<ProductSearchListItem>) savedInstanceState
					.getSerializable(EXTRA_LISTINGS);
			filterParameters = savedInstanceState.getString(EXTRA_FILTER_PARAMS);
			filterSortOpen = savedInstanceState.getBoolean(EXTRA_FILTER_SORT_OPEN, false);
			categoriesSelected = (ArrayList<Boolean>) savedInstanceState.getSerializable(EXTRA_CATEGORIES_SELECTED);
			sellersSelected = (ArrayList<Boolean>) savedInstanceState.getSerializable(EXTRA_SELLERS_SELECTED);
			typesSelected = (ArrayList<Boolean>) savedInstanceState.getSerializable(EXTRA_TYPES_SELECTED);
			categoryParams = (ArrayList<String>) savedInstanceState.getSerializable(EXTRA_CATEGORY_PARAMS);
			sellerParams = (ArrayList<String>) savedInstanceState.getSerializable(EXTRA_SELLER_PARAMS);
			typeParams = (ArrayList<String>) savedInstanceState.getSerializable(EXTRA_TYPE_PARAMS);
			setCurrentListingPosition(savedInstanceState.getInt(
					EXTRA_LISTVIEW_POSITION, 0));

			// After recreation the fragment manager already holds the fragment, so it is looked up
			// by tag and attached rather than created again.
			ProductSearchTabbed frag = (ProductSearchTabbed) getSupportFragmentManager()
					.findFragmentByTag(ProductSearchTabbed.FRAGMENT_NAME);
			getSupportFragmentManager().beginTransaction().attach(frag).commit();

		}
		
		// Worked case: filterParameters "x", radius "0" and no true flags sets nothing, so
		// filterSearch keeps its previous static value; only an empty or null filterParameters
		// forces it to false.
		if (filterParameters != null && filterParameters.length() > 0) {
			if ((categoriesSelected != null && categoriesSelected.contains(true)) || (sellersSelected != null && sellersSelected.contains(true)) || (typesSelected != null && typesSelected.contains(true)) || !"0".equals(radius)) {
				filterSearch = true;
			}
			Dlog.d("ProductSearch", "IS FILTER SEARCH");
		} else {
			filterSearch = false;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true, so the home case reports the item as handled without calling the
		// superclass.
		boolean handled = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		case R.id.menu_search:
			// Order matters: onBackPressed sets SEARCH_ICON_PRESSED to false, so the flag must be
			// set to true afterwards to stay set.
			onBackPressed();
			MainActivity.SEARCH_ICON_PRESSED = true;
			// falls through to the default handling

		default:
			// The search item ends here too, so its result comes from the superclass rather than
			// the preset true.
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	public void onBackPressed() {
		// The superclass runs first, then the shared search state is wiped so the next launch
		// starts clean.
		super.onBackPressed();
		MainActivity.SEARCH_ICON_PRESSED = false;
		clearInfo();
		// Hides the soft keyboard using the decor view's window token, so it does not stay open
		// after leaving.
		InputMethodManager im = (InputMethodManager) this
				.getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(this.getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Called explicitly after the superclass back handling, so the activity closes even if
		// that handling kept it open.
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Each key here mirrors a read in the savedInstanceState branch of onCreate; a key added
		// on one side must be added on the other.
		outState.putString(EXTRA_WHAT, what);
		outState.putString(EXTRA_WHERE, where);
		outState.putString(EXTRA_FILTER_SELLER_RESULTS_PARAM, filterSellerResultParam);
		outState.putBoolean(EXTRA_IS_CUSTOM, isCustom);
		outState.putBoolean(EXTRA_FILTER_SORT_OPEN, filterSortOpen);
		outState.putString(EXTRA_RADIUS, radius);
		outState.putSerializable(EXTRA_LISTINGS, listings);
		outState.putString(EXTRA_FILTER_PARAMS, filterParameters);
		outState.putSerializable(EXTRA_CATEGORIES_SELECTED, categoriesSelected);
		outState.putSerializable(EXTRA_SELLERS_SELECTED, sellersSelected);
		outState.putSerializable(EXTRA_TYPES_SELECTED, typesSelected);
		outState.putInt(EXTRA_LISTVIEW_POSITION, getCurrentListingPosition());
		outState.putSerializable(EXTRA_CATEGORY_PARAMS, categoryParams);
		outState.putSerializable(EXTRA_SELLER_PARAMS, sellerParams);
		outState.putSerializable(EXTRA_TYPE_PARAMS, typeParams);
	}
	
		
	/**
	 * Static so other classes can reset the search. It leaves isCustom, filterSearch and the three
	 * parameter lists unchanged, and it sets the flag lists to null rather than to empty lists.
	 */
	public static void clearInfo() {
		isCurrent = false;
		searchType = null;
		where = null;
		what = null;
		radius = "0";
		listings = null;
		currentListingPosition = 0;
		filterParameters = null;
		categoriesSelected = null;
		sellersSelected = null;
		typesSelected = null;
		filterSellerResultParam = null;
		filterSortOpen = false;
	}


	/**
	 * Saved in onSaveInstanceState and restored in onCreate, so the list position survives
	 * recreation.
	 */
	public static int getCurrentListingPosition() {
		return currentListingPosition;
	}

	public static void setCurrentListingPosition(int position) {
		currentListingPosition = position;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Writes false under "isBackground" in preferences each time the activity returns to the
		// foreground.
		PrefsManager.savePreferences(getApplicationContext(), "isBackground", false);
	}


}
