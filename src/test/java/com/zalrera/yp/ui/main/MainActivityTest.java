/*
 * Checks what the main screen does on launch and through its menu and intents: the prompt a given
 * launch count brings, the Wi-Fi offer without a connection, the share chooser, and a voice query
 * reaching the business search box. launch writes the launch count into preferences, clears the
 * recorded dialogs and builds the main screen. shownPrompt then reads the title of whichever
 * dialog is left showing. Directory's static flags carry over between launches within a test, so
 * each test first sets the ones it depends on.
 */
package com.zalrera.yp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.Directory;
import com.zalrera.yp.ui.search.OkGoogleSearchActivity;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.vaults.NV;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import utilities.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInServerTest {

    /**
     * The application context whose preferences and system services each launch reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private MainActivity launch(int launchCount) {
        // The count is saved before the activity is built, so its startup reads this value.
        PrefsManager.savePreferences(app, "launchCount", launchCount);
        // Clearing the recorded dialogs stops getLatestAlertDialog from returning one left over
        // from an earlier launch.
        ShadowAlertDialog.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String shownPrompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was recorded or the latest one is no longer showing.
        // Otherwise it returns the title, which is how the tests tell the prompts apart.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
    }

    @Test
    public void launchCountPicksThePrompt() {
        // The static shown flags are cleared so that prompts shown in earlier tests don't suppress
        // these ones.
        Directory.hasShownRate = Directory.hasShownShare = Directory.hasShownUpdate = false;

        MainActivity main = launch(1);
        // Launch 1 starts nothing and shows no prompt.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shownPrompt());

        // From the second launch, a user without an account is offered sign-in, once.
        main = launch(2);
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginCreateAccountActivity.class.getName(), offer.getComponent().getClassName());
        // The newUser extra is read with false as its default, so a missing extra fails the check.
        assertTrue(offer.getBooleanExtra("newUser", false));
        Robolectric.buildActivity(LoginCreateAccountActivity.class, offer).setup();
        assertNull(shownPrompt());
        // Once the sign-in screen has been built, launch 3 starts nothing, so the offer is not
        // repeated.
        assertNull(shadowOf(launch(3)).getNextStartedActivity());

        main = launch(35);
        assertEquals("Thank you!", shownPrompt());
        // Pressing the positive button must start the store link checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.zalrera.wny", shadowOf(main).getNextStartedActivity().getDataString());

        // Rated (recorded by Rate Now), the next process's 35th launch offers sharing instead.
        Directory.hasShownRate = false;
        launch(35);
        assertEquals("Share Now", shownPrompt());

        // The current value is saved and put back in finally, so a failed assertion can't leave
        // 119 in place for other tests.
        int latest = NV.CURRENT_VERISON;
        NV.CURRENT_VERISON = 119;
        try {
            // With NV.CURRENT_VERISON set to 119, launch 9 must show the update prompt.
            launch(9);
            assertEquals("New Update Available", shownPrompt());
        } finally {
            NV.CURRENT_VERISON = latest;
        }
    }

    @Test
    public void withoutConnectionMainOffersWifi() {
        // Clearing the mobile network info leaves the connectivity service with nothing reported
        // for that type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Directory.hasShownWifiDialog = false;
        // The shown flag and the stored place are cleared before launch, so no earlier test's
        // values carry into this one.
        Directory.CURRENT_LOCATION_WHERE = null;

        MainActivity main = launch(1);
        assertEquals("WIFI Settings", shownPrompt());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(main).getNextStartedActivity().getAction());
        // Accepting the prompt must also clear showWIFIPrompt.
        assertFalse(Directory.showWIFIPrompt);
    }

    @Test
    public void shareAppMenuSharesTheApp() {
        // A default-category ACTION_SEND filter for text/plain on a registered activity gives the
        // share chooser a target to list.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType declares a checked exception, which a well-formed type like this one
            // doesn't raise, so it is rethrown unchecked rather than declared.
            throw new AssertionError(e);
        }
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mail, send);

        MainActivity main = launch(1);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_share_app, 0);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share:", shadowOf(chooser).getTitle().toString());
        GridView grid = (GridView) chooser.findViewById(R.id.resolver_grid);
        // Clicking position 0 must pick the registered compose activity, which the component check
        // below confirms.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        Intent shared = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(mail, shared.getComponent());
        assertEquals("Check out White & Yellow Pages!", shared.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void voiceSearchQueryFillsTheBusinessBox() {
        Intent voice = new Intent("com.google.android.gms.actions.SEARCH_ACTION").putExtra(SearchManager.QUERY, "pizza");
        OkGoogleSearchActivity ok = Robolectric.buildActivity(OkGoogleSearchActivity.class, voice).setup().get();
        // The voice screen hands the query on by starting the main screen.
        Intent handed = shadowOf(ok).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), handed.getComponent().getClassName());

        // The last search tab is set to business before the main screen is built, so it opens on
        // that page.
        Directory.LAST_SEARCH_TAB = MainTabbedFragment.BUSINESS_SEARCH_TAB;
        MainActivity main = Robolectric.buildActivity(MainActivity.class, handed).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            View business = main.getMainTabbedFragment().getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
            assertEquals("pizza", ((EditText) business.findViewById(R.id.et_search_box_text)).getText().toString());
        } finally {
            // voiceQuery is static; clearing it keeps this test's query out of later tests.
            MainActivity.voiceQuery = null;
        }
    }
}
