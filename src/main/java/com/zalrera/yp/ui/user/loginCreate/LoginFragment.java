/*
 * Sign-in screen that reads an email and password, sends a login request and routes the user when
 * the result comes back. onCreateView binds the views, wires the listeners and posts a runnable
 * that splits the screen height between an upper and a lower panel. validateAndSearch checks the
 * fields, hashes the password with Utils.MD5 and passes it to performSearch, which shows a
 * progress dialog and starts the request through YPUserManager. The UserResult arrives on the Otto
 * event bus in onReceived, which is only registered between onResume and onPause. After a
 * successful login it opens ReviewActivity when a business is pending, or UserProfileActivity
 * otherwise.
 */
package com.zalrera.yp.ui.user.loginCreate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.search.YPUserManager;
import com.zalrera.yp.ui.main.MainActivity;
import com.zalrera.yp.ui.main.SplashActivity;
import com.zalrera.yp.ui.reviews.ReviewActivity;
import com.zalrera.yp.ui.user.profile.UserProfileActivity;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.squareup.otto.Subscribe;

import java.io.Serializable;

import utilities.UIUtils;
import utilities.Utils;
import utilities.listeners.OnClickClearTextListener;
import utilities.listeners.ShowClearButtonTextListener;
import utilities.log.Dlog;

public class LoginFragment extends Fragment {
    private static final String CLASSNAME = LoginFragment.class.getName();

    private static final String ACCOUNT_ERROR = "Account Error";
    private ImageView ivIcon;
    private EditText etEmail;
    private EditText etPassword;
    private Button bSignIn;
    private View rlEmail;
    private View rlPassword;
    private LinearLayout bClearEmail;
    private LinearLayout bClearPassword;
    private Activity mActivity;
    private ProgressDialog progDialog;
    private boolean hasBeenClicked; // guards against sending the sign-in request more than once

    /**
     * Static, so a business set through setBusiness stays in place for any later instance until it
     * is replaced, and onReceived treats any non-null value as a pending review.
     */
    private static Serializable business;
    private boolean DEBUG_METHOD_CALLS = true;

    private RelativeLayout backgroundScrollView;
    /**
     * LOGIN_NAVIGATE is read once by the layout runnable and cleared there. REVIEW_NAVIGATE is set
     * after ReviewActivity starts and cleared again in the same onReceived call when user info
     * exists.
     */
    public static boolean REVIEW_NAVIGATE = false, LOGIN_NAVIGATE = false;
    private int screenHeight = 0;

    private LinearLayout frament_login_ll_upperlayout;
    private LinearLayout frament_login_ll_belowlayout;

    /**
     * These hold 90% and 10% of the usable screen height. They stay 0 until the runnable posted in
     * bindView has run, and setLayout reuses them.
     */
    private float upperLayoutHeight, belowLayoutHeight;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // The retained instance keeps fields such as progDialog and the panel heights across
        // configuration changes, while the views are inflated and bound again each time.
        setRetainInstance(true);

        Dlog.d("APICHECK", "LoginFragment.onCreate()- CALLED", DEBUG_METHOD_CALLS);

        bindView(view);
        setupView(view);

