/*
 * Shows the app's Settings or About screen in one activity: a single fragment sits in the default
 * frame, and a navigation drawer lets the user switch modes or leave for other screens. The static
 * isSettings flag chooses the mode. onCreate sets it from the launch intent, or from saved state
 * when the activity is recreated, and the drawer handlers change it. onCreate and onResume both
 * rebuild the drawer and its header, so the header shows the current user each time the screen
 * returns. Static flags on this class and on the other activities carry drawer selections from one
 * screen to the next.
 */
package com.zalrera.yp.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.ui.favhiscat.FavHisCatActivity;
import com.zalrera.yp.ui.helper.RoundedTransformation;
import com.zalrera.yp.ui.main.MainActivity;
import com.zalrera.yp.ui.user.UserAccountActivity;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import utilities.PrefsManager;
import utilities.log.Dlog;

/**
 * Activity for both screens; the toolbar title and the checked drawer item follow isSettings.
 */
public class SettingsAboutActivity extends ActionBarActivity {


    /**
     * Only the presence of EXTRA_ABOUT is checked. Any intent without it, including one with
     * EXTRA_SETTINGS, opens in settings mode.
     */
    public static final String EXTRA_SETTINGS = "settings";
    public static final String EXTRA_ABOUT = "about";
    private static final String CLASS_NAME = SettingsAboutActivity.class.getName();

    /**
     * Tag given to the fragment each time one is added to the default frame.
     */
    private final String FRAG_TAG = "frag_tag";

    // Navigation view items
    private Toolbar toolbar;
    /**
     * Views below are looked up again on every setUpNavigationView and loadNavHeader call, so they
     * always refer to the current layout.
     */
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private View navHeader;
    private ImageView imgUserPhoto;
    private TextView txtUserName;

    // Control Variables

    public static boolean isSettings =true, NAVFAV = false, NAVHIS = false, NAVCAT = false;
    private Fragment mFragment;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate, so the mode already holds its saved value when the
        // framework recreates any saved fragment.
        if (savedInstanceState != null) {
            isSettings = savedInstanceState.getBoolean("isSettings", isSettings);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_frame);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ((ImageView)toolbar.findViewById(R.id.iv_header_title)).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        YPUtils.removePagerBackground(findViewById(R.id.default_frame));

