/*
 * Wires one search screen's search box, location box, their suggestion lists and a business-claim
 * banner to the search flow, and runs the searches. The constructor only stores the views and
 * adapters the screen passes in. setupCoreSearch must then run to attach the listeners, collapse
 * the location box and build both list adapters through setupLists. Typing filters the matching
 * adapter and shows its list; a picked suggestion, the keyboard search key or Done feeds
 * startSearch. startSearch checks the term with analyzeSearchTerm, checks the location and hands
 * both to YPSearchManager. Shared state includes the mSearchInProgress flag, the parsed first and
 * last names, the static latest instance and static error strings.
 */
package com.zalrera.yp.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalrera.movies.modelcore.listModel.SearchListItem;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.listeners.FragmentVoiceListener;
import com.zalrera.yp.model.enums.SearchReturn;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.search.adapters.SearchAdapter;
import com.zalrera.yp.ui.main.BusinessSearchFragment;
import com.zalrera.yp.ui.main.MainTabbedFragment;
import com.zalrera.yp.ui.main.PeopleSearchFragment;
import com.zalrera.yp.ui.main.PhoneSearchFragment;
import com.zalrera.yp.view.ListenerEditText;

import java.util.ArrayList;
import java.util.List;

import utilities.PrefsManager;
import utilities.UIUtils;
import utilities.log.Dlog;

/**
 * Helper class for all of the shared functionality of the core search functionality.
 * This helps to keep all search types performed in one place.
 */
public class CoreSearchHelper {
    /**
     * Prefix for the log tags in this class; a method or listener name is appended after a dot.
     */
    public final String CLASS_NAME = CoreSearchHelper.class.getName();
    /**
     * Gates the call log at the start of setupCoreSearch.
     */
    public final boolean DEBUG_METHOD_CALLS = true;
    public final boolean DEBUG_THIS = false;


    /**
     * Count passed to getHistoryList when a search suggestion list is built, so up to three past
     * terms come before the suggestions. Location lists use LOCATION_HISTORY_LIMIT instead.
     */
    private static final int HISTORY_LIMIT = 3;
    private static final int LOCATION_HISTORY_LIMIT = 5;

    // ***** CONTEXT *****
    private static CoreSearchHelper cshObj = null;
    /**
     * The context must be an Activity because the constructor casts it into mActivity. The
     * activity is used for runOnUiThread and the claim preference; the context is used for
     * resources, toasts, history and location updates.
     */
    private Context mContext = null;
    private Activity mActivity = null;
    private Fragment mFragment = null;
    /**
     * Preference key under which this screen's search history is read and saved. Location history
     * always uses the fixed key "locationHistory" instead.
     */
    private String historyPreference = null;

    // ***** SEARCH TYPE *****
    private SearchType searchType = SearchType.BUSINESS;


    // ***** UI ELEMENTS *****
    // Search / Location Boxes
    private RelativeLayout rlSearchBox = null;
    private ImageView ivSearchBoxSearchIcon = null;
    private ListenerEditText etSearchBoxText = null;
    private ImageView ivSearchBoxVoiceIcon = null;
    private ImageView ivSearchBoxClearIcon = null;

    private RelativeLayout rlLocationBox = null;
    private ToggleButton tbLocationBoxIndicator = null;
    private ListenerEditText etLocationBoxText = null;
    private ImageView ivLocationBoxClearIcon = null;

    // Search Backgrounds
    private Drawable drawableSearchBoxOpenBackground = null;
    /**
     * The open background goes on the search box while the location box is shown below it, and the
     * closed one while the location box is hidden.
     */
    private Drawable drawableSearchBoxClosedBackground = null;

    // Type Ahead Lists
    private ListView lvTypeAheadList = null;
    private SearchAdapter lvAdapter = null;
    /**
     * Fallback suggestion strings. setupLists prefers BusinessSearchFragment's latest list for
     * BUSINESS searches when that list is non-empty.
     */
    private String[] searchTypeAheadList = null;

    private ListView lvLocationTypeAheadList = null;
    private SearchAdapter lvLocationAdapter = null;
    /**
     * Fallback location suggestions. setupLists replaces the location adapter, and the location
     * text watcher builds one lazily if it is still null.
     */
    private String[] locationTypeAheadList = null;

    // ***** LOGIC *****
    public boolean mSearchInProgress = false;

    // Error message for Search and Location Validations
    private static String ERROR_MSG_MISSING_LOCATION = null;
    private static String ERROR_MSG_MISSING_WHAT = null;
    private static String ERROR_MSG_INVALID_NAME = null;
    private static String ERROR_MSG_INVALID_PHONE = null;

    // ***** PEOPLE SEARCH *****
    // We need to parse search terms into First & Last Name.
    private String mFirstName = null;
    /**
     * Both name fields are written only by analyzeSearchTerm for PEOPLE terms and read in
     * startSearch. For other search types they stay null, so the search manager receives null
     * names. They keep their values from one search to the next.
     */
    private String mLastName = null;

    // **** BUSINESS CLAIM *****
    private ImageView ivCloseClaim;
    private ImageView ivArrowClaim;
    private TextView tvBusinessOwner;
    private TextView tvClaimListing;
    private RelativeLayout rlClaimTextArea;
    private RelativeLayout rlClaimCloseArea;
    private LinearLayout llClaimArea;