        Dlog.d("LoginFragment", "getStatusBarHeight :" + getStatusBarHeight() + ":" + YPUtils.pxToDp(getStatusBarHeight()));
        Dlog.d("LoginFragment", "Status bar height : " + YPUtils.pxToDp(statusBarHeight(getResources())) + ":" + statusBarHeight(getResources()), DEBUG_METHOD_CALLS);
        return view;
    }

    private void bindView(View view) {
        ivIcon = (ImageView) view.findViewById(R.id.login_icon);
        etEmail = (EditText) view.findViewById(R.id.fragment_login_email);
        etPassword = (EditText) view.findViewById(R.id.fragment_login_pasword);
        bSignIn = (Button) view.findViewById(R.id.fragment_login_login);
        rlEmail = view.findViewById(R.id.fragment_login_email_area);
        rlPassword = view.findViewById(R.id.fragment_login_pass_area);
        bClearEmail = (LinearLayout) view
                .findViewById(R.id.fragment_login_email_clear_btn);
        bClearPassword = (LinearLayout) view
                .findViewById(R.id.fragment_login_pass_clear_btn);
        backgroundScrollView = (RelativeLayout) view
                .findViewById(R.id.fragment_login_sv_bg);

        frament_login_ll_upperlayout = (LinearLayout) view.findViewById(R.id.frament_login_ll_upperlayout);
        frament_login_ll_belowlayout = (LinearLayout) view.findViewById(R.id.frament_login_ll_belowlayout);

        // Posting defers the sizing until the view has been attached, and the runnable runs on the
        // UI thread, so getActivity() and the layout params are available.
        backgroundScrollView.post(new Runnable() {
            public void run() {
                screenHeight = SplashActivity.SCREEN_HEIGHT;
                Dlog.d(CLASSNAME, "DID_SHOW_LOGIN_CREATE_FLAG :" + MainActivity.DID_SHOW_LOGIN_CREATE_FLAG, DEBUG_METHOD_CALLS);
                Dlog.d(CLASSNAME, "Android Below Lolypop :" + (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP), DEBUG_METHOD_CALLS);
                Dlog.d(CLASSNAME, "Screen size :" + screenHeight, DEBUG_METHOD_CALLS);
                Dlog.d(CLASSNAME, "Status bar height:" + getStatusBarHeightForBelowLolypop(), DEBUG_METHOD_CALLS);
                // Below API 21 getStatusBarHeight returns 0, so the status bar is taken off the
                // screen height here instead. For example, 1920 - 75 = 1845 gives upper =
                // 1845*90/100 = 1660 and below = 1845*10/100 = 184. The integer division drops
                // 1px.
                if (Build.VERSION.SDK_INT < 21) {
                    screenHeight = screenHeight - getStatusBarHeightForBelowLolypop();
                }
                upperLayoutHeight = (screenHeight * 90 / 100);
                belowLayoutHeight = (screenHeight * 10 / 100);

                Dlog.d(CLASSNAME, "Upper Layout Height :" + upperLayoutHeight, DEBUG_METHOD_CALLS);
                Dlog.d(CLASSNAME, "Below Layout Height :" + belowLayoutHeight, DEBUG_METHOD_CALLS);
                ViewGroup.LayoutParams params = frament_login_ll_upperlayout.getLayoutParams();

                // With the flag set, the status bar height is not subtracted again. The flag is
                // then cleared, so only this one layout uses the shorter formula.
                if (LOGIN_NAVIGATE) {
                    params.height = (int) ((upperLayoutHeight) - (YPUtils.dpToPx(getActivity(), -2)));
                    frament_login_ll_upperlayout.setLayoutParams(params);
                    LOGIN_NAVIGATE = false;
                } else {
                    // On API 21+ the system status bar height is taken off here. Below 21 that
                    // term is 0 because it was already removed from screenHeight.
                    params.height = (int) ((upperLayoutHeight) - (getStatusBarHeight() + YPUtils.dpToPx(getActivity(), -2)));
                    frament_login_ll_upperlayout.setLayoutParams(params);
                }
                params = frament_login_ll_belowlayout.getLayoutParams();
                params.height = (int) (belowLayoutHeight);
                frament_login_ll_belowlayout.setLayoutParams(params);

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        Dlog.d("LoginFragment", "LoginFragment.onResume()- CALLED", DEBUG_METHOD_CALLS);
        Directory.getEventBus().register(this);
        // Resetting here lets the user sign in again after returning to the screen, even if no
        // result arrived while the fragment was away.
        hasBeenClicked = false;
    }

    @Override
    public void onPause() {
        Dlog.d("LoginFragment", "LoginFragment.onPause()- CALLED", DEBUG_METHOD_CALLS);
        super.onPause();
        // Otto delivers only to registered subscribers, so a UserResult posted while this fragment
        // is paused never reaches onReceived.
        Directory.getEventBus().unregister(this);
    }

    /**
     * The WP and YP checks are independent ifs, and any other application type keeps the layout's
     * default logo and background. Any exception is printed and swallowed, so the listeners after
     * the failing step would not be attached.
     */
    private void setupView(View view) {
        try {
            if (Directory.APPLICATION_TYPE == ApplicationType.WP) {
                ivIcon.setImageResource(R.drawable.wyp_onboarding_logo);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    backgroundScrollView
                            .setBackgroundResource(R.drawable.wyp_background_landscape);
                } else {
                    backgroundScrollView
                            .setBackgroundResource(R.drawable.wyp_onboarding_background);
                }
            }
            if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
                ivIcon.setImageResource(R.drawable.yp_onboarding_logo);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    backgroundScrollView
                            .setBackgroundResource(R.drawable.yp_background_landscape);
                } else {
                    backgroundScrollView
                            .setBackgroundResource(R.drawable.yp_white_background);
                }
            }

            etEmail.addTextChangedListener(new ShowClearButtonTextListener(
                    etEmail, bClearEmail));

            // Focusing either field calls setLayout, which always uses the status-bar-subtracting
            // formula, even if the runnable used the LOGIN_NAVIGATE one.
            etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    Dlog.d("etEmail", "hasFocus :" + hasFocus, DEBUG_METHOD_CALLS);
                    if (hasFocus) {
                        setLayout();
                    }
                }

            });
            bClearEmail.setOnClickListener(new OnClickClearTextListener(
                    etEmail));

            etPassword.addTextChangedListener(new ShowClearButtonTextListener(
                    etPassword, bClearPassword));

            etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    Dlog.d("etEmail", "hasFocus :" + hasFocus, DEBUG_METHOD_CALLS);
                    if (hasFocus) {
                        setLayout();
                    }
                }
            });
            bClearPassword.setOnClickListener(new OnClickClearTextListener(
                    etPassword));

            bSignIn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    validateAndSearch(v);
                }
            });

            // The GO key takes the same path as the button. Returning false leaves the default
            // editor-action handling in place.
            etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        validateAndSearch(v);
                    }
                    return false;

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The email is trimmed but the password is not. The password is only validated when the email
     * passes, so at most one message is shown.
     */
    void validateAndSearch(View v) {
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        String md5pass = Utils.MD5(password);

        // A null return is treated as valid. Otherwise the returned text is shown as a toast.
        String errorCode = YPUtils.setFormValidationBackground(rlEmail, email,
                "You must enter an email address to sign in");
        if (errorCode == null) {
            errorCode = YPUtils.setFormValidationBackground(rlPassword,
                    password, "You must enter a password to sign in");
        }
        if (errorCode != null) {
            Toast.makeText(getActivity(), errorCode, Toast.LENGTH_SHORT).show();
        } else {// no errors
            // The guard is set only after a request has actually been sent. With no connection the
            // dialog is shown and the flag stays false, so the user can retry.
            if (!hasBeenClicked) {
                boolean isConnected = Utils.getDataConnection(getActivity());
                if (isConnected) {
                    UIUtils.closeKeyboard(etEmail);
                    performSearch(getActivity(), email, md5pass, UserActions.LOGIN);
                    // Further taps are ignored until onReceived or onResume clears the flag.
                    hasBeenClicked = true;
                } else {
                    Alerts.generalNoInternetDialogAlert(getActivity());
                }
            }
        }
    }

    /**
     * The password argument is already the MD5 hash. progDialog is kept in a field because
     * onReceived hands it to UserUtils.onUserReceived and onDestroyView dismisses it.
     */
    void performSearch(Context context, String email, String password,
                       UserActions userQuery) {
        progDialog = new ProgressDialog(context);
        progDialog.setTitle("Signing in...");
        progDialog.show();

        UserQuery query = new UserQuery(userQuery);
        query.setEmail(email);
        query.setPassword(password);
        YPUserManager.initListingsSearch(context, null, query);
    }

    @Subscribe
    public void onReceived(UserResult result) {
        // Results that arrive after the fragment is detached are ignored, and in that case
        // hasBeenClicked is not reset.
        if (isAdded()) {
            hasBeenClicked = false;
            // The code continues only when this returns true. The dialog is passed in, and the
            // call is assumed to handle it.
            boolean ret = UserUtils.onUserReceived(result, mActivity, progDialog);
            if (ret) {
                // Check for Review in Progress
                BusinessListing listing = Directory.getStore().getBusinessListing(mActivity);
                Review review = null;
                if (listing != null) {
                    setBusiness(listing);
                    if (UserUtils.getUserInfo(mActivity) != null) {
                        String uid = UserUtils.getUserInfo(mActivity).getUid();
                        // The loop has no break, so if several reviews match the uid, the last one
                        // wins.
                        for (Review r : listing.getDetails().getReviews()) {
                            Dlog.d("LoginFragment.onReceived()", "REVIEW: " + r.getUid() + " " + uid, DEBUG_METHOD_CALLS);
                            if (uid.equals(r.getUid())) {
                                review = r;
                            }
                        }
                    }
                }

                // The check reads the static field, so a business set earlier through setBusiness
                // opens ReviewActivity even when no listing was stored.
                if (getBusiness() != null) {
                    Intent i = new Intent(getActivity(), ReviewActivity.class);
                    i.putExtra("business", getBusiness());
                    if (review != null) {
                        i.putExtra("review", review);
                    }
                    mActivity.startActivity(i);
                    mActivity.finish();

                    REVIEW_NAVIGATE = true;
                }
                // Once ReviewActivity has been started, REVIEW_NAVIGATE skips the profile screen
                // and is then cleared, so the next login starts from false.
                if (UserUtils.getUserInfo(getContext()) != null) {
                    if (!REVIEW_NAVIGATE) {
                        Intent intent = new Intent(getContext(), UserProfileActivity.class);
                        startActivity(intent);
                        mActivity.finish();
                    } else {
                        REVIEW_NAVIGATE = false;
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes, because the retained instance still holds
        // progDialog after the view is destroyed.
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
        super.onDestroyView();
    }

    private static Serializable getBusiness() {
        return business;
    }

    public static void setBusiness(Serializable business) {
        LoginFragment.business = business;
    }


    /**
     * This repeats setupView's choice of logo and background for the new orientation. Fragments
     * only get this callback when the activity handles the configuration change itself instead of
     * being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Directory.APPLICATION_TYPE == ApplicationType.WP) {
            ivIcon.setImageResource(R.drawable.wyp_onboarding_logo);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                backgroundScrollView.setBackgroundResource(R.drawable.wyp_background_landscape);
            } else {
                backgroundScrollView.setBackgroundResource(R.drawable.wyp_onboarding_background);
                Dlog.d("LoginFragment", "wyp_onboarding_background", DEBUG_METHOD_CALLS);
            }
        }
        if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
            ivIcon.setImageResource(R.drawable.yp_onboarding_logo);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                backgroundScrollView.setBackgroundResource(R.drawable.yp_background_landscape);
            } else {
                backgroundScrollView.setBackgroundResource(R.drawable.yp_white_background);
            }
        }
    }

    /**
     * This is a fixed estimate rather than a lookup: 24dp on API 23+, 20dp on exactly API 21, and
     * 0 on any other version, including 22. For example, with density 3.0 on API 23 it returns 72.
     * Here it is only used for logging.
     */
    private static int statusBarHeight(Resources res) {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? (int) (24 * res.getDisplayMetrics().density)
                : Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ? (int) (20 * res
                .getDisplayMetrics().density) : 0;
    }

    /**
     * This returns the system status_bar_height dimension in pixels on API 21+. It returns 0 on
     * older versions or when the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resourceId = getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * This is the same lookup as getStatusBarHeight but without the version check, so pre-Lollipop
     * sizing can still subtract the real height.
     */
    public int getStatusBarHeightForBelowLolypop() {
        int result = 0;

        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * This reapplies the stored heights to both panels, always subtracting getStatusBarHeight. Any
     * exception is printed and ignored.
     */
    public void setLayout() {
        try {
            Dlog.d("LoginFragment", "setLayout called", DEBUG_METHOD_CALLS);

            ViewGroup.LayoutParams params = frament_login_ll_upperlayout
                    .getLayoutParams();
            params.height = (int) (upperLayoutHeight - (getStatusBarHeight() + YPUtils
                    .dpToPx(getActivity(), -2)));
            frament_login_ll_upperlayout.setLayoutParams(params);
            params = frament_login_ll_belowlayout.getLayoutParams();
            params.height = (int) belowLayoutHeight;
            frament_login_ll_belowlayout.setLayoutParams(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
