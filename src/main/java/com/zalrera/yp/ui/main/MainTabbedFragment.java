/*
 * Hosts the app's main screen: a swipeable pager of four tabs (business, people, phone and movies)
 * under a sliding tab strip, plus a user-account banner with a name and photo. onCreateView builds
 * the pager and strip, then stores the activity, this instance and the account views in static
 * fields so the static methods can reach them. Each page change runs callListeners, which hides
 * the banner and refreshes the search tab's layout. When the tab actually changes, the other tabs'
 * registered ITabUpdateListener callbacks run. onResume reloads the signed-in user's details into
 * the banner, and onDestroy clears the static fields.
 */
package com.zalrera.yp.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.zalrera.wny.R;
import com.zalrera.yp.interfaces.ITabUpdateListener;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.ui.adapters.pagers.MainTabbedPager;
import com.zalrera.yp.ui.helper.RoundedTransformation;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.ui.user.profile.UserProfileActivity;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import utilities.log.Dlog;

/**
 * This is the main fragment with the search tabs and User account setup.
 */

public class MainTabbedFragment extends Fragment implements View.OnClickListener {

    // Search types
    public static final int BUSINESS_SEARCH_TAB = 0;
    public static final int PEOPLE_SEARCH_TAB = 1;
    public static final int PHONE_SEARCH_TAB = 2;
    public static final int MOVIES_TAB = 3;

    /**
     * Holds the instance that last created its view; onDestroy compares against it so only that
     * instance clears the shared static view references.
     */
    private static MainTabbedFragment mFragment;

    public static final String CLASS_NAME = MainTabbedFragment.class.getName();
    /**
     * Static, so the selected tab outlives this fragment; onCreateView restores the pager to it,
     * and onActivityResult uses it to choose which search fragment gets voice results.
     */
    public static int CURRENT_TAB = BUSINESS_SEARCH_TAB;

    // This is the ViewPager the sections are swiped on.
    public ViewPager mViewPager;
    /**
     * Set in onCreateView and read by the static account methods; it is null before the first view
     * is created and after onDestroy.
     */
    private static Context mContext = null;
    // This is the pager adapter
    MainTabbedPager mSectionsPagerAdapter;
    /**
     * These account views are static so getLogInUserDetails, hideUserAccountArea and
     * showUserAccountArea can touch them without an instance; they point at the views of the
     * latest onCreateView.
     */
    private static RelativeLayout mRlUserAccount;
    private static ImageView mIvUserPhoto;
    private static TextView mTvUserName;
    private LinearLayout mTabsLinearLayout;
    private PagerSlidingTabStrip tabs;


    //  ============================================================================================
    //      CALL BACK FUNCTIONS
    //  ============================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_main_tabbed, container, false);
        // Remove the pager background
        YPUtils.removePagerBackground(view.findViewById(R.id.pager_background));

        // The pager is stored first because the adapter, the tab strip and setCurrentItem below
        // all go through mViewPager.
        setViewPager((ViewPager) view.findViewById(R.id.pager));

        mContext = getActivity();
        mFragment=this;

        mRlUserAccount = (RelativeLayout) view.findViewById(R.id.main_tabbed_rl_user_account);
        mIvUserPhoto = (ImageView) view.findViewById(R.id.main_tabbed_iv_user_account_photo);
        mTvUserName = (TextView) view.findViewById(R.id.main_tabbed_tv_user_account_name);
        mRlUserAccount.setOnClickListener(this);
        mIvUserPhoto.setOnClickListener(this);
        mTvUserName.setOnClickListener(this);

