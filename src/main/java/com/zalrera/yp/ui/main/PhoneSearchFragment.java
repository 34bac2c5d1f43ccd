/*
 * Runs the phone-number search screen: it binds the search, location and suggestion widgets, then
 * on every resume rebuilds a CoreSearchHelper that drives the search and location boxes. It also
 * fills an expandable suggestions list with up to three "phoneHistory" entries. onActivityCreated
 * must store the activity before onResume calls bindResources, because resources, preferences and
 * history are all read through mActivity. Static fields keep the latest instance, activity and
 * several views, so static callbacks such as onLocationUpdate and onLayoutUpdate can update the
 * screen from elsewhere. Voice results arrive through voiceSearch, which fills the boxes and
 * starts a search through the helper.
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
 * The tab callbacks from ITabUpdateListener only log; the real setup happens in the lifecycle
 * methods.
 */
public class PhoneSearchFragment extends Fragment implements  ITabUpdateListener {

    /**
     * These flags are passed as the third argument of Dlog.d on most method-entry logs; the calls
     * in onResume, tabChanged and onLayoutUpdate pass no flag.
     */
    public final static boolean DEBUG_METHOD_CALLS = false;
    public static final boolean DEBUG_THIS = false;
    public static final String CLASS_NAME = PhoneSearchFragment.class.getName();

    /**
     * Set in onActivityCreated and shared with the static methods; each new instance overwrites
     * the values of the previous one.
     */
    private static Activity mActivity;
    private static Context mCtx;
    /**
     * Assigned in onCreateView and returned by getInstance, so it stays null until a view has been
     * created.
     */
    private static PhoneSearchFragment mFragment;

    // For the JSON list to generate the adapter.
    private final static String JSON_NAME_KEY = "name";
    /**
     * Keys of each suggestion JSONObject built by searchListItemToJSONArrayList and read through
     * the expandable list adapter.
     */
    private final static String JSON_ICON_KEY = "icon";

    private LinearLayout llCoreSearch;
    private RelativeLayout rlSearchBox;
    private ImageView ivSearchBoxSearchIcon;
    private ListenerEditText etSearchBoxText;
    private ImageView ivSearchBoxVoiceIcon;
    private ImageView ivSearchBoxClearIcon;
    private RelativeLayout rlLocationBox;
    /**
     * The static views are overwritten by every bindView call, so the static methods always act on
     * the most recently inflated layout.
     */
    private static ToggleButton tbLocationBoxIndicator;
    private static ListenerEditText etLocationBoxText;
    private ImageView ivLocationBoxClearIcon;
    private ListView lvTypeAheadList;
    private static ListView lvLocationTypeAheadList;
    private SearchAdapter lvAdapter;
    private SearchAdapter lvLocationAdapter;
    private static RelativeLayout llPhoneSearchWrapper;
    private ImageView ivWaterMark;
    private String[] searchHeaderList;

    /**
     * Filled by bindResources just before setupView hands them to CoreSearchHelper.
     */
    private Drawable drawableSearchBoxOpenBackground;
    private Drawable drawableSearchBoxClosedBackground;
    private String[] searchTypeAheadList;
    private String[] locationSearchTypeAheadList;

    /**
     * Rebuilt on every resume; the listeners read this field when an event fires, so they always
     * use the newest helper.
     */
    private CoreSearchHelper coreSearchHelper;
    private static ExpandableListView elViewSearchSuggestions;
    /**
     * Replaced in setupLists; the child click listener uses it to rebuild the tapped row and read
     * its label.
     */
    private static BusinessSearchExpandableListViewAdapter elAdapter;


    private TextView tvBusinessOwner;
    private TextView tvClaimListing;
    private ImageView ivArrowClaim;
    private ImageView ivCloseClaim;

    private static ImageView ivWatermark;
    private RelativeLayout rlClaimTextArea;
    private RelativeLayout rlClaimCloseArea;
    private static LinearLayout llClaimArea;