    /**
     * Only stores references and loads the error strings; no listener is attached until
     * setupCoreSearch runs. Most of the setup below skips a view that was passed as null.
     */
    public CoreSearchHelper(Context ctx,
                            Fragment fragment,
                            SearchType searchType,
                            String historyPref,
                            RelativeLayout rlSearchBox,
                            ImageView ivSearchBoxSearchIcon,
                            ListenerEditText etSearchBoxText,
                            ImageView ivSearchBoxVoiceIcon,
                            ImageView ivSearchBoxClearIcon,
                            RelativeLayout rlLocationBox,
                            ToggleButton tbLocationBoxIndicator,
                            ListenerEditText etLocationBoxText,
                            ImageView ivLocationBoxClearIcon,
                            Drawable drawableSearchBoxOpenBackground,
                            Drawable drawableSearchBoxClosedBackground,
                            ListView lvTypeAheadList,
                            SearchAdapter lvAdapter,
                            String[] searchTypeAheadList,
                            ListView lvLocationTypeAheadList,
                            SearchAdapter lvLocationAdpater,
                            String[] locationTypeAheadList,
                            ImageView ivCloseClaim,
                            ImageView ivArrowClaim,
                            TextView tvBusinessOwner,
                            TextView tvClaimListing,
                            RelativeLayout rlClaimTextArea,
                            RelativeLayout rlClaimCloseArea,
                            LinearLayout llClaimArea) {
        // Each new helper replaces the static instance, so getIntsance returns the most recently
        // constructed one.
        cshObj = this;

        mContext = ctx;
        // Throws ClassCastException when the context is not an Activity, so callers must pass an
        // Activity.
        mActivity = (Activity) ctx;
        mFragment = fragment;
        this.searchType = searchType;
        historyPreference = historyPref;

        // Search & Location Boxes
        this.rlSearchBox = rlSearchBox;
        this.ivSearchBoxSearchIcon = ivSearchBoxSearchIcon;
        this.etSearchBoxText = etSearchBoxText;
        this.ivSearchBoxVoiceIcon = ivSearchBoxVoiceIcon;
        this.ivSearchBoxClearIcon = ivSearchBoxClearIcon;

        this.rlLocationBox = rlLocationBox;
        this.tbLocationBoxIndicator = tbLocationBoxIndicator;
        this.etLocationBoxText = etLocationBoxText;
        this.ivLocationBoxClearIcon = ivLocationBoxClearIcon;

        // Search Backgrounds
        this.drawableSearchBoxOpenBackground = drawableSearchBoxOpenBackground;
        this.drawableSearchBoxClosedBackground = drawableSearchBoxClosedBackground;

        // Type Ahead Lists
        this.lvTypeAheadList = lvTypeAheadList;
        this.lvAdapter = lvAdapter;
        this.searchTypeAheadList = searchTypeAheadList;

        this.lvLocationTypeAheadList = lvLocationTypeAheadList;
        this.lvLocationAdapter = lvLocationAdpater;
        this.locationTypeAheadList = locationTypeAheadList;

        //Business Claim
        this.ivCloseClaim = ivCloseClaim;
        this.ivArrowClaim = ivArrowClaim;
        this.tvBusinessOwner = tvBusinessOwner;
        this.tvClaimListing = tvClaimListing;
        this.rlClaimTextArea = rlClaimTextArea;
        this.rlClaimCloseArea = rlClaimCloseArea;
        this.llClaimArea = llClaimArea;

        // Get the messages that will be used to in Toasts.
        getErrorMessages();
    }

    /**
     * Returns the last constructed helper, or null if none has been built.
     */
    public static CoreSearchHelper getIntsance() {
        return cshObj;
    }


