/*
 * Drives the people-search screen of a tabbed main activity. It inflates the shared search layout,
 * then on every resume loads drawables and string arrays, fills the search box, builds a
 * CoreSearchHelper around the views and fills two expandable suggestion lists from saved history
 * and popular locations. Tapping a suggestion, a voice result or a location update writes into the
 * same boxes, and the helper starts the search. Views, the activity and the adapters sit in static
 * fields so that static methods called from outside can reach them, which means they always point
 * at the most recently created view.
 */
package com.zalrera.yp.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.text.InputType;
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
import com.zalrera.yp.model.BusinessSearch;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.listModel.SearchListItem;
import com.zalrera.yp.search.adapters.SearchAdapter;
import com.zalrera.yp.ui.adapters.BusinessSearchExpandableListViewAdapter;
import com.zalrera.yp.utils.CoreSearchHelper;
import com.zalrera.yp.utils.ListHelper;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.view.ListenerEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utilities.PrefsManager;
import utilities.log.Dlog;

/**
 * Class handles people search
 */
public class PeopleSearchFragment extends Fragment implements ITabUpdateListener {
    public static final boolean DEBUG_METHOD_CALLS = false;
    public static final boolean DEBUG_THIS = false;
    public static final String CLASS_NAME = PeopleSearchFragment.class.getName();
    /**
     * Root of the inflated layout; being static, it is replaced each time any instance creates its
     * view.
     */
    static View viewMain;
    /* Json keys */
    private static final String JSON_NAME_KEY = "name";
    private static final String JSON_ICON_KEY = "icon";
    /**
     * Set in onActivityCreated and read by preferences, adapters and the static location and
     * layout updates; it stays null until then.
     */
    private static Activity mActivity;
    private static PeopleSearchFragment mFragment;
    /**
     * Application context handed to both suggestion adapters alongside the activity.
     */
    private static Context mCtx;
    /* Layout */
    private LinearLayout llCoreSearch;
    private RelativeLayout rlSearchBox;
    private ImageView ivSearchBoxSearchIcon;
    private ListenerEditText etSearchBoxText;
    private ImageView ivSearchBoxVoiceIcon;
    private ImageView ivSearchBoxClearIcon;
    private RelativeLayout rlLocationBox;
    /**
     * Static so onLocationUpdate can reach it: it is checked for a device location and unchecked
     * for a typed or custom place.
     */
    private static ToggleButton tbLocationBoxIndicator;
    private static ListenerEditText etLocationBoxText;
    private ImageView ivLocationBoxClearIcon;
    /* Type Ahead Category Lists */
    private ListView lvTypeAheadList;
    private static ListView lvLocationTypeAheadList;
    private SearchAdapter lvAdapter;
    private SearchAdapter lvLocationAdapter;
    /**
     * Open and closed search box backgrounds, loaded in bindResources before setupView hands them
     * to CoreSearchHelper; they stay null if no activity was attached.
     */
    private Drawable drawableSearchBoxOpenBackground;
    private Drawable drawableSearchBoxClosedBackground;
    /* Type Ahead Lists */
    private String[] searchTypeAheadList;
    private String[] locationSearchTypeAheadList;
    /* Headers */
    private String[] searchHeaderList;
    private String[] locationHeaderList;
    /* Top Side Image - Watermark */
    private ImageView ivWaterMark;
    private CoreSearchHelper coreSearchHelper;
    private static ImageView ivWatermark;
    /* Expandable List Views */
    private static ExpandableListView elViewSearchSuggestions;
    private static ExpandableListView elViewLocationSuggestions;
    private static BusinessSearchExpandableListViewAdapter elAdapter;
    private static BusinessSearchExpandableListViewAdapter elLocationAdapter;
    private static RelativeLayout llPeopleSearchWrapper;
    private TextView tvBusinessOwner;
    private TextView tvClaimListing;
    private ImageView ivArrowClaim;
    private ImageView ivCloseClaim;
    /**
     * Static so onLayoutUpdate can change its visibility without an instance.
     */
    private static LinearLayout llClaimArea;
    private static RelativeLayout rlClaimTextArea;
    private static RelativeLayout rlClaimCloseArea;
    public PeopleSearchFragment() {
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
        // Recorded before inflating, so getInstance returns this fragment as soon as its view
        // exists.
        mFragment = this;
        viewMain = inflater.inflate(R.layout.fragment_main_business_search, container, false);
        // Only looks up views; listeners and data are attached later in onResume, once
        // onActivityCreated has set mActivity.
        bindView(viewMain);
        // Registers for callbacks from tab index 1 of the main tabbed fragment; any failure, such
        // as a host that is not MainActivity, leaves the fragment working without tab callbacks.
        try {
            ((MainActivity) getActivity()).getMainTabbedFragment().addListener(1, this);
        } catch (Exception e) {
            // Ignore
        }
        return viewMain;
    }

