/*
 * An Android support fragment for a product search screen. It inflates a layout and looks up its
 * views, then loads string arrays, drawables and two bundled JSON resources to fill an on-sale
 * row, a trending row and a popular-search grid, and hands the search and location boxes to
 * CoreSearchHelper. That loading runs from onActivityCreated and again from every onResume. The
 * activity and several views are kept in static fields so the static type-ahead and
 * location-update methods can reach the live instance, and onDestroyView clears them only when the
 * destroyed fragment is the one that set them. Search text is saved to preferences under "product"
 * on pause and restored into an empty box during setup, while voice results arrive through
 * onActivityResult and start a search.
 */
package com.zalrera.yp.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.interfaces.ITabUpdateListener;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.listModel.Banner;
import com.zalrera.yp.model.listModel.ProductSearchGridItem;
import com.zalrera.yp.model.listModel.ProductSearchListItem;
import com.zalrera.yp.search.adapters.SearchAdapter;
import com.zalrera.yp.ui.adapters.ProductSearchGridAdapter;
import com.zalrera.yp.ui.adapters.ProductSearchHorizontalAdapter;
import com.zalrera.yp.utils.CoreSearchHelper;
import com.zalrera.yp.utils.JSONResourceReader;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.view.ListenerEditText;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.PrefsManager;
import utilities.log.Dlog;

/**
 * Registers itself with the app event bus between onStart and onStop, and implements the tab
 * listener callbacks as empty methods.
 */
public class ProductSearchFragment extends Fragment implements ITabUpdateListener {

	/**
	 * When true, each guarded method logs a "CALLED" entry; the same flag is also passed to Dlog
	 * as its enable argument.
	 */
	public static final boolean DEBUG_METHOD_CALLS = true;
    /**
     * Gates the full JSON dumps logged by the on-sale and trending setup methods; with false those
     * lines are passed a disabled flag.
     */
    public static final boolean DEBUG_THIS = false;

    public static final String CLASS_NAME = ProductSearchFragment.class.getName();

    private static final long SEARCH_TIMEOUT = 10000;
    /**
     * Key of the array read from both raw JSON resources; each element becomes one
     * ProductSearchListItem.
     */
    private static final String LISTINGS = "listings";

    /**
     * Number of rows the popular-search grid is sized for; bindResources multiplies item height
     * and spacing by it.
     */
    public static final int GRID_ROWS = 2;

    private CoreSearchHelper coreSearchHelper;

    private LinearLayout llCoreSearch, llClaimArea;
    private static LinearLayout llProductSearch;

    private ImageView ivSearchBoxSearchIcon, ivSearchBoxVoiceIcon, ivSearchBoxClearIcon,
            ivLocationBoxClearIcon;
    /**
     * Static so the static methods below can change the indicator; it is set in bindView and
     * cleared in onDestroyView by the owning instance.
     */
    private static ToggleButton tbLocationBoxIndicator;
    private Drawable drawableSearchBoxOpenBackground, drawableSearchBoxClosedBackground;

    private ImageView ivCloseClaim, ivArrowClaim;
    private RelativeLayout rlSearchBox, rlLocationBox,
            rlClaimArea, rlClaimCloseArea;
    /**
     * Static wrapper around the product content; the four static show/hide methods toggle only
     * this view.
     */
    private static RelativeLayout rlProductSearchWrapper;

    private ListenerEditText etSearchBoxText;
    private static ListenerEditText etLocationBoxText;
    private static ListView lvTypeAheadList;
    private ListView lvLocationTypeAheadList;

    private SearchAdapter lvAdapter, lvLocationAdapter;
    /**
     * searchTypeAheadList and standardSearchTermsList are both read from the same string array
     * resource.
     */
    private String[] searchTypeAheadList, standardSearchTermsList, locationSearchTypeAheadList;

    private TextView tvBusinessOwner, tvClaimListing;

    private ProductSearchHorizontalAdapter mOnSaleAdapter;
    private ProductSearchHorizontalAdapter mTrendingAdapter;
    /**
     * Field lists reused across repeated setups; each setup method clears its list before
     * refilling it.
     */
    private ArrayList<ProductSearchListItem> trendingListings = new ArrayList<>();
    private ArrayList<ProductSearchListItem> onSaleListings = new ArrayList<>();

