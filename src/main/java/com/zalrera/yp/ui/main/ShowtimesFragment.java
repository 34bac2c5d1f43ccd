/*
 * Shows a list of movie theaters and their showtimes for a place typed by the user or taken from
 * the device location, inside one tab of MainActivity. onCreateView() and onResume() either redraw
 * a saved MoviesResult or call startSearch(). startSearch() builds a MoviesQuery and posts a
 * Runnable that hands it to the movies finder, and the reply arrives on the event bus in
 * onReceived(), which fills the ShowtimesAdapter through initTheaters(). Nearly all state is
 * static, so views, adapter, last result and search guards are shared by every instance and by the
 * static onLocationUpdate(). The bus is registered only from onResume() to onPause(), and
 * onPause() saves the scroll state and result into MainActivity's static fields for the next
 * onResume().
 */
package com.zalrera.yp.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalrera.movies.interfaces.ITabUpdateListener;
import com.zalrera.movies.modelcore.Theater;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.queries.MoviesQuery;
import com.zalrera.movies.modelcore.results.MoviesResult;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.ui.adapters.ShowtimesAdapter;
import com.zalrera.yp.ui.search.SearchActivity;
import com.zalrera.yp.ui.search.SearchFragment;
import com.zalrera.yp.ui.showtimes.ShowtimesDetailsActivity;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.vaults.SV;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.squareup.otto.Subscribe;

import java.util.List;

import utilities.UIUtils;
import utilities.Utils;
import utilities.location.LatLng;
import utilities.log.Dlog;

/**
 * Acts as the movies tab listener so MainTabbedFragment can call updateTabs() and tabChanged(), as
 * the child-click listener that opens a movie's details, and as the banner listener that shows or
 * hides the ad.
 */