    /**
     * Returns the last instance whose view was created, or null if none has been.
     */
    public static PeopleSearchFragment getInstance() {
        return mFragment;
    }

    private void bindView(View view) {
        Dlog.d(CLASS_NAME + ".bindView()", "CALLED", DEBUG_THIS);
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
        llPeopleSearchWrapper = (RelativeLayout) view.findViewById(R.id.main_business_search_wrapper);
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

    private void setupView() {
        ivWaterMark.setImageResource(R.drawable.product_watermark_people);
        String peopleText;
        // A pending voice query wins over the name saved under the "peopleName" preference.
        if (MainActivity.voiceQuery != null) {
            peopleText = MainActivity.voiceQuery;
        } else {
            peopleText = PrefsManager.readPreferences(mActivity, "peopleName");
        }
        etSearchBoxText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Prefills only an empty box, so text typed before a pause survives the next resume; the
        // cursor goes to the end and focus is dropped.
        if (TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
            etSearchBoxText.setText(peopleText);
            if (peopleText != null) {
                etSearchBoxText.setSelection(peopleText.length());
            }
            etSearchBoxText.clearFocus();
        }

        // A new helper is built on every resume and takes over the boxes, icons, type-ahead lists
        // and claim views, keyed by the same "peopleHistory" name that setupLists reads history
        // from.
        coreSearchHelper = new CoreSearchHelper(getActivity(),
                this,
                SearchType.PEOPLE,
                "peopleHistory",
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
                ivCloseClaim,
                ivArrowClaim,
                tvBusinessOwner,
                tvClaimListing,
                rlClaimTextArea,
                rlClaimCloseArea,
                llClaimArea
        );
        coreSearchHelper.setupCoreSearch();
        // Runs after setupCoreSearch, so with location services off the indicator is left disabled
        // once the helper is set up.
        if (!Directory.LOCATION_SERVICES_ENABLED) {
            tbLocationBoxIndicator.setEnabled(false);
        }
        elViewSearchSuggestions.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                Dlog.d(CLASS_NAME + ".onItemClick()", "CALLED", DEBUG_THIS);
                TextView tvLabel = null;
                String who = null;
                // Asks the adapter for the row at this position, passing the clicked view for
                // reuse, and reads its title label to get the tapped name.
                View mView = elAdapter.getChildView(groupPosition, childPosition, false, v, parent);
                tvLabel = (TextView) mView.findViewById(R.id.tv_business_search_expandable_child_title);
                if (tvLabel != null) {
                    who = tvLabel.getText().toString();
                }
                // Marks a search as running before the box text is replaced below.
                if (coreSearchHelper != null) {
                    coreSearchHelper.mSearchInProgress = true;
                }
                // An empty or missing label leaves the box untouched and starts no search, but the
                // click is still consumed.
                if (!TextUtils.isEmpty(who)) {
                    etSearchBoxText.setText(who);
                    etSearchBoxText.setSelection(who.length());
                    coreSearchHelper.showClearIcon();
                    coreSearchHelper.startSearch();
                }
                return true;
            }
        });
        elViewSearchSuggestions.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any state other than idle (0), that is a touch scroll or a fling, closes the
                // soft keyboards.
                if (scrollState != 0) {
                    coreSearchHelper.closeAllKeyboards();
                }
            }
        });
        elViewLocationSuggestions.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Same rule for the location list: scrolling it closes the keyboards.
                if (scrollState != 0) {
                    coreSearchHelper.closeAllKeyboards();
                }
            }
        });
        elViewLocationSuggestions.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                try {
                    TextView tvLabel = null;
                    String location = null;
                    // Reads the tapped place from the row the adapter returns for this position.
                    View mView = elLocationAdapter.getChildView(groupPosition, childPosition, false, v, parent);
                    tvLabel = (TextView) mView.findViewById(R.id.tv_business_search_expandable_child_title);
                    if (tvLabel != null) {
                        location = tvLabel.getText().toString();
                    }
                    if (etLocationBoxText != null) {
                        etLocationBoxText.setText(location);
                        // The chosen place is stored as the custom location even when no search
                        // follows.
                        UserLocation.setCustomLocation(getActivity(), location);
                        if (etSearchBoxText != null) {
                            // Focus returns to the search term, with the cursor at its end.
                            etSearchBoxText.requestFocus();
                            etSearchBoxText.setSelection(etSearchBoxText.getText().toString().trim().length());
                            // Close all soft keyboards
                            coreSearchHelper.closeAllKeyboards();
                            // A search starts only when a term is already present; picking a
                            // location with an empty term just updates the location.
                            if (!TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
                                coreSearchHelper.mSearchInProgress = true;
                                coreSearchHelper.startSearch();
                            } else {
                                Dlog.d(CLASS_NAME + ". elViewLocationSuggestions.setOnChildClickListener",
                                        "Search term is empty"
                                );
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a null row view, is only logged, and the click still
                    // counts as handled.
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * Create list adapter.
     */
    private void setupLists() {
        try {
            // Popular locations come from the business tab's latest type-ahead list when it holds
            // entries; otherwise they come from the bundled resource array.
            ArrayList<JSONObject> searchPopularLocations = null;
            if ((BusinessSearchFragment.locationSearchTypeAheadListLatest != null)
                    && (BusinessSearchFragment.locationSearchTypeAheadListLatest.length > 0)) {
                searchPopularLocations = stringArrayToJSONArrayList
                        (BusinessSearchFragment.locationSearchTypeAheadListLatest, null);
            } else {
                searchPopularLocations = stringArrayToJSONArrayList(locationSearchTypeAheadList, null);
            }
            HashMap<String, ArrayList<JSONObject>> dataMap =
                    new HashMap<String, ArrayList<JSONObject>>();
            HashMap<String, ArrayList<JSONObject>> dataMapLocation =
                    new HashMap<String, ArrayList<JSONObject>>();
            ArrayList<String> headerList = new ArrayList<String>();
            ArrayList<String> headerListLocation = new ArrayList<String>();
            // Each history list is capped at three entries by searchListItemToJSONArrayList. If
            // either result is null, the size checks below throw, and the catch skips the rest of
            // the setup.
            ArrayList<JSONObject> searchHistoryList = searchListItemToJSONArrayList(ListHelper.getHistoryList(mActivity, "peopleHistory"));
            ArrayList<JSONObject> locationHistoryList = searchListItemToJSONArrayList(ListHelper.getHistoryList(mActivity, "locationHistory"));
            // The search list gets a single group under the first header, and only when there is
            // history; otherwise its adapter is built with no groups.
            if (searchHistoryList.size() > 0) {
                headerList.add(searchHeaderList[0]);
                dataMap.put(headerList.get(0), searchHistoryList);
            }
            elAdapter = new BusinessSearchExpandableListViewAdapter(mActivity, mCtx, headerList, dataMap);
            elViewSearchSuggestions.setAdapter(elAdapter);
            elViewSearchSuggestions.setGroupIndicator(null);
            // Location history, when present, takes the first location header and group index 0.
            if (locationHistoryList.size() > 0) {
                headerListLocation.add(locationHeaderList[0]);
                dataMapLocation.put(headerListLocation.get(0), locationHistoryList);
            }
            // Headers are added in order, so the popular group sits at index 1 after history or at
            // index 0 without it. For example, no history and 10 popular places gives the single
            // header locationHeaderList[1], mapped to those 10 entries.
            if (searchPopularLocations.size() > 0) {
                headerListLocation.add(locationHeaderList[1]);
                if (locationHistoryList.size() > 0) {
                    dataMapLocation.put(headerListLocation.get(1), searchPopularLocations);
                } else {
                    dataMapLocation.put(headerListLocation.get(0), searchPopularLocations);
                }
            }
            elLocationAdapter = new BusinessSearchExpandableListViewAdapter(mActivity, mCtx, headerListLocation, dataMapLocation);
            elViewLocationSuggestions.setAdapter(elLocationAdapter);
            elViewLocationSuggestions.setGroupIndicator(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the search-term suggestions and hides the location ones; all four toggles check for
     * null because they are static and may run before any view exists.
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
     * Shows the location suggestions and hides the search-term ones.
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
     * Hides both suggestion lists.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        Dlog.d(CLASS_NAME + ".onActivityCreated()", "CALLED", DEBUG_THIS);
        super.onActivityCreated(savedInstanceState);
        // Must run before onResume, because bindResources, setupLists and the static location and
        // layout updates all read mActivity.
        mActivity = getActivity();
        mCtx = mActivity.getApplicationContext();
    }

    private void bindResources() {
        if (mActivity != null) {
            Resources r = mActivity.getResources();
            // Without an activity these drawables and arrays stay null, yet setupView and
            // setupLists below still run.
            drawableSearchBoxOpenBackground = CoreSearchHelper.getSupportDrawable(mActivity, R.drawable.search_box_rounded_top_rectangle);
            drawableSearchBoxClosedBackground = CoreSearchHelper.getSupportDrawable(mActivity, R.drawable.search_box_rounded_rectangle);
            locationSearchTypeAheadList = r.getStringArray(R.array.location_search_type_ahead_list);
            searchHeaderList = r.getStringArray(R.array.business_search_search_term_headers);
            locationHeaderList = r.getStringArray(R.array.location_search_term_headers);
        }
        // Order matters: setupView creates coreSearchHelper and listeners before setupLists
        // assigns the adapters those listeners read.
        setupView();
        setupLists();
        boolean isBusinessClaim = PrefsManager.readPreferences(mActivity, "isBusinessClaim", false);
        if (isBusinessClaim) {
            llClaimArea.setVisibility(View.GONE);
        } else {
            llClaimArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        Dlog.d(CLASS_NAME + ".onResume()", "CALLED");
        super.onResume();
        // Views, helper and suggestion lists are rebuilt on every resume, so history saved
        // elsewhere shows up when the tab returns.
        bindResources();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Takes the first recognizer result, which is the best-ranked one. A phrase containing " in "
     * is split there, so "john smith in springfield" sets the term "john smith" and the location
     * "springfield", and any later pieces are dropped. Without " in ", the whole phrase becomes
     * the term. The search starts unless something throws first, such as an empty result list or a
     * phrase ending in " in ", where split drops the empty trailing piece and info[1] is out of
     * range.
     */
    public void voiceSearch(Intent data) {
        try {
            String bestChoice = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
            Dlog.d(CLASS_NAME + ".onActivityResult()", "bestChoice :" + bestChoice);
            if (bestChoice.contains(" in ")) {
                String[] info = bestChoice.split(" in ");
                etSearchBoxText.setText(info[0]);
                etSearchBoxText.setSelection(info[0].length());
                //call set location
                this.setLocation(info[1]);
                // Opens the location box to show the spoken place, and stores that place as the
                // custom location when an activity is attached.
                coreSearchHelper.showLocationBox();
                if (mActivity != null) {
                    UserLocation.setCustomLocation(mActivity, info[1]);
                }
            } else {
                etSearchBoxText.setText(bestChoice);
                etSearchBoxText.setSelection(bestChoice.length());
            }
            coreSearchHelper.startSearch();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the location box and enables the indicator, checking it only for the current-location
     * marker; an empty or null place changes nothing.
     */
    private void setLocation(String where) {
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
     * Tab callbacks only log.
     */
    @Override
    public void tabChanged(int tabPos) {
        Dlog.d(CLASS_NAME + ".tabChanged()", "CALLED");
    }

    @Override
    public void updateTabs() {
        Dlog.d(CLASS_NAME + ".updateTabs()", "CALLED", DEBUG_THIS);
    }

    /**
     * Static entry point for location results; a null result is ignored. The custom flag is stored
     * globally first. Then, once an activity is attached, the box shows the place name, the cursor
     * moves to its end if the box has focus, and the location type-ahead list is hidden. Finally
     * the indicator is checked for device locations, unchecked for custom ones, and disabled when
     * location services are off.
     */
    public static void onLocationUpdate(final UserLocation ul, boolean customLocation) {
        Dlog.d(CLASS_NAME + ".onLocationUpdate()", "CALLED", DEBUG_THIS);
        Dlog.d(CLASS_NAME + ".onLocationUpdate()", String.valueOf(ul) + ":" + String.valueOf(customLocation));
        if (ul != null) {
            Directory.IS_CUSTOM_LOCATION = customLocation;
            if (mActivity != null) {
                // The location box is bound whenever mActivity is set, because onCreateView runs
                // before onActivityCreated.
                etLocationBoxText.setText(ul.getWhere());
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
                    // Location services are disabled.
                    tbLocationBoxIndicator.setEnabled(false);
                }
            }
        }
    }

    /**
     * Static hook that re-reads the claim flag; it relies on mActivity and llClaimArea from an
     * earlier created view.
     */
    public static void onLayoutUpdate() {
        Dlog.d(CLASS_NAME + ".onLayoutUpdate", "CALLED");
        boolean isBusinessClaim = PrefsManager.readPreferences(mActivity, "isBusinessClaim", false);
        if (isBusinessClaim) {
            llClaimArea.setVisibility(View.GONE);
        } else {
            llClaimArea.setVisibility(View.GONE);
        }
    }

    /**
     * Converts history items to objects with a "name" key and an "icon" key. History entries get
     * the history drawable id; for other items a null icon leaves the key out, since org.json
     * removes a key put with null. At most three items are kept, so five items yield the first
     * three. A null input gives null, and an empty one gives an empty list.
     */
    private ArrayList<JSONObject> searchListItemToJSONArrayList(List<SearchListItem> historyList) {
        ArrayList<JSONObject> list = null;
        if (historyList != null) {
            int counter = 0;
            list = new ArrayList<JSONObject>();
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
                counter++;
                // Keep at most three history entries
                if (counter >= 3) {
                    if (list.size() > 0) {
                        break;
                    } else {
                        list = null;
                        break;
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may be called before the view exists, hence the helper null check. When the tab
        // becomes visible and an autocomplete term is set, the helper's lists are rebuilt and the
        // location box is hidden; errors are only logged.
        if (isVisibleToUser) {
            try {
                if (BusinessSearch.getAutoCompleteSearchTerm() != null) {
                    if (coreSearchHelper != null) {
                        coreSearchHelper.setupLists();
                        coreSearchHelper.hideLocationBox();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Convert String names and drawable resource ids to JSONArrayList
     */
    private ArrayList<JSONObject> stringArrayToJSONArrayList(String[] names, String[] drawables) {
        // Icons are added only when a drawable array of the same length is given, paired by index.
        // Both callers here pass null, so {"A","B"} becomes [{"name":"A"},{"name":"B"}]. A null
        // names array returns null.
        ArrayList<JSONObject> list = null;
        if (names != null) {
            int counter = 0;
            list = new ArrayList<JSONObject>();
            for (String name : names) {
                try {
                    JSONObject json = new JSONObject();
                    json.put(JSON_NAME_KEY, name);
                    if ((drawables != null) && (drawables.length == names.length)) {
                        json.put(JSON_ICON_KEY, drawables[counter]);
                    }
                    list.add(counter, json);
                } catch (JSONException e) {
                }
                counter++;
            }
        }
        return list;
    }
}
