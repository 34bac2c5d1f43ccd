/*
 * Hosts the main screen: a tabbed fragment inside a drawer layout, whose navigation view opens the
 * favorites, history, categories, settings and about screens. onCreate builds the toolbar, the
 * drawer and its header, and prepares four alert dialogs. It then adds or recovers the tabbed
 * fragment and restores location state into static Directory fields. It also uses a stored launch
 * count to decide whether to prompt for login, rating, sharing or an update, and starts push
 * registration when Google Play Services is available. onResume and onPause pair up event-bus and
 * local-broadcast registration, and with the static NAV flags and Directory.LAST_SEARCH_TAB they
 * choose the tab shown on return.
 */
package com.zalrera.yp.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.events.ShowPosterEvent;
import com.zalrera.movies.modelcore.results.MoviesResult;
import com.zalrera.movies.view.image.ImageFragment;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.gcm.GcmIntentService;
import com.zalrera.yp.listeners.NavigationDrawerOnClickListener;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.listModel.DrawerListItem;
import com.zalrera.yp.socialmedia.ShareHelper;
import com.zalrera.yp.socialmedia.ShareType;
import com.zalrera.yp.ui.adapters.DrawerAdapter;
import com.zalrera.yp.ui.favhiscat.FavHisCatActivity;
import com.zalrera.yp.ui.helper.RoundedTransformation;
import com.zalrera.yp.ui.settings.SettingsAboutActivity;
import com.zalrera.yp.ui.user.UserAccountActivity;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.ui.user.profile.UserProfileActivity;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.vaults.NV;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import utilities.PrefsManager;
import utilities.UIUtils;
import utilities.location.LatLng;
import utilities.log.Dlog;

