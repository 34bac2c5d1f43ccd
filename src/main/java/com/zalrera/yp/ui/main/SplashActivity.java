/*
 * Shows a full-screen splash whose background and logo depend on Directory.APPLICATION_TYPE and on
 * the current orientation. It fades the logo in over 1500 ms, then opens MainActivity and finishes
 * itself. onCreate also posts a task that runs after layout and records the background's size in
 * the static SCREEN_HEIGHT, where other classes can read it.
 */
package com.zalrera.yp.ui.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.ApplicationType;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import utilities.log.Dlog;

public class SplashActivity extends AppCompatActivity {
    /**
     * Written once the splash background has been laid out. Holds the background's height in
     * portrait and its width in landscape. For any other orientation it keeps its previous value,
     * which is 0 at first.
     */
    public static int SCREEN_HEIGHT;
    private final String CLASS_NAME = SplashActivity.class.getName();
    private final boolean DEBUG_METHOD_CALLS = false;
    private Thread splashThread;
    private RelativeLayout rl_background;
    private ImageView splash_iv_logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics through Fabric before the window and views are set up.
        Fabric.with(this, new Crashlytics());

        //remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Window features must be requested before setContentView, because requesting them after
        // content has been added throws.
        setContentView(R.layout.activity_splash);

        rl_background = (RelativeLayout) findViewById(R.id.activity_splash);
        splash_iv_logo = (ImageView) findViewById(R.id.splash_iv_logo);

        // Only YP and WP are handled; for any other application type the background and logo stay
        // as the layout inflated them. Within each branch the logo is the same in both
        // orientations and only the background changes.
        if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
            Dlog.d(CLASS_NAME, "Splash YP");
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                rl_background.setBackgroundResource(R.drawable.yp_background_landscape);
                splash_iv_logo.setImageResource(R.drawable.yp_onboarding_logo);
            } else {
                rl_background.setBackgroundResource(R.drawable.yp_white_background);
                splash_iv_logo.setImageResource(R.drawable.yp_onboarding_logo);
            }
        }
        if (Directory.APPLICATION_TYPE == ApplicationType.WP) {
            Dlog.d(CLASS_NAME, "Splash WYP");
            if (getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                rl_background.setBackgroundResource(R.drawable.wyp_background_landscape);
                splash_iv_logo.setImageResource(R.drawable.wyp_onboarding_logo);
            } else {
                rl_background.setBackgroundResource(R.drawable.wyp_onboarding_background);
                splash_iv_logo.setImageResource(R.drawable.wyp_onboarding_logo);
            }
        }
        // The animation starts now and its end listener launches MainActivity, so the splash lasts
        // about 1500 ms.
        fadeOutAndHideImage(splash_iv_logo);
        // Posting to the view delays the measurement until after the first layout pass, because
        // getHeight() read directly in onCreate would still be 0.
        rl_background.post(new Runnable() {
            @Override public void run() {

                if (getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    Dlog.d(CLASS_NAME, "Orientation  : " + getResources().getConfiguration().orientation, DEBUG_METHOD_CALLS);
                    SCREEN_HEIGHT = rl_background.getHeight();
                    Dlog.d(CLASS_NAME, "Screen Height  : " + SCREEN_HEIGHT, DEBUG_METHOD_CALLS);
                }

                if (getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    Dlog.d(CLASS_NAME, "Orientation  : " + getResources().getConfiguration().orientation, DEBUG_METHOD_CALLS);
                    // In landscape the width is stored, which is the axis that is vertical when
                    // the device is held upright.
                    SCREEN_HEIGHT = rl_background.getWidth();
                    Dlog.d(CLASS_NAME, "Screen Height  : " + SCREEN_HEIGHT, DEBUG_METHOD_CALLS);
                }
            }
        });
    }

    /**
     * Animates alpha from 0 to 1 with an accelerating curve, so the logo starts invisible and
     * brightens fastest near the end of the 1500 ms.
     */
    private void fadeOutAndHideImage(ImageView img) {
        Animation fadeOut = new AlphaAnimation(0, 1);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1500);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                Intent i = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(i);
                // finish() removes the splash from the back stack, so pressing Back in
                // MainActivity does not return here.
                finish();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });

        img.startAnimation(fadeOut);
    }

}
