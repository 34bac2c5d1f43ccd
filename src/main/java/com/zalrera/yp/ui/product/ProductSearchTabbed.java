/*
 * Builds a tabbed product search screen with a filter and sort panel that slides out from under
 * the main content, and turns the panel's choices into query parameters. onCreateView inflates the
 * layout, binds its views into static fields, wires the click handlers and tabs, and measures the
 * screen to size the slide distance. setupFilterOptions must run after the view exists; it fills
 * the expandable filter list from JSON arrays. Filter selections are kept in static lists on
 * ProductSerpActivity. The Update button joins them into a parameter string and restarts the
 * activity with them as intent extras. Whether the panel is open is tracked in
 * ProductSerpActivity.filterSortOpen, which the open, close and toggle methods both read and set.
 */
package com.zalrera.yp.ui.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.zalrera.movies.interfaces.ITabUpdateListener;
import com.zalrera.wny.R;
import com.zalrera.yp.model.results.ProductSearchFilterOptions;
import com.zalrera.yp.ui.adapters.ExpandableListAdapter;
import com.zalrera.yp.ui.adapters.pagers.ProductSearchPager;
import com.zalrera.yp.ui.maps.ProductSearchMapFragment;
import com.zalrera.yp.utils.YPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import utilities.log.Dlog;

/**
 * Nearly all state is static, so the static open, close, toggle and setup methods act on the views
 * bound by the most recently created instance of this fragment.
 */
public class ProductSearchTabbed extends Fragment {

	public static String FRAGMENT_NAME = "PRODUCT_SEARCH_TABBED";
	private PagerSlidingTabStrip tabs;
	private ProductSearchPager mSectionsPagerAdapter;
	/**
	 * Kept static so the static changeTab can switch pages without an instance reference.
	 */
	private static ViewPager mViewPager;

	/**
	 * Keyed by tab index: updateListeners and callListeners read key 0 as the list listener and
	 * key 1 as the map listener.
	 */
	@SuppressLint("UseSparseArrays")
	private final Map<Integer, ITabUpdateListener> listeners = new HashMap<Integer, ITabUpdateListener>();

	private static final int LIST_TAB = 0;
	private static final int MAP_TAB = 1;
	/**
	 * Holds the pager index recorded at the last page change; the page listener reads it before
	 * overwriting it, so it briefly names the previous tab.
	 */
	private static int CURRENT_TAB = 0;
	
	/**
	 * Row whose radio icon currently shows the chosen radius, so that icon can be switched off
	 * when another radius is picked.
	 */
	public static View radiusChildView;

	/**
	 * True while the pager shows MAP_TAB; reset to false on every onCreateView.
	 */
	public static boolean mapVisible = false;

	private static ExpandableListView expListView;
	private static ExpandableListAdapter filterListAdapter;
	/**
	 * Maps each visible header string to its option strings, in the same order as the adapter's
	 * children.
	 */
	private static HashMap<String, ArrayList<String>> filterOptionsMap;
	private static ArrayList<String> filterHeaderList;
	private static JSONArray filterSellerList;
	private static JSONArray filterCategoryList;
	private static JSONArray filterTypeList;
	private static JSONArray filterRadiusList;
	/**
	 * Appended as-is to the end of filterParams on every successful Update.
	 */
	private static String filterSellerParam;
	private static ArrayList<String> filterHeaderArrayList;

	/**
	 * Right is shown on ProductSerpFragment.ivFilterSortCarrot while the panel is open, left while
	 * it is closed.
	 */
	private static Drawable carrot_right;
	static Drawable carrot_left;
	private static Drawable carrot_up;
	private static Drawable carrot_down;

	/**
	 * Shared drawables for unselected and selected rows, used by both the sort rows and the filter
	 * adapter.
	 */
	private static Drawable radio_off;
	private static Drawable radio_on;

	/**
	 * rlMainTabbed is the content that slides sideways; rlFilterSort is the panel it uncovers.
	 */
	private static RelativeLayout rlMainTabbed;
	private static RelativeLayout rlFilterSort;
	private static ScrollView svFilterSort;

	private static RelativeLayout rlPriceLow;
	private static RelativeLayout rlPriceHigh;
	private static RelativeLayout rlDistance;
	private static RelativeLayout rlRelevance;

	private static TextView tvPriceLowTitle;
	private static TextView tvPriceHighTitle;
	private static TextView tvDistanceTitle;
	private static TextView tvRelevanceTitle;

	private static ImageView ivPriceLow;
	private static ImageView ivPriceHigh;
	private static ImageView ivDistance;
	private static ImageView ivRelevance;

	/**
	 * Exactly one of these four is left visible after a sort row is tapped, marking the active
	 * sort.
	 */
	public static Button btnPriceLow;
	public static Button btnPriceHigh;
	public static Button btnDistance;
	public static Button btnRelevance;

	private static Button btnFilterCancel;
	private static Button btnFilterUpdate;

	private static FragmentActivity mActivity;
	private static Fragment mFragment;

	/**
	 * Created once per view so repeated taps reuse the same toast objects.
	 */
	private Toast filterNothingUpdatedToast;
	private Toast clearFilterOptionsToast;
	private static final String NOTHING_UPDATED = "No changes have been made.";
	private static final String OPTIONS_CLEARED = "Filters have been cleared.";

	/**
	 * Reset to "0" by the Cancel button.
	 */
	private static String newRadiusParam = "0";
	/**
	 * Set to true when a radius other than "0" is chosen, which lets Update proceed even when no
	 * category, seller or type is selected.
	 */
	private static boolean radiusChanged = false;

	/**
	 * Used only when the platform level is below 12 (open) or 16 (close); newer levels use view
	 * property animation instead.
	 */
	private static TranslateAnimation slideOpenLandscape;
	private static TranslateAnimation slideClosedLandscape;
	private static TranslateAnimation slideOpenPortrait;
	private static TranslateAnimation slideClosedPortrait;

	/**
	 * These strings are the group headers, the keys of filterOptionsMap, and the values the child
	 * click handler looks up to tell groups apart.
	 */
	private static String CATEGORY_HEADER = "Category";
	private static String SELLER_HEADER = "Seller";
	private static String TYPE_HEADER = "Listing Type";
	private static String RADIUS_HEADER = "Radius";