public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Log tag prefix for this class; the fully qualified class name.
     */
    private final String        CLASS_NAME          = MainActivity.class.getName();
    /**
     * Back-stack name used when showImageView pushes a poster fragment over the content frame.
     */
    private final String        IMAGE_TAG           = "image";
    /**
     * When true, lifecycle methods log that they were called; it gates the Dlog calls in onCreate,
     * onResume, onPause and the other lifecycle methods.
     */
    private final boolean       DEBUG_METHOD_CALLS  = true;
    private final boolean       DEBUG_THIS          = true;
    /**
     * Tag under which the tabbed fragment is added in onCreate and looked up again after
     * recreation and in getMainTabbedFragment.
     */
    private final String        FRAG_TAG            = "main_tabbed_fragment";

    /**
     * Filled in onCreate from the launching intent's "query" extra whenever the intent carries
     * extras, so it becomes null when that extra is absent.
     */
    public static String        voiceQuery          = null;
    /**
     * Set to the current instance in onCreate; dpToPx and userAccount go through it, so they need
     * onCreate to have run first.
     */
    public static MainActivity  mActivity           = null;
    public static MoviesResult  showtimesResults    = null;

    private DrawerLayout     mDrawerLayout;
    private static FrameLayout      mContentFrame;
    /**
     * Written to and read back from the saved-state bundle under PREV_LAUNCH; it defaults to true
     * when the bundle lacks the key.
     */
    private static boolean          previosulyLaunched              = false;
    /**
     * Saved under SEARCH_TYPE_KEY as the enum name; null is written as "BUSINESS" so restoring
     * through SearchType.valueOf gets a valid constant.
     */
    private static SearchType       searchType                      = null;
    /**
     * When true, the next header photo load skips Picasso's memory and network caches and then
     * clears this flag. onCreate sets it, so the first load after creation fetches a fresh image.
     */
    public static boolean isProfPicUpdated = false;
    /**
     * Static so other code can reach the drawer menu; it is reassigned on every onCreate and
     * onResume by setUpNavigationView.
     */
    public static NavigationView navigationView;
    private View navHeader;
    private Toolbar toolbar;


    // SIMPLIFY THIS MAPPING STUFF!!
    private ListView                    mDrawerList;
    /**
     * Drawer labels from the navigation_drawer_items array; setupView pairs them by index with the
     * icons in mDrawerResItems.
     */
    private String[]                    mDrawerStrItems;
    private int[]                       mDrawerResItems;
    /**
     * Created in setUpDrawer and installed as the drawer listener there.
     */
    private ActionBarDrawerToggle       mDrawerToggle;
    private TextView txtUserName;
    private ImageView imgUserPhoto;
    private MainTabbedFragment tabbedFragment;

    /**
     * Taken from the intent's "message" extra in onResume; a non-empty value together with the
     * pushNotificationReceived preference marks an open caused by a notification.
     */
    private String pushMessage = null;
    private final String PREV_LAUNCH = "previousLaunch";

    /**
     * Public static flag that other code may read; this class never changes it.
     */
    public static boolean SEARCH_ICON_PRESSED = false;

    /**
     * The showtimes list state and positions are public statics kept across screens; this class
     * only logs showtimesScrollPosition when saving state.
     */
    public static Parcelable showtimesListState = null;
    public static int showtimesScrollPosition = 0;
    public static int showtimesItemPosition = 0;

    /**
     * One flag per drawer destination, set when its item is picked. NAVFLAG is set along with any
     * of them and tells onResume to show tab 0 instead of the last search tab.
     */
    public static boolean NAVSRC = false;
    public static boolean NAVFAV = false;
    public static boolean NAVHIS = false;
    public static boolean NAVCAT = false;
    public static boolean NAVSET = false;
    public static boolean NAVABT = false;
    /**
     * Consumed in onResume: it is reset to false there and forces the view pager back to tab 0
     * once.
     */
    public static boolean NAVFLAG = false;

    /**
     * Bundle keys for the static Directory location fields that onSaveInstanceState writes and
     * onCreate and onRestoreInstanceState read back.
     */
    private static final String CURRENT_LOCATION_KEY        = "currentLocation";
    private static final String CURRENT_COORDINATES_KEY     = "currentCoordinates";
    private static final String CURRENT_LOCATION_WHERE_KEY  = "currentLocationWhere";
    private static final String IS_CUSTOM_LOCATION_KEY      = "isCustomLocation";
    private static final String SEARCH_TYPE_KEY             = "searchTypeKey";

    /**
     * Set just before checkFirstTimer launches the login/create screen for a first-time user, so
     * other code can tell that prompt was shown.
     */
    public static boolean DID_SHOW_LOGIN_CREATE_FLAG = false;


    /**
     * Starts the Flurry session for this app type's key; onStop ends it, so sessions follow the
     * visible span of the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
    }

    /*
     * on create methos
     * local variables
     * user details
     * */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        // Fabric with Crashlytics is set up right after super.onCreate, so crashes later in setup
        // are reported.
        super.onCreate( savedInstanceState );
        Fabric.with(this, new Crashlytics());
        if( DEBUG_METHOD_CALLS )
            Dlog.d( "MainActivity.onCreate", "CALLED" );

        // Published before any helper runs, because loadNavHeader, checkFirstTimer and the
        // location update read mActivity.
        mActivity = this;

        isProfPicUpdated = true;

        // Setup view
        setContentView( R.layout.activity_main_tabbed );
        // The toolbar must be assigned before setUpNavigationView, which passes it to the
        // ActionBarDrawerToggle that draws the hamburger icon.
        toolbar         = (Toolbar)findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayShowTitleEnabled( false );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        Dlog.d( "APICHECK", "MainActivity.onCreate()- CALLED", true);
        // Voice searches arrive as a "query" string extra; the extras check avoids reading from an
        // intent that carries none.
        if(getIntent() != null && getIntent().getExtras() != null) {
            voiceQuery = getIntent().getStringExtra("query");
            Dlog.d("MainActivity.voiceQuery", voiceQuery, DEBUG_THIS, DEBUG_METHOD_CALLS);
        }



        // Wires drawer item handling and the toggle, then fills the header with the signed-in
        // user's name and photo or the sign-in prompt.
        setUpNavigationView();
        loadNavHeader();

        // The dialogs are built before checkFirstTimer and showDialogsIfNecessary, which show them
        // only when their fields are non-null.
        setupAlertDialogs(this);


        // Add main tabbed fragment to container if there is no saved fragment
        if( savedInstanceState == null )
        {
            // First launch of this instance: the tab to open is copied from
            // Directory.LAST_SEARCH_TAB before the fragment is added, so it starts on the last tab
            // searched.
            tabbedFragment = new MainTabbedFragment();

            MainTabbedFragment.CURRENT_TAB = Directory.LAST_SEARCH_TAB;
            FragmentManager         fragmentManager = getSupportFragmentManager();
            FragmentTransaction     ft              = fragmentManager.beginTransaction();
            ft.add(R.id.content_frame, tabbedFragment, FRAG_TAG );
            ft.commit();
            try {
                FlurryAgent.logEvent("Directory Viewed");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else
        {
            // Recreation path: static search type, launch flag and Directory location fields are
            // read back from the bundle, using the same keys and defaults as onSaveInstanceState.
            searchType          = SearchType.valueOf(savedInstanceState.getString(SEARCH_TYPE_KEY) != null ? savedInstanceState.getString(SEARCH_TYPE_KEY) : "BUSINESS");
            previosulyLaunched  = savedInstanceState.getBoolean(PREV_LAUNCH, true);

            // Restore map data
            Directory.CURRENT_LOCATION          = ( UserLocation )savedInstanceState.getSerializable(CURRENT_LOCATION_KEY);
            // A missing key gives null for the location name and false for the custom-location
            // flag.
            Directory.CURRENT_LOCATION_WHERE    = savedInstanceState.getString(CURRENT_LOCATION_WHERE_KEY);
            Directory.IS_CUSTOM_LOCATION        = savedInstanceState.getBoolean(IS_CUSTOM_LOCATION_KEY);

            // Coordinates are derived from the restored location only when one was saved;
            // otherwise CURRENT_COORDINATES keeps its previous value.
            if( Directory.CURRENT_LOCATION != null )
                Directory.CURRENT_COORDINATES = new LatLng(Directory.CURRENT_LOCATION.getLatitude(), Directory.CURRENT_LOCATION.getLongitude());

            // Restore fragment
            tabbedFragment = ( MainTabbedFragment )getSupportFragmentManager().findFragmentByTag(FRAG_TAG);
        }

        // Runs the launch-count prompts before the location lookup, which only starts when no
        // location name is known yet.
        checkFirstTimer();
        if(TextUtils.isEmpty(Directory.CURRENT_LOCATION_WHERE)) {
            UserLocation.updateCurrentLocation(mActivity, true);
        }
        // After the location lookup, which raises the Wi-Fi prompt when there is no connection.
        showDialogsIfNecessary();


        // One receiver handles three local broadcast actions and only logs each. It is created
        // here but registered in onResume and removed in onPause, so it hears these actions only
        // while the activity is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // gcm successfully registered
                    String token = intent.getStringExtra("token");

                    Dlog.d(CLASS_NAME ,      "GCM registration token: " + token );

                } else if (intent.getAction().equals("sentTokenToServer")) {
                    Dlog.d(CLASS_NAME ,      "GCM registration token is stored in server!");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received
                    Dlog.d(CLASS_NAME ,      "Push notification is received!");
                }
            }
        };
        // Push registration is attempted only when Play Services reports success; otherwise
        // checkPlayServices has already shown a dialog or finished the activity.
        if (checkPlayServices()) {
            registerGCM();
        }
    }

    //Register GCM
    private void registerGCM() {
        // Asks GcmIntentService to register, passing "register" under the "key" extra; the
        // broadcast receiver listens for the registrationComplete, sentTokenToServer and
        // pushNotification actions.
        Intent intent = new Intent(this, GcmIntentService.class);
        intent.putExtra("key", "register");
        startService(intent);
    }

    // Check if Google Play Service is installed in Device or not
    private boolean checkPlayServices() {

        // Returns true only for ConnectionResult.SUCCESS. A user-resolvable problem shows Google's
        // error dialog with request code PLAY_SERVICES_RESOLUTION_REQUEST. Any other problem shows
        // a toast and finishes the activity. Both failure paths return false.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(CLASS_NAME, "This device is not supported. Google Play Services not installed!");
                Toast.makeText(getApplicationContext(), "This device is not supported. Google Play Services not installed!", Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Shows the Wi-Fi dialog at most once per process: hasShownWifiDialog is set and
     * showWIFIPrompt cleared before show(), so later calls skip it even if the prompt flag is set
     * again.
     */
    private void showDialogsIfNecessary() {
        if( mActivity != null ) {
            if ( Directory.showWIFIPrompt && !Directory.hasShownWifiDialog && wifiDialog != null ) {
                Directory.hasShownWifiDialog = true;
                Directory.showWIFIPrompt = false;
                wifiDialog.show();
            }
        }
    }

    /**
     * Pairs eight icons by index with the navigation_drawer_items strings; setUpDrawer walks the
     * icon array's length, so the string array needs at least eight entries.
     */
    private void setupView()
    {
        mDrawerStrItems = getResources().getStringArray( R.array.navigation_drawer_items );
        mDrawerResItems = new int[8];
        mDrawerResItems[0] = R.drawable.ic_drawer_favorites;
        mDrawerResItems[1] = R.drawable.ic_drawer_history;
        mDrawerResItems[2] = R.drawable.ic_drawer_categories;
        mDrawerResItems[3] = R.drawable.ic_drawer_useraccount;
        mDrawerResItems[4] = R.drawable.ic_drawer_settings;
        mDrawerResItems[5] = R.drawable.ic_drawer_about;
        mDrawerResItems[6] = R.drawable.ic_claim_listing;
        mDrawerResItems[7] = R.drawable.ic_digital_services;

        // Looks up the drawer and content frame, then logs whether the screen counts as a tablet.
        mDrawerLayout = ( DrawerLayout )findViewById( R.id.drawer_layout );

        mContentFrame = ( FrameLayout )findViewById( R.id.content_frame );

        Dlog.d(CLASS_NAME + ".setupView()", "Device is tablet :" +  String.valueOf(isTablet( mActivity )) );
    }



    /**
     * Replacing the stored intent lets onResume read the extras, such as a push "message", of an
     * intent delivered to this already running activity.
     */
    @Override
    protected void onNewIntent( Intent intent )
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        // Each resume registers on the event bus so showImageView receives ShowPosterEvent posts;
        // onPause unregisters.
        super.onResume();

        if (DEBUG_METHOD_CALLS) {
            Dlog.d("MainActivity.onResume()", "CALLED", DEBUG_THIS);
        }
        Dlog.d( "APICHECK", "MainActivity.onResume()- CALLED", true);



        Directory.getEventBus().register(this);

        // NAVFLAG means a drawer item was just used, so the pager returns to tab 0 and the flag is
        // cleared. Otherwise it returns to Directory.LAST_SEARCH_TAB, which onPause saved. Both
        // paths need the fragment and its pager to exist.
        if (NAVFLAG) {
            NAVFLAG = false;
            if(tabbedFragment != null) {
                Dlog.d(CLASS_NAME + ".onResume()", "CHANGE TAB TO: 0", DEBUG_THIS);
                if(tabbedFragment.mViewPager != null) {
                    tabbedFragment.mViewPager.setCurrentItem(0);
                }
            }

        }
        else {
            if(tabbedFragment != null) {
                Dlog.d(CLASS_NAME + ".onResume()", "CHANGE TAB TO: " + Directory.LAST_SEARCH_TAB, DEBUG_THIS);
                if(tabbedFragment.mViewPager != null) {
                    tabbedFragment.mViewPager.setCurrentItem(Directory.LAST_SEARCH_TAB);
                }
            }
        }


        // Clears the stored business listing in Directory's store on each return to this screen.
        Directory.getStore().clearBusinessListing(getApplicationContext());

        // A push open is counted only once. With message "Sale" and pushNotificationReceived true,
        // the Flurry event is logged and the preference reset to false, so a later resume with the
        // same intent logs the other message instead.
        if(getIntent() != null && getIntent().getExtras() != null) {
            pushMessage = getIntent().getStringExtra("message");

            if(!TextUtils.isEmpty(pushMessage) && PrefsManager.readPreferences(getApplicationContext(), "pushNotificationReceived", false)) {
                try {
                    Dlog.d(CLASS_NAME, "App Open By Push Notification");
                    FlurryAgent.logEvent("User Open App By Notification");
                    PrefsManager.savePreferences(this, "pushNotificationReceived", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                Dlog.d(CLASS_NAME, "App Open By Without Push Notification");
            }

        }
        else {
            Dlog.d(CLASS_NAME, "Intent getting null");
        }






        // One receiver is registered under three filters; the single unregisterReceiver call in
        // onPause removes them all.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // The same receiver object is registered again for another action; LocalBroadcastManager
        // keeps one entry per filter.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("sentTokenToServer"));

        // register new push message received
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // The drawer and header are rebuilt on every resume so a login, logout or new photo from
        // another screen shows up; the first menu item is then checked again.
        setUpNavigationView();
        loadNavHeader();
        navigationView.getMenu().getItem(0).setChecked(true);
    }

    /**
     * Runs after onStart when a saved state exists and applies the same restore onCreate did, with
     * the same keys and defaults.
     */
    @Override
    public void onRestoreInstanceState( Bundle state )
    {
        super.onRestoreInstanceState( state );
        if( DEBUG_METHOD_CALLS )
            Dlog.d( "MainActivity.onRestoreInstanceState", "CALLED", DEBUG_THIS );

        // A bundle without SEARCH_TYPE_KEY falls back to "BUSINESS"; an unknown name would make
        // valueOf throw IllegalArgumentException.
        searchType          = SearchType.valueOf(state.getString(SEARCH_TYPE_KEY) != null ? state.getString(SEARCH_TYPE_KEY) : "BUSINESS");
        previosulyLaunched  = state.getBoolean(PREV_LAUNCH, true);


        Directory.CURRENT_LOCATION          = ( UserLocation )state.getSerializable( CURRENT_LOCATION_KEY );
        Directory.CURRENT_LOCATION_WHERE    = state.getString( CURRENT_LOCATION_WHERE_KEY );
        Directory.IS_CUSTOM_LOCATION        = state.getBoolean( IS_CUSTOM_LOCATION_KEY );

        if( Directory.CURRENT_LOCATION != null )
            Directory.CURRENT_COORDINATES = new LatLng(Directory.CURRENT_LOCATION.getLatitude(), Directory.CURRENT_LOCATION.getLongitude());
    }

    /**
     * Mirrors onResume: the broadcast receiver and event-bus registration are both removed so
     * neither delivers to a paused activity.
     */
    @Override
    public void onPause()
    {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
        Directory.getEventBus().unregister(this);


        if(tabbedFragment != null) {
            // Saves the fragment's current tab so onResume and the next onCreate reopen it.
            Directory.LAST_SEARCH_TAB = MainTabbedFragment.CURRENT_TAB;
        }

        // Marks the app as backgrounded and stores the pause time in milliseconds in preferences.
        long prevTime = System.currentTimeMillis();
        PrefsManager.savePreferences(getApplicationContext(), "isBackground", true);
        PrefsManager.savePreferences(getApplicationContext(), "prevTime", prevTime);
        if( DEBUG_METHOD_CALLS )
            Dlog.d( "MainActivity.onPause()", "CALLED", DEBUG_THIS);
        Dlog.d( "MainActivity", "Pause");

    }

    /**
     * Ends the Flurry session begun in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Dlog.d( "MainActivity", "Stop");
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Dlog.d( "MainActivity", "Destroy");
    }

    /**
     * Builds the list-based drawer through setUpDrawer.
     */
    private void bindView()
    {
        setUpDrawer();
    }

    /**
     * Builds one DrawerListItem per icon with the label at the same index and a header with the
     * user's name and 70-pixel image. Any Error or Exception is printed and ends the setup at that
     * point.
     */
    private void setUpDrawer()
    {
        try {
            List<DrawerListItem> lists = new ArrayList<DrawerListItem>();
            for( int index = 0; index < mDrawerResItems.length; index++ )
                lists.add(new DrawerListItem(mDrawerStrItems[index], mDrawerResItems[index]));

            View headerView  = View.inflate(MainActivity.this, R.layout.menu_header, null);
            ImageView circleImageView = (ImageView)headerView.findViewById(R.id.profile_image);
            TextView nameText = (TextView)headerView.findViewById(R.id.name_text);

            UserInfo user = UserUtils.getUserInfo(mActivity);
            if ( user != null ) {
                if(!TextUtils.isEmpty(user.getFirstName())){
                    String name = user.getFirstName();
                    if(!TextUtils.isEmpty(user.getLastName())){
                        // Formats the name as first name plus capitalised last name and a dot:
                        // "ana" and "ruiz" give "ana Ruiz."; with no last name it is "ana.".
                        // charAt(0) is safe because the last name was checked non-empty.
                        name += " " +String.valueOf(user.getLastName().charAt(0)).toUpperCase()+user.getLastName().substring(1, user.getLastName().length())+".";
                    }
                    else {
                        name+=  ".";
                    }
                    nameText.setText(name);
                }

                Transformation transformation = new RoundedTransformation(5, 5);
                Log.d( CLASS_NAME + ".setUpDrawer()","user not null :"+ user.getImage70()+" isProfPicUpdated :"+isProfPicUpdated);
                if(!TextUtils.isEmpty(user.getImage70())) {
                    // A fresh photo skips both Picasso caches once and then clears
                    // isProfPicUpdated; later loads may use the cache.
                    if(isProfPicUpdated) {
                        Picasso.with(mActivity).load(user.getImage70())
                                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                                    .networkPolicy(NetworkPolicy.NO_CACHE)
                                .transform(transformation)
                                .placeholder(R.drawable.user_account_default)
                                .into(circleImageView , new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d( CLASS_NAME + ".setUpDrawer()","onSuccess");
                                    }

                                    @Override
                                    public void onError() {
                                        Log.d( CLASS_NAME + ".setUpDrawer()","onError");
                                    }
                                });
                        isProfPicUpdated = false;
                    }
                    else {
                        Picasso.with(mActivity).load(user.getImage70())
                                .transform(transformation)
                                .placeholder(R.drawable.user_account_default)
                                .into(circleImageView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        Log.d( CLASS_NAME + ".setUpDrawer()","onSuccess");
                                    }

                                    @Override
                                    public void onError() {
                                        Log.d( CLASS_NAME + ".setUpDrawer()","onError");
                                    }
                                });
                    }
                }
            } else {
                // Signed out: only the default picture is set; the name text keeps its layout
                // value.
                Log.d( CLASS_NAME + ".setUpDrawer()","user null");
                 circleImageView.setImageResource(R.drawable.user_account_default);
            }

            mDrawerList.addHeaderView( headerView );
            mDrawerList.setAdapter(new DrawerAdapter(getApplicationContext(), R.layout.list_drawer_item, lists));
            mDrawerList.setOnItemClickListener( new NavigationDrawerOnClickListener( mDrawerLayout, mDrawerList ) );

            // The toggle closes the soft keyboard when the drawer finishes opening.
            mDrawerToggle = new ActionBarDrawerToggle( this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close )
            {
                  /** Called when a drawer has settled in a completely open state. */
                  @Override
                  public void onDrawerOpened(View drawerView)
                  {
                      super.onDrawerOpened(drawerView);
                      UIUtils.closeKeyboard( drawerView );
                  }

                  /** Called when a drawer has settled in a completely closed state. */
                  @Override
                  public void onDrawerClosed(View view)
                  {
                      super.onDrawerClosed(view);
                  }
            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
        }
        catch (Error e1) {
            e1.printStackTrace();
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
   }

    /**
     * Inflates the main_tabbed menu, which supplies the share item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate(R.menu.main_tabbed, menu);
        return true;
    }

    /**
     * Home opens or closes the drawer depending on its state, share-app starts a ShareHelper for
     * the app. The item is then always passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
           case android.R.id.home:
              if( mDrawerLayout.isDrawerOpen( mDrawerList ) )
                  mDrawerLayout.closeDrawer( mDrawerList );
              else
                  mDrawerLayout.openDrawer( mDrawerList );
           break;

           case R.id.menu_share_app:
              ShareHelper helper = new ShareHelper( this, null, null, null, ShareType.APP );
              helper.share();
           break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState )
    {
        super.onPostCreate( savedInstanceState );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
    }

    /**
     * Writes the static search type, launch flag and Directory location fields under the keys
     * onCreate and onRestoreInstanceState read.
     */
    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState(outState);
        if( DEBUG_METHOD_CALLS )
            Dlog.d("MainActivity.onSaveInstanceState()", "Called. Showtimes Scroll Pos: " + String.valueOf(MainActivity.showtimesScrollPosition), DEBUG_THIS);

        // Records whether a tabbed fragment existed at save time.
        outState.putBoolean("tset", tabbedFragment != null);

        outState.putString(SEARCH_TYPE_KEY, searchType != null ? searchType.toString() : "BUSINESS");
        outState.putBoolean(PREV_LAUNCH, previosulyLaunched);

        outState.putSerializable(CURRENT_LOCATION_KEY, Directory.CURRENT_LOCATION);
        outState.putString(CURRENT_LOCATION_WHERE_KEY, Directory.CURRENT_LOCATION_WHERE);
        outState.putBoolean(IS_CUSTOM_LOCATION_KEY, Directory.IS_CUSTOM_LOCATION);
    }

    /**
     * Looks up the fragment by FRAG_TAG each call, so it finds the instance the fragment manager
     * recreated; returns null if none is added or the lookup throws.
     */
    public MainTabbedFragment getMainTabbedFragment() {
        MainTabbedFragment tFrag = null;
        try {
            tFrag  =  ( MainTabbedFragment )this.getSupportFragmentManager().findFragmentByTag(FRAG_TAG);
        }
        catch (Exception e ){
            e.printStackTrace();
        }

        return tFrag;
    }



    //App Review/Share
    private void  checkFirstTimer(){
        // Reads launchCount without changing it. Several counts can match at once and only the
        // first prompt that applies is shown.
        Dlog.d(CLASS_NAME +  ".checkFirstTimer", "Called", true, false);
        try {
            int count = PrefsManager.readPreferences(getApplicationContext(), "launchCount", 0);
            Dlog.d(CLASS_NAME +  ".checkFirstTimer", "LAUNCH_COUNT: " + String.valueOf(count), true);
            UserInfo user   = UserUtils.getUserInfo(mActivity);
            // A signed-out user with a count above 1 is sent once to login/create with "newUser";
            // the preference written first stops it from repeating.
            if (count > 1 &&  !PrefsManager.readPreferences(getApplicationContext(), "firstLaunchBullCrap", false) && user == null) {
                PrefsManager.savePreferences(getApplicationContext(), "firstLaunchBullCrap",  true);
                Intent i = new Intent(this, LoginCreateAccountActivity.class);
                i.putExtra("newUser", true);
                DID_SHOW_LOGIN_CREATE_FLAG = true;
                startActivity(i);
            }
            // Count 0 shows nothing. Count 10 gives the rating dialog, 14 the share dialog and 18
            // the update check. For 35, which divides by 5 and 7, rating wins because of the
            // else-if chain. For 45 the update check is skipped. Each dialog also needs its
            // didRate/didShare preference unset and its hasShown flag false for this process.
            if( count != 0 ) {
                if (!PrefsManager.readPreferences(getApplicationContext(), "didRateApplication", false) && count % 5 == 0 && !Directory.hasShownRate) {
                    showRateDialog();
                } else if (!PrefsManager.readPreferences(getApplicationContext(), "didShareApplication", false) && count % 7 == 0 && !Directory.hasShownShare) {
                    showShareDialog();
                } else {
                    try {
                        // The update prompt needs NV.CURRENT_VERISON to exceed the installed
                        // versionCode and the count to be a multiple of 9; a missing package is
                        // printed and ignored.
                        if( NV.CURRENT_VERISON >  getPackageManager().getPackageInfo(getPackageName(), 0).versionCode && count % 9 == 0 && !Directory.hasShownUpdate) {
                            showUpdateAppDialog();
                        }
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }




    /**
     * Sets the per-process flag before showing, so checkFirstTimer will not offer sharing again in
     * this process even if the dialog failed to build.
     */
    private void showShareDialog(){
        try {
            Directory.hasShownShare = true;
            if( shareDialog != null )
                shareDialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern for rating: the flag is set first, and the dialog is shown only if
     * setupAlertDialogs built it.
     */
    private void showRateDialog(){
        try {
            Directory.hasShownRate = true;
            if( ratingDialog != null )
                ratingDialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same pattern for the update dialog.
     */
    private void showUpdateAppDialog(){
        try {
            Directory.hasShownUpdate = true;
            if( updateDialog != null )
                updateDialog.show();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Built once in setupAlertDialogs; they stay null if building throws, which the show methods
     * check.
     */
    private AlertDialog wifiDialog      = null;
    private AlertDialog shareDialog     = null;
    private AlertDialog updateDialog    = null;
    private AlertDialog ratingDialog    = null;

    /**
     * Builds all four dialogs in turn. The share dialog casts ctx to Activity, so callers must
     * pass an activity. An exception leaves the remaining dialogs null.
     */
    void setupAlertDialogs( Context ctx )
    {
        try {

            // Not cancelable, so the user has to pick a button; both buttons clear showWIFIPrompt,
            // and "Enable WIFI" opens the system network picker.
            AlertDialog.Builder wifiDialogBuilder = new AlertDialog.Builder( ctx );
            wifiDialogBuilder.setTitle( "WIFI Settings" );
            wifiDialogBuilder.setMessage("Do you want to enable WIFI?")
                    .setCancelable(false)
                    .setPositiveButton("Enable WIFI", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            startActivity( new Intent( "android.net.wifi.PICK_WIFI_NETWORK" ) );
                            Directory.showWIFIPrompt = false;
                        }
                    })
                    .setNegativeButton("Not Right Now", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            Directory.showWIFIPrompt = false;
                        }
                    });

            wifiDialog = wifiDialogBuilder.create();

            //For Sharing the application
            AlertDialog.Builder shareDialogBuilder = new AlertDialog.Builder(ctx);
            shareDialogBuilder.setTitle("Share Now");
            shareDialogBuilder.setMessage("Tell others about our application by sharing with your friends.");
            // "Share!" and "Dismiss" both store didShareApplication, ending future share prompts.
            // "Share Later" only closes, so the prompt can return in a later process on a count
            // divisible by 7.
            shareDialogBuilder.setPositiveButton("Share!", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PrefsManager.savePreferences(getApplicationContext(), "didShareApplication", true);
                    ShareHelper helper = new ShareHelper( ( Activity )ctx , null, null, null, ShareType.APP);
                    helper.share();
                    try {
                        FlurryAgent.logEvent("Application Shared");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            shareDialogBuilder.setNegativeButton("Share Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            shareDialogBuilder.setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PrefsManager.savePreferences(getApplicationContext(), "didShareApplication", true);
                }
            });

            shareDialog = shareDialogBuilder.create();


            //For Rating the application
            AlertDialog.Builder ratingDialogBuilder = new AlertDialog.Builder(ctx);
            ratingDialogBuilder.setTitle("Thank you!");
            ratingDialogBuilder.setMessage("Let others know about how much you like our app. Rate our app today.");
            // "Rate Now" and "Dismiss" store didRateApplication; "Rate Later" does not. Rate Now
            // opens Directory.getMarketUrl() and, if no app handles it, a web store page for the
            // YP or WP package; other application types get no fallback.
            ratingDialogBuilder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PrefsManager.savePreferences(getApplicationContext(), "didRateApplication", true);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String app = Directory.getMarketUrl();
                    intent.setData(Uri.parse(app));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id=com.zalrera.yp")));
                        }
                        else if (Directory.APPLICATION_TYPE == ApplicationType.WP) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id=com.zalrera.wny")));
                        }
                    }
                    try {
                        FlurryAgent.logEvent("Applcation Rated");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ratingDialogBuilder.setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PrefsManager.savePreferences(getApplicationContext(), "didRateApplication", true);
                }
            });

            ratingDialogBuilder.setNegativeButton("Rate Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            ratingDialog = ratingDialogBuilder.create();

            //For Updated Available
            AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(ctx);
            updateDialogBuilder.setTitle("New Update Available");
            // Opens the store page for the YP package when the app type is YP and the WNY package
            // otherwise; no handler is printed and ignored. The dialog sets no message.
            updateDialogBuilder.setPositiveButton("Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Directory.APPLICATION_TYPE == ApplicationType.YP ? "market://details?id=com.zalrera.yp" : "market://details?id=com.zalrera.wny"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });

            updateDialogBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            updateDialog = updateDialogBuilder.create();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the last fix from GPS and network providers. When GPS has none, the network result is
     * returned even if it is null too; when only the network lacks one, the GPS fix is returned.
     */
    private Location getBestLocation(){

        Location gpslocation    = getLocationByProvider(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLocationByProvider(LocationManager.NETWORK_PROVIDER);


        // if we have only one location available,  then use it
        if(gpslocation == null ){
            Log.d(CLASS_NAME, "No GPS Location available.");
            return networkLocation;
        }

        if(networkLocation == null){
            Log.d(CLASS_NAME, "No Network Location available");
            return gpslocation;
        }
        return null;
    }

    /*
    * get location by provider
    * */
    private Location getLocationByProvider(String provider){
        // Returns the provider's last known location only if the provider is enabled; a provider
        // name the manager rejects is logged and gives null.
        Location location = null;
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        try {
            if(locationManager.isProviderEnabled(provider)) {
                location = locationManager.getLastKnownLocation(provider);

            }
        }
        catch (IllegalArgumentException e) {
            Log.d(CLASS_NAME, "Cannot acces Provider " + provider);
        }
        return location;
    }

    /**
     * Signed-out users go to login/create with "login"; signed-in users go to their profile with
     * "account". It starts them through mActivity, not necessarily this instance.
     */
    private void userAccount() {
        if( UserUtils.getUserInfo( MainActivity.mActivity ) == null ) {

            Intent signIn = new Intent(MainActivity.mActivity, LoginCreateAccountActivity.class);
            signIn.putExtra("login", true);
            MainActivity.mActivity.startActivity(signIn);

        }
        else {
            Intent i = new Intent(MainActivity.mActivity, UserProfileActivity.class);
            i.putExtra("account", true);
            MainActivity.mActivity.startActivity(i);
        }
    }

    /**
     * The header photo, name and account row all lead to userAccount; other ids are ignored.
     */
    @Override
    public void onClick( View v )
    {
        switch( v.getId() )
        {
            case R.id.main_tabbed_iv_user_account_photo:
            case R.id.main_tabbed_tv_user_account_name:
            case R.id.main_tabbed_rl_user_account:
               userAccount();
            break;
            default: break;
        }
    }

    /**
     * Otto delivers this only between onResume and onPause. The poster fragment is added on top of
     * the content frame, not replacing it, and is placed on the back stack under IMAGE_TAG so Back
     * removes it.
     */
    @Subscribe
    public void showImageView(ShowPosterEvent posterUrl) {
        ImageFragment iFrag = new ImageFragment();

        iFrag.setPosterUrl(posterUrl.getPosterUrl());
        iFrag.setColorBackground(true);

        FragmentTransaction transition = getSupportFragmentManager().beginTransaction();
        transition.setCustomAnimations(R.anim.fadein, R.anim.fadeout, R.anim.fadein, R.anim.fadeout).add(R.id.content_frame, iFrag).addToBackStack(IMAGE_TAG).commit();

    }

    /**
     * The back-stack count is logged after super, so it shows the count after any pop.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Dlog.d(CLASS_NAME + ".onBackPressed()", "Called");
        Dlog.d(CLASS_NAME + ".onBackPressed()", "getBackStackEntryCount: " + String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
    }

    /**
     * Masks the screen-size bits and compares them with LARGE, so large and xlarge screens count
     * as tablets and small and normal do not.
     */
    public static boolean isTablet( Context context )
    {
      return ( context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Scales by xdpi over the 160 dpi baseline and rounds: 10 dp at xdpi 320 gives 20 px, and at
     * xdpi 401.3 gives 25. mActivity must be set.
     */
    public static int dpToPx( int dp )
    {
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    /**
     * Created in onCreate and registered in onResume, so it exists before its first registration.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Request code passed to Google's Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;





    /**
     * Called from onCreate and every onResume; each call installs a new selection listener and a
     * new toggle, replacing the previous drawer listener.
     */
    private void setUpNavigationView(){

        mDrawerLayout       = ( DrawerLayout ) findViewById(R.id.drawer_layout);
        // Static, shared with other code, and reassigned here.
        navigationView      = ( NavigationView ) findViewById(R.id.nav_view);

        //Setting Navigation View Item Selected Listener to handle the item click of the navigation menu
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Search stays in place and only moves the pager to tab 0. Each other destination
                // starts its activity with a boolean extra naming the section, closes the drawer
                // and sets its NAV flag plus NAVFLAG.
                switch (menuItem.getItemId()) {
                    case R.id.nav_search:
                        NAVFLAG = true;
                       if( tabbedFragment != null ) {
                            if(tabbedFragment.mViewPager != null) {
                                tabbedFragment.mViewPager.setCurrentItem(0);
                            }
                       }
                        mDrawerLayout.closeDrawers();
                        break;
                    case R.id.nav_favorites :
                        Intent fav = new Intent(MainActivity.this, FavHisCatActivity.class);
                        fav.putExtra("favorites", true);
                        mDrawerLayout.getContext().startActivity(fav);
                        mDrawerLayout.closeDrawers();
                        NAVFAV = true;
                        NAVFLAG = true;
                        break;
                    case R.id.nav_history :
                         Intent his = new Intent(MainActivity.this, FavHisCatActivity.class);
                        his.putExtra("history", true);
                        mDrawerLayout.getContext().startActivity(his);
                        mDrawerLayout.closeDrawers();
                        NAVHIS = true;
                         NAVFLAG = true;
                        break;
                    case R.id.nav_categories :
                        Intent cat = new Intent(MainActivity.this, FavHisCatActivity.class);
                        cat.putExtra("categories", true);
                        mDrawerLayout.getContext().startActivity(cat);
                        mDrawerLayout.closeDrawers();
                        NAVCAT = true;
                        NAVFLAG = true;
                        break;
                    case R.id.nav_settings :
                        Intent set = new Intent(MainActivity.this, SettingsAboutActivity.class);
                        set.putExtra("settings", true);
                        mDrawerLayout.getContext().startActivity(set);
                        mDrawerLayout.closeDrawers();
                        NAVSET = true;
                        NAVFLAG = true;
                        break;
                    case R.id.nav_about :
                        Intent about = new Intent(MainActivity.this,SettingsAboutActivity.class);
                        about.putExtra("about", true);
                        mDrawerLayout.getContext().startActivity(about);
                        mDrawerLayout.closeDrawers();
                        NAVABT = true;
                        NAVFLAG = true;
                        break;

                    default:
                        // Whatever branch runs, the final setChecked(true) leaves an unlisted item
                        // checked.
                        if (menuItem.isChecked()){
                            menuItem.setChecked(false);
                        }
                        else {
                            menuItem.setChecked(true);
                        }

                            menuItem.setChecked(true);

                        break;
                    }
                return true;
            }
        });

        // Initializing Drawer Layout and ActionBarToggle
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,toolbar, R.string.openDrawer, R.string.closeDrawer){

            // The toggle ties the drawer to the toolbar, so tapping the hamburger icon opens and
            // closes it.
            @Override
            public void onDrawerClosed(View drawerView) {
                // Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Hide the soft keyboard once the drawer opens
                super.onDrawerOpened(drawerView);
                // Hides the soft keyboard from whichever view has focus when the drawer opens;
                // with no focused view nothing happens.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(),0);
                }

            }
        };

        //Setting the actionbarToggle to drawer layout
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessay or else your hamburger icon wont show up
         actionBarDrawerToggle.syncState();

    }

    /**
     * Fills the first navigation header view. The background depends on the app type; any other
     * type keeps the layout's background.
     */
    private void loadNavHeader(){
        navHeader         =  navigationView.getHeaderView(0);
        RelativeLayout rlBackground = ( RelativeLayout ) navHeader.findViewById(R.id.menu_header_rl_background);
        if( Directory.APPLICATION_TYPE == ApplicationType.WP ){
            rlBackground.setBackgroundResource(R.drawable.menu_background_wyp);

        }
        if( Directory.APPLICATION_TYPE == ApplicationType.YP ){
            rlBackground.setBackgroundResource(R.drawable.menu_background_yp);
        }

        // Uses the 300-pixel image with a rounded transformation. With first name "ana" and last
        // name "ruiz" the label reads "ana Ruiz", with no trailing dot.
        imgUserPhoto = (ImageView)navHeader.findViewById(R.id.profile_image);
        txtUserName   = (TextView)navHeader.findViewById(R.id.name_text);
        UserInfo user = UserUtils.getUserInfo(mActivity);
        // A user with an empty first name or image leaves the label or photo as it was, which
        // after a rebuild may still show earlier content.
        if ( user != null ) {
            if(!TextUtils.isEmpty(user.getFirstName())){
                String name = user.getFirstName();
                if(!TextUtils.isEmpty(user.getLastName())){
                    name += " " +String.valueOf(user.getLastName().charAt(0)).toUpperCase()+user.getLastName().substring(1, user.getLastName().length());
                }
                else {
                    name += "";
                }
                txtUserName.setText( name);
            }

            Transformation transformation = new RoundedTransformation(20, 20);
            Log.d( CLASS_NAME + ".setUpDrawer()","user not null :"+ user.getImage300()+" isProfPicUpdated :"+isProfPicUpdated);
            if(!TextUtils.isEmpty(user.getImage300())) {
                // The same one-time cache bypass as in setUpDrawer: isProfPicUpdated is cleared
                // after the uncached load, so later resumes use the cache.
                if(isProfPicUpdated) {
                    Picasso.with(mActivity).load(user.getImage300())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .transform(transformation)
                            .placeholder(R.drawable.user_account_default)
                            .into(imgUserPhoto, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                   Log.d( CLASS_NAME + ".setUpDrawer()","onSuccess");
                                }

                                @Override
                                public void onError() {
                                    Log.d( CLASS_NAME + ".setUpDrawer()","onError");
                                }
                            });
                    isProfPicUpdated = false;
                }
                else {
                    Picasso.with(mActivity).load(user.getImage300())
                            .transform(transformation)
                            .placeholder(R.drawable.user_account_default)
                            .into(imgUserPhoto, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.d( CLASS_NAME + ".setUpDrawer()","onSuccess");
                                }

                                @Override
                                public void onError() {
                                    Log.d( CLASS_NAME + ".setUpDrawer()","onError");
                                }
                            });
                }
            }
        } else {
            // Signed out: default picture and a "Sign In" label, which the click handlers below
            // turn into the login entry point.
            Log.d( CLASS_NAME + ".setUpDrawer()","user null");
            imgUserPhoto.setImageResource(R.drawable.ic_menu_defaultprofile);
            txtUserName.setText("Sign In");

        }
        // Photo and name share the same logic: signed-out users go to login with "login",
        // signed-in users to UserAccountActivity. The user is checked at tap time, not when the
        // header was built.
        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if(UserUtils.getUserInfo(mDrawerLayout.getContext()) == null) {
                    Intent signIn = new Intent(MainActivity.this, LoginCreateAccountActivity.class);
                    signIn.putExtra("login", true);
                    mDrawerLayout.getContext().startActivity(signIn);
                }
                else {
                    Intent user = new Intent(MainActivity.this, UserAccountActivity.class);
                    mDrawerLayout.getContext().startActivity(user);
                }
                mDrawerLayout.closeDrawers();
            }
        });
        // Same behaviour as the photo click, so either part of the header opens sign-in or the
        // account screen and then closes the drawer.
        txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserUtils.getUserInfo(mDrawerLayout.getContext()) == null) {
                    Intent signIn = new Intent(MainActivity.this, LoginCreateAccountActivity.class);
                    signIn.putExtra("login", true);
                    mDrawerLayout.getContext().startActivity(signIn);
                }
                else {
                    Intent user = new Intent(MainActivity.this, UserAccountActivity.class);
                    mDrawerLayout.getContext().startActivity(user);
                }
                mDrawerLayout.closeDrawers();

            }
        });

    }
}