    private String[] popularSearchTitles, popularSearchDrawables;
    private ArrayList<ProductSearchGridItem> gridItems;
    private ProductSearchGridAdapter gridAdapter;
    /**
     * Pixel height for the popular grid, computed in bindResources and applied in
     * setupPopularProductsGrid.
     */
    private float gvPopularHeight;

    private ArrayList<Banner> bannerList;

    private static Context mCtx;

    /**
     * Set in onActivityCreated and nulled in onDestroyView; code that needs resources checks it
     * for null first.
     */
    private static Activity mActivity;
    /**
     * Marks which instance owns the static view references, so a newer instance's references are
     * not cleared by an older one.
     */
    private static Fragment mFragment;
    private RelativeLayout rlBanners, rlOnSale, rlTrending, rlPopular;
    private ProgressBar pbBanners, pbOnSale, pbTrending;
    private RecyclerView rvOnSale, rvTrending;
    private TextView tvOnSale, tvTrending, tvPopular;
    private GridView gvPopular;
    private ImageView ivWatermark;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_product_search, container, false);
        // Claims ownership of the static references before bindView assigns them.
        mFragment = this;
        this.bindView(view);
        return view;
    }

    /**
     * Looks up every view by id; it must run before setupView, which dereferences these fields
     * without null checks.
     */
    private void bindView(View view) {
        if (DEBUG_METHOD_CALLS) Dlog.d(CLASS_NAME + ".bindView()", "CALLED", DEBUG_METHOD_CALLS);

        llCoreSearch = (LinearLayout) view.findViewById(R.id.ll_core_search);
        rlSearchBox = (RelativeLayout) view.findViewById(R.id.rl_search_box);
        ivSearchBoxSearchIcon = (ImageView) view.findViewById(R.id.iv_search_box_search_icon);
        etSearchBoxText = (ListenerEditText) view.findViewById(R.id.et_search_box_text);
        ivSearchBoxVoiceIcon = (ImageView) view.findViewById(R.id.iv_search_box_voice_icon);
        ivSearchBoxClearIcon = (ImageView) view.findViewById(R.id.iv_search_box_clear_icon);

        rlLocationBox = (RelativeLayout) view.findViewById(R.id.rl_location_box);
        tbLocationBoxIndicator = (ToggleButton) view.findViewById(R.id.tb_location_indicator);
        etLocationBoxText = (ListenerEditText) view.findViewById(R.id.et_location_box_text);
        ivLocationBoxClearIcon = (ImageView) view.findViewById(R.id.iv_location_box_clear_icon);

        lvTypeAheadList = (ListView) view.findViewById(R.id.lv_type_ahead);
        lvLocationTypeAheadList = (ListView) view.findViewById(R.id.lv_location_type_ahead);
        rlProductSearchWrapper = (RelativeLayout) view.findViewById(R.id.rl_main_product_search_wrapper);

        rlBanners = (RelativeLayout) view.findViewById(R.id.rl_main_ps_banners);
        pbBanners = (ProgressBar) view.findViewById(R.id.pb_main_ps_banners);

        rlOnSale = (RelativeLayout) view.findViewById(R.id.rl_main_ps_on_sale);
        tvOnSale = (TextView) view.findViewById(R.id.tv_main_ps_on_sale);
        pbOnSale = (ProgressBar) view.findViewById(R.id.pb_main_ps_on_sale);
        rvOnSale = (RecyclerView) view.findViewById(R.id.rv_main_ps_on_sale);

        rlTrending = (RelativeLayout) view.findViewById(R.id.rl_main_ps_trending);
        tvTrending = (TextView) view.findViewById(R.id.tv_main_ps_trending);
        pbTrending = (ProgressBar) view.findViewById(R.id.pb_main_ps_trending);
        rvTrending = (RecyclerView) view.findViewById(R.id.rv_main_ps_trending);

        rlPopular = (RelativeLayout) view.findViewById(R.id.rl_main_ps_popular_searches);
        tvPopular = (TextView) view.findViewById(R.id.tv_main_ps_popular_searches);
        gvPopular = (GridView) view.findViewById(R.id.gv_main_ps_popular_searches);

        ivWatermark = (ImageView) view.findViewById(R.id.iv_main_ps_watermark);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = this.getActivity();
        bindResources();
    }

    /**
     * Loads drawables, dimensions and string arrays only when an activity is attached, then always
     * calls setupView.
     */
    private void bindResources() {
        if (DEBUG_METHOD_CALLS)
            Dlog.d(CLASS_NAME + ".bindResources()", "CALLED", DEBUG_METHOD_CALLS);

        if (mActivity != null) {
            Resources resources = mActivity.getResources();

            drawableSearchBoxOpenBackground = CoreSearchHelper.getSupportDrawable(mActivity, R.drawable.search_box_rounded_top_rectangle);
            drawableSearchBoxClosedBackground = CoreSearchHelper.getSupportDrawable(mActivity, R.drawable.search_box_rounded_rectangle);

            // Dimensions come back in pixels; for example an item height of 100 and spacing of 8
            // give 100*2 + 8*3 = 224, with one spacing above, between and below the two rows.
            gvPopularHeight = (getResources().getDimension(R.dimen.main_ps_popular_products_grid_item_height) * GRID_ROWS) +
                    (getResources().getDimension(R.dimen.main_ps_popular_products_grid_item_vertical_spacing) * (GRID_ROWS + 1));

            //Get data to fill views.
            bannerList = this.getBannerList();
            searchTypeAheadList = resources.getStringArray(R.array.product_search_standard_search_terms);
            standardSearchTermsList = resources.getStringArray(R.array.product_search_standard_search_terms);
            locationSearchTypeAheadList = resources.getStringArray(R.array.location_search_type_ahead_list);
            popularSearchDrawables = resources.getStringArray(R.array.product_search_popular_search_term_photos);
            popularSearchTitles = resources.getStringArray(R.array.product_search_popular_search_terms);
            // Titles and drawable names are paired by index, so both arrays must line up.
            gridItems = stringArraysToProductGridItems(popularSearchTitles, popularSearchDrawables);
        }

        // Called even when mActivity was null, in which case the fields above keep their previous
        // values.
        this.setupView();
    }

    /**
     * Restores saved text, builds the shared search helper, fills each content section and then
     * decides whether to show the watermark.
     */
    private void setupView() {
        // Restore the saved product text only when the search box is empty
        String productText = PrefsManager.readPreferences(mActivity, "product");
        // Restoring only into an empty box keeps whatever the user typed when this runs again on
        // resume.
        if (TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
            etSearchBoxText.setText(productText);
            // Guards setSelection, because onPause saves null for an empty box.
            if (productText != null)
                etSearchBoxText.setSelection(productText.length());
        }

        // A new helper is built on every call and receives every search and location view and the
        // type-ahead arrays; setupCoreSearch must follow construction.
        coreSearchHelper = new CoreSearchHelper(this.getActivity(), this, SearchType.PRODUCT,
                "productHistory", rlSearchBox, ivSearchBoxSearchIcon,
                etSearchBoxText, ivSearchBoxVoiceIcon, ivSearchBoxClearIcon, rlLocationBox,
                tbLocationBoxIndicator, etLocationBoxText, ivLocationBoxClearIcon,
                drawableSearchBoxOpenBackground, drawableSearchBoxClosedBackground, lvTypeAheadList,
                lvAdapter, searchTypeAheadList, lvLocationTypeAheadList, lvLocationAdapter,
                locationSearchTypeAheadList, ivCloseClaim, ivArrowClaim, tvBusinessOwner,
                tvClaimListing, rlClaimArea, rlClaimCloseArea, llCoreSearch);
        coreSearchHelper.setupCoreSearch();

        // With location services off, the indicator stays clickable but unchecked.
        if (!Directory.LOCATION_SERVICES_ENABLED) {
            tbLocationBoxIndicator.setEnabled(true);
            tbLocationBoxIndicator.setChecked(false);
        }

        // The watermark check below must come after all four setups, since each may set its
        // section to GONE.
        this.setupBanners();
        this.setupOnSaleView();
        this.setupTrendingView();
        this.setupPopularProductsGrid();

        // The watermark appears only when all four sections are GONE; setupBanners changes
        // nothing, so the banner section keeps its layout visibility.
        if (rlBanners.getVisibility() == View.GONE && rlTrending.getVisibility() == View.GONE &&
                rlOnSale.getVisibility() == View.GONE && rlPopular.getVisibility() == View.GONE) {
            ivWatermark.setVisibility(View.VISIBLE);
        }
    }

    private void setupBanners() {

    }

    private void setupOnSaleView() {
        if (DEBUG_METHOD_CALLS)
            Dlog.d(CLASS_NAME + ".setupTrendingView()", "CALLED", DEBUG_METHOD_CALLS);

        // The empty adapter and horizontal layout are attached first, so the row has an adapter
        // even when the JSON is missing or fails to parse.
        mOnSaleAdapter = new ProductSearchHorizontalAdapter(this.getActivity(), new ArrayList<ProductSearchListItem>());
        // Fixed size lets the RecyclerView skip relayout of itself when adapter contents change.
        rvOnSale.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvOnSale.setLayoutManager(llm);
        rvOnSale.setAdapter(mOnSaleAdapter);

        JSONObject onSaleJSON;
        // Without an activity no resources can be read, so the spinner stays and the row keeps its
        // initial layout state.
        if (mActivity != null) {
            onSaleJSON = JSONResourceReader.getJSONFromRawResource(mActivity.getResources(), R.raw.on_sale_products_json);
            if (onSaleJSON != null) {
                Dlog.d(CLASS_NAME + ".setupOnSaleView()", "JSONFromRaw: " + onSaleJSON.toString(), DEBUG_THIS);
                JSONArray listings;
                try {
                    // getJSONArray throws JSONException when the key is absent or not an array;
                    // the empty catch then leaves the spinner showing.
                    listings = onSaleJSON.getJSONArray(LISTINGS);
                    // For an empty array neither branch below runs, so the section is neither
                    // filled nor hidden.
                    if (listings != null && listings.length() > 0) {
                        // Clearing prevents items from piling up in the field list when this runs
                        // again on each resume.
                        onSaleListings.clear();
                        JSONObject listing;
                        for (int i = 0; i < listings.length(); i++) {
                            listing = (JSONObject) listings.get(i);
                            // Null elements are skipped, so the list can end up shorter than the
                            // array.
                            if (listing != null) {
                                ProductSearchListItem psItem = new ProductSearchListItem(listing);
                                onSaleListings.add(psItem);
                            }
                        }

                        // The else branch runs only when the array had entries but none produced
                        // an item.
                        if (onSaleListings != null && onSaleListings.size() > 0) {
                            mOnSaleAdapter.addItems(onSaleListings);
                            mOnSaleAdapter.notifyDataChanged();

                            // Reveal sequence: hide the spinner, bring the title to full opacity
                            // and show the list.
                            pbOnSale.setVisibility(View.GONE);
                            tvOnSale.setAlpha(1.0f);
                            rvOnSale.setVisibility(View.VISIBLE);
                        }
                        else {
                            rlOnSale.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Same flow as the on-sale row but with the trending resource, and without the per-element
     * null check.
     */
    private void setupTrendingView() {
        if (DEBUG_METHOD_CALLS)
            Dlog.d(CLASS_NAME + ".setupTrendingView()", "CALLED", DEBUG_METHOD_CALLS);

        mTrendingAdapter = new ProductSearchHorizontalAdapter(this.getActivity(), new ArrayList<ProductSearchListItem>());
        rvTrending.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this.getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTrending.setLayoutManager(llm);
        rvTrending.setAdapter(mTrendingAdapter);

        JSONObject trendingJSON;
        if (mActivity != null) {
            trendingJSON = JSONResourceReader.getJSONFromRawResource(mActivity.getResources(), R.raw.trending_products_json);
            if (trendingJSON != null) {
                Dlog.d(CLASS_NAME + ".setupTrendingView()", "JSONFromRaw: " + trendingJSON.toString(), DEBUG_THIS);
                JSONArray listings;
                try {
                    listings = trendingJSON.getJSONArray(LISTINGS);
                    if (listings != null && listings.length() > 0) {
                        trendingListings.clear();
                        JSONObject listing;
                        for (int i = 0; i < listings.length(); i++) {
                            listing = (JSONObject) listings.get(i);
                            // Every element is converted, so the list size equals the array length
                            // whenever no exception is thrown.
                            ProductSearchListItem psItem = new ProductSearchListItem(listing);
                            trendingListings.add(psItem);
                        }

                        if (trendingListings != null && trendingListings.size() > 0) {
                            mTrendingAdapter.addItems(trendingListings);
                            mTrendingAdapter.notifyDataChanged();

                            pbTrending.setVisibility(View.GONE);
                            tvTrending.setAlpha(1.0f);
                            rvTrending.setVisibility(View.VISIBLE);
                        }
                        else {
                            rlTrending.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    private void setupPopularProductsGrid() {

        // A null or empty grid list (for example when bindResources had no activity on the first
        // pass) hides the whole popular section.
        if (gridItems != null && gridItems.size() > 0) {
            gridAdapter = new ProductSearchGridAdapter(mActivity, gridItems);
            // RelativeLayout.LayoutParams replace the grid's own params, which assumes its parent
            // is a RelativeLayout; the fixed height lets the grid show all its rows without its
            // own scrolling.
            gvPopular.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Math.round(gvPopularHeight)));
            gvPopular.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
        }
        else {
            rlPopular.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding the suggestion list means making the product content visible again; the null check
     * covers calls before bindView or after onDestroyView.
     */
    public static void hideTypeAheadList() {
        if (DEBUG_METHOD_CALLS)
            Dlog.d(CLASS_NAME + ".hideTypeAheadList()", "CALLED", DEBUG_METHOD_CALLS);

        if (rlProductSearchWrapper != null)
            rlProductSearchWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Showing the suggestion list hides the product content wrapper.
     */
    public static void showTypeAheadList() {
        if (DEBUG_METHOD_CALLS)
            Dlog.d(CLASS_NAME + ".showTypeAheadList()", "CALLED", DEBUG_METHOD_CALLS);

        if (rlProductSearchWrapper != null)
            rlProductSearchWrapper.setVisibility(View.GONE);
    }

    /**
     * Same effect as hideTypeAheadList; the location list uses the same wrapper.
     */
    public static void hideLocationTypeAheadList() {
        if (DEBUG_METHOD_CALLS)
            Dlog.d(CLASS_NAME + ".hideLocationTypeAheadList()", "CALLED", DEBUG_METHOD_CALLS);

        if (rlProductSearchWrapper != null)
            rlProductSearchWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * Same effect as showTypeAheadList, applied to the location suggestion list.
     */
    public static void showLocationTypeAheadList() {
        if (DEBUG_METHOD_CALLS)
            Dlog.d(CLASS_NAME + ".showLocationTypeAheadList()", "CALLED", DEBUG_METHOD_CALLS);

        if (rlProductSearchWrapper != null)
            rlProductSearchWrapper.setVisibility(View.GONE);
    }

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister in onStop, so the fragment receives bus events only while
		// started.
		Directory.getEventBus().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds all sections and the search helper on every resume.
		this.bindResources();
	}

    @Override
    public void onPause() {
        super.onPause();

        // Saving null for an empty box stops stale text from being restored by setupView.
        if (TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
            PrefsManager.savePreferences(this.getActivity(), "product", null);
        }
        else {
            PrefsManager.savePreferences(this.getActivity(), "product", etSearchBoxText.getText().toString().trim());
        }
    }

	@Override
	public void onStop() {
		super.onStop();
		Directory.getEventBus().unregister(this);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only clear the shared references when they still belong to this instance.
        if (mFragment == this) {
            mFragment = null;
            mActivity = null;
            tbLocationBoxIndicator = null;
            rlProductSearchWrapper = null;
            etLocationBoxText = null;
            lvTypeAheadList = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Dlog.d(CLASS_NAME + ".onActivityResult()", "CALLED", true);
        // Only these three request codes are handled here; any other code goes straight to the
        // superclass call at the end.
        if ((requestCode == 1234) ||
                (requestCode == 1500) ||
                requestCode == 1450) {


            switch (resultCode) {
                case Activity.RESULT_OK:
                    ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    // check to see if the user entered the location in their
                    // search like "pizza in ybor city, tampa, fl"
                    String bestChoice = results.get(0);
                    try {
                        // Example: "pizza in tampa" splits into "pizza" for the search box and
                        // "tampa" for the location; with several " in " parts, only the first two
                        // are used.
                        if (bestChoice.contains(" in ")) {
                            // split into the search term and the location
                            // and show both accordingly
                            String[] info = bestChoice
                                    .split(" in ");
                            etSearchBoxText.setText(info[0]);
                            etSearchBoxText.setSelection(info[0].length());
                            // Order: fill the location text, show the location box, then store the
                            // spoken place as the custom location when an activity is present.
                            setLocation(info[1]);
                            coreSearchHelper.showLocationBox();
                            if (mActivity != null)
                                UserLocation.setCustomLocation(mActivity, info[1]);

                        } else {
                            etSearchBoxText.setText(bestChoice);
                            etSearchBoxText.setSelection(bestChoice.length());
                        }
                        // Runs for both branches, so a spoken phrase always starts a search once
                        // the text is set.
                        coreSearchHelper.startSearch();

                    } catch (Exception ex) {
                    }

                    break;
                default:
                    break;
            }
        }
        // Called for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the user's chosen location to the location text field
     */
    private void setLocation(String where) {
        Dlog.d(CLASS_NAME + ".setLocation()", "CALLED", true);
        if (!TextUtils.isEmpty(where)) {
            if (where.equals(Directory.CURRENT_LOCATION_WHERE)) {
                tbLocationBoxIndicator.setEnabled(true);
                tbLocationBoxIndicator.setChecked(true);
                etLocationBoxText.setText(where);
            } else {
                tbLocationBoxIndicator.setEnabled(true);
                tbLocationBoxIndicator.setChecked(false);
                etLocationBoxText.setText(where);
            }
        }
    }

	/**
	 * Required by ITabUpdateListener; tab changes need no action here.
	 */
	@Override
	public void tabChanged(int tabPos) {
	}

	/**
	 * Required by ITabUpdateListener; left empty.
	 */
	@Override
	public void updateTabs() {
	}

    /**
     * Updates the user's location when a new
     * location has been detected.
     *
     * @param userLocation
     *            - the location object that has been updated.
     * @param customLocation
     *            - whether or not the location has been set by the user.
     */
    public static void onLocationUpdate(UserLocation userLocation,
                                        boolean customLocation) {
        if (DEBUG_METHOD_CALLS)
            Dlog.d(CLASS_NAME + ".onLocationUpdate()",
                    "CALLED", DEBUG_METHOD_CALLS);

        if (userLocation != null) {
            Directory.IS_CUSTOM_LOCATION = customLocation;
            if (mActivity != null)
                etLocationBoxText.setText(userLocation.getWhere());

            if (tbLocationBoxIndicator != null) {
                if (Directory.LOCATION_SERVICES_ENABLED) {
                    if (Directory.IS_CUSTOM_LOCATION) {
                        tbLocationBoxIndicator.setEnabled(true);
                        tbLocationBoxIndicator.setChecked(false);
                    } else {
                        tbLocationBoxIndicator.setEnabled(true);
                        tbLocationBoxIndicator.setChecked(true);
                    }
                } else
                    tbLocationBoxIndicator.setEnabled(false);
            }
        }

    }

    /**
     * Returns a list holding one banner built from a bundled drawable, with a fixed title and
     * link.
     */
    private ArrayList<Banner> getBannerList() {
        ArrayList<Banner> banners = new ArrayList<>();
        int bannerResourceId = R.drawable.ps_banner_backup;
        Banner backupBanner = new Banner(mActivity, bannerResourceId, "Product Search", "http://www.google.com");
        banners.add(backupBanner);
        return banners;
    }

    /**
     * Resolves each drawable name to a resource id in this app's package, matching the title at
     * the same index. getIdentifier returns 0 for an unknown name, and getDrawable then throws
     * Resources.NotFoundException. The drawable-name array must be at least as long as the title
     * array.
     */
    private ArrayList<ProductSearchGridItem> stringArraysToProductGridItems(String[] popularSearchTitles, String[] popularSearchDrawables) {
        ArrayList<ProductSearchGridItem> list = new ArrayList<>();
        int counter = 0;
        int photoResourceId;
        Drawable photo;
        for (String title : popularSearchTitles) {
            photoResourceId = mActivity.getResources().getIdentifier(popularSearchDrawables[counter], "drawable", mActivity.getPackageName());
            // API 22 and above uses the theme-aware overload with no theme; older versions use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                photo = mActivity.getResources().getDrawable(photoResourceId, null);
            }
            else {
                photo = mActivity.getResources().getDrawable(photoResourceId);
            }

            list.add(new ProductSearchGridItem(photo, title));
            counter++;
        }
        return list;
    }
}