	/**
	 * Slide distances in pixels, two thirds of the screen width for each orientation, set in
	 * onCreateView.
	 */
	private static float mScreenWidthLandscape;
	private static float mScreenWidthPortrait;
	private static float horizontalMargin;
	private static float topMargin;

	/**
	 * Each child of an expanded or collapsed group changes the list height by 1.05 times the
	 * estimated child height.
	 */
	private static final double EXP_LISTVIEW_HEIGHT_OFF_SET = 1.05;
	private static int EXP_LISTVIEW_ORIG_HEIGHT = 0;
	/**
	 * Estimated row height, one fifth of the list height measured in setupFilterOptions.
	 */
	private static int expListViewChildHeight;
	private static int expandableListViewHeight;
	
	/**
	 * CATEGORY_PARAM starts with its own '&', while the seller and type prefixes get one only when
	 * a parameter comes before them.
	 */
	private static final String PROVIDER_PARAM = "product_providers=";	
	private static final String CATEGORY_PARAM = "&category=";
	private static final String TYPE_PARAM = "listing_type=";

	/**
	 * A filter array needs at least this many entries for its header to be shown.
	 */
	private static int FILTER_MIN_LIST_LENGTH = 1;
	
	public static ListView lvFilterSortMenu;
	
	/**
	 * Rebuilt from scratch on each Update click.
	 */
	private String filterParams = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_ps_tabbed,
				container, false);
		// Binds views and registers handlers; the handlers read mFragment and mActivity only when
		// clicked, so setting those after this call is enough.
		setupView(rootView);
		mFragment = this;
		mapVisible = false;
		mActivity = getActivity();

		filterNothingUpdatedToast = Toast.makeText(getActivity(),
				NOTHING_UPDATED, Toast.LENGTH_SHORT);
		clearFilterOptionsToast = Toast.makeText(getActivity(), OPTIONS_CLEARED,
				Toast.LENGTH_SHORT);

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		// widthPixels and heightPixels are in pixels despite the dp names used for them below.
		display.getMetrics(outMetrics);

		horizontalMargin = getResources().getDimension(R.dimen.ps_activity_horizontal_margin);
		topMargin = getResources().getDimension(R.dimen.tabbed_margin_top);

		int dpWidth = outMetrics.widthPixels;
		int dpHeight = outMetrics.heightPixels;

		// The current width is the width for the current orientation, and the height is the width
		// the screen will have after rotating. Integer division happens before the cast: a
		// 1080x1920 portrait screen gives a portrait distance of 1080 - 360 = 720 and a landscape
		// distance of 1920 - 640 = 1280.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mScreenWidthLandscape = dpHeight - (float) (dpHeight / 3);
			mScreenWidthPortrait = dpWidth - (float) (dpWidth/3);
		}
		else {
			mScreenWidthPortrait = dpHeight - (float) (dpHeight / 3);
			mScreenWidthLandscape = dpWidth - (float) (dpWidth / 3);
		}

		// Must come after the width fields are set, because the open animations capture those
		// distances when they are built.
		setupAnimations();

		return rootView;

	}

	/**
	 * Runs only when the activity handles rotation itself instead of being recreated; an open
	 * panel is slid again using the new orientation's distance.
	 */
	@Override
	public void onConfigurationChanged(Configuration conf) {
		if (ProductSerpActivity.filterSortOpen) {
			openFilterSort(mActivity);
		}
	}

	/**
	 * Builds four tweens for older platform levels. The open ones move the content left by the
	 * slide distance. The close ones travel zero distance and exist only so their end callback can
	 * restore the panel's margins.
	 */
	private void setupAnimations() {
		slideOpenLandscape = new TranslateAnimation(0, (-1)
				* (mScreenWidthLandscape), 0, 0);
		slideOpenLandscape.setDuration(getResources().getInteger(R.integer.animation_transistion_length_short));
		slideOpenLandscape.setFillEnabled(true);
		// Keeps animation view in the moved state after it's done
		slideOpenLandscape.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Moves the panel's left edge left by the slide distance and keeps its right edge,
				// so the panel widens. For example, left 16 and distance 720 give a new left of
				// -704.
				int newLeft = (int) (rlFilterSort.getLeft() - mScreenWidthLandscape);
				int[] pos = { newLeft,
						rlFilterSort.getTop(),
						rlFilterSort.getRight(),
						rlFilterSort.getBottom(),

				};
				rlFilterSort.layout(pos[0], pos[1], pos[2], pos[3]);

			}
		});

		// A zero-distance tween whose only effect is its end callback.
		slideClosedLandscape = new TranslateAnimation(0, 0, 0, 0);
		slideClosedLandscape.setDuration(getResources().getInteger(R.integer.animation_transistion_length_short));
		slideClosedLandscape.setFillEnabled(true);
		slideClosedLandscape.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Puts back equal side margins; the open path had set the right margin to 0.
				FrameLayout.LayoutParams rlLayoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				rlLayoutParams.setMargins((int) horizontalMargin,
						(int) topMargin, (int) horizontalMargin, 0);

				int[] pos = { rlFilterSort.getLeft(),
						rlFilterSort.getTop(),
						rlFilterSort.getRight(),
						rlFilterSort.getBottom(),

				};
				// Re-lays the panel at its current bounds before the new params are applied on the
				// next layout pass.
				rlFilterSort.layout(pos[0], pos[1], pos[2], pos[3]);

				rlFilterSort.setLayoutParams(rlLayoutParams);
			}
		});
		
		
		// Same as the landscape open tween, but using the portrait distance.
		slideOpenPortrait = new TranslateAnimation(0, (-1)
				* (mScreenWidthPortrait), 0, 0);
		slideOpenPortrait.setDuration(getResources().getInteger(
				R.integer.animation_transistion_length_short));
		slideOpenPortrait.setFillEnabled(true);
		// Keeps animation view in the moved state after it's done
		slideOpenPortrait.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				int newLeft = (int) (rlFilterSort.getLeft() - mScreenWidthPortrait);
				int[] pos = { newLeft,
						rlFilterSort.getTop(),
						rlFilterSort.getRight(),
						rlFilterSort.getBottom(),

				};
				rlFilterSort.layout(pos[0], pos[1], pos[2], pos[3]);

			}
		});

		// Portrait counterpart of slideClosedLandscape, with the same margin restore at the end.
		slideClosedPortrait = new TranslateAnimation(0, 0, 0, 0);
		slideClosedPortrait.setDuration(getResources().getInteger(
				R.integer.animation_transistion_length_short));
		slideClosedPortrait.setFillEnabled(true);
		slideClosedPortrait.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				FrameLayout.LayoutParams rlLayoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				rlLayoutParams.setMargins((int) horizontalMargin,
						(int) topMargin, (int) horizontalMargin, 0);

				int[] pos = { rlFilterSort.getLeft(),
						rlFilterSort.getTop(),
						rlFilterSort.getRight(),
						rlFilterSort.getBottom(),

				};
				rlFilterSort.layout(pos[0], pos[1], pos[2], pos[3]);

				rlFilterSort.setLayoutParams(rlLayoutParams);
			}
		});

	}

	/**
	 * Needs setupView to have run first, because it uses expListView, the radio drawables and
	 * mFragment. Headers are added in the fixed order Category, Seller, Listing Type, Radius, and
	 * a missing or empty array gets no header. So if only the category array is empty, the headers
	 * are [Seller, Listing Type, Radius] and group 0 is Seller.
	 */
	public static void setupFilterOptions(ProductSearchFilterOptions filterOptions) {

		filterSellerList = filterOptions.getFilterSellers();
		filterCategoryList = filterOptions.getFilterCategories();
		filterTypeList = filterOptions.getFilterTypes();		
		filterRadiusList = filterOptions.getFilterRadii();
		
		filterSellerParam = filterOptions.getFilterSellerParam();

		ArrayList<String> headerArrayList = new ArrayList<String>();

		if ((filterCategoryList != null) && (filterCategoryList.length() >= FILTER_MIN_LIST_LENGTH)) {
			headerArrayList.add(CATEGORY_HEADER);
		}

		if ((filterSellerList != null) && (filterSellerList.length() >= FILTER_MIN_LIST_LENGTH)) {
			headerArrayList.add(SELLER_HEADER);
		}

		if ((filterTypeList != null) && (filterTypeList.length() >= FILTER_MIN_LIST_LENGTH)) {
			headerArrayList.add(TYPE_HEADER);
		}

		if ((filterRadiusList != null) && (filterRadiusList.length() >= FILTER_MIN_LIST_LENGTH)) {
			headerArrayList.add(RADIUS_HEADER);
		}
		
		filterHeaderList = headerArrayList;

		// Only a null array hides the list; an empty but non-null array just loses its header and
		// still reaches prepareFilterListData.
		if ((filterCategoryList == null) || (filterSellerList == null) || (filterTypeList == null) || (filterRadiusList == null)) {
			// If any of the filter options are null, set the listview to GONE
			// so that user doesn't see the expandable list with no options list
			// showing
			expListView.setVisibility(View.GONE);
		} else {

			filterOptionsMap = prepareFilterListData(filterHeaderList, filterCategoryList,
					filterSellerList, filterTypeList, filterRadiusList);

			filterListAdapter = new ExpandableListAdapter(mFragment.getActivity(), filterHeaderList, filterOptionsMap, radio_on, radio_off);

			expListView.setAdapter(filterListAdapter);
			filterListAdapter.notifyDataSetChanged();
			

			 // Returns 0 if the list has not been laid out yet. This height becomes the base for
			 // later resizing and for Cancel's restore; a height of 500 gives a child estimate of
			 // 100.
			 expandableListViewHeight = expListView.getHeight();
			 EXP_LISTVIEW_ORIG_HEIGHT = expListView.getHeight();
			 expListViewChildHeight = expandableListViewHeight / 5;

			
		}
		

	}

	@Override
	public void onStop() {
		super.onStop();
		
		// Only asks the runtime to collect garbage; it may ignore the request.
		System.gc();
		
	}


	/**
	 * Views must be bound before setClickHandlers uses them, and the pager must be set before
	 * setUpTabs attaches the adapter and tab strip to it.
	 */
	private void setupView(View rootView) {

		rlMainTabbed = (RelativeLayout) rootView
				.findViewById(R.id.ps_main_tabbed);

		rlFilterSort = (RelativeLayout) rootView
				.findViewById(R.id.ps_filter_sort_menu);
		svFilterSort = (ScrollView) rootView
				.findViewById(R.id.ps_filter_sort_menu_scrollview);

		rlPriceLow = (RelativeLayout) rootView
				.findViewById(R.id.ps_filter_sort_price_low);
		rlPriceHigh = (RelativeLayout) rootView
				.findViewById(R.id.ps_filter_sort_price_high);
		rlDistance = (RelativeLayout) rootView
				.findViewById(R.id.ps_filter_sort_distance);
		rlRelevance = (RelativeLayout) rootView
				.findViewById(R.id.ps_filter_sort_relevance);

		tvPriceLowTitle = (TextView) rootView
				.findViewById(R.id.ps_filter_sort_price_low_title);
		tvPriceHighTitle = (TextView) rootView
				.findViewById(R.id.ps_filter_sort_price_high_title);
		tvDistanceTitle = (TextView) rootView
				.findViewById(R.id.ps_filter_sort_distance_title);
		tvRelevanceTitle = (TextView) rootView
				.findViewById(R.id.ps_filter_sort_relevance_title);

		ivPriceLow = (ImageView) rootView
				.findViewById(R.id.ps_filter_sort_price_low_icon);
		ivPriceHigh = (ImageView) rootView
				.findViewById(R.id.ps_filter_sort_price_high_icon);
		ivDistance = (ImageView) rootView
				.findViewById(R.id.ps_filter_sort_distance_icon);
		ivRelevance = (ImageView) rootView
				.findViewById(R.id.ps_filter_sort_relevance_icon);

		btnPriceLow = (Button) rootView
				.findViewById(R.id.ps_filter_sort_price_low_background);
		btnPriceHigh = (Button) rootView
				.findViewById(R.id.ps_filter_sort_price_high_background);
		btnDistance = (Button) rootView
				.findViewById(R.id.ps_filter_sort_distance_background);
		btnRelevance = (Button) rootView
				.findViewById(R.id.ps_filter_sort_relevance_background);
		btnFilterCancel = (Button) rootView
				.findViewById(R.id.ps_filter_sort_cancel);
		btnFilterUpdate = (Button) rootView
				.findViewById(R.id.ps_filter_sort_update);

		expListView = (ExpandableListView) rootView
				.findViewById(R.id.ps_filter_sort_filter_expandable);

		carrot_right = getResources().getDrawable(R.drawable.ic_carrot_right);
		carrot_left = getResources().getDrawable(R.drawable.ic_carrot_left);
		carrot_up = getResources().getDrawable(R.drawable.ic_carrot_up);
		carrot_down = getResources().getDrawable(R.drawable.ic_carrot_down);

		radio_off = getResources().getDrawable(
				R.drawable.btn_radio_off_holo_light);
		radio_on = getResources().getDrawable(
				R.drawable.btn_radio_on_disabled_holo_light);

		setViewPager((ViewPager) rootView.findViewById(R.id.ps_pager));
		YPUtils.removeMargins(getViewPager());

		tvPriceLowTitle.setTypeface(null, Typeface.BOLD);
		tvPriceHighTitle.setTypeface(null, Typeface.BOLD);
		tvDistanceTitle.setTypeface(null, Typeface.BOLD);
		tvRelevanceTitle.setTypeface(null, Typeface.BOLD);

		// mutate() gives each icon its own drawable state, so later changes to one icon are not
		// shared with other users of the same resource.
		ivPriceLow.getDrawable().mutate();
		ivPriceHigh.getDrawable().mutate();
		ivDistance.getDrawable().mutate();
		ivRelevance.getDrawable().mutate();

		setClickHandlers();
		setUpTabs(rootView);
	}

	/**
	 * Wires Cancel, Update, group and child clicks in the filter list, and the four sort rows.
	 */
	private void setClickHandlers() {

		btnFilterCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// filterSearch is set to true by any child click in this class. Before any click,
				// Cancel only resets the in-memory selections; after one, it restarts the activity
				// with every filter extra emptied.
				if (ProductSerpActivity.filterSearch == false) {
								clearFilterOptionsToast.show();
								if (ProductSerpActivity.categoryParams != null) {
									ProductSerpActivity.categoryParams.clear();
								}
								if (ProductSerpActivity.sellerParams != null) {
									ProductSerpActivity.sellerParams.clear();
								}
								if (ProductSerpActivity.typeParams != null) {
									ProductSerpActivity.typeParams.clear();
								}
								if (newRadiusParam != null) {
									newRadiusParam = "0";
								}
								
								// Flags are set to false instead of being removed, so each list
								// keeps one entry per option and childPosition still indexes it
								// correctly.
								if(ProductSerpActivity.categoriesSelected != null) {
									for(int i = 0; i < ProductSerpActivity.categoriesSelected.size(); i++) {
										ProductSerpActivity.categoriesSelected.set(i, false);
									}
								}
								
								if(ProductSerpActivity.sellersSelected != null) {
									for(int i = 0; i < ProductSerpActivity.sellersSelected.size(); i++) {
										ProductSerpActivity.sellersSelected.set(i, false);
									}
								}
								
								if(ProductSerpActivity.typesSelected != null) {
									for(int i = 0; i < ProductSerpActivity.typesSelected.size(); i++) {
										ProductSerpActivity.typesSelected.set(i, false);
									}
								}
								
								ProductSerpActivity.radius = "0";
								
								// If any items are expanded, collapse them	
								if (filterListAdapter != null) {
									int numGroups = filterListAdapter.getGroupCount();
									for (int i = 0; i < numGroups; i++) {
										expListView.collapseGroup(i);
										// Finds a group row by looking up its group object as a
										// tag; rows that are not found are only logged.
										View groupView = expListView.findViewWithTag(filterListAdapter.getGroup(i));
										if (groupView != null) {
											Dlog.d("filterCancel - groupView", "NOT NULL");
											ImageView ivGroupIconDown = (ImageView) groupView.findViewById(R.id.ps_filter_sort_filter_expandable_parent_icon_down);
											ImageView ivGroupIconUp = (ImageView) groupView.findViewById(R.id.ps_filter_sort_filter_expandable_parent_icon_up);
											if (ivGroupIconDown != null) {
												ivGroupIconDown.setVisibility(View.VISIBLE);
												ivGroupIconUp.setVisibility(View.GONE);
											}
										} else {
											Dlog.d("filterCancel - groupView", "NULL");
										}
									}									
								}
								
								// With restoreOrig set, the group position is ignored and the
								// height measured at setup is restored.
								setNewExpListViewHeight(0, false, true);
					

				} else {
					clearFilterOptionsToast.show();
					// Reuses the current intent with the same what, where and custom values but
					// empty filter extras and radius "0". It finishes and restarts the activity
					// without transitions, and position 0 sends the list back to the top.
					Intent psIntent = getActivity().getIntent();
					getActivity().overridePendingTransition(0, 0);
					psIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					psIntent.putExtra("psWhat", ProductSerpActivity.what);
					psIntent.putExtra("psWhere", ProductSerpActivity.where);
					psIntent.putExtra("psCustom", ProductSerpActivity.isCustom);
					psIntent.putExtra("psFilterParams", "");
					psIntent.putExtra("psFilterCategoriesSelected", new ArrayList<Boolean>());
					psIntent.putExtra("psFilterSellersSelected", new ArrayList<Boolean>());
					psIntent.putExtra("psFilterTypesSelected", new ArrayList<Boolean>());		
					psIntent.putExtra("psFilterSellerResultsParam", "");
					psIntent.putExtra("psFilterCategoryParams", new ArrayList<String>());
					psIntent.putExtra("psFilterSellerParams", new ArrayList<String>());
					psIntent.putExtra("psFilterTypeParams", new ArrayList<String>());
					psIntent.putExtra("psRadius", "0");
					psIntent.putExtra("psListviewPosition", 0);
					getActivity().finish();
					getActivity().overridePendingTransition(0, 0);
					startActivity(psIntent);

				}

			}
		});

		btnFilterUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String categoryParam = "";
				String sellerParam = "";
				String typeParam = "";
				StringBuilder catSb;
				String catString;
				StringBuilder sellerSb;
				String sellerString;			
				StringBuilder typeSb;
				String typeString;
				
				// Example: categories [a, b], sellers [s] and no types give "&category=a,b"
				// followed by "&product_providers=s". Each loop leaves a trailing comma, which
				// substring then drops.
				if ((ProductSerpActivity.categoryParams.size() > 0)) {
					catSb = new StringBuilder();
					catSb.append(CATEGORY_PARAM);

					for (String category : ProductSerpActivity.categoryParams) {
						catSb.append(category);
						catSb.append(",");
					}

					// Remove the trailing comma
					catString = catSb.toString().substring(0,
							catSb.length() - 1);

					categoryParam = catString;
				}

				if ((ProductSerpActivity.sellerParams.size() > 0)) {
					sellerSb = new StringBuilder();
					// The category part already starts with '&', so the seller part only needs a
					// separator when a category part comes before it.
					if (categoryParam.length() > 0) {
						sellerSb.append("&");
					}
					sellerSb.append(PROVIDER_PARAM);
					for (String provider : ProductSerpActivity.sellerParams) {
						sellerSb.append(provider);
						sellerSb.append(",");
					}

					// Remove the trailing comma
					sellerString = sellerSb.toString().substring(0,
							sellerSb.length() - 1);

					sellerParam = sellerString;

				}

				if ((ProductSerpActivity.typeParams.size() > 0)) {
					typeSb = new StringBuilder();
					// The type part needs a separator whenever either earlier part is present.
					if (sellerParam.length() > 0 || categoryParam.length() > 0) {
						typeSb.append("&");
					}
					typeSb.append(TYPE_PARAM);
					for (String type : ProductSerpActivity.typeParams) {
						typeSb.append(type);
						typeSb.append(",");
					}

					// Remove the trailing comma
					typeString = typeSb.toString().substring(0,
							typeSb.length() - 1);

					typeParam = typeString;
					
				}
				
				filterParams = "";

				if (categoryParam.length() > 0) {
					filterParams += categoryParam;
				}
				if (sellerParam.length() > 0) {
					filterParams += sellerParam;
				}
				if (typeParam.length() > 0) {
					filterParams += typeParam;
				}

				// With no list selections and no radius change, the panel stays open and only a
				// toast appears.
				if ((TextUtils.isEmpty(filterParams)) && (radiusChanged == false)) {
					filterNothingUpdatedToast.show();
				} else {
					closeFilterSort(getActivity());
					
					// Add filterSeller list to filterParams
					filterParams += filterSellerParam;
					ProductSerpActivity.filterParameters = filterParams;

					Intent psIntent = getActivity().getIntent();
					getActivity().overridePendingTransition(0, 0);
					psIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					psIntent.putExtra("psWhat", ProductSerpActivity.what);
					psIntent.putExtra("psWhere", ProductSerpActivity.where);
					psIntent.putExtra("psCustom", ProductSerpActivity.isCustom);
					// Set the params for the new intent, query is done using
					// these new values
					psIntent.putExtra("psFilterParams", filterParams);
					psIntent.putExtra("psFilterCategoriesSelected", ProductSerpActivity.categoriesSelected);
					psIntent.putExtra("psFilterSellersSelected", ProductSerpActivity.sellersSelected);
					psIntent.putExtra("psFilterTypesSelected", ProductSerpActivity.typesSelected);				
					psIntent.putExtra("psFilterSellerResultsParam", filterSellerParam);
					psIntent.putExtra("psFilterCategoryParams", ProductSerpActivity.categoryParams);
					psIntent.putExtra("psFilterSellerParams", ProductSerpActivity.sellerParams);
					psIntent.putExtra("psFilterTypeParams", ProductSerpActivity.typeParams);
					psIntent.putExtra("psRadius", ProductSerpActivity.radius);
					// Passes the current scroll position so the restarted list can return to it.
					psIntent.putExtra("psListviewPosition", ProductSerpActivity.getCurrentListingPosition());
					getActivity().finish();
					getActivity().overridePendingTransition(0, 0);
					startActivity(psIntent);
				}
			}

		});

		// Handles expand and collapse itself and swaps the down and up arrows. Returning true
		// consumes the click, so the list's own toggle does not run a second time. The height is
		// adjusted afterwards using the group's new state.
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					final int groupPosition, long id) {

				ImageView ivGroupIconDown = (ImageView) v.findViewById(R.id.ps_filter_sort_filter_expandable_parent_icon_down);
				ImageView ivGroupIconUp = (ImageView) v.findViewById(R.id.ps_filter_sort_filter_expandable_parent_icon_up);

				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
					if (ivGroupIconDown != null) {
						ivGroupIconDown.setVisibility(View.VISIBLE);
						ivGroupIconUp.setVisibility(View.GONE);
					}
				} else {
					parent.expandGroup(groupPosition, true);
					if (ivGroupIconDown != null) {
						ivGroupIconDown.setVisibility(View.GONE);
						ivGroupIconUp.setVisibility(View.VISIBLE);
					}
				}

				// Resize the listview when groups are clicked
				setNewExpListViewHeight(groupPosition, parent.isGroupExpanded(groupPosition), false);
								
				return true;
				// Group Filters: 0 = Category, 1 = Seller
				// Group Filters: 2 = Listing TYPE, 3 = Radius

			}

		});

		// Looks up the tapped row's title tag, toggles the matching code in the
		// ProductSerpActivity lists, and repaints the radio icon. It returns true to consume the
		// click.
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					final int groupPosition, final int childPosition, long id) {

				String newRadius = null;
				
				View childView = filterListAdapter.getChildView(groupPosition,
						childPosition, false, v, parent);
				
				
				// Set before any check, so even a click that changes nothing makes Cancel take the
				// restart path.
				ProductSerpActivity.filterSearch = true;

				if (childView != null) {

					TextView tvTitle = (TextView) childView.findViewById(R.id.ps_filter_sort_filter_expandable_child_title);
					ImageView ivRadioIcon = (ImageView) childView.findViewById(R.id.ps_filter_sort_filter_expandable_child_icon);

					if (tvTitle != null) {
						boolean selected = false;
						// Each group's header is mapped to 0 Category, 1 Seller, 2 Listing Type,
						// 3 Radius, because empty lists get no header and shift the positions.
						switch (Arrays.asList(CATEGORY_HEADER, SELLER_HEADER, TYPE_HEADER, RADIUS_HEADER).indexOf(filterHeaderList.get(groupPosition))) {

						// Categories
						case 0:

							// The flag list is indexed by childPosition, which relies on
							// prepareFilterListData adding exactly one flag per option in list
							// order.
							selected = ProductSerpActivity.categoriesSelected.get(childPosition);
							// The tag key is the fixed number plus group and child position; for
							// example, group 0 and child 3 read the tag at that number plus 3.
							int categoryID = 2131690264 + groupPosition + childPosition;
							Object categoryCode = tvTitle.getTag(categoryID);

							if (categoryCode != null) {

								// Selecting toggles: a selected code is removed and its flag
								// cleared, otherwise the code is added and its flag set, and the
								// radio background follows the flag.
								if (selected) {
									ProductSerpActivity.categoryParams.remove(categoryCode.toString());
									
									ProductSerpActivity.categoriesSelected.set(childPosition, false);

									if (ivRadioIcon != null) {
										ivRadioIcon.setBackground(radio_off);
										ivRadioIcon.invalidate();
									}
								} else {
									ProductSerpActivity.categoryParams.add(categoryCode.toString());
									
									ProductSerpActivity.categoriesSelected.set(childPosition, true);
									if (ivRadioIcon != null) {
										ivRadioIcon.setBackground(radio_on);
										ivRadioIcon.invalidate();
									}
								}
								
								Dlog.d("ProductSearchTabbed.ProductSearchActivity.categoryParams = ", ProductSerpActivity.categoryParams.toString());
							}
							break;
							
						// Sellers
						case 1:

							selected = ProductSerpActivity.sellersSelected.get(childPosition);
							// The tag is cast to String here, whereas the category case accepts
							// any object and calls toString() on it.
							String sellerCode = (String) tvTitle.getTag(2131690264 + groupPosition + childPosition);
							
							if (sellerCode != null) {
							
								if (selected) {
									ProductSerpActivity.sellerParams.remove(sellerCode);
									
									ProductSerpActivity.sellersSelected.set(childPosition, false);
	
									if (ivRadioIcon != null) {
										ivRadioIcon.setBackground(radio_off);
										ivRadioIcon.invalidate();
									}
								} else {
									if (ProductSerpActivity.sellerParams != null) {
										ProductSerpActivity.sellerParams.add(sellerCode);
									} else {
										Dlog.d("SELLER PARAMS", "NULL");
									}
									
									ProductSerpActivity.sellersSelected.set(childPosition, true);
									
									if (ivRadioIcon != null) {
										ivRadioIcon.setBackground(radio_on);
										ivRadioIcon.invalidate();
									}
								}
								
								Dlog.d("ProductSearchTabbed.ProductSearchActivity.sellerParams = ", ProductSerpActivity.sellerParams.toString());

							}

							break;

						// Listing Type
						case 2:
							
							selected = ProductSerpActivity.typesSelected.get(childPosition);

							String typeText = (String) tvTitle.getTag(2131690264 + groupPosition + childPosition);

							// A null or empty type tag is ignored, leaving both the params and the
							// flag unchanged.
							if ((typeText != null) && (!TextUtils.isEmpty(typeText))) {

								if (selected) {
									ProductSerpActivity.typeParams.remove(typeText);
									
									ProductSerpActivity.typesSelected.set(childPosition, false);
	
									if (ivRadioIcon != null) {
										ivRadioIcon.setBackground(radio_off);
										ivRadioIcon.invalidate();
									}
								} else {
									ProductSerpActivity.typeParams.add(typeText);
									
									ProductSerpActivity.typesSelected.set(childPosition, true);
	
									if (ivRadioIcon != null) {
										ivRadioIcon.setBackground(radio_on);
										ivRadioIcon.invalidate();
									}
								}

								Dlog.d("ProductSearchTabbed.ProductSearchActivity.typeParams = ", ProductSerpActivity.typeParams.toString());
							}

							break;
					   	
						// Radius
						case 3:

							// Any tag value is stored as the radius, including "0".
							newRadius = (String) tvTitle.getTag(2131690264 + groupPosition + childPosition);
							
							ProductSerpActivity.radius = newRadius;							

							// Clear the radio icon of the previously selected radius
							if (radiusChildView != null) {
								ImageView ivCurrSelected = (ImageView) radiusChildView.findViewById(R.id.ps_filter_sort_filter_expandable_child_icon);
								if (ivCurrSelected != null) {
									Dlog.d("childRadius ImageView", "NOT NULL");
									ivCurrSelected.setBackground(radio_off);
									ivCurrSelected.invalidate();	
								} else {
									Dlog.d("childRadius ImageView", "NULL");
								}
							} else {
								
								Dlog.d("prevRadiusChild", "NULL");
									
							}
							
							// Picking "0" stores it and clears the previous icon, but does not set
							// radiusChanged, light the new icon or remember the row.
							if (!"0".equals(newRadius)) {
								radiusChanged = true;
								radiusChildView = childView;
								Dlog.d("NEW RADIUS: ", ProductSerpActivity.radius);

								if (ivRadioIcon != null) {
									ivRadioIcon.setBackground(radio_on);
									ivRadioIcon.invalidate();
								}
								
							}
							Dlog.d("Radius.clickedIndex", String.valueOf(childPosition));
							
							break;
						}

					}

				} else {
					Dlog.d("Child View:", "Null");
				}

				return true;

			}

		});

		// Each sort row closes the panel and, only when listings are loaded, shows its marker
		// button, lights its radio icon and asks ProductSerpFragment to re-sort. Without listings
		// it just closes the panel.
		if (rlPriceLow != null) {
			rlPriceLow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (ProductSerpFragment.listings != null) {

						closeFilterSort(getActivity());

						btnPriceLow.setVisibility(View.VISIBLE);
						btnPriceHigh.setVisibility(View.GONE);
						btnDistance.setVisibility(View.GONE);
						btnRelevance.setVisibility(View.GONE);

						ivPriceLow.setImageDrawable(radio_on);
						ivPriceHigh.setImageDrawable(radio_off);
						ivDistance.setImageDrawable(radio_off);
						ivRelevance.setImageDrawable(radio_off);

						// Sorts the listing stored in the Main ListView
						ProductSerpFragment.sortList(true, true,
								getActivity());

					} else {
						closeFilterSort(getActivity());
					}

				}
			});
		}

		// Same pattern as the low-price row, with the high-price marker and icon.
		if (rlPriceHigh != null) {
			rlPriceHigh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (ProductSerpFragment.listings != null) {

						closeFilterSort(getActivity());

						btnPriceLow.setVisibility(View.GONE);
						btnPriceHigh.setVisibility(View.VISIBLE);
						btnDistance.setVisibility(View.GONE);
						btnRelevance.setVisibility(View.GONE);

						ivPriceLow.setImageDrawable(radio_off);
						ivPriceHigh.setImageDrawable(radio_on);
						ivDistance.setImageDrawable(radio_off);
						ivRelevance.setImageDrawable(radio_off);

						// Sorts the listing stored in the Main ListView
						ProductSerpFragment.sortList(true, true,
								getActivity());

					} else {
						closeFilterSort(getActivity());
					}

				}
			});
		}

		// Same pattern, marking distance as the chosen sort.
		if (rlDistance != null) {
			rlDistance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (ProductSerpFragment.listings != null) {
						closeFilterSort(getActivity());

						btnPriceLow.setVisibility(View.GONE);
						btnPriceHigh.setVisibility(View.GONE);
						btnDistance.setVisibility(View.VISIBLE);
						btnRelevance.setVisibility(View.GONE);

						ivPriceLow.setImageDrawable(radio_off);
						ivPriceHigh.setImageDrawable(radio_off);
						ivDistance.setImageDrawable(radio_on);
						ivRelevance.setImageDrawable(radio_off);

						// Sorts the listing stored in the Main ListView
						ProductSerpFragment.sortList(true, true,
								getActivity());

					} else {
						closeFilterSort(getActivity());
					}

				}
			});
		}

		// Same pattern, marking relevance as the chosen sort.
		if (rlRelevance != null) {
			rlRelevance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (ProductSerpFragment.listings != null) {
						closeFilterSort(getActivity());

						btnPriceLow.setVisibility(View.GONE);
						btnPriceHigh.setVisibility(View.GONE);
						btnDistance.setVisibility(View.GONE);
						btnRelevance.setVisibility(View.VISIBLE);

						ivPriceLow.setImageDrawable(radio_off);
						ivPriceHigh.setImageDrawable(radio_off);
						ivDistance.setImageDrawable(radio_off);
						ivRelevance.setImageDrawable(radio_on);

						// Sorts the listing stored in the Main ListView
						ProductSerpFragment.sortList(true, true,
								getActivity());

					} else {
						closeFilterSort(getActivity());
					}

				}
			});
		}

	}
	
	/**
	 * Changes the list height by the group's child count times the child estimate times 1.05,
	 * truncated. With a child height of 100 and 4 children, an expand adds 420 and the matching
	 * collapse subtracts 420, so paired calls cancel out. The list's parent must use LinearLayout
	 * params, or the cast fails.
	 */
	void setNewExpListViewHeight(int groupPosition, boolean expanding, boolean restoreOrig) {
		
		int numGroupChildren;
 		if (!restoreOrig) {
			
			numGroupChildren = filterListAdapter.getChildrenCount(groupPosition);
			
			if (expanding) {
				expandableListViewHeight += (int) (expListViewChildHeight * numGroupChildren * EXP_LISTVIEW_HEIGHT_OFF_SET);
				Dlog.d("EXPANDING HEIGHT", String.valueOf(expandableListViewHeight));
			}
			else {
				expandableListViewHeight -= (int) (expListViewChildHeight * numGroupChildren * EXP_LISTVIEW_HEIGHT_OFF_SET);
				Dlog.d("COLLAPSING HEIGHT", String.valueOf(expandableListViewHeight));
			}
		} else {
			expandableListViewHeight = EXP_LISTVIEW_ORIG_HEIGHT;
		}
		
		LinearLayout.LayoutParams paramsList = (LinearLayout.LayoutParams) expListView.getLayoutParams();
		paramsList.height = expandableListViewHeight;
		expListView.setLayoutParams(paramsList);
		
	}

	/**
	 * The pager adapter is built from the activity's support FragmentManager, and the tab strip
	 * follows the same pager. Page changes update mapVisible, notify the listeners and, on the map
	 * tab, show the marker toast.
	 */
	private void setUpTabs(View rootView) {

		mSectionsPagerAdapter = new ProductSearchPager(getActivity()
				.getSupportFragmentManager(), getActivity());

		mActivity = getActivity();

		// Set up the ViewPager with the sections adapter.
		getViewPager().setAdapter(mSectionsPagerAdapter);

		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.ps_tabs);
		tabs.setViewPager(getViewPager());
		tabs.setBackgroundResource(R.color.directory_tab_area_color_filled);
		tabs.setIndicatorColorResource(R.color.indicator_color);
		tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.d("setOnPageChangeListener", "CALLED:ProductSearchTabbed");
				// Moving to the map tab always closes the filter panel.
				if (position == MAP_TAB) {
					mapVisible = true;
					closeFilterSort(getActivity());
				} else {
					mapVisible = false;
				}
				// CURRENT_TAB still holds the previous tab at this point, so callListeners fires
				// only when leaving the list tab. The field is then updated before updateListeners
				// reads it.
				if (CURRENT_TAB == LIST_TAB) {
					callListeners(position);
				}
				CURRENT_TAB = getViewPager().getCurrentItem();
				updateListeners();
				if (mapVisible) ProductSearchMapFragment.makeMarkerToast(mActivity);
			}
		});

		YPUtils.removeMargins(getViewPager());

		getViewPager().setCurrentItem(0);

	}

	/**
	 * Builds option lists in the same fixed order as the headers and adds one false flag per
	 * category, seller or type option. If a flag list already exists, the new entries are added
	 * after its current ones. The list-building conditions match the header rule while
	 * FILTER_MIN_LIST_LENGTH is 1, so the lists line up with the headers.
	 */
	private static HashMap<String, ArrayList<String>> prepareFilterListData(ArrayList<String> headerList, JSONArray categoryList, JSONArray sellerList, JSONArray typeList, JSONArray radiusList) {
		
		filterHeaderArrayList = headerList;

		filterOptionsMap = new HashMap<String, ArrayList<String>>();

		ArrayList<ArrayList<String>> allOptions = new ArrayList<ArrayList<String>>();


		ArrayList<String> categories = new ArrayList<String>();
		if ((categoryList != null) && (categoryList.length() > 0)) {
			
			if (ProductSerpActivity.categoriesSelected == null) {
				ProductSerpActivity.categoriesSelected = new ArrayList<Boolean>();
			}
			
			for (int i = 0; i < categoryList.length(); i++) {
				categories.add(categoryList.optString(i));
				ProductSerpActivity.categoriesSelected.add(false);
			}
			allOptions.add(categories);
		}

		ArrayList<String> sellers = new ArrayList<String>();
		if ((sellerList != null) && (sellerList.length() > 0)) {
			
			if (ProductSerpActivity.sellersSelected == null) {
				ProductSerpActivity.sellersSelected = new ArrayList<Boolean>();
			}
			
			for (int i = 0; i < sellerList.length(); i++) {
				sellers.add(sellerList.optString(i));
				ProductSerpActivity.sellersSelected.add(false);
			}
			allOptions.add(sellers);
		}

		ArrayList<String> types = new ArrayList<String>();
		if ((typeList != null) && (typeList.length() > 0 )) {
			
			if (ProductSerpActivity.typesSelected == null) {
				ProductSerpActivity.typesSelected = new ArrayList<Boolean>();
			}
			
			for (int i = 0; i < typeList.length(); i++) {
				types.add(typeList.optString(i));
				ProductSerpActivity.typesSelected.add(false);
			}
			allOptions.add(types);
		}

		ArrayList<String> radii = new ArrayList<String>();
		if ((radiusList != null) && (radiusList.length() > 0 )) {
			
			for (int i = 0; i < radiusList.length(); i++) {
				radii.add(radiusList.optString(i));
			}
			allOptions.add(radii);
		}

		// Pairs header j with option list j; with headers [Seller, Radius], "Seller" gets the
		// seller strings and "Radius" gets the radius strings.
		for (int j = 0; j < filterHeaderArrayList.size(); j++) {
			filterOptionsMap.put(filterHeaderArrayList.get(j),
					allOptions.get(j));
		}

		return filterOptionsMap;

	}

	/**
	 * Chooses the action from the shared open flag, not from the current view position.
	 */
	public static void toggleFilterSort(Activity activity) {
		Dlog.d("toggleFilterSort", "Called");
		
		if (ProductSerpActivity.filterSortOpen) {
			closeFilterSort(activity);
		} else {
			openFilterSort(activity);
		}

	}

	@SuppressLint("NewApi")
	private static void openFilterSort(Activity activity) {

		FrameLayout.LayoutParams rlLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rlLayoutParams.setMargins((int) horizontalMargin, (int) topMargin, 0, 0);

		if (activity != null) {
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (Build.VERSION.SDK_INT >= 12) {
					rlMainTabbed.animate().translationX(
							-1 * mScreenWidthLandscape);
				} else {
					rlMainTabbed.startAnimation(slideOpenLandscape);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 12) {
					rlMainTabbed.animate().translationX(
							-1 * mScreenWidthPortrait);
				} else {
					rlMainTabbed.startAnimation(slideOpenPortrait);
				}
			}

			rlFilterSort.setLayoutParams(rlLayoutParams);
			ProductSerpFragment.ivFilterSortCarrot.setImageDrawable(carrot_right);

			svFilterSort.fullScroll(ScrollView.FOCUS_UP);

			ProductSerpActivity.filterSortOpen = true;
		}
	}

	@SuppressLint("NewApi")
	public static void closeFilterSort(Activity activity) {

		final FrameLayout.LayoutParams rlLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rlLayoutParams.setMargins((int) horizontalMargin, (int) topMargin,
				(int) horizontalMargin, 0);

		if (activity != null) {
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (Build.VERSION.SDK_INT >= 16) {
					rlMainTabbed.animate().translationX(0)
							.withEndAction(new Runnable() {
								public void run() {
									rlFilterSort.setLayoutParams(rlLayoutParams);
								}
							});
				} else {
					rlMainTabbed.startAnimation(slideClosedLandscape);
				}
			} else {
				if (Build.VERSION.SDK_INT >= 16) {
					rlMainTabbed.animate().translationX(0)
							.withEndAction(new Runnable() {
								public void run() {
									rlFilterSort.setLayoutParams(rlLayoutParams);
								}
							});
				}

				else {
					rlMainTabbed.startAnimation(slideClosedPortrait);
				}

			}
			ProductSerpFragment.ivFilterSortCarrot.setImageDrawable(carrot_left);
			ProductSerpActivity.filterSortOpen = false;
		}
	}
	
	/**
	 * Tab 1 shows the marker toast only when listings exist; it passes a null activity, unlike the
	 * page listener, which passes mActivity.
	 */
	public static void changeTab(int tab) {
		getViewPager().setCurrentItem(tab);
		if (tab == 1 && ProductSerpFragment.listings != null) ProductSearchMapFragment.makeMarkerToast(null);
	}

	/**
	 * Use key 0 for the list tab and key 1 for the map tab; those are the only keys read.
	 */
	public void addListener(int key, ITabUpdateListener listener) {
		listeners.put(key, listener);
	}

	/**
	 * Tells each listener whose tab is not current to refresh. A missing listener throws
	 * NullPointerException, which the empty catch swallows, so it is skipped.
	 */
	void updateListeners() {
		ITabUpdateListener list = listeners.get(0);
		ITabUpdateListener map = listeners.get(1);
		try {
			if (CURRENT_TAB != 0) {
				list.updateTabs();
			}
		} catch (Exception e) {

		}
		try {
			if (CURRENT_TAB != 1) {
				map.updateTabs();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Passes the new position to the list listener and refreshes the map listener; failures,
	 * including a missing listener, are swallowed.
	 */
	void callListeners(int pos) {
		ITabUpdateListener list = listeners.get(0);
		ITabUpdateListener map = listeners.get(1);
		try {
			list.tabChanged(pos);
		} catch (Exception e) {

		}
		try {
			map.updateTabs();
		} catch (Exception e) {

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Writes the shared static field, so the most recent instance's pager replaces any earlier
	 * one.
	 */
	void setViewPager(ViewPager mViewPager) {
		ProductSearchTabbed.mViewPager = mViewPager;
	}

	private static ViewPager getViewPager() {
		return mViewPager;
	}

	public ExpandableListAdapter getFilterListAdapter() {
		return filterListAdapter;
	}

	public void setFilterListAdapter(ExpandableListAdapter filterListAdapter) {
		ProductSearchTabbed.filterListAdapter = filterListAdapter;
	}

}