    public PhoneSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Registration with the tabbed fragment uses slot 2; any failure, such as a ClassCastException
     * when the host is not a MainActivity, is swallowed so the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mFragment = this;
        View v = inflater.inflate(R.layout.fragment_main_business_search, container, false);

        // Bind to the view elements.
        bindView(v);
        try {
            ((MainActivity) getActivity()).getMainTabbedFragment().addListener(2, this);
        } catch (Exception ee) {

        }
        return v;
    }

    /**
     * Returns the instance whose view was created most recently, or null before any view exists.
     */
    public static PhoneSearchFragment getInstance() {
        return mFragment;
    }

    /**
     * Only looks views up; nothing is configured until onResume runs bindResources. Each cast must
     * match the widget type in fragment_main_business_search, or a ClassCastException is thrown
     * here.
     */
    private void bindView(View v) {

        Dlog.d(CLASS_NAME + ".bindView()", "CALLED", DEBUG_METHOD_CALLS);

        llCoreSearch = (LinearLayout) v.findViewById(R.id.ll_core_search);
        rlSearchBox = (RelativeLayout) v.findViewById(R.id.rl_search_box);
        ivSearchBoxSearchIcon = (ImageView) v.findViewById(R.id.iv_search_box_search_icon);
        etSearchBoxText = (ListenerEditText) v.findViewById(R.id.et_search_box_text);
        ivSearchBoxVoiceIcon = (ImageView) v.findViewById(R.id.iv_search_box_voice_icon);
        ivSearchBoxClearIcon = (ImageView) v.findViewById(R.id.iv_search_box_clear_icon);
        rlLocationBox = (RelativeLayout) v.findViewById(R.id.rl_location_box);
        tbLocationBoxIndicator = (ToggleButton) v.findViewById(R.id.tb_location_indicator);
        etLocationBoxText = (ListenerEditText) v.findViewById(R.id.et_location_box_text);
        ivLocationBoxClearIcon = (ImageView) v.findViewById(R.id.iv_location_box_clear_icon);
        lvTypeAheadList = (ListView) v.findViewById(R.id.lv_type_ahead);
        lvLocationTypeAheadList = (ListView) v.findViewById(R.id.lv_location_type_ahead);
        ivWaterMark = (ImageView) v.findViewById(R.id.iv_watermark);
        llPhoneSearchWrapper = (RelativeLayout) v.findViewById(R.id.main_business_search_wrapper);
        elViewSearchSuggestions = (ExpandableListView) v.findViewById(R.id.elv_business_search);

        ivCloseClaim = (ImageView) v.findViewById(R.id.iv_claim_close);
        ivArrowClaim = (ImageView) v.findViewById(R.id.iv_claim_arrow);
        tvBusinessOwner = (TextView) v.findViewById(R.id.tv_are_you_business_owner);
        tvClaimListing = (TextView) v.findViewById(R.id.tv_claim_your_listing);

        rlClaimTextArea = (RelativeLayout) v.findViewById(R.id.rl_claim_text_area);
        rlClaimCloseArea = (RelativeLayout) v.findViewById(R.id.rl_claim_close_area);

        llClaimArea = (LinearLayout) v.findViewById(R.id.ll_claim_business_area);
    }

    private void setupView() {

        ivWaterMark.setImageResource(R.drawable.product_watermark_phone);

        // A voice query from MainActivity wins over the stored "phone" preference.
        String query = "";

        // A pending voice query takes precedence over the saved "phone" preference.
        if (MainActivity.voiceQuery != null) {
            query = MainActivity.voiceQuery;
        } else {
            query = PrefsManager.readPreferences(mActivity, "phone");
        }

        // TYPE_CLASS_PHONE makes the soft keyboard a phone dial pad.
        etSearchBoxText.setInputType(InputType.TYPE_CLASS_PHONE);

        // The query is applied only when the box is blank; text already in the box is left as it
        // is.
        if (TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
            etSearchBoxText.setText(query);
            // The null check keeps query.length() from running on a null query.
            if (query != null) {
                etSearchBoxText.setSelection(query.length());
            }
            // Clearing focus means restoring the text does not leave the box focused.
            etSearchBoxText.clearFocus();
        }

        // The "phoneHistory" key must match the one setupLists uses to read history, or saved
        // searches and the suggestions list would use different stores.
        coreSearchHelper = new CoreSearchHelper(getActivity(), this, SearchType.PHONE,
                "phoneHistory",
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
        // Must follow construction, since the helper receives all widgets and drawables through
        // its constructor.
        coreSearchHelper.setupCoreSearch();

        // Disabled after setupCoreSearch, so this state holds when location services are off.
        if (!Directory.LOCATION_SERVICES_ENABLED) {
            tbLocationBoxIndicator.setEnabled(false);
        }

        // Add the click behavior for the search suggestions list.
        elViewSearchSuggestions.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Dlog.d(CLASS_NAME + ".onItemClick()", "CALLED", DEBUG_METHOD_CALLS);

                // Passing v as the convertView rebinds the tapped row, so the label is read from
                // the same view the adapter filled.
                View cview = elAdapter.getChildView(groupPosition, childPosition, false, v, parent);

                TextView tvLabel = (TextView) cview.findViewById(R.id.tv_business_search_expandable_child_title);

                String type = null;

                if (tvLabel != null) {
                    type = tvLabel.getText().toString();
                }

                if (coreSearchHelper != null) {
                    // The flag is set before the text changes and the search starts; it is set
                    // even when the label turns out empty.
                    coreSearchHelper.mSearchInProgress = true;
                }

                // An empty or missing label starts no search, yet the click is still consumed by
                // returning true.
                if (!TextUtils.isEmpty(type)) {

                    etSearchBoxText.setText(type);
                    etSearchBoxText.setSelection(type.length());
                    coreSearchHelper.showClearIcon();

                    coreSearchHelper.startSearch();
                }

                return true;
            }

        });

        elViewSearchSuggestions.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is AbsListView.SCROLL_STATE_IDLE, so any touch scroll or fling hides the
                // location box and closes the keyboards.
                if (scrollState != 0) {
                    coreSearchHelper.hideLocationBox();
                    coreSearchHelper.closeAllKeyboards();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


    }

    /**
     * Builds at most one group: the header searchHeaderList[0] holding up to three history
     * entries. With no history, the adapter gets an empty header list and empty data.
     */
    private void setupLists() {

        HashMap<String, ArrayList<JSONObject>> listData = new HashMap<String, ArrayList<JSONObject>>();

        // Prepare the group header list.
        ArrayList<String> headerList = new ArrayList<>();

        // Add the history list if there is data...
        ArrayList<JSONObject> tmpHistoryList = searchListItemToJSONArrayList(ListHelper.getHistoryList(mActivity, "phoneHistory"));

        if (tmpHistoryList.size() > 0) {
            // Add this item to the Header list...
            headerList.add(searchHeaderList[0]);
            listData.put(headerList.get(0), tmpHistoryList);
        }

        // Prepare the adapter for the suggestions list.
        elAdapter = new BusinessSearchExpandableListViewAdapter(mActivity, mCtx, headerList, listData);
        elViewSearchSuggestions.setAdapter(elAdapter);
        // A null group indicator removes the default expand/collapse arrow from each header.
        elViewSearchSuggestions.setGroupIndicator(null);

    }

    /**
     * The wrapper is shown when a type-ahead list hides and set GONE when one shows. The null
     * check covers calls made before any view has been bound.
     */
    public static void hideTypeAheadList() {
        if (llPhoneSearchWrapper != null){
            llPhoneSearchWrapper.setVisibility(View.VISIBLE);
        }
    }

    public static void showTypeAheadList() {
        if (llPhoneSearchWrapper != null){
            llPhoneSearchWrapper.setVisibility(View.GONE);
        }
    }

    public static void hideLocationTypeAheadList() {
        if (llPhoneSearchWrapper != null){
            llPhoneSearchWrapper.setVisibility(View.VISIBLE);
        }
    }

    public static void showLocationTypeAheadList() {
        if (llPhoneSearchWrapper != null){
            llPhoneSearchWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Dlog.d(CLASS_NAME + ".onActivityCreated()", "CALLED", DEBUG_METHOD_CALLS);

        super.onActivityCreated(savedInstanceState);

        // mCtx is the application context, so it outlives this activity.
        mActivity = getActivity();
        mCtx = mActivity.getApplicationContext();

    }

    /**
     * Loads drawables and string arrays only when mActivity is set, then runs setupView and
     * setupLists, which depend on them. Either value of the "isBusinessClaim" preference leaves
     * llClaimArea GONE.
     */
    private void bindResources() {

        if (mActivity != null) {
            Resources r = mActivity.getResources();

            drawableSearchBoxOpenBackground = CoreSearchHelper.getSupportDrawable(mActivity, R.drawable.search_box_rounded_top_rectangle);
            drawableSearchBoxClosedBackground = CoreSearchHelper.getSupportDrawable(mActivity, R.drawable.search_box_rounded_rectangle);

            // Get the values for the type ahead list.
            locationSearchTypeAheadList = r.getStringArray(R.array.location_search_type_ahead_list);

            searchHeaderList = r.getStringArray(R.array.business_search_search_term_headers);

        }

        setupView();
        setupLists();

        boolean isBusinessClaim = false;
        isBusinessClaim = PrefsManager.readPreferences(mActivity, "isBusinessClaim", isBusinessClaim);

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

        // Because this runs on every resume, the helper, the list listeners and the suggestion
        // adapter are all rebuilt each time the fragment comes back.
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
     * Takes the recognizer result intent and uses only the first match. Any failure, such as null
     * data or an empty results list, is caught and printed, and no search starts.
     */
    public void voiceSearch(Intent data) {

            try {

                // Get the strings the recognizer thought it could have heard
                ArrayList<String> matches = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS);

                // Get the most accurate search words...
                String bestChoice = matches.get(0);

                Dlog.d(CLASS_NAME + ".onActivityResult()", "bestChoice :" + bestChoice);

                // check for the in...
                if (bestChoice.contains(" in ")) {
                    // "plumber in Springfield" splits into info[0] "plumber" as the query and
                    // info[1] "Springfield" as the location. With "a in b in c", the location is
                    // "b" and "c" is dropped.
                    String info[] = bestChoice.split(" in ");

                    etSearchBoxText.setText(info[0]);
                    etSearchBoxText.setSelection(info[0].length());
                    setLocation(info[1]);
                    coreSearchHelper.showLocationBox();

                    if (mActivity != null) {
                        // Also saves the spoken location as the user's custom location, besides
                        // showing it in the box.
                        UserLocation.setCustomLocation(mActivity, info[1]);
                    }

                } else {

                    etSearchBoxText.setText(bestChoice);
                    etSearchBoxText.setSelection(bestChoice.length());
                }

                // Runs for both branches, so every recognized phrase triggers a search.
                coreSearchHelper.startSearch();

            } catch (Exception exc) {
                exc.printStackTrace();
            }

    }

    /**
     * Null or empty input changes nothing. Otherwise the toggle is enabled, and it is checked only
     * when the text equals Directory.CURRENT_LOCATION_WHERE.
     */
    private void setLocation(String where) {

        Dlog.d(CLASS_NAME + ".setLocation()", "CALLED", DEBUG_METHOD_CALLS);

        if (!TextUtils.isEmpty(where) ){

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


    @Override
    public void tabChanged(int tabPos) {
        Dlog.d(CLASS_NAME + ".tabChanged()", "CALLED");



    }

    @Override
    public void updateTabs() {
        Dlog.d(CLASS_NAME + ".updateTabs()", "CALLED", DEBUG_METHOD_CALLS);



    }

    /**
     * A null location does nothing. Otherwise Directory.IS_CUSTOM_LOCATION is updated even when no
     * view is bound, and the box text is written only once mActivity is set.
     */
    public static void onLocationUpdate(UserLocation ul, boolean customLocation){


        Dlog.d(CLASS_NAME + ".onLocationUpdate()", "CALLED", DEBUG_METHOD_CALLS);

        // Get the where value.
        if (ul != null) {

            Directory.IS_CUSTOM_LOCATION = customLocation;

            if (mActivity != null) {
                etLocationBoxText.setText(ul.getWhere());

                if (etLocationBoxText.hasFocus()) {
                    // The cursor goes to the trimmed length: "Main St " has length 8, so the
                    // cursor lands at 7, before the trailing space.
                    etLocationBoxText.setSelection(etLocationBoxText.getText().toString().trim().length());
                }
                lvLocationTypeAheadList.setVisibility(View.GONE);
                hideLocationTypeAheadList();
            }

            if (tbLocationBoxIndicator != null) {
                if (Directory.LOCATION_SERVICES_ENABLED) {
                    // A custom location shows the enabled toggle unchecked; a device location
                    // shows it checked. With services off, the toggle is just disabled.
                    if (Directory.IS_CUSTOM_LOCATION) {
                        // Show the uncheck.
                        tbLocationBoxIndicator.setEnabled(true);
                        tbLocationBoxIndicator.setChecked(false);

                    } else {
                        // Show the checked one.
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
     * Repeats the claim-area step of bindResources and reads the preference through the static
     * mActivity.
     */
    public static void onLayoutUpdate()
    {

        Dlog.d(CLASS_NAME + ".onLayoutUpdate", "CALLED");

        boolean isBusinessClaim = false;
        isBusinessClaim = PrefsManager.readPreferences(mActivity, "isBusinessClaim", isBusinessClaim);

        if (isBusinessClaim) {
            llClaimArea.setVisibility(View.GONE);
        } else {
            llClaimArea.setVisibility(View.GONE);
        }
    }


    /**
     * Returns null for a null list and stops after three items. For a five-item list, the loop
     * returns on the third item (counter 2, and 2 + 1 >= 3). Non-history items get a null icon,
     * and org.json drops a key put with null, so those objects have no icon key.
     */
    private ArrayList<JSONObject> searchListItemToJSONArrayList(List<SearchListItem> list) {

        if (list != null) {

            JSONObject obj;
            ArrayList<JSONObject> jArray = new ArrayList<JSONObject>();
            int counter = 0;

            for (SearchListItem item : list) {

                try {
                    obj = new JSONObject();
                    obj.put(JSON_NAME_KEY, item.getStr());
                    if (item.getIsHistory()) {
                        obj.put(JSON_ICON_KEY, R.drawable.ic_history_indicator);
                    } else {
                        obj.put(JSON_ICON_KEY, null);
                    }

                    jArray.add(counter, obj);

                } catch (JSONException e) {

                }

                // Only show three items...
                if (counter + 1 >= 3) {
                    return jArray.size() > 0 ? jArray : null;
                }

                counter++;
            }

            return jArray;
        }

        return null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Runs on each visibility change; coreSearchHelper is null until the first resume, so the
        // check skips hiding before then.
        if (isVisibleToUser) {
            try {
                // The location box is hidden only when BusinessSearch holds an autocomplete term.
                if (BusinessSearch.getAutoCompleteSearchTerm() != null) {

                    if (coreSearchHelper != null) {
                        coreSearchHelper.hideLocationBox();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
