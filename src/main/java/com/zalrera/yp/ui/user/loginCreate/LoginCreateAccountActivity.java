/*
 * Hosts the login, new-user, create-account and forgot-password screens in one frame. It picks the
 * first screen from intent extras and swaps in the others through public View handlers. Each later
 * swap replaces the frame's fragment and adds a back stack entry, so onBackPressed steps back
 * through the screens. Two public static fields are shared with the fragments: adjustHeight, set
 * here and reset by ForgotPasswordFragment, and isKeyboardOpen, written by that fragment's layout
 * listener and read by onBackButtonClicked. Results from the camera, the gallery and cropping go
 * to CameraUtil and are announced on the event bus after a short delay.
 */
package com.zalrera.yp.ui.user.loginCreate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.UserPhotoEvent;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.utils.CameraUtil;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;

import utilities.UIUtils;
import utilities.log.Dlog;

public class LoginCreateAccountActivity extends AppCompatActivity {

    /**
     * The presence of these extras, not their values, selects the first screen. The exception is
     * EXTRA_REVIEW_LOGIN, whose Serializable value is passed on as the business.
     */
    public static final String EXTRA_NEW = "newUser", EXTRA_LOGIN = "login", EXTRA_CREATE = "create", EXTRA_REVIEW_LOGIN = "review";

    private LoginFragment mLoginFragment;
    private CreateAccountFragment mCreateAccountFragment;
    private NewUserFragment mNewFragment;
    private ForgotPasswordFragment forgetFragment;

    private boolean DEBUG_METHOD_CALLS = false;

    /**
     * Fragment manager tags and back stack names, one per screen.
     */
    private final String LOGIN_TAG = "login", NEW_TAG = "new", CREATE_TAG = "create", FORGET_TAG = "forget";

