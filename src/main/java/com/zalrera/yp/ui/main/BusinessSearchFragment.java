/*
 * Drives the business search tab: it inflates the search layout, builds two expandable suggestion
 * lists (business terms and locations), and hands the search and location boxes to a
 * CoreSearchHelper that runs the search. The lifecycle order matters: onCreateView binds the views
 * and records the instance, onActivityCreated stores the host activity, and each onResume rebuilds
 * the lists and recreates the helper. Suggestion data comes from lists saved in shared preferences
 * by saveUpdatedLists, with string-array resources as a fallback, plus per-type search history.
 * Views and the activity sit in static fields so that the static visibility, location and layout
 * hooks reach the most recently created instance. Voice results are split on " in " into a search
 * term and a location before a search starts.
 */
package com.zalrera.yp.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.interfaces.ITabUpdateListener;
import com.zalrera.yp.model.BusinessItems;
import com.zalrera.yp.model.BusinessSearch;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.listModel.SearchListItem;
import com.zalrera.yp.search.adapters.SearchAdapter;
import com.zalrera.yp.ui.adapters.BusinessSearchExpandableListViewAdapter;
import com.zalrera.yp.utils.CoreSearchHelper;
import com.zalrera.yp.utils.ListHelper;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.view.ListenerEditText;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.PrefsManager;
import utilities.UIUtils;
import utilities.log.Dlog;

/**
 * Implements ITabUpdateListener so it can be registered with the main tabbed fragment; both
 * callbacks only log.
 */
public class BusinessSearchFragment extends Fragment implements ITabUpdateListener {

    /**
     * Preference keys under which saveUpdatedLists stores the BusinessSearch lists and setupLists
     * reads them back. The location key holds a plain string array, and the other three hold Gson
     * JSON of BusinessItems.
     */
    public static final String AUTO_COMPLETE_BUSINESS = "auto_complete_business";
    public static final String AUTO_COMPLETE_LOCATION = "auto_complete_location";
    public static final String POPULAR_BUSINESS = "popular_business";
    public static final String STANDARD_BUSINESS = "standard_business";
    public static final String CLASS_NAME = BusinessSearchFragment.class.getName();
    public static final boolean DEBUG_THIS = false;
    public static final boolean DEBUG_METHOD_CALLS = false;
    /**
     * Keys of each suggestion entry built for the expandable adapters. The label goes under name,
     * and the icon goes under icon as a resource name, a resource id, a URL or null.
     */
    private static final String JSON_NAME_KEY = "name";
    private static final String JSON_ICON_KEY = "icon";
    /**
     * Latest type-ahead arrays, static so they outlive the fragment. setupLists overwrites them
     * only when it has a non-empty replacement; otherwise the previous value stays.
     */
    public static String[] searchTypeAheadListLatest = null;
    public static String[] locationSearchTypeAheadListLatest = null;
    public static String[] locationArray = null;
    /**
     * Display names gathered from the saved auto-complete, popular and standard lists; cleared at
     * the start of each setupLists run.
     */
    ArrayList<String> combinedTypeAheadList = new ArrayList<String>();
    /**
     * Views are static so the static hooks below reach whichever instance last ran bindView. They
     * stay null until then, which the visibility methods check.
     */
    public static RelativeLayout rlSearchBox;
    private static LinearLayout llBusinessSearch;
    private static Activity mActivity;
    private static Context mCtx;
    private static ListenerEditText etSearchBoxText;
    private static ToggleButton tbLocationBoxIndicator;
    private static ListenerEditText etLocationBoxText;
    private static ListView lvLocationTypeAheadList;
    /**
     * Set in onCreateView; getInstance and onLayoutUpdate read it.
     */
    private static BusinessSearchFragment mFragment;
    private static LinearLayout llClaimArea;
    private static RelativeLayout rlClaimTextArea;
    private static RelativeLayout rlClaimCloseArea;
    private static ExpandableListView elViewSearchSuggestions;
    private static ExpandableListView elViewLocationSuggestions;
    private static Resources resources;
    private static BusinessSearchExpandableListViewAdapter elAdapter;
    private static BusinessSearchExpandableListViewAdapter elLocationAdapter;
    /**
     * Recreated on every resume in setupView and null before the first resume, so callers check it
     * before use.
     */
    private CoreSearchHelper coreSearchHelper;
    private LinearLayout llCoreSearch;
    private ImageView ivSearchBoxSearchIcon;
    private ImageView ivSearchBoxVoiceIcon;
    private ImageView ivSearchBoxClearIcon;
    private ImageView ivLocationBoxClearIcon;
    private Drawable drawableSearchBoxOpenBackground;
    private Drawable drawableSearchBoxClosedBackground;
    private RelativeLayout rlLocationBox;
    private ListView lvTypeAheadList;
    private SearchAdapter lvAdapter;
    private SearchAdapter lvLocationAdapter;
    /**
     * Resource string arrays loaded at the start of each setupLists run; the popular icons array
     * is paired with the popular terms by index.
     */
    private String[] searchPopularList;
    private String[] searchMoreCategories;
    private String[] searchTypeAheadList;
    private String[] locationSearchTypeAheadList;
    private ImageView ivWaterMark;
    private ImageView ivCloseClaim;
    private ImageView ivArrowClaim;
    private TextView tvBusinessOwner;
    private TextView tvClaimListing;
    private String[] popularSearchDrawables;
    private String[] searchHeaderList;
    private String[] locationHeaderList;

