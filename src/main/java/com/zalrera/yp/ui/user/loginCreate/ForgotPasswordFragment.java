/*
 * Shows one email field and sends a password reset request for it, then waits for the reply on the
 * app's Otto event bus. The submit handler validates the field, blocks repeat taps with
 * hasBeenClicked, shows a progress dialog and starts the query. onReceived later clears the guard
 * and passes the result and dialog to UserUtils; on GOOD_TO_GO it also closes the keyboard and
 * goes back. The fragment is on the bus only between onResume and onPause, so it does not receive
 * a result that arrives while it is paused. A layout listener keeps
 * LoginCreateAccountActivity.isKeyboardOpen current for the host's back button.
 */
package com.zalrera.yp.ui.user.loginCreate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.search.YPUserManager;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.squareup.otto.Subscribe;

import utilities.UIUtils;
import utilities.Utils;
import utilities.listeners.OnClickClearTextListener;
import utilities.log.Dlog;

public class ForgotPasswordFragment extends Fragment{

    /**
     * Set when a request is sent and cleared in onResume and onReceived. While it is true, further
     * submit taps do nothing, so one tap sequence sends one request.
     */
    private boolean hasBeenClicked;
    private View rlEmailArea;
    /**
     * Static so that clearFocusAll can reach the field without an instance. It holds the field of
     * the most recently created view and is cleared when the view is destroyed.
     */
    public static EditText etEmail;
    private Activity mActivity;
    private Button bSubmit;
    private LinearLayout bClearEmail;
    private RelativeLayout llBackground;
    private ImageView ivUserIcon;
    private ImageView ivBackButton;
    private TextView tvMessage;
    private ProgressDialog mProgDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        // Resets the shared offset that LoginCreateAccountActivity.onCreate sets to 25 on Lollipop
        // and later.
        LoginCreateAccountActivity.adjustHeight = 0;
        bindView(view);
        setupView(view);
        LoginFragment.LOGIN_NAVIGATE = true;
        
        // Runs on every layout pass of this view, including when the soft keyboard opens or
        // closes, so the static flag follows the keyboard while this fragment is shown.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout()
            {
                Rect r = new Rect();

                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                Log.d("LoginCreateAccount", "keypadHeight = " + keypadHeight);

                // A gap under about 15 percent of the root height is treated as system bars.
                // Example: a root height of 1920 gives a threshold of 288; r.bottom 1100 yields
                // 820 and counts as open, while r.bottom 1776 yields 144 and counts as closed.
                if (keypadHeight > screenHeight * 0.15)
                { 
                    // 0.15 ratio is perhaps enough to determine keypad height.

                    // keyboard is opened
                    LoginCreateAccountActivity.isKeyboardOpen = true;
                    Dlog.d("LoginCreateAccount", "Keyboard is opened.");
                }
                else
                {
                    LoginCreateAccountActivity.isKeyboardOpen = false;
                    Dlog.d("LoginCreateAccount", "Keyboard is closed.");
                }
            }
        });
        return view;
    }


    private void bindView(View view)
    {
        rlEmailArea = view.findViewById(R.id.fragment_forget_email_area);
        etEmail = (EditText) view.findViewById(R.id.fragment_forget_email);
        bClearEmail = (LinearLayout) view.findViewById(R.id.fragment_forget_email_clear_btn);
        llBackground = (RelativeLayout) view.findViewById(R.id.fragment_forget_password_ll_bg);
        bSubmit = (Button) view.findViewById(R.id.fragment_forget_submit);
        ivUserIcon = (ImageView) view.findViewById(R.id.new_user_icon);
        ivBackButton = (ImageView) view.findViewById(R.id.fragment_forget_login_iv_blue_back);
        tvMessage = (TextView) view.findViewById(R.id.fragment_forget_login_tv_message);

    }

    private void setupView(View view)
    {
        // alternate styling for the WP application
        if (Directory.APPLICATION_TYPE == ApplicationType.WP)
        {
            llBackground.setBackgroundResource(R.drawable.wyp_onboarding_background);
            ivBackButton.setImageResource(R.drawable.ic_white_back);
            ivUserIcon.setImageResource(R.drawable.wyp_onboarding_logo);
            tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        }
        // check if any field is empty
        // submit
        bSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view)
            {
                String email = etEmail.getText().toString();

                // The helper also restyles rlEmailArea. A non-null return is treated as a
                // validation failure, and then nothing is sent.
                String ret = null;
                ret = YPUtils.setFormValidationBackground(rlEmailArea, email,
                        "You must enter an email");

                if (ret == null && !hasBeenClicked)
                {
                    // Without a data connection the guard stays false, so the user can tap again
                    // after the no-internet alert.
                    boolean isConnected = Utils.getDataConnection(getActivity());
                    if (isConnected)
                    {
                        hasBeenClicked = true;
                        // The reply comes back later through onReceived, not as a return value.
                        // The dialog shown here is handed to UserUtils there, and onDestroyView
                        // dismisses it if it is still showing.
                        UserQuery query = new UserQuery(UserActions.FORGET);
                        query.setEmail(email);

                        mProgDialog = new ProgressDialog(getActivity());
                        mProgDialog.setTitle("Sending Request");
                        mProgDialog.show();
                        YPUserManager.initListingsSearch(getActivity().getApplicationContext(), null,
                                query);
                    }
                    else
                    {
                        Alerts.generalNoInternetDialogAlert(getActivity());

                    }

                }
            }
        });

        // clear email button
        bClearEmail.setOnClickListener(new OnClickClearTextListener(etEmail));

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Registering here and unregistering in onPause limits onReceived to the resumed fragment.
        // The guard is reset so that a request cut off by a pause does not lock the button.
        Directory.getEventBus().register(this);
        hasBeenClicked = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Directory.getEventBus().unregister(this);
    }

    @Override
    public void onDestroyView()
    {
        // Dismissing here keeps the dialog from staying on screen after the fragment's view is
        // gone.
        if (mProgDialog != null && mProgDialog.isShowing())
        {
            mProgDialog.dismiss();
        }
        super.onDestroyView();
        // Drops the static reference so clearFocusAll does nothing and the destroyed view is not
        // kept reachable.
        etEmail = null;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Subscribe
    public void onReceived(UserResult aUserResult)
    {
        // Otto calls this for every UserResult posted while the fragment is registered. The
        // isAdded check skips delivery once the fragment is detached.
        if (isAdded())
        {
            hasBeenClicked = false;

            UserUtils.onUserReceived(aUserResult, getActivity(), mProgDialog);

            if (aUserResult != null)
            {
                // Only a success leaves the screen; any other response type keeps the user here
                // with the button usable again.
                if (aUserResult.getResponseType() == ResponseType.GOOD_TO_GO)
                {
                    UIUtils.closeKeyboard(etEmail);
                    Toast.makeText(mActivity, "Sent email to email address", Toast.LENGTH_SHORT)
                            .show();
                    // Runs the host's back handling. In LoginCreateAccountActivity this pops the
                    // back stack entry that onForgetPasswordClicked added.
                    mActivity.onBackPressed();
                }
            }
        }
    }
    /**
     * Makes the email field unfocusable as well as unfocused, so it cannot regain focus from a tap
     * until setFocusable(true) is called on it.
     */
    public static void clearFocusAll()
    {
        if (etEmail != null)
        {
            etEmail.setFocusable(false);
            etEmail.clearFocus();
        }
    }
}