    /**
     * Set in onCreate to 25 on Lollipop and later and 0 below; ForgotPasswordFragment sets it back
     * to 0 when its view is created.
     */
    public static int adjustHeight = 0;
    public static boolean isKeyboardOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_background_default_frame);
        YPUtils.removePagerBackground(findViewById(R.id.default_frame));
        findViewById(R.id.default_frame).setBackgroundResource(0);

        // The top of the visible frame gives the status bar height in pixels. Together with the
        // navigation bar height it is only logged.
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int statusBarHeight = rectangle.top;
        Dlog.d("LoginCreateAccountActivity", "status bar height : " + YPUtils.pxToDp(statusBarHeight),
                DEBUG_METHOD_CALLS);

        Dlog.d("LoginCreateAccountActivity",
                "Navigation bar height : " + YPUtils.pxToDp(getNavigationBarHeight()),
                DEBUG_METHOD_CALLS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            adjustHeight = 25;

        }
        else
        {
            adjustHeight = 0;
        }

        Dlog.d("APICHECK", "LoginCreateAccountActivity.onCreate()- CALLED", DEBUG_METHOD_CALLS);
        String TAG = null;
        Fragment mFragment = null;
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // earlier fragment, so adding one here would put a second fragment in the frame.
        if (savedInstanceState == null)
        {

            // The new-user check stands alone, so a create or login extra overrides it; the order
            // of precedence is create, then login, then new. Example: the extras newUser and login
            // together give the login screen.
            if (getIntent().hasExtra(LoginCreateAccountActivity.EXTRA_NEW))
            {
                mNewFragment = new NewUserFragment();
                TAG = NEW_TAG;
                mFragment = mNewFragment;
            }
            if (getIntent().hasExtra(EXTRA_CREATE))
            {
                mCreateAccountFragment = new CreateAccountFragment();
                // The static business is cleared first so that a value from an earlier launch does
                // not carry over when no review extra is present.
                CreateAccountFragment.setBusiness(null);

                if (getIntent().hasExtra(LoginCreateAccountActivity.EXTRA_REVIEW_LOGIN))
                {
                    CreateAccountFragment.setBusiness(getIntent().getExtras().getSerializable(
                            EXTRA_REVIEW_LOGIN));
                }
                CreateAccountFragment.deletedPhoto = false;
                CreateAccountFragment.clearDateInfo();
                TAG = CREATE_TAG;
                mFragment = mCreateAccountFragment;
            }
            else if (getIntent().hasExtra(LoginCreateAccountActivity.EXTRA_LOGIN))
            {
                mLoginFragment = new LoginFragment();
                LoginFragment.setBusiness(null);

                if (getIntent().hasExtra(LoginCreateAccountActivity.EXTRA_REVIEW_LOGIN))
                {
                    LoginFragment.setBusiness(getIntent().getExtras().getSerializable(
                            EXTRA_REVIEW_LOGIN));
                }
                TAG = LOGIN_TAG;
                mFragment = mLoginFragment;
            }

            // reset boolean for uploading user photo
            CameraUtil.clear(false);
            // With none of the three extras the frame stays empty.
            if (mFragment != null)
            {
                // The first screen is added without a back stack entry, so pressing back from it
                // finishes the activity.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.default_frame, mFragment, TAG).commit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        Fragment input = getSupportFragmentManager().findFragmentById(R.id.default_frame);

        if (input != null)
        {
            // Records only whether a fragment occupies the frame.
            outState.putBoolean("there", true);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean done = false;
        int id = item.getItemId();

        switch (id)
        {
            case android.R.id.home:
                onBackPressed();
                done = true;
                break;
            default:
                done = super.onOptionsItemSelected(item);
                break;
        }
        return done;
    }

    @Override
    protected void onDestroy()
    {
        YPUtils.removeAppBackground((ImageView) findViewById(R.id.background));
        super.onDestroy();
    }

    /**
     * The same login fragment is reused across taps. Replacing with a back stack entry means back
     * returns to the screen shown before.
     */
    public void onSignInClicked(View aView)
    {

        if (mLoginFragment == null)
        {
            mLoginFragment = new LoginFragment();
        }
        FragmentTransaction mFragTran = this.getSupportFragmentManager().beginTransaction();
        mFragTran.replace(R.id.default_frame, mLoginFragment, LOGIN_TAG);
        mFragTran.addToBackStack(LOGIN_TAG);
        mFragTran.commit();
    }

    public void onBackButtonClicked(View aView)
    {
        Dlog.d("LoginCreate", "onBackButtonClicked CALLED", DEBUG_METHOD_CALLS);
        View view1 = this.getCurrentFocus();
        // ForgotPasswordFragment's layout listener keeps isKeyboardOpen current. While it is true,
        // this tap only hides the keyboard and does not navigate.
        if (!isKeyboardOpen)
        {
            UserInfo info = UserUtils.getUserInfo(this);
            // A stored user means login is complete, so the whole activity closes instead of
            // stepping back one screen.
            if (info != null)
            {
                finish();
            }
            else
            {
                this.onBackPressed();
            }

        }
        else
        {
            Dlog.d("LoginCreate", "view1 not null", DEBUG_METHOD_CALLS);
            if (view1 != null)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }
        }
    }

    public void onCreateAccountClicked(View aView)
    {
        // Unlike sign-in and forgot-password, each tap creates a new fragment.
        // commitAllowingStateLoss lets the commit run even after state is saved, but the
        // transaction is then lost if the activity is recreated.
        mCreateAccountFragment = new CreateAccountFragment();
        // reset boolean for uploading user photo
        CameraUtil.clear(true);
        CreateAccountFragment.deletedPhoto = false;
        FragmentTransaction mFragTran = this.getSupportFragmentManager().beginTransaction();
        mFragTran.replace(R.id.default_frame, mCreateAccountFragment, CREATE_TAG);
        mFragTran.addToBackStack(CREATE_TAG);
        mFragTran.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
    {
        // wasAccepted follows the result code: OK gives true, CANCELED gives false, and any other
        // code leaves the event's default.
        final UserPhotoEvent event = new UserPhotoEvent();

        if (resultCode == RESULT_OK)
        {
            event.setWasAccepted(true);
        }
        else if (resultCode == RESULT_CANCELED)
        {
            event.setWasAccepted(false);
        }
        // Request codes 100, 200 and 3 select the camera, gallery and crop handling. Other codes
        // skip CameraUtil but still post the event below.
        switch (requestCode)
        {
            // camera photo
            case 100:
                if (resultCode == RESULT_OK)
                {
                    event.setWasAccepted(true);
                    CameraUtil.handleBigCameraPhoto();
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    event.setWasAccepted(false);
                    CameraUtil.handleDiscard();
                }

                break;

            // photo picked from a file
            case 200:
                if (resultCode == RESULT_OK)
                {
                    CameraUtil.handleGrabPhoto(imageReturnedIntent);
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    CameraUtil.handleDiscard();
                }
                break;

            // crop result
            case 3:
                if (resultCode == RESULT_OK)
                {
                    CameraUtil.handleCrop(imageReturnedIntent);
                }
                else if (resultCode == RESULT_CANCELED)
                {
                    // If discarding the cancelled crop throws, the user sees a toast and the
                    // activity closes.
                    try
                    {
                        CameraUtil.handleDiscard();
                    }
                    catch (Exception ex)
                    {
                        Toast.makeText(getApplicationContext(),
                                "Sorry, an error has occured. Please try again.", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    }
                }
                break;

            default:
                break;
        }

        // The Handler runs on the main thread. Posting 500 ms later lets onActivityResult and the
        // onResume that follows it finish first, so subscribers that register in onResume, as
        // ForgotPasswordFragment does, are on the bus when the event arrives.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run()
            {
                Directory.getEventBus().post(event);
            }
        }, 500);
    }

    /**
     * One ForgotPasswordFragment is kept for the activity's lifetime and pushed with a back stack
     * entry, so the back call on its success path returns to the previous screen.
     */
    public void onForgetPasswordClicked(View aView)
    {

        if (forgetFragment == null)
        {
            forgetFragment = new ForgotPasswordFragment();

        }
        FragmentTransaction mFragTran = this.getSupportFragmentManager().beginTransaction();
        mFragTran.replace(R.id.default_frame, forgetFragment, FORGET_TAG);
        mFragTran.addToBackStack(FORGET_TAG);
        mFragTran.commit();
    }

    public void onNoThanksClicked(View aView)
    {
        finish();
    }

    @Override
    public void onBackPressed()
    {
        // Every back step closes the keyboard and clears CreateAccountFragment's date info. Any
        // exception here, including one from the fragment manager's back handling, is printed
        // instead of crashing the app.
        try
        {
            UIUtils.closeKeyboard(findViewById(R.id.background));

            CreateAccountFragment.clearDateInfo();

            super.onBackPressed();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The Flurry session started here is ended in onStop and is keyed by the application type.
        FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Returns the system navigation_bar_height dimension in pixels. It returns 0 when that
     * resource is absent (identifier 0) or the device has a permanent menu key; onCreate only logs
     * the value.
     */
    public int getNavigationBarHeight()
    {
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        int id = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && !hasMenuKey)
        {
            return getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

}