        // Initialize the Search Tabs
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        // The child fragment manager makes the tab pages nested fragments owned by this one, so
        // they follow this fragment's lifecycle.
        mSectionsPagerAdapter = new MainTabbedPager(getChildFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // Give the Sliding Tab Strip the pager
        tabs.setViewPager(mViewPager);
        // Set up the tab text size
        setUpTabStrip();
        // Set Tab Change background color using Color resource.
        tabs.setBackgroundColor(getResources().getColor(R.color.wny_action_bar));
        // Changing the pager's page moves the strip's indicator because the strip was bound to the
        // pager above; these calls only style it.
        tabs.setIndicatorColor(getResources().getColor(R.color.wny_selected_text));
        // Indicator height
        tabs.setIndicatorHeight(8);

        // On page change, notify the tabs and track the current tab
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Registered on the strip rather than the pager because the strip takes over the
            // pager's page listener and forwards selections to this one.
            @Override
            public void onPageSelected(int position) {
                try {
                    Log.d("setOnPageChangeListener", CURRENT_TAB + ":" + position);
                    // Runs on every selection, even a reselection of the same position, so the
                    // banner is hidden and the search layout refreshed each time.
                    callListeners(position);
                    // CURRENT_TAB is updated before updateListeners so the newly selected tab is
                    // the one skipped; for example, moving from 0 to 2 refreshes tabs 0, 1 and 3.
                    if (CURRENT_TAB != position) {
                        CURRENT_TAB = position;
                        updateListeners();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Restores the tab from the static CURRENT_TAB, so a recreated fragment reopens on the
        // last tab rather than on business search.
        mViewPager.setCurrentItem(CURRENT_TAB);
        return view;
    }



    @Override
    public void onStop() {
        super.onStop();
        // Requests a garbage collection each time the fragment stops; the runtime treats this as a
        // hint.
        System.gc();
    }

    //  ============================================================================================
    //      CHANGE TAB
    //  ============================================================================================

    public void changeTab(int tab) {
        getViewPager().setCurrentItem(tab);
    }

    //  ============================================================================================
    //      TAB UPDATE LISTENERS
    //  ============================================================================================

    private final SparseArray<ITabUpdateListener> listeners = new SparseArray<ITabUpdateListener>();

    /**
     * Keys are meant to be the tab constants; putting a second listener under the same key
     * replaces the first one.
     */
    public void addListener(int key, ITabUpdateListener listener) {
        listeners.put(key, listener);
    }

    /**
     * This updates all tabs but the current one
     */
    public void updateListeners() {

        // Update tab information and interface
        ITabUpdateListener businessSearch = listeners.get(BUSINESS_SEARCH_TAB);
        // A tab whose page has not registered yet returns null here and is skipped below.
        ITabUpdateListener peopleSearch = listeners.get(PEOPLE_SEARCH_TAB);
        ITabUpdateListener phoneSearch = listeners.get(PHONE_SEARCH_TAB);
        ITabUpdateListener movies = listeners.get(MOVIES_TAB);

        // Each listener has its own try so an exception in one tab's update does not stop the
        // later tabs from updating; such exceptions are silently dropped.
        try{
            if(CURRENT_TAB != BUSINESS_SEARCH_TAB && businessSearch != null){businessSearch.updateTabs();}
        } catch (Exception e){}
        try{
            if(CURRENT_TAB != PEOPLE_SEARCH_TAB&& peopleSearch != null){peopleSearch.updateTabs();}
        } catch (Exception e){}
        try{
            if(CURRENT_TAB != PHONE_SEARCH_TAB && phoneSearch != null){phoneSearch.updateTabs();}
        } catch (Exception e){}
        try{
            if(CURRENT_TAB != MOVIES_TAB && movies != null){movies.updateTabs();}
        } catch (Exception e){}
    }

    /**
     * Hides the account banner for each of the four tab positions; any other position does
     * nothing. For the three search tabs it also calls that fragment's static layout refresh.
     */
    public void callListeners(int pos){

        try {
            if (pos == BUSINESS_SEARCH_TAB) {
                Dlog.d("MainTabbedFragment.callListeners()", "BUSINESS_SEARCH_TAB CALLED");
                mRlUserAccount.setVisibility(View.GONE);
                BusinessSearchFragment.onLayoutUpdate();
            }

            if (pos == PHONE_SEARCH_TAB) {
                Dlog.d("MainTabbedFragment.callListeners()", "PHONE_SEARCH_TAB CALLED");
                mRlUserAccount.setVisibility(View.GONE);
                PhoneSearchFragment.onLayoutUpdate();
            }
            if (pos == PEOPLE_SEARCH_TAB) {
                Dlog.d("MainTabbedFragment.callListeners()", "PEOPLE_SEARCH_TAB CALLED");
                mRlUserAccount.setVisibility(View.GONE);
                PeopleSearchFragment.onLayoutUpdate();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // The movies tab has no layout refresh, only the banner hide, in its own try block.
        if(pos == MOVIES_TAB){
            try{
                Dlog.d("MainTabbedFragment.callListeners()", "MOVIES_TAB CALLED");
                mRlUserAccount.setVisibility(View.GONE);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when a newer instance has already replaced mFragment, so destroying an older
        // fragment does not null out views the current one is using.
        if (mFragment == this) {
            mFragment = null;
            mContext = null;
            mRlUserAccount = null;
            mIvUserPhoto = null;
            mTvUserName = null;
        }
    }

    //  ============================================================================================
    //      HANDLE TAB CHANGES
    //  ============================================================================================


    public ViewPager getViewPager() {
        // Null until onCreateView runs; changeTab relies on it, so calling changeTab before the
        // view exists throws a NullPointerException.
        return mViewPager;
    }

    public void setViewPager(ViewPager mViewPager) {
        this.mViewPager = mViewPager;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dlog.d("MainTabbedFragment", "Resume");
        // Reloads the user's name and photo on every resume, so returning from sign-in or the
        // profile screen shows current data.
        getLogInUserDetails();
        // Both branches hide the banner, so after a resume it stays hidden whatever the tab until
        // showUserAccountArea is called.
        if (CURRENT_TAB == BUSINESS_SEARCH_TAB) {
            Dlog.d("MainTabbedFragment", "Resume with BUSINESS_SEARCH_TAB");
                mRlUserAccount.setVisibility(View.GONE);
        } else {
            Dlog.d("MainTabbedFragment", "Resume other than BUSINESS_SEARCH_TAB");
            mRlUserAccount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Dlog.d("MainTabbedFragment.onActivityResult()", "CALLED Current Tab:" + CURRENT_TAB);

        // Check result ...this is a voice activity result
        if (requestCode == 1234 || requestCode == 1500 || requestCode == 1450) {

            // Activity.RESULT_OK is -1 and RESULT_CANCELED is 0, so the numbered cases 1 to 5
            // below do not overlap them; those cases only log the outcome named in each message.
            switch (resultCode) {
                // Voice Successfully completed
                case Activity.RESULT_OK: {
                    // The recognised intent goes only to the search fragment of the current tab;
                    // on the movies tab a successful result is dropped.
                    if (CURRENT_TAB == BUSINESS_SEARCH_TAB) { BusinessSearchFragment.getInstance().voiceSearch(data); }
                    if (CURRENT_TAB == PEOPLE_SEARCH_TAB) { PeopleSearchFragment.getInstance().voiceSearch(data); }
                    if (CURRENT_TAB == PHONE_SEARCH_TAB) { PhoneSearchFragment.getInstance().voiceSearch(data); }
                    break;
                }
                case Activity.RESULT_CANCELED: {

                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_CANCELED");
                    break;
                }
                case 1: {
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_NO_MATCH");
                    break;
                }
                case 2: {
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_CLIENT_ERROR");
                    break;
                }
                case 3: {
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_SERVER_ERROR");
                    break;
                }
                case 4: {
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_NETWORK_ERROR");
                    break;
                }
                case 5: {
                    Dlog.d(CLASS_NAME + ".onActivityResult()", "VOICE_AUDIO_ERROR");
                    break;
                }
                default:
                    break;
            }
        }
    }

    //  ============================================================================================
    //      USER ACCOUNT
    //  ============================================================================================

    public static void getLogInUserDetails() {
        // Static, so it depends on mContext and the account views set by onCreateView; before
        // that, or after onDestroy, the resulting exception is caught and printed.
        Dlog.d("MainTabbedFragment.getLogInUserDetails()", "Called");
        try {
            // A null user means no one is signed in and leads to the sign-in text and default
            // picture in the final else.
            UserInfo user = UserUtils.getUserInfo(mContext);

            if (user != null) {
                // The greeting is the first name plus the upper-cased first letter of the last
                // name, e.g. first name A and last name b give "Welcome, A B"; with an empty first
                // name the text is left unchanged.
                if (!TextUtils.isEmpty(user.getFirstName())) {
                    String name = "Welcome, " + user.getFirstName();
                    if (!TextUtils.isEmpty(user.getLastName())) {
                        name = name + " "
                                + String.valueOf(user.getLastName().charAt(0)).toUpperCase();
                    }
                    mTvUserName.setText(name);
                    // Posted because the line count is only known after the text view has been
                    // laid out with its new text.
                    mTvUserName.post(new Runnable() {
                        public void run() {

                            Dlog.d("MainTabbedFragment.getLogInUserDetails()", "Total Line Count :" + mTvUserName.getLineCount());
                            // Check if this is a 2line text
                            if (mTvUserName.getLineCount() == 1) {
                                RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                YPUtils.dpToPx(mContext, 35));

                                int marg = YPUtils.dpToPx(mContext, 5);
                                rel_btn.setMargins(marg, marg, marg, marg);
                                rel_btn.addRule(RelativeLayout.BELOW, R.id.tabs);
                                mRlUserAccount.setLayoutParams(rel_btn);
                                Dlog.d("MainTabbedFragment.getLogInUserDetails()", "set 35");

                            } else {
                                RelativeLayout.LayoutParams rel_btn = new RelativeLayout.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                YPUtils.dpToPx(mContext, 45));
                                int marg = YPUtils.dpToPx(mContext, 5);
                                rel_btn.setMargins(marg, marg, marg, marg);
                                rel_btn.addRule(RelativeLayout.BELOW, R.id.tabs);
                                mRlUserAccount.setLayoutParams(rel_btn);
                                Dlog.d("MainTabbedFragment.getLogInUserDetails()", "set 45");
                            }
                        }
                    });
                }
                // Only the image URL is checked here, so a user without a first name still gets a
                // photo.
                if (!TextUtils.isEmpty(user.getImage70())) {

                    Transformation transformation = new RoundedTransformation(5, 5);
                    Dlog.d("MainTabbedFragment.getLogInUserDetails()", "isProfPicUpdated :" + MainActivity.isProfPicUpdated);
                    // When the flag is set the load skips both the memory and disk caches so a
                    // changed picture is fetched again; the flag is then cleared so later resumes
                    // use the cache.
                    if (MainActivity.isProfPicUpdated) {
                        Picasso.with(mContext).load(user.getImage70())
                                .memoryPolicy(MemoryPolicy.NO_CACHE)
                                .networkPolicy(NetworkPolicy.NO_CACHE)
                                .transform(transformation)
                                .placeholder(R.drawable.user_account_default)
                                .into(mIvUserPhoto);
                        MainActivity.isProfPicUpdated = false;
                    } else {
                        Picasso.with(mContext).load(user
                                .getImage70()).transform(transformation)
                                .placeholder(R.drawable.user_account_default).into(mIvUserPhoto);
                    }
                } else {
                    Dlog.d("MainTabbedFragment.getLogInUserDetails()", "Prof Pic is found null");
                    // With no image URL, the bundled default picture is decoded and its corners
                    // rounded in place of a network load.
                    mIvUserPhoto.setImageBitmap(YPUtils
                            .roundCornerImage(BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.user_account_default),5.0F));
                }
            } else {
                // Signed-out state: the banner shows the sign-in string and the rounded default
                // picture.
                mTvUserName.setText(mContext.getResources().getString(R.string.sign_in));
                mIvUserPhoto.setImageBitmap(YPUtils
                        .roundCornerImage(BitmapFactory.decodeResource(mContext.getResources(),
                                R.drawable.user_account_default),5.0F));
            }
            Dlog.d("MainTabbedFragment.getLogInUserDetails()", "Height :" + mRlUserAccount.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The banner, its text and its photo all lead to the same action, so a tap anywhere on the
        // banner behaves the same.
        switch (v.getId()) {
            case R.id.main_tabbed_rl_user_account:
            case R.id.main_tabbed_tv_user_account_name:
            case R.id.main_tabbed_iv_user_account_photo:
                userAccount();
                break;
            default:
                break;
        }
    }

    private void userAccount() {

        // Signed-out users go to the sign-in screen with a "login" extra, signed-in users to their
        // profile with an "account" extra; the activity is started from the stored context.
        if (UserUtils.getUserInfo(mContext) == null) {
            Intent signIn = new Intent(mContext, LoginCreateAccountActivity.class);
            signIn.putExtra("login", true);
            mContext.startActivity(signIn);
        } else {
            Intent i = new Intent(mContext, UserProfileActivity.class);
            i.putExtra("account", true);
            mContext.startActivity(i);
        }
    }

    //  ============================================================================================
    //      TAB STRIP SETUP
    //  ============================================================================================

    public void setUpTabStrip() {
        // Expects the strip's first child to be the LinearLayout holding one TextView per tab; it
        // must run after tabs.setViewPager so those tab views exist.
        mTabsLinearLayout = (LinearLayout) tabs.getChildAt(0);
        // Access each tab view and set the text size
        for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
            ((TextView) mTabsLinearLayout.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        }
    }

    //  ============================================================================================
    //      TOP TAB STRIP LAYOUT SETTINGS
    //  ============================================================================================

    public static void hideUserAccountArea() {
        // These static methods use the shared banner view and throw a NullPointerException if
        // called before onCreateView or after onDestroy.
        mRlUserAccount.setVisibility(View.GONE);

    }

    public static void showUserAccountArea() {
        mRlUserAccount.setVisibility(View.VISIBLE);

    }

}