public class ShowtimesFragment extends Fragment implements ITabUpdateListener, ExpandableListView.OnChildClickListener,
        MoPubView.BannerAdListener {

    private static final String CLASS_NAME = ShowtimesFragment.class.getName();
    private static final boolean DEBUG_METHOD_CALLS = true;
    private static final boolean DEBUG_THIS = false;
    /**
     * Delay in milliseconds (1000 * 10 = 10 000) before the query Runnable runs a second time
     * after sending a query.
     */
    private static final long QUERY_TIMEOUT = 1000 * 10;
    /**
     * The views are held in static fields: each onCreateView() replaces them with the new layout's
     * views, and static methods such as startSearch() and onLocationUpdate() use them directly.
     */
    private static EditText etLocation;
    private static RelativeLayout rlWaitResults;
    private static RelativeLayout rlNoResults;
    private static RelativeLayout rlShowtimes_location_area;
    private static ExpandableListView elvMovies;
    private static ToggleButton tbLocation;
    private static ImageButton ibRefreshButton;
    /**
     * True for three seconds after a tap on the location toggle; during that time further taps do
     * not request a new location.
     */
    private static boolean tbLocationClickedRecently = false;
    /**
     * Created once in onCreate() and reused, so repeated taps show the same toast instead of new
     * ones.
     */
    private static Toast locationUpdatingToast = null;
    /**
     * Set when a response is not GOOD_TO_GO and cleared after a good result without a profile
     * movie.
     */
    private static boolean hasShownLocationDialog = false;
    /**
     * Created on the first good result and kept across view recreations; onCreateView() skips the
     * search while it holds data.
     */
    private static ShowtimesAdapter mAdapter;
    /**
     * The query being sent, read by the Runnable when it runs rather than captured when it is
     * built.
     */
    private static MoviesQuery query;
    /**
     * Last GOOD_TO_GO result without a profile movie; onPause() copies it to
     * MainActivity.showtimesResults.
     */
    private static MoviesResult mMovieResult;
    /**
     * True once the Runnable has sent the current query; startSearch(), the refresh button and a
     * pending SHOULD_UPDATE_MOVIES reset it so the next run sends again.
     */
    private static boolean queryRun = false;
    /**
     * Set when a search starts and cleared in onReceived(), in onPause(), by an explicit refresh, or
     * when there is no place to search. While it is true, startSearch() does nothing.
     */
    private static boolean alreadySearching = false;
    /**
     * Makes the no-connection dialog appear at most once, since nothing here resets it; after it
     * has been shown, a search goes ahead even without a connection.
     */
    private static boolean shownInternetDialogPrevious = false;
    /**
     * Becomes true the first time the fragment is visible to the user and is not cleared here;
     * until then onLocationUpdate() ignores updates and startSearch() shows no toast for a missing
     * place.
     */
    public static boolean flag = false;
    private static Activity mActivity;
    private static Context mContext;
    /**
     * Text of the location field saved just before the user changes the place; onLocationUpdate()
     * acts only when it is non-empty and differs from the new place.
     */
    private static String previousLocation = "";
    /**
     * True when the last search had coordinates; while false, becoming visible in the YP
     * application forces a new search.
     */
    private static boolean isLocation = false;
    /**
     * Created lazily by startSearch() and reused; callers remove the pending Runnable before
     * starting over so that a queued run from an earlier search does not fire.
     */
    private static Handler showtimesHandler = null;
    private static Runnable showtimesRunnable = null;
    /**
     * Request for fresh results: startSearch() consumes it by clearing it and resetting queryRun,
     * while onResume() and updateTabs() start a search when it is set.
     */
    public static boolean SHOULD_UPDATE_MOVIES = false;
    /**
     * An instance field, unlike the views above, so each fragment instance has its own banner.
     */
    private MoPubView moPubView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the activity and its application context in static fields for the static methods
        // below.
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();
        locationUpdatingToast = Toast.makeText(mActivity, "Updating location...",
                Toast.LENGTH_SHORT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_showtimes, container, false);
        setupView(view);
        bindView(view);
        // Registers for updates as the movies tab, like the other tabs.
        try {
            ((MainActivity) getActivity()).getMainTabbedFragment().addListener(MainTabbedFragment.MOVIES_TAB, this);
        } catch (Exception ee) {
        }
        Dlog.d(CLASS_NAME + ".onCreateView()", "Called");
        // A search starts only when there is no adapter with data, so recreating the view keeps
        // the earlier list; a search started here sets alreadySearching, which stops onResume()
        // from starting a second one.
        if (mAdapter != null && !mAdapter.isEmpty()) {
            Dlog.d(CLASS_NAME + ".onCreateView()", "mAdapter not null");
        } else {
            Dlog.d(CLASS_NAME + ".onCreateView()", "startSearch()");

            startSearch();
        }


        return view;
    }

    /**
     * Looks up the layout's views into the static fields and starts loading the banner. Any
     * exception, such as a missing view, is printed and the remaining lookups are skipped.
     */
    private void setupView(View view) {

        try {

            elvMovies = (ExpandableListView) view.findViewById(R.id.elv_showtimes);
            etLocation = (EditText) view.findViewById(R.id.et_location_text);
            tbLocation = (ToggleButton) view.findViewById(R.id.tb_location);
            rlWaitResults = (RelativeLayout) view.findViewById(R.id.rl_waiting_for_results);
            rlShowtimes_location_area = (RelativeLayout) view.findViewById(R.id.showtimes_location_area);
            rlNoResults = (RelativeLayout) view.findViewById(R.id.no_results_area);
            ibRefreshButton = (ImageButton) view.findViewById(R.id.ib_refresh_movies);
            moPubView = (MoPubView) view.findViewById(R.id.adview);
            // Stays hidden until onBannerLoaded(); onBannerFailed() hides it again.
            moPubView.setVisibility(View.GONE);
            Dlog.d(CLASS_NAME, "banner_ads flag :" + SV.BANNER_ADS);

            showMoPubAds();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the location field and toggle from the stored location, then wires all listeners; it
     * must run after setupView() has assigned the views.
     */
    private void bindView(View view) {

        if (mActivity != null) {
            etLocation.setText(UserLocation.getCurrentLocationWhere(mActivity));
        }
        // Checked means the device location is in use, so the state is the inverse of
        // Directory.IS_CUSTOM_LOCATION.
        tbLocation.setChecked(!Directory.IS_CUSTOM_LOCATION);
        tbLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within three seconds of the last accepted one are ignored; the delayed
                // Runnable below clears the guard again.
                if (mActivity != null && !tbLocationClickedRecently) {
                    Dlog.d(CLASS_NAME + ".tbLocation.onClick", "Called", DEBUG_METHOD_CALLS);
                    tbLocationClickedRecently = true;
                    Runnable r = new Runnable() {
                        public void run() {
                            tbLocationClickedRecently = false;
                        }
                    };
                    new Handler().postDelayed(r, 3 * 1000);
                    // Saved so onLocationUpdate() can tell whether the new location changed the
                    // place.
                    previousLocation = etLocation.getText().toString();
                    UserLocation.updateCurrentLocation(mActivity, true);
                    UIUtils.closeKeyboard(etLocation);
                    // Avoids stacking the same toast while it is still on screen (a text toast has
                    // no view from Android 11 on).
                    if (locationUpdatingToast != null && !(locationUpdatingToast.getView() != null && locationUpdatingToast.getView().getWindowVisibility() == View.VISIBLE)) {
                        Dlog.d(CLASS_NAME + ".tbLocation.onClick", "Location Updating Toast not null or visible, SHOWING",
                                DEBUG_THIS);
                        locationUpdatingToast.show();

                    } else {
                        Dlog.d(CLASS_NAME + ".tbLocation.onClick",
                                "Location Updating Toast null or currently visible, NOT SHOWING", DEBUG_THIS);
                    }
                }
                // Runs whether or not the tap was accepted, so a tap can never switch the toggle
                // off; only a custom location unchecks it, through onResume(), updateTabs() or
                // onLocationUpdate().
                tbLocation.setChecked(true);
            }
        });

        etLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the field loses focus holding text other than
                // Directory.CURRENT_LOCATION_WHERE, that text is stored as a custom location.
                if (!hasFocus) {
                    if (!etLocation.getText().toString().equals(Directory.CURRENT_LOCATION_WHERE)) {
                        if (mActivity != null) {
                            UserLocation.setCustomLocation(mActivity, etLocation.getText().toString());
                        }
                    }
                }
            }
        });

        // A tap on the field opens SearchActivity with SearchFragment.isSearch set to false; the
        // current text is saved first for the comparison in onLocationUpdate().
        etLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    previousLocation = etLocation.getText().toString();
                    Intent i = new Intent(getActivity(), SearchActivity.class);
                    SearchFragment.isSearch = false;
                    getActivity().startActivity(i);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Tapping anywhere in the location area behaves exactly like tapping the field.
        rlShowtimes_location_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    previousLocation = etLocation.getText().toString();
                    Intent i = new Intent(getActivity(), SearchActivity.class);
                    SearchFragment.isSearch = false;
                    getActivity().startActivity(i);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Expansion is passed to the adapter only for groups that have at least one child.
        elvMovies.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                if (mAdapter != null && mAdapter.getChildrenCount(groupPosition) > 0) {
                    mAdapter.onGroupExpanded(groupPosition);
                }
            }
        });

        elvMovies.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                if (mAdapter != null) {
                    mAdapter.onGroupCollapsed(groupPosition);
                }
            }
        });

        // Cancels any queued query run and clears both guards so startSearch() always begins anew,
        // unless it stops for lack of connection or place.
        ibRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (showtimesHandler != null && showtimesRunnable != null) {
                    showtimesHandler.removeCallbacks(showtimesRunnable);
                }
                alreadySearching = false;
                queryRun = false;
                Dlog.d(CLASS_NAME + " - ibRefreshButton.onClick()", "startSearch()", DEBUG_THIS);
                startSearch();
            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();
        // Registered before any search can start here, so the reply can reach onReceived();
        // onPause() unregisters.
        Directory.getEventBus().register(this);
        Dlog.d(CLASS_NAME + ".onResume()", "CALLED", DEBUG_THIS);

        mActivity = getActivity();

        if (etLocation != null && mActivity != null) {
            etLocation.setText(UserLocation.getCurrentLocationWhere(mActivity));
            UIUtils.closeKeyboard(etLocation);
        }

        if (tbLocation != null) {
            tbLocation.setChecked(!Directory.IS_CUSTOM_LOCATION);
        }

        // && binds tighter than ||, so this reads (adapter has data and a saved result exists) or
        // a search is running. Example on first launch: onCreateView() found no adapter and
        // started a search, so alreadySearching is true; showtimesResults is still null, so
        // nothing more happens and no second search starts.
        if (mAdapter != null && !mAdapter.isEmpty() && MainActivity.showtimesResults != null || alreadySearching) {

            if (MainActivity.showtimesResults != null) {
                Dlog.d(CLASS_NAME + ".onResume()", "Showtimes Results NOT NULL", DEBUG_THIS);
                Dlog.d(CLASS_NAME + ".onResume()", "Should Update Movies : " + SHOULD_UPDATE_MOVIES, DEBUG_THIS);

                if (SHOULD_UPDATE_MOVIES) {
                    Dlog.d(CLASS_NAME + ".onResume()", "Should Update Movies : " + SHOULD_UPDATE_MOVIES, DEBUG_THIS);
                    alreadySearching = false;
                    if (showtimesHandler != null && showtimesRunnable != null) {
                        showtimesHandler.removeCallbacks(showtimesRunnable);
                    }

                    // Without coordinates no search starts here and SHOULD_UPDATE_MOVIES stays set
                    // for the next call.
                    if (Directory.CURRENT_COORDINATES != null) {
                        startSearch();
                        Dlog.d(CLASS_NAME + ".onResume()", "SHOULD UPDATE MOVIES startSearch()", DEBUG_THIS);
                    }

                } else {
                    // Redraws the result saved by onPause() without a new query.
                    initTheaters(MainActivity.showtimesResults);
                }
            }
        } else {
            Dlog.d(CLASS_NAME + ".onResume()", "Showtimes Results NULL", DEBUG_THIS);

            startSearch();
        }

        elvMovies.setOnChildClickListener(this);
        // Restores what onPause() saved: the list state, then the first visible position and its
        // pixel offset from the top.
        if (MainActivity.showtimesListState != null) {
            Dlog.d("ShowtimesFragment.onResume() SCROLL POSITION",
                    "Scrolling to " + String.valueOf(MainActivity.showtimesScrollPosition), DEBUG_THIS);
            elvMovies.onRestoreInstanceState(MainActivity.showtimesListState);
            elvMovies.setSelectionFromTop(MainActivity.showtimesScrollPosition, MainActivity.showtimesItemPosition);
        } else {
            Dlog.d("ShowtimesFragment.onResume() SCROLL POSTION", "0 or not instantiated.", DEBUG_THIS);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Directory.getEventBus().unregister(this);
        // A reply arriving while unregistered is lost, so onResume() must be free to search again.
        alreadySearching = false;
        // Saves the first visible position and the top offset of the first child, 0 when the list
        // shows no rows, for setSelectionFromTop() in onResume().
        MainActivity.showtimesScrollPosition = elvMovies.getFirstVisiblePosition();
        MainActivity.showtimesListState = elvMovies.onSaveInstanceState();
        View itemView = elvMovies.getChildAt(0);
        MainActivity.showtimesItemPosition = itemView == null ? 0 : itemView.getTop();
        // Only a non-null result is saved, so an earlier saved result survives a pause with none.
        if (mMovieResult != null) {
            MainActivity.showtimesResults = mMovieResult;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shows the result in the list, or the no-results area when it is null. The adapter is created
     * once with the screen width and afterwards only given the new result; each call sets it on
     * the list again and expands group 0 so the first theater is open.
     */
    private void initTheaters(MoviesResult result) {
        Dlog.d(CLASS_NAME, "initTheaters() CALLED", true);

        if (result == null) {
            Dlog.d(CLASS_NAME + ".initTheaters", "RESULT NULL", DEBUG_THIS);
            elvMovies.setVisibility(View.INVISIBLE);
            rlWaitResults.setVisibility(View.INVISIBLE);
            rlNoResults.setVisibility(View.VISIBLE);
        } else {
            rlWaitResults.setVisibility(View.INVISIBLE);
            rlNoResults.setVisibility(View.INVISIBLE);

            if (mAdapter == null) {
                mAdapter = new ShowtimesAdapter(getActivity(), result, getWidthOfScreen());
                elvMovies.setAdapter(mAdapter);
                if (!elvMovies.isGroupExpanded(0)) {
                    elvMovies.expandGroup(0);
                }
            } else {
                mAdapter.setResult(result);
                mAdapter.notifyDataSetChanged();
                elvMovies.setAdapter(mAdapter);
                if (!elvMovies.isGroupExpanded(0)) {
                    elvMovies.expandGroup(0);
                }
            }
            elvMovies.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Width in pixels of the default display; it needs mActivity, which onCreate() sets before any
     * view is built.
     */
    private static int getWidthOfScreen() {

        WindowManager w = (WindowManager) mActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        w.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Starts a search unless one is running. In order it consumes SHOULD_UPDATE_MOVIES, resets the
     * finder's results when the cached result has no theaters, logs a launch event when no result
     * is cached, checks the connection, then builds the query from the field text and the best
     * known coordinates and posts the Runnable.
     */
    private static void startSearch() {

        if (SHOULD_UPDATE_MOVIES) {
            SHOULD_UPDATE_MOVIES = false;
            queryRun = false;
        }
        Dlog.d("ShowtimesFragments.startSearch()", "alreadySearching : " + alreadySearching);
        if (!alreadySearching) {
            if (mActivity != null) {

                if (Directory.getMoviesFinder() != null) {
                    if (Directory.getMoviesFinder().getResult(mActivity) != null
                            && Directory.getMoviesFinder().getResult(mActivity).getTheatersList() != null
                            && Directory.getMoviesFinder().getResult(mActivity).getTheatersList().size() == 0) {
                        Directory.getMoviesFinder().setResults(new SparseArray<MoviesResult>());
                    }

                    // The Flurry event is logged only when the finder holds no result, and a
                    // Flurry failure is ignored so it cannot stop the search.
                    if (Directory.getMoviesFinder().getResult(mActivity) == null) {
                        try {
                            FlurryAgent.logEvent("Showtimes Launched");
                        } catch (Exception e) {

                        }
                    }
                }
                // The first time there is no connection only the dialog is shown and
                // alreadySearching stays false; later calls go on to search even without a
                // connection.
                boolean hasConnection = Utils.getDataConnection(mActivity);
                if (!hasConnection && !shownInternetDialogPrevious) {
                    shownInternetDialogPrevious = true;
                    try {
                        Alerts.generalNoInternetDialogAlert(mActivity);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // Set before the place check below; the branch with no place clears it again,
                    // and onReceived() clears it when the reply comes.
                    alreadySearching = true;
                    rlNoResults.setVisibility(View.INVISIBLE);
                    elvMovies.setVisibility(View.INVISIBLE);
                    rlWaitResults.setVisibility(View.VISIBLE);
                    Directory.getMoviesFinder().clearInfo(mActivity);
                    query = new MoviesQuery();

                    // MoviesQuery encodes the place itself.
                    query.setWhere(etLocation.getText().toString().trim());

                    // Coordinates are chosen in order: Directory.CURRENT_COORDINATES, else
                    // Directory.CURRENT_LOCATION, which is then stored into CURRENT_COORDINATES
                    // for later searches; with neither, the query has only the typed place.
                    if (Directory.CURRENT_COORDINATES != null) {
                        isLocation = true;
                        query.setCoordinates(Directory.CURRENT_COORDINATES);
                        Dlog.d(CLASS_NAME + ".startSearch()",
                                "Coordinate Available :" + Directory.CURRENT_COORDINATES.getLat() + ":"
                                        + Directory.CURRENT_COORDINATES.getLng());
                    } else if (Directory.CURRENT_LOCATION != null) {
                        isLocation = true;
                        Directory.CURRENT_COORDINATES = new LatLng(Directory.CURRENT_LOCATION.getLatitude(),
                                Directory.CURRENT_LOCATION.getLongitude());
                        query.setCoordinates(Directory.CURRENT_COORDINATES);
                        Dlog.d(CLASS_NAME + ".startSearch()", "Coordinate Available On Current Location");
                    } else {
                        Dlog.d(CLASS_NAME + ".startSearch()", "Coordinate Not Available");
                        isLocation = false;
                    }
                    // Extra URL parameters come from Directory's stats object.
                    query.setExtraParams(Directory.getStats(mActivity).getUrlParams(mActivity, false));

                    // A search needs a place name or coordinates; with an empty field and no
                    // coordinates it shows the no-results area instead, plus a toast once the
                    // fragment has been visible.
                    if (TextUtils.isEmpty(query.getWhere()) && query.getCoordinates() == null) {
                        if (flag) {
                            Toast.makeText(mActivity, "Please enter a location above to find movies near you.", Toast.LENGTH_LONG)
                                    .show();
                        }
                        elvMovies.setVisibility(View.INVISIBLE);
                        rlWaitResults.setVisibility(View.INVISIBLE);
                        rlNoResults.setVisibility(View.VISIBLE);
                        // No query is sent, so nothing clears the flag in onReceived().
                        alreadySearching = false;
                        Dlog.d(CLASS_NAME + ".startSearch()", "Where,Coordinate or hasShownLocationDialog  null");
                    } else if (TextUtils.isEmpty(query.getWhere()) && query.getCoordinates() == null) {
                        if (flag) {
                            Toast.makeText(mActivity, "Please enter a location above to find movies near you.", Toast.LENGTH_LONG)
                                    .show();
                        }
                        elvMovies.setVisibility(View.INVISIBLE);
                        rlWaitResults.setVisibility(View.INVISIBLE);
                        rlNoResults.setVisibility(View.VISIBLE);
                        Dlog.d(CLASS_NAME + ".startSearch()", "Where,Coordinate null");
                    } else {
                        // Empties the old list while the new query is waiting.
                        if (mAdapter != null) {
                            mAdapter.setResult(null);
                            mAdapter.notifyDataSetInvalidated();
                        }
                        // Built once and reading the static query, so each later startSearch()
                        // sends its new query through the same Runnable.
                        if (showtimesRunnable == null) {
                            // Runs the query once, then re-checks after the timeout until queryRun is reset
                            showtimesRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The first run after a post sends the query and schedules
                                    // itself after QUERY_TIMEOUT; that later run finds queryRun
                                    // true and only logs when no result has arrived, sending
                                    // nothing more.
                                    if (!queryRun) {
                                        Dlog.d(CLASS_NAME, "API Called..", true);
                                        queryRun = true;
                                        Directory.getMoviesFinder().call(mActivity, query, Directory.getEventBus());
                                        showtimesHandler.postDelayed(showtimesRunnable, QUERY_TIMEOUT);

                                    } else {
                                        if (mMovieResult == null) {
                                            Dlog.d(CLASS_NAME + ".startSearch()", "mMovieResult null");

                                        }
                                    }

                                }
                            };
                        }
                        if (showtimesHandler == null) {
                            showtimesHandler = new Handler();
                        }

                        // Removing the queued run and clearing queryRun before posting makes each
                        // startSearch() that gets here send its query once, even if an earlier run
                        // was still waiting.
                        showtimesHandler.removeCallbacks(showtimesRunnable);
                        queryRun = false;
                        showtimesHandler.post(showtimesRunnable);

                    }
                }

            }
        } else {
            Dlog.d(CLASS_NAME + ".startSearch()", "ALREADY SEARCHING", DEBUG_THIS);
        }
    }

    /**
     * Bus callback for finder replies, delivered only while registered. alreadySearching is
     * cleared before the isAdded() check, so a reply reaching a detached fragment still lets the
     * next search start.
     */
    @Subscribe
    public void onReceived(MoviesResult result) {
        alreadySearching = false;
        if (isAdded()) {

            if (result != null) {
                Dlog.d(CLASS_NAME + ".onReceived", "" + result.getResponseType().toString());
                if (result.getResponseType() == ResponseType.GOOD_TO_GO) {
                    Dlog.d(CLASS_NAME + ".onReceived()", "GOOD_TO_GO not null");
                    // A GOOD_TO_GO result carrying a profile movie is not drawn and mMovieResult
                    // keeps its old value, so the waiting area stays shown.
                    if (result.getProfileMovie() == null) {
                        initTheaters(result);
                        mMovieResult = result;

                        hasShownLocationDialog = false;
                    }
                } else {
                    // Any other response type shows the no-results area.
                    Dlog.d(CLASS_NAME + ".onReceived()", "GOOD_TO_GO null");
                    elvMovies.setVisibility(View.INVISIBLE);
                    rlWaitResults.setVisibility(View.INVISIBLE);
                    rlNoResults.setVisibility(View.VISIBLE);

                    if (!hasShownLocationDialog) {
                        hasShownLocationDialog = true;
                    }
                }
            } else {
                Dlog.d(CLASS_NAME + ".onReceived()", "Result null");
                elvMovies.setVisibility(View.INVISIBLE);
                rlWaitResults.setVisibility(View.INVISIBLE);
                rlNoResults.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens ShowtimesDetailsActivity with the movie id at childPosition in the theater's movie
     * list and the theater id, reading the theater by group position from the finder's cached
     * result. Any exception, such as a missing result or an index out of range, is swallowed and
     * the tap does nothing. Returning false reports the click as not handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        boolean isConnected = Utils.getDataConnection(getActivity());
        if (isConnected) {
            try {
                Theater t = Directory.getMoviesFinder().getResult(getActivity()).getTheater(groupPosition);
                List<String> list = t.getMovieList();
                Intent i = new Intent(getActivity(), ShowtimesDetailsActivity.class);
                i.putExtra("movieid", list.get(childPosition));
                i.putExtra("theaterid", t.getId());
                getActivity().startActivity(i);
            } catch (Exception e) {

            }
        } else {
            Alerts.generalNoInternetDialogAlert(getActivity());
        }
        return false;
    }

    /**
     * Tab update: re-syncs the field and toggle, cancels any queued run, and searches only when
     * SHOULD_UPDATE_MOVIES is set, no result exists, or the result's first movie is null.
     */
    public void updateTabs() {
        mActivity = getActivity();
        if (etLocation != null) {
            if (mActivity != null) {
                etLocation.setText(UserLocation.getCurrentLocationWhere(mActivity));
            }
            UIUtils.closeKeyboard(etLocation);
        }

        if (tbLocation != null) {
            tbLocation.setChecked(!Directory.IS_CUSTOM_LOCATION);
        }


        Dlog.d(CLASS_NAME + ".updateTabs()", "startSearch()");
        alreadySearching = false;
        if (showtimesHandler != null && showtimesRunnable != null) {
            showtimesHandler.removeCallbacks(showtimesRunnable);
        }
        // Example: a saved result whose getMovie(0) is non-null, with SHOULD_UPDATE_MOVIES false,
        // starts no search, while a null mMovieResult always does.
        if ((SHOULD_UPDATE_MOVIES || (mMovieResult == null) || (mMovieResult != null && mMovieResult.getMovie(0) == null))) {
            startSearch();
        }
    }

    /**
     * Only refreshes mActivity; no search starts from a tab change.
     */
    public void tabChanged(int tabPos) {
        mActivity = getActivity();
        Dlog.d(CLASS_NAME + ".tabChanged()", "startSearch()");

    }

    /**
     * Static, so it can be called without an instance, and it acts only after the fragment has
     * been visible. A null ul, place or field gives a failure toast; otherwise, when
     * previousLocation is set and differs from the new place, it records whether the place is
     * custom, updates field and toggle, and searches at once only when
     * MainTabbedFragment.CURRENT_TAB is 3.
     */
    public static void onLocationUpdate(UserLocation ul, boolean customLocation) {
        if (flag) {
            if (!(ul == null || UserLocation.getCurrentLocationWhere(mActivity) == null || etLocation == null)) {

                Dlog.d(CLASS_NAME + ".onLocationUpdate()",
                        UserLocation.getCurrentLocationWhere(mActivity) + ": Current Location "
                                + etLocation.getText().toString(), true);

                Dlog.d(CLASS_NAME + ".onLocationUpdate()",
                        "etLocation : " + etLocation.getText().toString() + ": Current Location "
                                + UserLocation.getCurrentLocationWhere(mActivity), true);


                Dlog.d(CLASS_NAME + ".onLocationUpdate()",
                        "previousLocation : " + previousLocation, true);

                Dlog.d(CLASS_NAME + ".onLocationpdate()",
                        "UserLocation.getCurrentLocationWhere : "
                                + UserLocation.getCurrentLocationWhere(mActivity), true);
                Dlog.d(CLASS_NAME + ".onLocationpdate()",
                        "previousLocation.equals(UserLocation.getCurrentLocationWhere(mActivity)) : "
                                + previousLocation.equals(UserLocation.getCurrentLocationWhere(mActivity)));


                // Example: previousLocation is still "" when the user never tapped the toggle or
                // field, so nothing is updated even if the place changed.
                if (!TextUtils.isEmpty(previousLocation)) {
                    if (!previousLocation.equals(UserLocation.getCurrentLocationWhere(mActivity))) {

                        Directory.IS_CUSTOM_LOCATION = customLocation;

                        if (etLocation != null && mActivity != null) {
                            etLocation.setText(ul.getWhere());
                            if (flag) {
                                UIUtils.closeKeyboard(etLocation);
                            }

                        }
                        if (tbLocation != null) {
                            tbLocation.setChecked(!Directory.IS_CUSTOM_LOCATION);
                        }
                        if (MainTabbedFragment.CURRENT_TAB == 3) {
                            SHOULD_UPDATE_MOVIES = true;

                            if (showtimesHandler != null && showtimesRunnable != null) {
                                showtimesHandler.removeCallbacks(showtimesRunnable);
                            }
                            alreadySearching = false;
                            startSearch();
                        } else {
                            // Off the tab, isLocation is cleared so that becoming visible in the
                            // YP application runs the search instead.
                            isLocation = false;
                        }
                    } else {
                        Dlog.d(CLASS_NAME + ".onLocationUpdate()", "Location not changed");
                    }
                }

            } else {
                if (mActivity != null) {
                    Toast.makeText(mActivity, "Unable to set location. Please try again.",
                            Toast.LENGTH_LONG).show();
                }

            }
        }

    }

    /**
     * Runs when the pager shows or hides this page; on showing it sets flag, reloads the banner
     * and closes the keyboard, and in the YP application forces a search when the last search had
     * no coordinates.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            flag = true;
            showMoPubAds();
            if (etLocation == null) {
                Dlog.d(CLASS_NAME + ".setUserVisibleHint()", "etLocation null", true);
            } else {
                Dlog.d(CLASS_NAME + ".setUserVisibleHint()", "etLocation not null", true);
                UIUtils.closeKeyboard(etLocation);

            }
            Dlog.d(CLASS_NAME + ".setUserVisibleHint()", "isLocation :" + isLocation, true);
            if (!isLocation && Directory.APPLICATION_TYPE == ApplicationType.YP) {
                Dlog.d(CLASS_NAME + ".setUserVisibleHint()", "Start Searching", true);
                alreadySearching = false;
                startSearch();
            }
        }

    }

    /**
     * Loads a banner only when SV.BANNER_ADS is "1" and the view exists, choosing the ad unit by
     * application type. It runs from setupView() and on every showing of the page, so each showing
     * requests a new ad; exceptions are printed.
     */
    public void showMoPubAds() {
        try {
            if (SV.BANNER_ADS.equals("1")) {
                if (moPubView != null) {
                    moPubView.setBannerAdListener(this);
                    if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
                        moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID_YP");
                    } else {
                        moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
                    }
                    moPubView.loadAd();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        Dlog.d(CLASS_NAME + ".onBannerLoaded()", "Ad loaded successfully");
        if (this.moPubView != null) {
            this.moPubView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
        Dlog.d(CLASS_NAME + ".onBannerFailed()", "Error :" + errorCode.toString());
        if (this.moPubView != null) {
            this.moPubView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
        Dlog.d(CLASS_NAME + ".onBannerClicked()", "Banner Clicked");
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
        Dlog.d(CLASS_NAME + ".onBannerExpanded()", "Banner Expanded");
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {
        Dlog.d(CLASS_NAME + ".onBannerCollapsed()", "Banner Collapsed");
    }

}