        // The fragment is added only on a fresh start. On recreation the fragment manager restores
        // the old one, and adding here as well would put a second fragment in the frame.
        if (savedInstanceState == null) {
            if (getIntent().hasExtra(EXTRA_ABOUT)) {
                // A launch with EXTRA_ABOUT shows About. Otherwise the screen defaults to
                // Settings.
                isSettings =false;
                ((TextView) toolbar.findViewById(R.id.tv_header_title)).setVisibility(View.VISIBLE);
                ((TextView) toolbar.findViewById(R.id.tv_header_title)).setTextColor(ContextCompat.getColor(SettingsAboutActivity.this, R.color.white));
                ((TextView) toolbar.findViewById(R.id.tv_header_title)).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) toolbar.findViewById(R.id.tv_header_title)).setTextSize(20);
                ((TextView) toolbar.findViewById(R.id.tv_header_title)).setText("About");
            } else {
                isSettings =true;
                ((TextView) toolbar.findViewById(R.id.tv_header_title)).setVisibility(View.VISIBLE);
                ((TextView) toolbar.findViewById(R.id.tv_header_title)).setTextColor(ContextCompat.getColor(SettingsAboutActivity.this, R.color.white));
                ((TextView) toolbar.findViewById(R.id.tv_header_title)).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) toolbar.findViewById(R.id.tv_header_title)).setTextSize(20);
                ((TextView) toolbar.findViewById(R.id.tv_header_title)).setText("Settings");
            }
            // The same fragment class serves both modes, and isSettings has been set before it is
            // created.
            mFragment = new AboutSettingsFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.default_frame, mFragment, FRAG_TAG).commit();
        }
        else
        {
            getSupportFragmentManager().findFragmentById(R.id.default_frame);
        }

        // Both calls also run in onResume, so on first launch they run twice; each run replaces
        // the listeners set by the one before.
        setUpNavigationView();
        loadNavHeader();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key that onCreate reads, so a recreated activity keeps its mode rather
        // than the static's value at that moment.
        outState.putBoolean("isSettings", isSettings);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts an analytics session with the key for the current application type; onStop ends
        // it, so each visible period is its own session.
        FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground each time this screen resumes.
        PrefsManager.savePreferences(this.getApplicationContext(), "isBackground", false);
        setUpNavigationView();
        loadNavHeader();

        // Resets the title from isSettings, since a drawer selection may have changed the mode
        // while the activity was in the background.
        if (isSettings) {
            ((TextView)toolbar.findViewById(R.id.tv_header_title)).setVisibility(View.VISIBLE);
            ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTextColor(ContextCompat.getColor(SettingsAboutActivity.this, R.color.white));
            ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTypeface(Typeface.DEFAULT_BOLD);
            ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTextSize(20);
            ((TextView)toolbar.findViewById(R.id.tv_header_title)).setText("Settings");
        } else {
            ((TextView)toolbar.findViewById(R.id.tv_header_title)).setVisibility(View.VISIBLE);
            ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTextColor(ContextCompat.getColor(SettingsAboutActivity.this, R.color.white));
            ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTypeface(Typeface.DEFAULT_BOLD);
            ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTextSize(20);
            ((TextView)toolbar.findViewById(R.id.tv_header_title)).setText("About");
        }

        Dlog.d(CLASS_NAME, "On Resume Called", true);
    }


    private void setUpNavigationView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        // A one-shot signal from the other screens. If any of them asked for Settings, item 4 is
        // checked and all three flags are cleared, so the selection does not come back on a later
        // resume.
        if(MainActivity.NAVSET||FavHisCatActivity.NAVSET||UserAccountActivity.NAVSET) {
            // The Settings item is found by its position in the menu (index 4), the same index
            // used in the nav_settings case.
            navigationView.getMenu().getItem(4).setChecked(true);
            MainActivity.NAVSET = false;
            FavHisCatActivity.NAVSET = false;
            UserAccountActivity.NAVSET = false;
        }

        // Same scheme for About, which is menu position 5.
        if(MainActivity.NAVABT||FavHisCatActivity.NAVABT||UserAccountActivity.NAVABT) {
            navigationView.getMenu().getItem(5).setChecked(true);
            MainActivity.NAVABT = false;
            FavHisCatActivity.NAVABT = false;
            UserAccountActivity.NAVABT = false;
        }

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                switch (menuItem.getItemId()) {

                    case R.id.nav_search:
                    {
                        // Sets a flag on MainActivity, then finishes, which returns to whatever
                        // activity lies below this one in the task.
                        MainActivity.NAVFLAG = true;
                        finish();

                    }
                    break;
                    case R.id.nav_favorites: {
                        // The boolean extra tells FavHisCatActivity which list to show. The
                        // history and categories cases differ only in the extra key and the static
                        // flag they set.
                        Intent intent = new Intent(SettingsAboutActivity.this, FavHisCatActivity.class);
                        intent.putExtra("favorites", true);
                        mDrawerLayout.getContext().startActivity(intent);
                        mDrawerLayout.closeDrawers();
                        NAVFAV = true;
                        // Finishing after starting the next screen keeps this activity off the
                        // back stack, so Back from the new screen does not return here.
                        finish();
                    }
                    break;

                    case R.id.nav_history: {
                        Intent intent = new Intent(SettingsAboutActivity.this, FavHisCatActivity.class);
                        intent.putExtra("history", true);
                        mDrawerLayout.getContext().startActivity(intent);
                        mDrawerLayout.closeDrawers();
                        NAVHIS = true;
                        finish();
                    }
                    break;

                    case R.id.nav_categories: {
                        Intent intent = new Intent(SettingsAboutActivity.this, FavHisCatActivity.class);
                        intent.putExtra("categories", true);
                        mDrawerLayout.getContext().startActivity(intent);
                        mDrawerLayout.closeDrawers();
                        NAVCAT = true;
                        finish();
                    }
                    break;
                    case R.id.nav_settings: {
                        ((TextView)toolbar.findViewById(R.id.tv_header_title)).setVisibility(View.VISIBLE);
                        ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTextColor(ContextCompat.getColor(SettingsAboutActivity.this, R.color.white));
                        ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTypeface(Typeface.DEFAULT_BOLD);
                        ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTextSize(20);
                        ((TextView)toolbar.findViewById(R.id.tv_header_title)).setText("Settings");
                        // Switches to Settings in place: title, mode flag, new fragment and
                        // checked item are all updated, and the drawer closes.
                        isSettings =true;
                        mFragment = new AboutSettingsFragment();
                        // The current fragment is removed in one transaction and the new one added
                        // in a second. Both are queued, so they run in that order.
                        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.default_frame)).commit();
                        getSupportFragmentManager().beginTransaction().add(R.id.default_frame, mFragment, FRAG_TAG).commit();
                        navigationView.getMenu().getItem(4).setChecked(true);
                        mDrawerLayout.closeDrawers();
                    }
                    break;
                    case R.id.nav_about: {
                        ((TextView)toolbar.findViewById(R.id.tv_header_title)).setVisibility(View.VISIBLE);
                        ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTextColor(ContextCompat.getColor(SettingsAboutActivity.this, R.color.white));
                        ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTypeface(Typeface.DEFAULT_BOLD);
                        ((TextView)toolbar.findViewById(R.id.tv_header_title)).setTextSize(20);
                        ((TextView)toolbar.findViewById(R.id.tv_header_title)).setText("About");
                        // Mirror of the Settings case with the mode flag cleared and menu item 5
                        // checked.
                        isSettings =false;
                        mFragment = new AboutSettingsFragment();
                        getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.default_frame)).commit();
                        getSupportFragmentManager().beginTransaction().add(R.id.default_frame, mFragment, FRAG_TAG).commit();
                        navigationView.getMenu().getItem(5).setChecked(true);
                        mDrawerLayout.closeDrawers();
                    }
                    break;
                    default: {
                        if (menuItem.isChecked()) {
                            menuItem.setChecked(false);
                        } else {
                            menuItem.setChecked(true);
                        }
                        // Whatever the branch above did, the item ends up checked.
                        menuItem.setChecked(true);
                    }
                    break;
                }
                // Returning true marks the tapped item as handled for every menu id.
                return true;
            }
        });


        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {


            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);
                // When the drawer opens, the soft keyboard is hidden for the focused view. With no
                // focused view there is no window token to pass, so nothing is hidden.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Nothing may hold focus when the drawer opens
                View focused = getCurrentFocus();
                if (focused != null) {
                    inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }

            }
        };

        // Registers the toggle so the toolbar's drawer icon follows opening and closing.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

        // Matches the toolbar icon to the drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }


    private void loadNavHeader() {

        // The header is the first view in the navigation view's header list.
        navHeader = navigationView.getHeaderView(0);
        RelativeLayout rlBackground = (RelativeLayout) navHeader.findViewById(R.id.menu_header_rl_background);
        // The background is picked by application type. For any other type the layout's own
        // background stays.
        if (Directory.APPLICATION_TYPE == ApplicationType.WP) rlBackground.setBackgroundResource(R.drawable.menu_background_wyp);
        if (Directory.APPLICATION_TYPE == ApplicationType.YP) rlBackground.setBackgroundResource(R.drawable.menu_background_yp);
        imgUserPhoto = (ImageView) navHeader.findViewById(R.id.profile_image);
        txtUserName = (TextView)navHeader.findViewById(R.id.name_text);

        UserInfo user = UserUtils.getUserInfo(this);

        if (user != null) {

            // Builds the display name from the first name plus a capitalized last name. For
            // example, "Ann" and "lee" give "Ann Lee": charAt(0) "l" becomes "L" and substring(1)
            // adds "ee". With no first name the name text is left as it is.
            if (!TextUtils.isEmpty(user.getFirstName())) {

                String name = user.getFirstName();

                if(!TextUtils.isEmpty(user.getLastName())) {
                    name = name + " "+ String.valueOf(user.getLastName().charAt(0)).toUpperCase()+user.getLastName().substring(1,user.getLastName().length());
                }else{
                    name = name+"";
                }
                txtUserName.setText(name);
            }
             final Transformation transformation = new RoundedTransformation(20, 20);
            Log.d(CLASS_NAME + ".setUpDrawer()","user not null :" + user.getImage300() + " isProfPicUpdated :" + MainActivity.isProfPicUpdated);
            // With no image URL the photo view is left untouched.
            if (!TextUtils.isEmpty(user.getImage300())) {
                if (MainActivity.isProfPicUpdated) {
                    // When the profile picture has just been updated, both the memory and the
                    // network caches are skipped so the new image is fetched. The flag is then
                    // cleared so later loads may use the cache.
                    Picasso.with(this).load(user.getImage300()).memoryPolicy(MemoryPolicy.NO_CACHE ).networkPolicy(NetworkPolicy.NO_CACHE).transform(transformation).placeholder(R.drawable.user_account_default).into(imgUserPhoto, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(CLASS_NAME + ".setUpDrawer()","onSuccess");
                        }

                        @Override
                        public void onError() {
                            Log.d(CLASS_NAME + ".setUpDrawer()","onError");
                        }
                    });
                    MainActivity.isProfPicUpdated=false;
                }
                else {
                    // Normal load, which may come from cache. The placeholder shows until the
                    // image arrives, and a failure is only logged.
                    Picasso.with(this).load(user.getImage300()).transform(transformation).placeholder(R.drawable.user_account_default).into(imgUserPhoto, new Callback() {
                        @Override
                        public void onSuccess() {
                            Log.d(CLASS_NAME + ".setUpDrawer()","onSuccess");
                        }

                        @Override
                        public void onError() {
                            Log.d(CLASS_NAME + ".setUpDrawer()","onError");
                        }
                    });
                }

            }
        } else {
            // Signed-out state: a default picture and a "Sign In" label, both of which open the
            // login screen when tapped.
            Log.d(CLASS_NAME + ".setUpDrawer()","user null");

            imgUserPhoto.setImageResource(R.drawable.ic_menu_defaultprofile);
            txtUserName.setText("Sign In");
        }

        imgUserPhoto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The user is read again at tap time rather than reusing the header's earlier
                // value, so a sign-in or sign-out since the header loaded decides the target.
                if (UserUtils.getUserInfo(mDrawerLayout.getContext()) == null) {

                    Intent intent = new Intent(SettingsAboutActivity.this, LoginCreateAccountActivity.class);
                    // The "login" extra is passed to the login screen.
                    intent.putExtra("login", true);
                    mDrawerLayout.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingsAboutActivity.this, UserAccountActivity.class);
                    mDrawerLayout.getContext().startActivity(intent);
                }

                mDrawerLayout.closeDrawers();
                // Closes the drawer and finishes, as the other drawer exits do, so this screen is
                // not left behind the account or login screen.
                finish();

            }
        });

        // Same handling as the photo, so tapping either the name or the picture leads to the same
        // place.
        txtUserName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (UserUtils.getUserInfo(mDrawerLayout.getContext()) == null) {

                    Intent intent = new Intent(SettingsAboutActivity.this, LoginCreateAccountActivity.class);
                    intent.putExtra("login", true);
                    mDrawerLayout.getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingsAboutActivity.this, UserAccountActivity.class);
                    mDrawerLayout.getContext().startActivity(intent);
                }

                mDrawerLayout.closeDrawers();
                finish();

            }
        });
    }



}
