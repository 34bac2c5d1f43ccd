/*
 * Shows the user account screen: a toolbar titled "User Account", a navigation drawer, and
 * UserAccountFragment in the default frame. The drawer header is rebuilt from the stored UserInfo
 * in onCreate and on every onResume. It shows the name and photo when signed in, or a "Sign In"
 * prompt that opens the login screen. Each destination item in the drawer starts its screen, sets
 * a public static flag naming that destination, and finishes this activity. The sign-out menu item
 * is handed to the fragment. The static LOGGING_OUT flag makes this activity finish on its next
 * onStart. setUpNavigationView must run before loadNavHeader, because the header code reads
 * navigationView and its click listeners use mDrawerLayout.
 */
package com.zalrera.yp.ui.user;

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
import android.view.Menu;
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
import com.zalrera.yp.ui.settings.SettingsAboutActivity;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class UserAccountActivity extends ActionBarActivity {

    /**
     * Used as the prefix of the log tags in loadNavHeader.
     */
    private static final String CLASS_NAME = UserAccountActivity.class.getName();
    private Toolbar toolbar;
    private Fragment mFragment;
    /**
     * The fragment is looked up by this tag in onCreate and in the sign-out handler. It is also
     * the key of the marker written in onSaveInstanceState.
     */
    private static final String FRAGMENT_TAG = "tag";
    private NavigationView navigationView;

    private ImageView imgUserPhoto;
    private TextView txtUserName;
    private View navHeader;
    /**
     * Held per instance. It is assigned each time setUpNavigationView runs.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * These flags are static, so they are shared by every instance and outlive this activity. The
     * drawer listener sets one of them to true just before finishing. LOGGING_OUT starts false and
     * is read and cleared in onStart.
     */
    public static boolean NAVFAV = false, NAVHIS = false, NAVCAT = false, NAVSET = false,NAVABT=false,
            LOGGING_OUT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawer_frame);
        // Assigned before setUpNavigationView because the drawer toggle is bound to this toolbar.
        toolbar =  (Toolbar) findViewById(R.id.toolbar);

        ((ImageView) toolbar.findViewById(R.id.iv_header_title))
                .setVisibility(View.GONE);

        // Must come before the getSupportActionBar calls below, which would otherwise return no
        // action bar.
        setSupportActionBar(toolbar);

        // The built-in title is turned off so that the styled tv_header_title text is the only
        // title shown.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView) toolbar.findViewById(R.id.tv_header_title))
                .setVisibility(View.VISIBLE);
        ((TextView) toolbar.findViewById(R.id.tv_header_title))
                .setTextColor(ContextCompat.getColor(this, R.color.white));
        ((TextView) toolbar.findViewById(R.id.tv_header_title))
                .setTypeface(Typeface.DEFAULT_BOLD);
        ((TextView) toolbar.findViewById(R.id.tv_header_title))
                .setTextSize(20);
        ((TextView) toolbar.findViewById(R.id.tv_header_title))
                .setText("User Account");

        YPUtils.removePagerBackground(findViewById(R.id.default_frame));

        // On first creation the fragment is added. On recreation the fragment manager has already
        // restored it, so it is fetched by tag to keep mFragment pointing at the live instance.
        if(savedInstanceState == null){
            mFragment = new UserAccountFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.default_frame, mFragment, FRAGMENT_TAG)
                    .commit();
        }else{
            mFragment = (UserAccountFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        }

        // The store's business listing is cleared on every creation, including recreation.
        Directory.getStore().clearBusinessListing(getApplicationContext());
        // This order is required: the drawer and navigationView must exist before loadNavHeader
        // reads the header.
        setUpNavigationView();
        loadNavHeader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //If the loggedIn User is null, Offer only minimum menu items.
        if(UserUtils.getUserInfo(this)!=null) {
            // A signed-in user gets the profile menu without the edit-info item. A signed-out user
            // gets no items, though true is still returned.
            getMenuInflater().inflate(R.menu.user_profile_menu, menu);
            menu.removeItem(R.id.menu_edit_info);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Up closes this screen directly instead of going through back handling.
                finish();
                break;
            case R.id.menu_sign_out:
                // The fragment is looked up at click time. The logout result later reaches the
                // fragment over the event bus, and the fragment finishes this activity.
                UserAccountFragment fragment = (UserAccountFragment)
                        getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
                fragment.signOut();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a presence marker is stored. The fragment itself is restored by the fragment
        // manager and found by tag in onCreate.
        if(mFragment!=null){
            outState.putBoolean(FRAGMENT_TAG, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The menu and header are rebuilt on every resume so they reflect a sign-in or sign-out
        // done in another screen. For example, after a login the sign-out menu appears and the
        // header shows the name.
        supportInvalidateOptionsMenu();
        loadNavHeader();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
        // The flag is consumed once. It is reset before finish so that a later instance of this
        // screen is not closed as well.
        if(LOGGING_OUT){
            LOGGING_OUT = false;
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    //Method to setup Navigation Drawer.
    private void setUpNavigationView() {

        //Creating DrawerLayout object and assigning the one that is created in the layout XML file.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //Navigation View
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Each destination case starts its activity through the drawer's context, closes the
        // drawer, sets its static flag and finishes, so this screen does not stay on the back
        // stack.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {
                    //Going back to the search screen.
                    case R.id.nav_search:
                        // Nothing is started here. Finishing returns to whatever activity lies
                        // beneath, with MainActivity.NAVFLAG set.
                        MainActivity.NAVFLAG = true;
                        finish();
                        break;
                    //Opening the favorites screen.
                    case R.id.nav_favorites:
                        Intent fav = new Intent(UserAccountActivity.this, FavHisCatActivity.class);
                        // The boolean extra's key ("favorites", "history" or "categories") selects
                        // the section FavHisCatActivity is asked to show.
                        fav.putExtra("favorites", true);
                        mDrawerLayout.getContext().startActivity(fav);
                        mDrawerLayout.closeDrawers();
                        NAVFAV = true;
                        finish();
                        break;
                    //Opening the history screen.
                    case R.id.nav_history:
                        Intent his = new Intent(UserAccountActivity.this, FavHisCatActivity.class);
                        his.putExtra("history", true);
                        mDrawerLayout.getContext().startActivity(his);
                        mDrawerLayout.closeDrawers();
                        NAVHIS = true;
                        finish();
                        break;
                    //Opening the categories screen.
                    case R.id.nav_categories:
                        Intent cat = new Intent(UserAccountActivity.this, FavHisCatActivity.class);
                        cat.putExtra("categories", true);
                        mDrawerLayout.getContext().startActivity(cat);
                        mDrawerLayout.closeDrawers();
                        NAVCAT = true;
                        finish();
                        break;
                    case R.id.nav_settings:
                        Intent set = new Intent(UserAccountActivity.this, SettingsAboutActivity.class);
                        // SettingsAboutActivity is told which part to show by a "settings" or an
                        // "about" extra.
                        set.putExtra("settings", true);
                        mDrawerLayout.getContext().startActivity(set);
                        mDrawerLayout.closeDrawers();
                        NAVSET = true;
                        finish();
                        break;
                    case R.id.nav_about:
                        Intent about = new Intent(UserAccountActivity.this, SettingsAboutActivity.class);
                        about.putExtra("about", true);
                        mDrawerLayout.getContext().startActivity(about);
                        mDrawerLayout.closeDrawers();
                        NAVABT = true;
                        finish();
                        break;
                    default:
                        // Whatever the toggle does, the call after it leaves the item checked.
                        if(menuItem.isChecked()) {
                            menuItem.setChecked(false);
                        } else {
                            menuItem.setChecked(true);
                        }
                        menuItem.setChecked(true);
                        break;

                }
                // Returning true reports the selection as handled for every item.
                return true;
            }
        });

        //Creating a ActionBarDrawerToggle triggers the animation of opening and closing.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                toolbar,
                R.string.openDrawer,
                R.string.closeDrawer){
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer hides the soft keyboard of the focused view. When nothing has
                // focus, nothing is done.
                super.onDrawerOpened(drawerView);
                //Hiding the keyBoard
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                View focused = getCurrentFocus();
                if (focused != null) {
                    inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(),0);
                }
            }

        };
        // The toggle receives the drawer's open and close callbacks through this listener.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        // Brings the toolbar's drawer indicator in line with the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();
    }

    //Method to update the Navigation Drawer Header.
    private void loadNavHeader() {
        // Index 0 is the first header view attached to the NavigationView.
        navHeader = navigationView.getHeaderView(0);
        RelativeLayout rlBackground = (RelativeLayout) navHeader.findViewById(R.id.menu_header_rl_background);
        // The background is picked by application type. For any type other than WP or YP, the
        // layout's own background is kept.
        if(Directory.APPLICATION_TYPE == ApplicationType.WP){
            rlBackground.setBackgroundResource(R.drawable.menu_background_wyp);
        }
        if(Directory.APPLICATION_TYPE == ApplicationType.YP){
            rlBackground.setBackgroundResource(R.drawable.menu_background_yp);
        }
        imgUserPhoto = (ImageView)navHeader.findViewById(R.id.profile_image);
        txtUserName = (TextView)navHeader.findViewById(R.id.name_text);

        // Read fresh on every call, so the header follows sign-in changes made while the activity
        // was paused.
        final UserInfo user = UserUtils.getUserInfo(this);
        if(user!=null){
            //Show the user's name only if a first name is set.
            if(!TextUtils.isEmpty(user.getFirstName())){
                String name = user.getFirstName();

                    if(!TextUtils.isEmpty(user.getLastName())) {
                        // Only the first letter of the last name is uppercased, and the rest is
                        // kept as stored. For example, first "al" and last "ray" give "al Ray".
                        name += " "+String.valueOf(user.getLastName().charAt(0)).toUpperCase()+
                                user.getLastName().substring(1,user.getLastName().length());
                    }
                    else{

                        name += "";
                    }
                txtUserName.setText(name);
             }
            else{
                // With no first name the label is cleared, even if a last name is set.
                txtUserName.setText("");
            }

            // One transformation is shared by both load paths below.
            Transformation transformation = new RoundedTransformation(20,20);
            Log.d(CLASS_NAME + ".setUpDrawer()", "user not null :" + user.getImage300() + " isProfPicUpdated :"+MainActivity.isProfPicUpdated);
            // With an empty image URL no load starts, and the view keeps whatever it showed
            // before.
            if(!TextUtils.isEmpty(user.getImage300())) {
                // When the profile picture has just changed, the image is loaded with Picasso's
                // memory and network caches bypassed, so a new picture at the same URL is fetched.
                if(MainActivity.isProfPicUpdated){
                    Picasso.with(this)
                            .load(user.getImage300())
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .transform(transformation)
                            .placeholder(R.drawable.user_account_default)
                            .into(imgUserPhoto, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.d(CLASS_NAME + ".setUpDrawer()", "onSuccess");

                                }

                                @Override
                                public void onError() {
                                    Log.d(CLASS_NAME + ".setUpDrawer()", "onError");
                                }
                            });
                    // Cleared as soon as the load is started, not when it succeeds, so every later
                    // header load uses the caches.
                    MainActivity.isProfPicUpdated = false;
                }
                else {
                    // The normal load may be served from cache. The placeholder shows until it
                    // finishes.
                    Picasso.with(this)
                            .load(user.getImage300())
                            .transform(transformation)
                            .placeholder(R.drawable.user_account_default)
                            .into(imgUserPhoto, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    Log.d(CLASS_NAME + ".setUpDrawer()", "onSuccess");

                                }

                                @Override
                                public void onError() {
                                    Log.d(CLASS_NAME + ".setUpDrawer()", "onError");
                                }
                            });
                }
            }
        }
        else
        {
            Log.d(CLASS_NAME+".setUpDrawer()","user null");
            // When signed out, the default icon and a "Sign In" label turn the header into a login
            // prompt.
            imgUserPhoto.setImageResource(R.drawable.ic_menu_defaultprofile);
            txtUserName.setText("Sign In");
        }


        // The listeners are set again on every loadNavHeader call, replacing the earlier ones.
        // Sign-in status is checked at click time, and the drawer closes in either case.
        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserUtils.getUserInfo(mDrawerLayout.getContext())==null){
                    Intent signIn = new Intent(UserAccountActivity.this, LoginCreateAccountActivity.class);
                    signIn.putExtra("login", true);
                    mDrawerLayout.getContext().startActivity(signIn);
                }
                mDrawerLayout.closeDrawers();
            }
        });

        // Same behaviour as the photo, so a tap on either one opens login when signed out.
        txtUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserUtils.getUserInfo(mDrawerLayout.getContext())==null){
                    Intent signIn = new Intent(UserAccountActivity.this, LoginCreateAccountActivity.class);
                    signIn.putExtra("login", true);
                    mDrawerLayout.getContext().startActivity(signIn);
                }
                mDrawerLayout.closeDrawers();
            }
        });

    }
}