    /**
     * Empty constructor
     */
    public BusinessSearchFragment() {
    }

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
        Dlog.d(CLASS_NAME + ".onCreateView()", "CALLED", DEBUG_THIS);
        Dlog.d("APICHECK", "BusinessSearchFragment.onCreate()- CALLED", DEBUG_THIS);
        resources = getResources();
        // Published before the view is inflated, so getInstance returns this fragment from here
        // on.
        mFragment = this;
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_business_search, container, false);

        bindView(view);
        // Registers this fragment at position 0 of the main tabbed fragment's listeners. If the
        // host is not MainActivity, the cast throws and registration is skipped silently.
        try {
            ((MainActivity) getActivity()).getMainTabbedFragment().addListener(0, this);
        } catch (Exception ex) {
        }
        return view;
    }

    /**
     * Returns the fragment whose onCreateView ran last, or null if none has run.
     */
    public static BusinessSearchFragment getInstance() {
        return mFragment;
    }

    /**
     * bindView: Used to bind the layout
     */
    private void bindView(View view) {
        Dlog.d(CLASS_NAME + ".bindView()", "CALLED", DEBUG_THIS);
        // Only looks up views; their contents and listeners are set later by setupLists and
        // setupView during onResume.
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
        ivWaterMark = (ImageView) view.findViewById(R.id.iv_watermark);
        llBusinessSearch = (LinearLayout) view.findViewById(R.id.main_search_wrapper);
        elViewSearchSuggestions = (ExpandableListView) view.findViewById(R.id.elv_business_search);
        elViewLocationSuggestions = (ExpandableListView) view.findViewById(R.id.elv_location_search);
        ivCloseClaim = (ImageView) view.findViewById(R.id.iv_claim_close);
        ivArrowClaim = (ImageView) view.findViewById(R.id.iv_claim_arrow);
        tvBusinessOwner = (TextView) view.findViewById(R.id.tv_are_you_business_owner);
        tvClaimListing = (TextView) view.findViewById(R.id.tv_claim_your_listing);
        rlClaimTextArea = (RelativeLayout) view.findViewById(R.id.rl_claim_text_area);
        rlClaimCloseArea = (RelativeLayout) view.findViewById(R.id.rl_claim_close_area);
        llClaimArea = (LinearLayout) view.findViewById(R.id.ll_claim_business_area);


    }

    /**
     * Rebuilds both suggestion adapters from saved lists, resources and history. The work is
     * posted through mActivity.runOnUiThread, so mActivity must already be set by
     * onActivityCreated; otherwise the null dereference is caught and printed. When called on the
     * UI thread, as from onResume, the runnable runs at once.
     */
    public void setupLists() {
        try {
            Dlog.d("APICHECK", "BusinessSearchFragment.setUpList()- CALLED", DEBUG_THIS);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shadows the static resources field with the activity's own resources.
                    Resources resources = mActivity.getResources();
                    popularSearchDrawables = resources.getStringArray(R.array.business_search_popular_search_terms_icons);
                    searchHeaderList = resources.getStringArray(R.array.business_search_search_term_headers);
                    searchPopularList = resources.getStringArray(R.array.business_search_popular_search_terms);
                    searchMoreCategories = resources.getStringArray(R.array.business_search_standard_search_terms);
                    searchTypeAheadList = resources.getStringArray(R.array.business_search_type_ahead_list);
                    locationSearchTypeAheadList = resources.getStringArray(R.array.location_search_type_ahead_list);
                    locationHeaderList = resources.getStringArray(R.array.location_search_term_headers);

                    combinedTypeAheadList.clear();
                    Dlog.d(CLASS_NAME + ".setupLists()", "combinedTypeAheadList :" + String.valueOf(combinedTypeAheadList.size()), DEBUG_THIS);

                    // Each getBusinessItems call re-reads and re-parses the preference, so this
                    // check parses the auto-complete list up to three times. An absent or
                    // unreadable key returns null and adds nothing.
                    if (getBusinessItems(getActivity(), AUTO_COMPLETE_BUSINESS) != null && getBusinessItems(getActivity(), AUTO_COMPLETE_BUSINESS).size() > 0) {
                        combinedTypeAheadList.addAll(searchTermToStringArrayList(getBusinessItems(getActivity(), AUTO_COMPLETE_BUSINESS)));
                    }

                    Dlog.d(CLASS_NAME + ".setupLists()", "combinedTypeAheadList with Auto :" + String.valueOf(combinedTypeAheadList.size()), DEBUG_THIS);

                    // A saved location array replaces the static latest list only when it is
                    // non-empty; on null or empty, the value from an earlier run, if any, is kept.
                    locationArray = PrefsManager.readPreferencesStringArray(getActivity(), AUTO_COMPLETE_LOCATION, null);
                    if (locationArray != null && locationArray.length > 0) {
                        locationSearchTypeAheadListLatest = locationArray;
                    }

                    ArrayList<JSONObject> searchPopularSearchTerms = null;
                    // Saved popular items take priority over the resource list. Only saved items
                    // add names to the combined type-ahead list; the resource fallback does not.
                    if (getBusinessItems(getActivity(), POPULAR_BUSINESS) != null && getBusinessItems(getActivity(), POPULAR_BUSINESS).size() > 0) {
                        searchPopularSearchTerms = searchTermToJSONArrayList(getBusinessItems(getActivity(), POPULAR_BUSINESS), popularSearchDrawables);
                        combinedTypeAheadList.addAll(searchTermToStringArrayList(getBusinessItems(getActivity(), POPULAR_BUSINESS)));
                    } else {
                        // In the resource fallback, icons are attached only if the icons array has
                        // the same length as the terms array.
                        searchPopularSearchTerms = stringArrayToJSONArrayList(searchPopularList, popularSearchDrawables);
                    }

                    Dlog.d(CLASS_NAME + ".setupLists()", "combinedTypeAheadList with popular:" + String.valueOf(combinedTypeAheadList.size()), DEBUG_THIS);

                    ArrayList<JSONObject> searchMoreCategoriesList = null;
                    if (getBusinessItems(getActivity(), STANDARD_BUSINESS) != null && getBusinessItems(getActivity(), STANDARD_BUSINESS).size() > 0) {
                        // Standard categories get no fallback icons array, so entries without an
                        // icon URL store a null icon.
                        searchMoreCategoriesList = searchTermToJSONArrayList(getBusinessItems(getActivity(), STANDARD_BUSINESS), null);
                        combinedTypeAheadList.addAll(searchTermToStringArrayList(getBusinessItems(getActivity(), STANDARD_BUSINESS)));
                    } else {
                        searchMoreCategoriesList = stringArrayToJSONArrayList(searchMoreCategories, null);
                    }
                    Dlog.d(CLASS_NAME + ".setupLists()", "combinedTypeAheadList with standard :" + String.valueOf(combinedTypeAheadList.size()), DEBUG_THIS);

                    // Copied into the static array only when at least one saved list contributed a
                    // name; otherwise the array from a previous run stays.
                    if (combinedTypeAheadList != null && combinedTypeAheadList.size() > 0) {
                        searchTypeAheadListLatest = stringArrayListToStringArray(combinedTypeAheadList);
                    }

                    ArrayList<JSONObject> searchLocationTypeAheadList = null;
                    // Location suggestions use the latest list, saved now or earlier, when
                    // present, and fall back to the resource array.
                    if (locationSearchTypeAheadListLatest != null && locationSearchTypeAheadListLatest.length > 0) {
                        searchLocationTypeAheadList = stringArrayToJSONArrayList(locationSearchTypeAheadListLatest, null);

                    } else {
                        searchLocationTypeAheadList = stringArrayToJSONArrayList(locationSearchTypeAheadList, null);

                    }

                    HashMap<String, ArrayList<JSONObject>> dataMap = new HashMap<String, ArrayList<JSONObject>>();
                    HashMap<String, ArrayList<JSONObject>> dataMapLocation = new HashMap<String, ArrayList<JSONObject>>();
                    ArrayList<String> headerList = new ArrayList<String>();
                    ArrayList<String> headerListLocation = new ArrayList<String>();

                    // History lists are capped at three entries each by
                    // searchListItemToJSONArrayList.
                    ArrayList<JSONObject> searchHistoryList = searchListItemToJSONArrayList(ListHelper.getHistoryList(mActivity, "businessHistory"));
                    ArrayList<JSONObject> locationHistoryList = searchListItemToJSONArrayList(ListHelper.getHistoryList(mActivity, "locationHistory"));

                    Dlog.d(CLASS_NAME + ".setupLists()", "Location History Count :" + locationHistoryList.size() + ":" + searchLocationTypeAheadList.size());

                    // Headers are appended in the fixed order history, popular, more categories,
                    // and each list is stored under the header just appended. Example: no history
                    // but popular and standard present gives headerList [searchHeaderList[1],
                    // searchHeaderList[2]], with popular under index 0 and categories under index
                    // 1. An empty list gets no group.
                    if (searchHistoryList.size() > 0) {
                        headerList.add(searchHeaderList[0]);
                        dataMap.put(headerList.get(0), searchHistoryList);
                    }
                    if (searchPopularSearchTerms.size() > 0) {
                        headerList.add(searchHeaderList[1]);
                        if (searchHistoryList.size() > 0) {
                            dataMap.put(headerList.get(1), searchPopularSearchTerms);
                        } else {
                            dataMap.put(headerList.get(0), searchPopularSearchTerms);
                        }
                    }
                    if (searchMoreCategoriesList.size() > 0) {
                        headerList.add(searchHeaderList[2]);
                        // The index of the categories header equals the number of groups already
                        // added: 2 when history and popular both exist, 1 when one of them does,
                        // and 0 when neither does.
                        if (searchHistoryList.size() > 0 && searchPopularSearchTerms.size() > 0) {
                            dataMap.put(headerList.get(2), searchMoreCategoriesList);
                        } else if (searchHistoryList.size() > 0 || searchPopularSearchTerms.size() > 0) {
                            dataMap.put(headerList.get(1), searchMoreCategoriesList);
                        } else {
                            dataMap.put(headerList.get(0), searchMoreCategoriesList);
                        }
                    }
                    elAdapter = new BusinessSearchExpandableListViewAdapter(mActivity, mCtx, headerList, dataMap);
                    elViewSearchSuggestions.setAdapter(elAdapter);
                    // Null removes the default expand/collapse arrow from group rows.
                    elViewSearchSuggestions.setGroupIndicator(null);

                    // Locations follow the same scheme: the history group comes first, then
                    // suggestions, each stored under the header just added.
                    if (locationHistoryList.size() > 0) {
                        headerListLocation.add(locationHeaderList[0]);
                        dataMapLocation.put(headerListLocation.get(0), locationHistoryList);
                    }
                    if (searchLocationTypeAheadList.size() > 0) {
                        headerListLocation.add(locationHeaderList[1]);
                        if (locationHistoryList.size() > 0) {
                            dataMapLocation.put(headerListLocation.get(1), searchLocationTypeAheadList);
                        } else {
                            dataMapLocation.put(headerListLocation.get(0), searchLocationTypeAheadList);
                        }
                    }
                    elLocationAdapter = new BusinessSearchExpandableListViewAdapter(mActivity, mCtx, headerListLocation, dataMapLocation);

                    elViewLocationSuggestions.setAdapter(elLocationAdapter);
                    elViewLocationSuggestions.setGroupIndicator(null);

                    // Refreshes the helper's own lists only when BusinessSearch holds
                    // auto-complete terms. From bindResources this runs before setupView creates a
                    // new helper, so on the first resume the helper is null and this is skipped;
                    // on later resumes it refreshes the helper from the previous resume.
                    if (BusinessSearch.getAutoCompleteSearchTerm() != null) {
                        if (coreSearchHelper != null) {
                            coreSearchHelper.setupLists();
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Persists what BusinessSearch currently holds before rebuilding, so setupLists reads the new
     * lists back from preferences.
     */
    public void setupUpdatedLists() {
        saveUpdatedLists(getActivity());
        setupLists();
    }

    /**
     * Saves the BusinessSearch lists that are set, so they are kept even before this fragment
     * exists.
     */
    public static void saveUpdatedLists(Context ctx) {
        // Each list is written only when non-null, so a list not yet loaded keeps its previously
        // saved copy.
        if (BusinessSearch.getAutoCompleteSearchTerm() != null) {
            saveBusinessItems(ctx, AUTO_COMPLETE_BUSINESS, BusinessSearch.getAutoCompleteSearchTerm());
        }
        if (BusinessSearch.getAutoCompleteSearchLocaion() != null) {
            PrefsManager.savePreferencesStringArray(ctx, AUTO_COMPLETE_LOCATION, BusinessSearch.getAutoCompleteSearchLocaion());
        }
        if (BusinessSearch.getPopularSearchTerm() != null) {
            saveBusinessItems(ctx, POPULAR_BUSINESS, BusinessSearch.getPopularSearchTerm());
        }
        if (BusinessSearch.getStandardSearchTerm() != null) {
            saveBusinessItems(ctx, STANDARD_BUSINESS, BusinessSearch.getStandardSearchTerm());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dlog.d(CLASS_NAME + ".onActivityCreated()", "CALLED", DEBUG_THIS);
        super.onActivityCreated(savedInstanceState);
        // Stored statically for setupLists, bindResources, voice handling and the static hooks;
        // mCtx is the application context handed to the adapters.
        mActivity = getActivity();
        mCtx = mActivity.getApplicationContext();
    }

    /**
     * bindResources: Used to bind layout resources
     */
    private void bindResources() {
        Dlog.d(CLASS_NAME + ".bindResources()", "CALLED", DEBUG_THIS);
        // Drawables are loaded only when the activity is known; otherwise they stay null and the
        // helper receives nulls.
        if (mActivity != null) {
            drawableSearchBoxOpenBackground = CoreSearchHelper.getSupportDrawable(mActivity, R.drawable.search_box_rounded_top_rectangle);
            drawableSearchBoxClosedBackground = CoreSearchHelper.getSupportDrawable(mActivity, R.drawable.search_box_rounded_rectangle);
        }
        // setupLists runs before setupView, so the lists are rebuilt before a new CoreSearchHelper
        // is created and wired to the views.
        setupLists();
        setupView();
        etSearchBoxText.setHint(R.string.core_search_hint_business);
        boolean isBusinessClaim = PrefsManager.readPreferences(mActivity, "isBusinessClaim", false);
        if (isBusinessClaim) {
            llClaimArea.setVisibility(View.GONE);
        } else {
            llClaimArea.setVisibility(View.GONE);
        }
    }

    /**
     * setupView: Used to set the view defaults
     */
    private void setupView() {
        // Runs on each resume: it fills the search box, builds a fresh CoreSearchHelper over the
        // bound views and re-attaches the list listeners, replacing the previous ones.
        ivWaterMark.setImageResource(R.drawable.main_business_search_watermark);
        String businessText = "";
        if (MainActivity.voiceQuery != null)
            businessText = MainActivity.voiceQuery;
        else
            businessText = PrefsManager.readPreferences(mActivity, "business");
        // Only an empty box is filled. A pending voice query takes priority over the saved
        // "business" text.
        if (TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
            etSearchBoxText.setText(businessText);
            // Moves the cursor to the end of the inserted text; a null value skips this step.
            if (businessText != null)
                etSearchBoxText.setSelection(businessText.length());

            etSearchBoxText.clearFocus();
        }

        // The helper receives the search and location widgets, their type-ahead lists and the
        // claim-area views. The resource type-ahead arrays are passed here, not the static latest
        // ones.
        coreSearchHelper = new CoreSearchHelper(getActivity(),
                this,
                SearchType.BUSINESS,
                "businessHistory",
                rlSearchBox,
                ivSearchBoxSearchIcon,
                etSearchBoxText,
                ivSearchBoxVoiceIcon,
                ivSearchBoxClearIcon,
                rlLocationBox,
                tbLocationBoxIndicator,
                etLocationBoxText,
                ivLocationBoxClearIcon,
                drawableSearchBoxOpenBackground,
                drawableSearchBoxClosedBackground,
                lvTypeAheadList,
                lvAdapter,
                searchTypeAheadList,
                lvLocationTypeAheadList,
                lvLocationAdapter,
                locationSearchTypeAheadList,
                ivCloseClaim, ivArrowClaim, tvBusinessOwner, tvClaimListing, rlClaimTextArea, rlClaimCloseArea, llClaimArea
        );
        coreSearchHelper.setupCoreSearch();

        // onLocationUpdate disables the toggle when location services are off, so this enabled
        // state can change on the next location update.
        if (!Directory.LOCATION_SERVICES_ENABLED) {
            tbLocationBoxIndicator.setEnabled(true);
        }

        elViewSearchSuggestions.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                Dlog.d(CLASS_NAME + ".onItemClick()", "CALLED", DEBUG_THIS);

                String s = null;
                try {
                    // The label is read back from the adapter's child view for this position, so
                    // the text searched is exactly what the row shows.
                    TextView tvLabel = ((TextView) elAdapter.getChildView(groupPosition, childPosition, false, v, parent).findViewById(R.id.tv_business_search_expandable_child_title));
                    if (tvLabel != null)
                        s = tvLabel.getText().toString();
                    if (coreSearchHelper != null) {
                        // The in-progress flag is raised before the text changes, and a search
                        // starts only for a non-empty label.
                        coreSearchHelper.mSearchInProgress = true;
                    }
                    if (!TextUtils.isEmpty(s)) {
                        etSearchBoxText.setText(s);
                        etSearchBoxText.setSelection(s.length());
                        coreSearchHelper.showClearIcon();
                        coreSearchHelper.startSearch();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });

        elViewSearchSuggestions.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                Dlog.d(CLASS_NAME + ".setOnScrollListener()", "Scroll State :" + String.valueOf(scrollState), DEBUG_THIS);

                // Any state other than 0, which is AbsListView.OnScrollListener.SCROLL_STATE_IDLE,
                // means the list is being scrolled or flung, so both keyboards close.
                if (scrollState != 0) {
                    coreSearchHelper.closeAllKeyboards();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        elViewLocationSuggestions.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                Dlog.d(CLASS_NAME + ".setOnScrollListener()", "Scroll State :" + String.valueOf(scrollState), DEBUG_THIS);

                // Same rule for the location list: any non-idle scroll state closes the keyboards.
                if (scrollState != 0) {
                    coreSearchHelper.closeAllKeyboards();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        elViewLocationSuggestions.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                try {
                    // The chosen location is both shown in the box and saved as the custom
                    // location before focus returns to the search box.
                    TextView tvLabel = ((TextView) elLocationAdapter.getChildView(groupPosition, childPosition, false, v, parent).findViewById(R.id.tv_business_search_expandable_child_title));
                    String location = null;
                    if (tvLabel != null)
                        location = tvLabel.getText().toString();

                    if (etLocationBoxText != null) {
                        etLocationBoxText.setText(location);
                        UserLocation.setCustomLocation(getActivity(), location);
                        if (etSearchBoxText != null) {
                            etSearchBoxText.requestFocus();
                            // The cursor goes to the trimmed length of the search text. A search
                            // starts only if that trimmed text is non-empty, so picking a location
                            // while the term is empty just fills the location box.
                            etSearchBoxText.setSelection(etSearchBoxText.getText().toString().trim().length());
                            coreSearchHelper.closeAllKeyboards();


                            if (!TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
                                coreSearchHelper.mSearchInProgress = true;
                                coreSearchHelper.startSearch();
                            } else {
                                Dlog.d(CLASS_NAME + ". elViewLocationSuggestions.setOnChildClickListener", "Search term is empty", DEBUG_THIS);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Shows the business suggestions and hides the location suggestions. Each view is null-checked
     * because these static methods can run before bindView.
     */
    public static void hideTypeAheadList() {
        if (elViewSearchSuggestions != null) {
            elViewSearchSuggestions.setVisibility(View.VISIBLE);
        }
        if (elViewLocationSuggestions != null) {
            elViewLocationSuggestions.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both suggestion lists.
     */
    public static void showTypeAheadList() {
        if (elViewSearchSuggestions != null) {
            elViewSearchSuggestions.setVisibility(View.GONE);
        }
        if (elViewLocationSuggestions != null) {
            elViewLocationSuggestions.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the location suggestions and hides the business suggestions.
     */
    public static void hideLocationTypeAheadList() {
        if (elViewSearchSuggestions != null) {
            elViewSearchSuggestions.setVisibility(View.GONE);
        }
        if (elViewLocationSuggestions != null) {
            elViewLocationSuggestions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both suggestion lists, the same as showTypeAheadList.
     */
    public static void showLocationTypeAheadList() {
        if (elViewSearchSuggestions != null) {
            elViewSearchSuggestions.setVisibility(View.GONE);
        }
        if (elViewLocationSuggestions != null) {
            elViewLocationSuggestions.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        Dlog.d(CLASS_NAME + ".onStart()", "CALLED", DEBUG_THIS);
        super.onStart();
    }

    @Override
    public void onResume() {
        Dlog.d(CLASS_NAME + ".onResume()", "CALLED", DEBUG_THIS);
        Dlog.d("APICHECK", "BusinessSearchFragment.onReume()- CALLED", DEBUG_THIS);
        super.onResume();
        // Every resume rebuilds the lists and recreates the helper and listeners, so lists saved
        // while paused appear here.
        bindResources();
    }

    @Override
    public void onPause() {
        super.onPause();
        Dlog.d("APICHECK", "BusinessSearchFragment.onReume()- CALLED", DEBUG_THIS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Dlog.d(CLASS_NAME + ".onActivityResult()", "CALLED", DEBUG_THIS);

        // Voice recognition request codes
        if (requestCode == 1234 || requestCode == 1500 || requestCode == 1450) {
            String info[] = null;
            switch (resultCode) {
                case Activity.RESULT_OK:
                    try {
                        // Only the ApplicationType.YP build acts on the result here. Any
                        // exception, such as a null intent or an empty match list, is swallowed.
                        if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
                            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                            String bestChoice = matches.get(0);
                            Dlog.d(CLASS_NAME + ".onActivityResult()", "bestChoice :" + bestChoice, DEBUG_THIS);
                            // A phrase like "pizza in Buffalo" splits into ["pizza", "Buffalo"]:
                            // the first part becomes the search term and the second the location.
                            // With several " in ", later parts are ignored; for example, "a in b
                            // in c" uses "a" and "b".
                            if (bestChoice.contains(" in ")) {
                                info = bestChoice.split(" in ");
                            } else {
                                info = null;
                            }
                            if (info != null) {
                                etSearchBoxText.setText(info[0]);
                                etSearchBoxText.setSelection(info[0].length());
                                setLocation(info[1]);
                                coreSearchHelper.showLocationBox();
                                if (mActivity != null) {
                                    UserLocation.setCustomLocation(mActivity, info[1]);
                                }
                            } else {
                                etSearchBoxText.setText(bestChoice);
                                etSearchBoxText.setSelection(bestChoice.length());
                            }
                            coreSearchHelper.startSearch();
                        }
                    } catch (Exception ex) {

                    }
                    break;
                // The remaining result codes are only logged, and no search starts.
                case 0:
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_CANCELED", DEBUG_THIS);
                    break;
                case 1:
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_NO_MATCH", DEBUG_THIS);
                    break;
                case 2:
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_CLIENT_ERROR", DEBUG_THIS);
                    break;
                case 3:
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_SERVER_ERROR", DEBUG_THIS);
                    break;
                case 4:
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_NETWORK_ERROR", DEBUG_THIS);
                    break;
                case 5:
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_AUDIO_ERROR", DEBUG_THIS);
                    break;
            }
        }
        // The superclass call runs for every request code, after any voice handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses the same parsing as the voice branch of onActivityResult, but checks no request code,
     * result code or application type; the caller passes the recognizer result intent. Exceptions,
     * such as a null intent or an empty match list, are printed.
     */
    public void voiceSearch(Intent data) {
        try {
            String info[] = null;
            ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String bestChoice = matches.get(0);
            Dlog.d(CLASS_NAME + ".onActivityResult()", "bestChoice :" + bestChoice, DEBUG_THIS);
            if (bestChoice.contains(" in ")) {
                info = bestChoice.split(" in ");
            } else {
                info = null;
            }
            if (info != null) {
                etSearchBoxText.setText(info[0]);
                etSearchBoxText.setSelection(info[0].length());
                setLocation(info[1]);
                coreSearchHelper.showLocationBox();
                if (mActivity != null) {
                    UserLocation.setCustomLocation(mActivity, info[1]);
                }
            } else {
                etSearchBoxText.setText(bestChoice);
                etSearchBoxText.setSelection(bestChoice.length());
            }
            coreSearchHelper.startSearch();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null or empty text changes nothing. The toggle is enabled in both branches and is checked
     * only when the text equals Directory.CURRENT_LOCATION_WHERE.
     */
    private void setLocation(String where) {
        Dlog.d(CLASS_NAME + ".setLocation()", "CALLED", DEBUG_THIS);
        Dlog.d(CLASS_NAME + ".setLocation()", "CALLED", DEBUG_THIS);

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
     * Both ITabUpdateListener callbacks only log.
     */
    @Override
    public void tabChanged(int tabPos) {
        Dlog.d(CLASS_NAME + ".tabChanged()", "CALLED", DEBUG_THIS);

    }

    @Override
    public void updateTabs() {
        Dlog.d(CLASS_NAME + ".updateTabs()", "CALLED", DEBUG_THIS);

    }


    /**
     * Static hook for new locations; a null location does nothing. The where text is applied only
     * once onActivityCreated has set mActivity, and the cursor moves only if the box has focus.
     * The toggle ends up checked for a non-custom location, unchecked for a custom one, and
     * disabled when location services are off.
     */
    public static void onLocationUpdate(UserLocation ul, boolean customLocation) {
        Dlog.d(CLASS_NAME + ".onLocationUpdate()", "CALLED", DEBUG_THIS);
        Dlog.d(CLASS_NAME + ".onLocationUpdate()", String.valueOf(ul));
        if (ul != null) {
            // The global custom-location flag is set before the toggle logic below reads it.
            Directory.IS_CUSTOM_LOCATION = customLocation;
            if (mActivity != null) {
                etLocationBoxText.setText(ul.getWhere());
                Dlog.d("GeoClient.fetchResults() GeoQuery", "Business Search Fragment set location :" + ul.getWhere(), DEBUG_THIS);
                if (etLocationBoxText.hasFocus()) {
                    etLocationBoxText.setSelection(etLocationBoxText.getText().toString().trim().length());
                }
                lvLocationTypeAheadList.setVisibility(View.GONE);
            }
            if (tbLocationBoxIndicator != null) {
                if (Directory.LOCATION_SERVICES_ENABLED) {
                    if (Directory.IS_CUSTOM_LOCATION) {
                        tbLocationBoxIndicator.setEnabled(true);
                        tbLocationBoxIndicator.setChecked(false);
                    } else {
                        tbLocationBoxIndicator.setEnabled(true);
                        tbLocationBoxIndicator.setChecked(true);
                    }
                } else {
                    tbLocationBoxIndicator.setEnabled(false);
                }
            }
        }
    }

    /**
     * Dereferences mFragment, so some instance must have reached onCreateView first. It re-lays
     * out the view, closes both keyboards and clears ShowtimesFragment.flag.
     */
    public static void onLayoutUpdate() {
        Dlog.d(CLASS_NAME + ".onLayoutUpdate", "CALLED", DEBUG_THIS);
        ShowtimesFragment.flag = false;
        View view = mFragment.getView();
        if (view != null) {
            view.requestLayout();
        }

        UIUtils.closeKeyboard(etLocationBoxText);
        UIUtils.closeKeyboard(etSearchBoxText);
        boolean isBusinessClaim = PrefsManager.readPreferences(mActivity, "isBusinessClaim", false);
        if (isBusinessClaim) {
            llClaimArea.setVisibility(View.GONE);
        } else {
            llClaimArea.setVisibility(View.GONE);
        }
    }

    /**
     * Returns null for null names. Icons are added only when drawables is non-null and exactly as
     * long as names, pairing them by index; otherwise entries carry only a name.
     */
    private ArrayList<JSONObject> stringArrayToJSONArrayList(String[] names, String[] drawables) {
        ArrayList<JSONObject> list = null;
        if (names != null) {
            list = new ArrayList<JSONObject>();
            int counter = 0;
            for (String name : names) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(JSON_NAME_KEY, name);
                    if (drawables != null)
                        if (drawables.length == names.length)
                            json.put(JSON_ICON_KEY, drawables[counter]);
                    // Adding at counter appends, because counter matches the list size.
                    list.add(counter, json);
                } catch (JSONException e) {
                }
                counter++;
            }
        }
        return list;
    }

    /**
     * Copies names into a new list in their original order; null input gives null.
     */
    private ArrayList<String> stringArrayToStringArrayList(String[] names) {
        ArrayList<String> list = null;
        if (names != null) {
            list = new ArrayList<String>();
            int counter = 0;
            for (String name : names) {
                try {
                    list.add(counter, name);
                } catch (Exception ex) {

                }
                counter++;
            }
        }
        return list;
    }

    /**
     * Turns history items into entries: history items get the history indicator resource id as
     * their icon, and others get a null icon. Null input returns null.
     */
    private ArrayList<JSONObject> searchListItemToJSONArrayList(List<SearchListItem> historyList) {
        if (historyList != null) {
            ArrayList<JSONObject> list = new ArrayList<JSONObject>();
            int counter = 0;
            for (SearchListItem item : historyList) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(JSON_NAME_KEY, item.getStr());
                    if (item.getIsHistory()) {
                        json.put(JSON_ICON_KEY, R.drawable.ic_history_indicator);
                    } else {
                        json.put(JSON_ICON_KEY, null);
                    }
                    list.add(counter, json);
                } catch (JSONException e) {
                }
                // Keep at most three history entries
                if (counter + 1 >= 3) {
                    // The return fires right after the entry at counter 2 is added, so a five-item
                    // history yields items 0, 1 and 2.
                    if (list.size() > 0) {
                        return list;
                    }
                    return null;
                }
                counter++;
            }
            return list;
        }
        return null;
    }

    /**
     * Builds popular or standard entries. The icon URL is picked by screen size: small, normal and
     * large map to their own sizes, while xlarge and unknown sizes use medium. The item timestamp
     * is appended as a query, so icon.png with timestamp 42 gives icon.png?42. Without a URL,
     * fallback drawables are used by index, then the recent icon name once they run out.
     */
    private ArrayList<JSONObject> searchTermToJSONArrayList(ArrayList<BusinessItems> searchTerms, String drawables[]) {
        ArrayList<JSONObject> list = null;
        if (searchTerms != null) {
            try {
                list = new ArrayList<JSONObject>();
                int counter = 0;
                int screenSize;
                for (BusinessItems term : searchTerms) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put(JSON_NAME_KEY, term.getDisplay_name());
                        screenSize = getResources().getConfiguration().screenLayout &
                                Configuration.SCREENLAYOUT_SIZE_MASK;
                        String businessIcon = null;
                        switch (screenSize) {
                            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                                businessIcon = term.getBusinessIcon().getAndroid_small();
                                break;
                            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                                businessIcon = term.getBusinessIcon().getAndroid_medium();
                                break;
                            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                                businessIcon = term.getBusinessIcon().getAndroid_large();
                                break;
                            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                                businessIcon = term.getBusinessIcon().getAndroid_medium();
                                break;
                            default:
                                businessIcon = term.getBusinessIcon().getAndroid_medium();
                        }
                        if (businessIcon != null) {
                            json.put(JSON_ICON_KEY, businessIcon + "?" + term.getTimestamp());
                        } else {
                            if (drawables != null) {
                                if (counter < drawables.length) {
                                    json.put(JSON_ICON_KEY, drawables[counter]);
                                } else {
                                    json.put(JSON_ICON_KEY, "ic_business_search_recent");
                                }
                            } else {
                                json.put(JSON_ICON_KEY, null);
                            }
                        }

                        list.add(counter, json);
                    } catch (JSONException e) {
                    }
                    counter++;
                }
            } catch (Exception ex) {
                // Only JSONException is caught per item, so any other failure, such as a missing
                // icon object, discards the whole list and returns null.
                ex.printStackTrace();
                list = null;
            }
        }
        return list;
    }

    /**
     * Makes an array of display names sized to the list; a failing item leaves its slot null.
     */
    private String[] jsonArrayListToStringArray(List<BusinessItems> searchTerms) {
        String[] list = null;
        if (searchTerms != null) {
            list = new String[searchTerms.size()];
            int counter = 0;
            for (BusinessItems term : searchTerms) {
                try {
                    list[counter] = term.getDisplay_name();
                } catch (Exception e) {
                }
                counter++;
            }
        }
        return list;
    }

    /**
     * The array has the list's size, and each term is written at its own index unless an equal
     * term already appears in the array. Any failure, including an Error, yields null.
     */
    private String[] stringArrayListToStringArray(List<String> searchTerms) {
        String[] list = null;
        if (searchTerms != null) {
            try {
                list = new String[searchTerms.size()];
                int counter = 0;
                for (String term : searchTerms) {
                    try {
                        if (!Arrays.asList(list).contains(term)) {
                            list[counter] = term;
                        }
                    } catch (Exception e) {
                    }
                    counter++;
                }
            } catch (Error error) {
                error.printStackTrace();
                list = null;
            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }
        }
        return list;
    }


    /**
     * Collects display names in the list's order; null input gives null.
     */
    private ArrayList<String> searchTermToStringArrayList(ArrayList<BusinessItems> searchTerms) {
        ArrayList<String> list = null;
        if (searchTerms != null) {
            try {
                list = new ArrayList<String>();
                int counter = 0;
                for (BusinessItems term : searchTerms) {
                    try {
                        list.add(counter, term.getDisplay_name());
                    } catch (Exception e) {
                    }
                    counter++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                list = null;
            }
        }
        return list;
    }

    /**
     * When the tab becomes visible and auto-complete terms are loaded, the existing helper
     * refreshes its lists and hides the location box. Before the first resume the helper is null
     * and nothing happens.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                if (BusinessSearch.getAutoCompleteSearchTerm() != null) {
                    if (coreSearchHelper != null) {
                        coreSearchHelper.setupLists();
                        coreSearchHelper.hideLocationBox();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

    /**
     * Used for saving business data
     *
     * @param context       Context
     * @param saveTerms     Preference key to save under
     * @param businessItems Data passed
     */
    public static void saveBusinessItems(Context context, String saveTerms,
                                         ArrayList<BusinessItems> businessItems) {
        // Mode 0 is Context.MODE_PRIVATE. The list is stored as Gson JSON under the given key, and
        // commit writes synchronously.
        SharedPreferences settings = context.getSharedPreferences("avPrivateSettings", 0);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(businessItems);

        editor.putString(saveTerms, jsonFavorites);

        editor.commit();
    }

    /**
     * Used for getting business data that is saved
     *
     * @param context   Context
     * @param saveTerms Preference key to read
     * @return Data
     */
    public ArrayList<BusinessItems> getBusinessItems(Context context, String saveTerms) {
        ArrayList<BusinessItems> businessItems = null;
        try {
            // Reads the same preferences file as saveBusinessItems. A missing key gives null, and
            // any parse failure is swallowed and also gives null.
            SharedPreferences settings = context.getSharedPreferences("avPrivateSettings", 0);
            if (settings.contains(saveTerms)) {
                String jsonFavorites = settings.getString(saveTerms, null);
                Gson gson = new Gson();
                BusinessItems[] favoriteItems = gson.fromJson(jsonFavorites, BusinessItems[].class);
                List<BusinessItems> favoriteItems1 = Arrays.asList(favoriteItems);
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list that
                // cannot be cast to ArrayList.
                favoriteItems1 = new ArrayList<BusinessItems>(favoriteItems1);
                businessItems = (ArrayList<BusinessItems>) favoriteItems1;

            } else {
                businessItems = null;
            }
        } catch (Exception ex) {
        }
        return businessItems;
    }
}