    /**
     * Used to set up the logic and interactions for each search type.
     */
    public void setupCoreSearch() {
        // Must run after construction. It resets mSearchInProgress, attaches listeners to the
        // views that exist, hides the location box and rebuilds both adapters, in that order.
        if (DEBUG_METHOD_CALLS) {
            Dlog.d(CLASS_NAME + ".setupCoreSearch()", "CALLED", true);
        }
        // Clears a flag left set by an earlier search so that typing filters suggestions again.
        // Within this class, only this line sets it back to false.
        mSearchInProgress = false;
        // Search Boxes
        if (rlSearchBox != null) {
            // Show All Fields.  Open up Location Box.
            rlSearchBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLocationBox();
                    MainTabbedFragment.hideUserAccountArea();
                }
            });
        }

        if (etSearchBoxText != null) {
            // Open up Location Box.
            etSearchBoxText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showLocationBox();
                    MainTabbedFragment.hideUserAccountArea();
                }
            });

            // The hint follows the search type; any other type keeps the hint from the layout.
            if (searchType == SearchType.BUSINESS) {
                etSearchBoxText.setHint(R.string.core_search_hint_business);
            } else if (searchType == SearchType.PRODUCT) {
                etSearchBoxText.setHint(R.string.core_search_hint_product);
            } else if (searchType == SearchType.PEOPLE) {
                etSearchBoxText.setHint(R.string.core_search_hint_people);
            } else if (searchType == SearchType.PHONE) {
                etSearchBoxText.setHint(R.string.core_search_hint_phone);
            }

            // Close all keyboards.
            closeAllKeyboards();

            // The keyboard's search action is always consumed and starts a search. The location
            // keyboard is closed only when the term is not blank. Other actions return false so
            // the system handles them.
            etSearchBoxText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        handled = true;
                        startSearch();
                        if (!TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
                            UIUtils.closeKeyboard(etLocationBoxText);
                        }
                    }
                    return handled;
                }
            });

            // Gaining focus, with or without text, hides the suggestions, opens the location box,
            // hides the account area and shows the cursor. Losing focus only hides the suggestions
            // and the cursor.
            etSearchBoxText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    boolean fieldEmpty = TextUtils.isEmpty(etSearchBoxText.getText().toString().trim());
                    if (hasFocus && fieldEmpty) {
                        hideTypeAheadList();
                        showLocationBox();
                        MainTabbedFragment.hideUserAccountArea();
                        etSearchBoxText.setCursorVisible(true);
                        Dlog.d(CLASS_NAME + ".setOnFocusChangeListener()", "Focus and Empty");
                    } else if (hasFocus && !fieldEmpty) {
                        hideTypeAheadList();
                        showLocationBox();
                        MainTabbedFragment.hideUserAccountArea();
                        etSearchBoxText.setCursorVisible(true);
                        Dlog.d(CLASS_NAME + ".setOnFocusChangeListener()", "Focus and Not Empty");
                    } else {
                        // Reached whenever focus is lost, whether the box is empty or not.
                        hideTypeAheadList();
                        etSearchBoxText.setCursorVisible(false);
                        Dlog.d(CLASS_NAME + ".setOnFocusChangeListener()", "Not Focus and Not Empty");
                    }

                    if (hasFocus) {
                        Dlog.d(CLASS_NAME + ".setOnFocusChangeListener()", "hasFocus :" + hasFocus);
                        // On focus, a typed location that differs from the current one is stored
                        // as the custom location. An empty box is refilled from the current
                        // location, with the toggle checked for a device location and unchecked
                        // for a custom one.
                        String location = etLocationBoxText.getText().toString().trim();
                        if (!TextUtils.isEmpty(location)) {
                            if (!location.equals(Directory.CURRENT_LOCATION_WHERE)) {
                                Dlog.d(CLASS_NAME + ".setOnFocusChangeListener()", "Called");
                                UserLocation.setCustomLocation(mContext, location);
                            }
                        } else {
                            if (!TextUtils.isEmpty(Directory.CURRENT_LOCATION_WHERE)) {
                                // setText fires the location text watcher, which unchecks the
                                // toggle for any non-empty text. The toggle state must therefore
                                // be set after this call, not before.
                                etLocationBoxText.setText(Directory.CURRENT_LOCATION_WHERE);
                                if (tbLocationBoxIndicator != null) {
                                    tbLocationBoxIndicator.setEnabled(true);
                                    if (Directory.IS_CUSTOM_LOCATION) {
                                        tbLocationBoxIndicator.setChecked(false);
                                        Dlog.d(CLASS_NAME + ".setupSearch()", "Location uncheck");
                                    } else {
                                        tbLocationBoxIndicator.setChecked(true);
                                        Dlog.d(CLASS_NAME + ".setupSearch()", "Location check");
                                    }
                                }
                            } else {
                                // No location is known yet, so a device update is requested. The
                                // toggle is checked at once when location services are on.
                                UserLocation.updateCurrentLocation(mContext, true);
                                if (Directory.LOCATION_SERVICES_ENABLED) {
                                    tbLocationBoxIndicator.setEnabled(true);
                                    tbLocationBoxIndicator.setChecked(true);
                                    Dlog.d(CLASS_NAME + ".LocationBoxOnClick()", "Location check");
                                }
                            }
                        }
                    }
                }
            });

            etSearchBoxText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Caps the term at 49 characters: pasting 60 characters keeps the first 49 and
                    // puts the cursor at the end. setText re-enters this watcher, but the length
                    // is then 49 and the branch is skipped.
                    if (etSearchBoxText.getText().toString().trim().length() > 49) {
                        String shorterSearchTerm = etSearchBoxText.getText().toString().trim().substring(0, 49);
                        etSearchBoxText.setText(shorterSearchTerm);
                        etSearchBoxText.setSelection(shorterSearchTerm.length());
                    }
                    // Count of history plus type ahead entries.
                    int numberOfStart = com.zalrera.movies.utils.ListHelper.getHistoryList(mContext, historyPreference).size();
                    if (searchTypeAheadList != null) {
                        numberOfStart += searchTypeAheadList.length;
                    }

                    // Builds an adapter if setupLists has not made one yet. Up to three history
                    // entries come first, then every suggestion string with the flag false.
                    if (lvAdapter == null) {
                        List<SearchListItem> items = new ArrayList<SearchListItem>();
                        // Add the History
                        items.addAll(com.zalrera.movies.utils.ListHelper.getHistoryList(mContext, historyPreference, HISTORY_LIMIT));

                        // Add the Type Ahead
                        if (searchTypeAheadList != null && searchTypeAheadList.length > 0) {
                            for (String str : searchTypeAheadList) {
                                items.add(new SearchListItem(str, false));
                            }
                        }
                        lvAdapter = new SearchAdapter(mContext, R.layout.list_search_item, items);
                    } else if (lvAdapter.getCount() == numberOfStart && etSearchBoxText.getText().toString().trim().length() <= 1) {
                        // Nothing to do here.
                        Dlog.d("Directory", "adding list to business adapter " + lvAdapter.getCount() + " " + numberOfStart + " " + count, false);
                    }
                    // Skipped while a search is starting, so text set from a picked suggestion
                    // neither refilters nor repopulates the list.
                    if (!mSearchInProgress) {
                        lvAdapter.getFilter().filter(s);
                        lvAdapter.notifyDataSetChanged();
                    }
                }

                /**
                 * 1. Switches the image in the search bar between the voice and clear icon.
                 * 2. Shows and hides the type ahead list.
                 */
                @Override
                public void afterTextChanged(Editable s) {
                        // Blank text hides the suggestions and swaps in the voice icon. Any text
                        // swaps in the clear icon and shows the suggestions only while the box has
                        // focus and no search is under way.
                        if (TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
                            Dlog.d(CLASS_NAME + ".afterTextChanged", "CALLED");
                            hideTypeAheadList();
                            showVoiceIcon();
                        } else {
                            if (etSearchBoxText.hasFocus()  && !mSearchInProgress) {
                                showTypeAheadList();
                            }
                            showClearIcon();
                        }
                }

            });

            etSearchBoxText.setKeyImeChangeListener(new ListenerEditText.KeyImeChange() {

                @Override
                public void onKeyIme(int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    }
                }

            });
        }

        // Prefills the location box before its text watcher is attached below, so this setText
        // does not uncheck the toggle.
        if (etLocationBoxText != null) {
            if (!TextUtils.isEmpty(Directory.CURRENT_LOCATION_WHERE)) {
                etLocationBoxText.setText(Directory.CURRENT_LOCATION_WHERE);
                if (tbLocationBoxIndicator != null) {
                    tbLocationBoxIndicator.setEnabled(true);
                    if (Directory.IS_CUSTOM_LOCATION) {
                        tbLocationBoxIndicator.setChecked(false);
                        Dlog.d(CLASS_NAME + ".setupSearch()", "Location uncheck");
                    } else {
                        tbLocationBoxIndicator.setChecked(true);
                        Dlog.d(CLASS_NAME + ".setupSearch()", "Location check");
                    }
                }
            }
            // Done on the location keyboard stores a changed location, returns focus to the search
            // box with the cursor at the end and starts a search when the term is not blank.
            // mSearchInProgress is set first so suggestion filtering stays off.
            etLocationBoxText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        handled = true;
                        String location = etLocationBoxText.getText().toString().trim();
                        if (!TextUtils.isEmpty(location) && !location.equals(Directory.CURRENT_LOCATION_WHERE)) {
                            UserLocation.setCustomLocation(mContext, location);
                        }
                        closeAllKeyboards();
                        if (etSearchBoxText != null) {
                            etSearchBoxText.requestFocus();
                            etSearchBoxText.setSelection(etSearchBoxText.getText().toString().trim().length());
                            if (!TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
                                mSearchInProgress = true;
                                startSearch();
                            } else {
                                Dlog.d(CLASS_NAME + ".lvLocationTypeAheadList.clickOnDone", "Search term is empty");
                            }
                        }
                    }
                    return handled;
                }
            });
            // Any focus change hides the location suggestions. On gaining focus, the filter is
            // reset with a null constraint and the cursor is shown. The clear icon then follows
            // whether the box holds text.
            etLocationBoxText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Dlog.d(CLASS_NAME, "Focus :" + String.valueOf(hasFocus));
                    if (hasFocus) {
                        hideLocationTypeAheadList();
                        if (lvLocationAdapter != null) {
                            lvLocationAdapter.getFilter().filter(null);
                        }
                        etLocationBoxText.setCursorVisible(true);
                    } else {
                        hideLocationTypeAheadList();
                        etLocationBoxText.setCursorVisible(false);
                    }

                    if (!TextUtils.isEmpty(etLocationBoxText.getText().toString().trim())) {
                        showLocationClearIcon();
                    } else {
                        hideLocationClearIcon();
                    }
                }
            });
            etLocationBoxText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same 49-character cap as the search box, with the same re-entry behavior.
                    if (etLocationBoxText.getText().toString().trim().length() > 49) {
                        String shorterSearchTerm = etLocationBoxText.getText().toString().trim().substring(0, 49);
                        etLocationBoxText.setText(shorterSearchTerm);
                        etLocationBoxText.setSelection(shorterSearchTerm.length());
                    }
                    // Count of history plus type ahead entries.
                    int numberOfStart = com.zalrera.movies.utils.ListHelper.getHistoryList(mContext, "locationHistory").size();
                    if (locationTypeAheadList != null) {
                        numberOfStart += locationTypeAheadList.length;
                    }
                    if (lvLocationAdapter == null) {
                        List<SearchListItem> items = new ArrayList<SearchListItem>();
                        // Add the History
                        items.addAll(com.zalrera.movies.utils.ListHelper.getHistoryList(mContext, "locationHistory", LOCATION_HISTORY_LIMIT));
                        // Add the Type Ahead

                        if (locationTypeAheadList != null && locationTypeAheadList.length > 0) {
                            for (String str : locationTypeAheadList) {
                                items.add(new SearchListItem(str, false));
                            }
                        }
                        lvLocationAdapter = new SearchAdapter(mContext, R.layout.list_search_item, items);
                    } else if (lvLocationAdapter.getCount() == numberOfStart && etLocationBoxText.getText().toString().trim().length() <= 1) {
                        // Nothing to do here.
                        Dlog.d("Directory", "adding list to business adapter " + lvLocationAdapter.getCount() + " " + numberOfStart + " " + count, false);
                    }

                    // Unlike the search box, location filtering does not check mSearchInProgress.
                    lvLocationAdapter.getFilter().filter(s);
                    lvLocationAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any non-empty location text, typed or set by code, marks the location as
                    // custom by unchecking the toggle and shows the clear icon. The suggestions
                    // open only while the box has focus. Empty text hides both the clear icon and
                    // the suggestions.
                    String currentLocationValue = etLocationBoxText.getText().toString().trim();
                    if (TextUtils.isEmpty(currentLocationValue)) {
                        hideLocationClearIcon();

                        if (!etLocationBoxText.hasFocus()) {
                            Dlog.d(CLASS_NAME, "Focus loss etLocationBoxText");
                            hideLocationTypeAheadList();
                        } else {
                            Dlog.d(CLASS_NAME, "Focus etLocationBoxText");
                            hideLocationTypeAheadList();
                        }
                    } else {
                        showLocationClearIcon();
                        tbLocationBoxIndicator.setEnabled(true);
                        tbLocationBoxIndicator.setChecked(false);
                        Dlog.d(CLASS_NAME + ".AfterTextChanged()", "Location uncheck");

                        if (etLocationBoxText.hasFocus()) {
                            showLocationTypeAheadList();
                        }
                    }
                }
            });

            etLocationBoxText.setKeyImeChangeListener(new ListenerEditText.KeyImeChange() {

                @Override
                public void onKeyIme(int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                    }
                }
            });

        }

        // The search icon opens the location box, stores a changed location as custom, moves the
        // cursor to the end of the term and opens the keyboard. It does not start a search.
        if (ivSearchBoxSearchIcon != null) {
            ivSearchBoxSearchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLocationBox();
                    String location = etLocationBoxText.getText().toString().trim();
                    if (!TextUtils.isEmpty(location) && !location.equals(Directory.CURRENT_LOCATION_WHERE)) {
                        UserLocation.setCustomLocation(mContext, location);
                    }
                    if (etSearchBoxText != null) {
                        etSearchBoxText.setSelection(etSearchBoxText.getText().toString().trim().length());
                        UIUtils.openKeyboard(etSearchBoxText);
                    }
                }
            });
        }

        // Voice input for the search box.
        if (ivSearchBoxVoiceIcon != null) {
            // Voice input is handled by FragmentVoiceListener, built with the fragment passed to
            // the constructor.
            ivSearchBoxVoiceIcon.setOnClickListener(new FragmentVoiceListener(mFragment));

        }

        if (ivSearchBoxClearIcon != null) {
            // setText(null) empties the box and fires afterTextChanged, which hides the
            // suggestions. The box then takes focus and the keyboard opens.
            ivSearchBoxClearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (etSearchBoxText != null) {
                        etSearchBoxText.setText(null);
                        etSearchBoxText.requestFocus();
                        UIUtils.openKeyboard(etSearchBoxText);
                    }
                    showVoiceIcon();
                }
            });
        }

        /**
         * Tries to update the location from the device.
         */
        if (tbLocationBoxIndicator != null) {
            // Each tap asks for a fresh device location. The toggle is forced on only when
            // location services are enabled; otherwise it keeps the state the click gave it.
            tbLocationBoxIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    UserLocation.updateCurrentLocation(mContext, true);
                    if (Directory.LOCATION_SERVICES_ENABLED) {
                        tbLocationBoxIndicator.setEnabled(true);
                        tbLocationBoxIndicator.setChecked(true);
                        Dlog.d(CLASS_NAME + ".LocationBoxOnClick()", "Location check");
                    }
                }
            });
        }

        /**
         * Clears the text from the location box.  Opens the keyboard and focuses on the location field.
         */
        if (ivLocationBoxClearIcon != null) {
            // Clearing the location switches to custom mode: the toggle is unchecked, the cursor
            // goes to the start of the empty box and the keyboard opens there.
            ivLocationBoxClearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (etLocationBoxText != null) {
                        etLocationBoxText.setText(null);
                        etLocationBoxText.requestFocus();
                    }
                    if (tbLocationBoxIndicator != null) {
                        tbLocationBoxIndicator.setEnabled(true);
                        tbLocationBoxIndicator.setChecked(false);
                        Dlog.d(CLASS_NAME + ".ivLocationBoxClearIcon()", "Location uncheck");
                    }
                    if (etLocationBoxText != null) {
                        etLocationBoxText.setSelection(0);
                        UIUtils.openKeyboard(etLocationBoxText);
                    }
                }
            });
        }


        // ***** LIST *****
        /**
         * Sets the text of the selected item to the search term.
         * Starts the search.
         */
        if (lvTypeAheadList != null) {
            // mSearchInProgress is set before the chosen text goes into the box, so the text
            // watcher neither refilters nor reopens the list. The search then starts with that
            // text.
            lvTypeAheadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    etSearchBoxText.getText().toString().trim();

                    TextView tvText = (TextView) view.findViewById(R.id.list_search_text);
                    if (etSearchBoxText != null) {
                        mSearchInProgress = true;
                        etSearchBoxText.setText(tvText.getText().toString().trim());
                        startSearch();
                    }
                }
            });

            // Any state other than idle, such as a touch scroll or a fling, closes both keyboards.
            lvTypeAheadList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Hide keyboards
                        closeAllKeyboards();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

            });
        }

        if (lvLocationTypeAheadList != null) {
            // Picking a location fills the box and stores it as the custom location; the text
            // watcher also unchecks the toggle. Focus returns to the search box, and a search runs
            // at once if a term is already present. Any exception is printed rather than rethrown.
            lvLocationTypeAheadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        TextView tvText = (TextView) view.findViewById(R.id.list_search_text);
                        if (etLocationBoxText != null) {
                            String location = tvText.getText().toString().trim();
                            etLocationBoxText.setText(location);
                            UserLocation.setCustomLocation(mContext, location);

                            if (etSearchBoxText != null) {
                                etSearchBoxText.requestFocus();
                                etSearchBoxText.setSelection(etSearchBoxText.getText().toString().trim().length());
                                closeAllKeyboards();
                                if (!TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
                                    mSearchInProgress = true;
                                    startSearch();
                                } else {
                                    Dlog.d(CLASS_NAME + ".lvLocationTypeAheadList.setOnItemClickListener", "Search term is empty");
                                }
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            lvLocationTypeAheadList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        // Hide keyboards
                        closeAllKeyboards();
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

            });
        }

        // Dismissing the banner saves the "isBusinessClaim" preference as true and hides the whole
        // claim area.
        if (rlClaimCloseArea != null) {
            rlClaimCloseArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dlog.d(CLASS_NAME, "Close Claim");
                    PrefsManager.savePreferences(mActivity, "isBusinessClaim", true);
                    llClaimArea.setVisibility(View.GONE);
                }
            });
        }

        if (rlClaimTextArea != null) {
            // Tapping the banner text saves the same flag and opens the claim page through a view
            // intent. When no app can handle the intent, the exception is logged and nothing else
            // happens.
            rlClaimTextArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        PrefsManager.savePreferences(mActivity, "isBusinessClaim", true);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.claim-listing.example"));
                        mContext.startActivity(browserIntent);
                    } catch (ActivityNotFoundException e) {
                        Dlog.d("CoreSearchHelper", e.getMessage());
                    }
                }
            });
        }

        /**
         * Hiding location box initially
         **/
        hideLocationBox();
        // The screen starts with the location box collapsed. setupLists then replaces both
        // adapters.
        setupLists();
    }

    /**
     * Rebuilds both adapters on the UI thread and attaches them to their list views. Search
     * suggestions prefer BusinessSearchFragment's latest list only for BUSINESS searches, while
     * location suggestions prefer its latest location list for every type. History entries come
     * first: up to three for searches and five for locations.
     */
    public void setupLists() {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // *****KEYWORD DATA*****
                    List<SearchListItem> typeAheadList = new ArrayList<SearchListItem>();
                    // Add the search history.
                    Dlog.d(CLASS_NAME, "Search History Count :" + com.zalrera.movies.utils.ListHelper.getHistoryList(mContext, historyPreference, HISTORY_LIMIT).size());
                    typeAheadList.addAll(com.zalrera.movies.utils.ListHelper.getHistoryList(mContext, historyPreference, HISTORY_LIMIT));

                    // Add the type ahead list.
                    if (BusinessSearchFragment.searchTypeAheadListLatest != null &&
                            BusinessSearchFragment.searchTypeAheadListLatest.length > 0 &&
                            searchType == SearchType.BUSINESS) {
                        for (String str : BusinessSearchFragment.searchTypeAheadListLatest) {
                            typeAheadList.add(new SearchListItem(str, false));
                        }
                    } else if (searchTypeAheadList != null && searchTypeAheadList.length > 0) {
                        for (String str : searchTypeAheadList) {
                            typeAheadList.add(new SearchListItem(str, false));
                        }
                    }

                    // Replacing the field makes the text watcher filter this adapter from now on,
                    // instead of one it may have built lazily.
                    lvAdapter = new SearchAdapter(mContext, R.layout.list_search_item, typeAheadList);
                    lvTypeAheadList.setAdapter(lvAdapter);
                    lvAdapter.notifyDataSetChanged();

                    // *****LOCATION DATA*****
                    List<SearchListItem> locationTypeAheadArrayList = new ArrayList<SearchListItem>();
                    Dlog.d(CLASS_NAME, "Location History Count :" + com.zalrera.movies.utils.ListHelper.getHistoryList(mContext, "locationHistory", LOCATION_HISTORY_LIMIT).size());
                    locationTypeAheadArrayList.addAll(com.zalrera.movies.utils.ListHelper.getHistoryList(mContext, "locationHistory", LOCATION_HISTORY_LIMIT));
                    // This check has no search type condition, so every screen takes the business
                    // fragment's latest location list when it is non-empty.
                    if (BusinessSearchFragment.locationSearchTypeAheadListLatest != null && BusinessSearchFragment.locationSearchTypeAheadListLatest.length > 0) {
                        for (String strLocation : BusinessSearchFragment.locationSearchTypeAheadListLatest) {
                            locationTypeAheadArrayList.add(new SearchListItem(strLocation, false));
                        }
                    } else if (locationTypeAheadList != null && locationTypeAheadList.length > 0) {
                        for (String strLocation : locationTypeAheadList) {
                            locationTypeAheadArrayList.add(new SearchListItem(strLocation, false));
                        }
                    }
                    lvLocationAdapter = new SearchAdapter(mContext, R.layout.list_search_item, locationTypeAheadArrayList);
                    lvLocationTypeAheadList.setAdapter(lvLocationAdapter);
                    lvLocationAdapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the Location Search Type ahead List.  Varies all search
     * types.
     */
    private void hideLocationTypeAheadList() {
        // Hides this helper's list and tells the fragment class of the matching type to hide its
        // own. PRODUCT has no fragment call.
        Dlog.d(CLASS_NAME + ".hideLocationTypeAheadList()", "CALLED", true);
        if (lvLocationTypeAheadList != null) {
            lvLocationTypeAheadList.setVisibility(View.GONE);
        }
        if (searchType == SearchType.BUSINESS) {
            BusinessSearchFragment.hideLocationTypeAheadList();
        } else if (searchType == SearchType.PEOPLE) {
            PeopleSearchFragment.hideLocationTypeAheadList();
        } else if (searchType == SearchType.PHONE) {
            PhoneSearchFragment.hideLocationTypeAheadList();
        }
    }

    /**
     * Shows the Location Search Type ahead List.  Varies all search
     * types.
     */
    private void showLocationTypeAheadList() {
        // The fragment is told first, then the search list is hidden, so only one suggestion list
        // is visible at a time.
        Dlog.d(CLASS_NAME + ".showLocationTypeAheadList()", "CALLED", true);

        if (searchType == SearchType.BUSINESS) {
            BusinessSearchFragment.showLocationTypeAheadList();
        } else if (searchType == SearchType.PEOPLE) {
            PeopleSearchFragment.showLocationTypeAheadList();
        } else if (searchType == SearchType.PHONE) {
            PhoneSearchFragment.showLocationTypeAheadList();
        }
        hideTypeAheadList();
        if (lvLocationTypeAheadList != null) {
            lvLocationTypeAheadList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the type ahead list.  Varies all the search types.
     */
    private void hideTypeAheadList() {
        Dlog.d(CLASS_NAME + ".hideTypeAheadList()", "CALLED", true);
        if (lvTypeAheadList != null) {
            lvTypeAheadList.setVisibility(View.GONE);
        }
        if (searchType == SearchType.BUSINESS) {
            BusinessSearchFragment.hideTypeAheadList();
        } else if (searchType == SearchType.PEOPLE) {
            PeopleSearchFragment.hideTypeAheadList();
        } else if (searchType == SearchType.PHONE) {
            PhoneSearchFragment.hideTypeAheadList();
        }
    }

    /**
     * Shows the type ahead list.  Varies all the search types.
     */
    private void showTypeAheadList() {
        // Showing the search list hides the location list first, which keeps the two lists
        // exclusive.
        Dlog.d(CLASS_NAME + ".showTypeAheadList()", "CALLED", true);

        if (searchType == SearchType.BUSINESS) {
            BusinessSearchFragment.showTypeAheadList();
        } else if (searchType == SearchType.PEOPLE) {
            PeopleSearchFragment.showTypeAheadList();
        } else if (searchType == SearchType.PHONE) {
            PhoneSearchFragment.showTypeAheadList();
        }
        hideLocationTypeAheadList();
        if (lvTypeAheadList != null) {
            lvTypeAheadList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the location clear icon.
     */
    private void showLocationClearIcon() {
        if (ivLocationBoxClearIcon != null) {
            ivLocationBoxClearIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides location clear icon.
     */
    private void hideLocationClearIcon() {
        if (ivLocationBoxClearIcon != null) {
            ivLocationBoxClearIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the clear icon in the search box and hides the
     * voice icon.
     */
    public void showClearIcon() {
        // Changes nothing unless both icons exist, so these two methods never leave both icons
        // visible together.
        if (ivSearchBoxVoiceIcon != null && ivSearchBoxClearIcon != null) {
            ivSearchBoxVoiceIcon.setVisibility(View.GONE);
            ivSearchBoxClearIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the voice icon in the search box and hides the
     * clear icon.
     */
    public void showVoiceIcon() {
        if (ivSearchBoxVoiceIcon != null && ivSearchBoxClearIcon != null) {
            ivSearchBoxClearIcon.setVisibility(View.GONE);
            ivSearchBoxVoiceIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the error toast.
     * @param errorMessage The message to send to the toast.
     */
    public void showErrorToast(String errorMessage) {
        // Without a context no toast appears. Messages come from the static strings loaded in
        // getErrorMessages.
        if (mContext != null) {
            Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hides the keyboards of both boxes.
     */
    public void closeAllKeyboards() {
        // Closes nothing unless both boxes exist.
        if (etSearchBoxText != null && etLocationBoxText != null) {
            UIUtils.closeKeyboard(etSearchBoxText);
            UIUtils.closeKeyboard(etLocationBoxText);
        }
    }

    /**
     * 1. Opens up the location box in the search box.
     * 2. Switches the backgrounds to the rounded one
     */
    public void showLocationBox() {
        Dlog.d(CLASS_NAME + ".showLocationBox()", "CALLED", true);

        // For PHONE searches the location box stays hidden and the background is unchanged.
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (rlLocationBox != null && rlSearchBox != null) {
            if(searchType != SearchType.PHONE){
                rlLocationBox.setVisibility(View.VISIBLE);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    rlSearchBox.setBackground(drawableSearchBoxOpenBackground);
                } else {
                    rlSearchBox.setBackgroundDrawable(drawableSearchBoxOpenBackground);
                }
            }

        }
    }

    /**
     * 1. Hides the Location Box. 2. Switches the background to the rectangle
     * one.
     */
    public void hideLocationBox() {
        Dlog.d(CLASS_NAME + ".hideLocationBox()", "CALLED", true);

        // Unlike showLocationBox, this applies to every search type.
        if (rlLocationBox != null && rlSearchBox != null) {
            rlLocationBox.setVisibility(View.GONE);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                rlSearchBox.setBackground(drawableSearchBoxClosedBackground);
            } else {
                rlSearchBox.setBackgroundDrawable(drawableSearchBoxClosedBackground);
            }
        }
    }

    /**
     * Performs a search.
     *
     * @return Whether or not the request was a success.
     */
    public boolean startSearch() {
        // Checks run in order: empty term, term shape, empty location. Each failure shows a toast
        // and returns false before any search is made.
        String what = null;
        if (etSearchBoxText != null) {
            what = etSearchBoxText.getText().toString().trim();
        }
        String where = null;

        Dlog.d(CLASS_NAME + ".startSearch()", "Called", false);

        if (what == null) {
            what = etSearchBoxText.getText().toString().trim();
        }
        if (TextUtils.isEmpty(what)) {
            Dlog.d(CLASS_NAME + ".startSearch()", "WHAT: " + what, false);
            showErrorToast(ERROR_MSG_MISSING_WHAT);
            return false;
        }else {
            // Terms over 49 characters are cut to their first 49, matching the text watcher.
            if (what.length() > 49) {
                String shorterWhat = what.substring(0, 49);
                what = shorterWhat;
            }

            // analyzeSearchTerm returns null for a rejected PEOPLE or PHONE term. BUSINESS and
            // PRODUCT terms come back unchanged, so these toasts are shown only for the first two
            // types.
            what = analyzeSearchTerm(what);
            if (what == null) {
                if (searchType == SearchType.PEOPLE) {
                    showErrorToast(ERROR_MSG_INVALID_NAME);
                } else if (searchType == SearchType.PHONE) {
                    showErrorToast(ERROR_MSG_INVALID_PHONE);
                }
                return false;
            }else {
                if (etLocationBoxText != null) {
                    where = etLocationBoxText.getText().toString().trim();
                }
                if (TextUtils.isEmpty(where)) {
                    showErrorToast(ERROR_MSG_MISSING_LOCATION);
                    return false;
                }
                Dlog.d(CLASS_NAME + ".startSearch()", "WHAT: " + what);
                Dlog.d(CLASS_NAME + ".startSearch()", "WHERE: " + where);
                if (!TextUtils.isEmpty(what) && !TextUtils.isEmpty(where)) {
                    SearchReturn sr = null;

                    // Kill the person search data members if they are empty.
                    if (TextUtils.isEmpty(mLastName) && TextUtils.isEmpty(mFirstName)) {
                        sr = YPSearchManager.performSearch(mContext, what, where, null, null, searchType, Directory.IS_CUSTOM_LOCATION);
                    } else {
                        sr = YPSearchManager.performSearch(mContext, what, where, mFirstName, mLastName, searchType, Directory.IS_CUSTOM_LOCATION);
                    }

                    Dlog.d(CLASS_NAME + ".startSearch()", "Search Return: " + sr, false);
                    Dlog.d(CLASS_NAME + ".startSearch()", "CUSTOM LOCATION: " + String.valueOf(Directory.IS_CUSTOM_LOCATION), false);
                    if (sr != null) {
                        // Only GOOD_TO_GO counts as success, and history and the "business"
                        // preference are written only then. Both history entries store the
                        // analyzed values, so a PHONE term is saved as digits alone.
                        if (sr == SearchReturn.GOOD_TO_GO) {
                            closeAllKeyboards();
                            if (searchType == SearchType.BUSINESS) {
                                // For BUSINESS searches the last term is kept under the "business"
                                // preference, or null if the box is now blank.
                                if (etSearchBoxText != null && TextUtils.isEmpty(etSearchBoxText.getText().toString().trim())) {
                                    PrefsManager.savePreferences(mContext, "business", null);
                                } else if (etSearchBoxText != null) {
                                    PrefsManager.savePreferences(mContext, "business", what);
                                }
                            }
                            com.zalrera.movies.history.HistoryUtils.saveHistory(mContext, what, historyPreference);
                            com.zalrera.movies.history.HistoryUtils.saveHistory(mContext, where, "locationHistory");
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * Takes user inputs and formats them before any validation occurs.
     * @param what Search term.
     * @return Search term after it has been formatted.
     */
    private String analyzeSearchTerm(String what) {
        String outcome = null;

        try {
            
            // The first pattern matches runs of non-digits for stripping. The second, used with
            // matches(), is true when the term contains any digit.
            String regExNonNumbers = "[^0-9]+";
            String regExAlphaNumber = ".*\\d+.*";

            // BUSINESS and PRODUCT terms are returned as given; no names are parsed for them.
            if (searchType == SearchType.BUSINESS) {
                outcome = what;
            } else if (searchType == SearchType.PRODUCT) {
                outcome = what;
            }
            else if (searchType == SearchType.PHONE) {
                // Remove any character not a number.
                String phoneNumber = what.replaceAll(regExNonNumbers, "");
                // Phone terms must keep 7 to 10 digits: "(212) 555-0100" becomes "2125550100" and
                // passes, while "+1 212 555 0100" has 11 digits and leaves outcome null.
                if (phoneNumber.length() >= 7 && phoneNumber.length() <= 10) 
                {
                    outcome = phoneNumber;
                }
            } else if (searchType == SearchType.PEOPLE) {

                String whatTrimmed = what.trim();
                // Check for numbers, the name has no numbers.
                boolean hasNumber = whatTrimmed.matches(regExAlphaNumber);
                // Any digit rejects a PEOPLE term by leaving outcome null.
                if (!hasNumber) {
                    if (whatTrimmed.contains(",")) {
                        // The comma form is Last, First: "Smith, John" gives last "Smith" and
                        // first "John". split drops trailing empty parts, so "Smith," yields one
                        // part and sets the last name with a blank first name. Three or more
                        // parts, as in "a,b,c", leave the outcome null and the term is rejected.
                        String[] searchWords = whatTrimmed.split(",");
                        Dlog.d(CLASS_NAME, "Search Words Length :" + String.valueOf(searchWords.length));

                        // At most two parts are accepted: Last, First.
                        if (searchWords.length <= 2) {
                            if (searchWords.length == 2) {
                                mFirstName = searchWords[1].trim();
                                mLastName = searchWords[0].trim();
                            } else {
                                mFirstName = " ";
                                mLastName = searchWords[0].trim();
                            }
                            outcome = whatTrimmed;
                        }
                    } else if (whatTrimmed.contains(" ")) {
                        // split(" ") keeps empty parts between repeated spaces, so "John  Smith"
                        // gives three parts: "John", "" and "Smith".
                        String[] arrSearchWords = whatTrimmed.split(" ");
                      
                        // Two words are First Last; with more, the last word is the last name
                        // and the rest form the first name.
                        if (arrSearchWords.length == 2) {
                            mFirstName = arrSearchWords[0].trim();
                            mLastName = arrSearchWords[1].trim();
                            outcome = whatTrimmed;
                        } else {
                            if (arrSearchWords.length > 2) {
                                mFirstName = "";
                                // "John Paul Smith" builds " John Paul", trimmed to first name
                                // "John Paul", with last name "Smith". With "John  Smith", the
                                // empty middle part still trims to first name "John".
                                for (int counter = 0; counter < arrSearchWords.length; counter++) {
                                    if (counter == arrSearchWords.length - 1) {
                                        mLastName = arrSearchWords[counter];
                                        break;
                                    } else {
                                        mFirstName += " " + arrSearchWords[counter];
                                    }
                                }
                                mFirstName = mFirstName.trim();
                            }
                            outcome = whatTrimmed;
                        }
                    } else if (!whatTrimmed.contains(" ") && !whatTrimmed.contains(",")) {
                        // A single word is taken as the last name, with a single-space first name.
                        mFirstName = " ";
                        mLastName = whatTrimmed;
                        outcome = whatTrimmed.trim();
                    }
                }
            }
        }
        catch (Exception ex){
            // Any exception leaves outcome null, so startSearch treats the term as invalid.
            ex.printStackTrace();
        }
        return outcome;
    }

    /**
     * Gets the proper drawable based on android versions.
     */
    public static Drawable getSupportDrawable(Context context, int id) {
        // Returns null for a null context. From API 21 the theme-aware overload is called with no
        // theme; older versions use the one-argument call.
        if (context != null) {
            Resources res = context.getResources();
            Drawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                drawable = res.getDrawable(id, null);
            } else {
                //noinspection deprecation
                drawable = res.getDrawable(id);
            }
            return drawable;
        }
        return null;
    }

    /**
     * Gets the error messages that are shown in toasts.
     */
    public void getErrorMessages() {
        // The messages are static, so all helpers share them. Each construction with a non-null
        // context reloads them; before the first one they are null.
        if (mContext != null) {
            ERROR_MSG_MISSING_WHAT = mContext.getResources().getString(R.string.error_core_search_search_term_missing);
            ERROR_MSG_MISSING_LOCATION = mContext.getResources().getString(R.string.error_core_search_location_missing);
            ERROR_MSG_INVALID_NAME = mContext.getResources().getString(R.string.error_core_search_invalid_name);
            ERROR_MSG_INVALID_PHONE = mContext.getResources().getString(R.string.error_core_search_invalid_phone);
        }
    }
}
