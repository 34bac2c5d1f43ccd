/*
 * Follows push registration from the main screen. Creating MainActivity starts GcmIntentService,
 * and the test runs that service's intent by hand. It then checks that a device token was saved to
 * preferences, that MainActivity logged it, and that a login query's URL carries it as
 * push_notification_id. Dlog.DEVELOPER_MODE is a static that is switched on for the test and off
 * afterwards.
 */
package com.zalrera.yp.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.ui.main.MainActivity;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import utilities.PrefsManager;
import utilities.log.Dlog;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest extends StandInServerTest {

    @After
    public void reset() {
        // The flag is static; left on, it would change logging in later tests in the same process.
        Dlog.DEVELOPER_MODE = false;
    }

    @Test
    public void mainRegistersForPushAndTheTokenIsSavedAndBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        Dlog.DEVELOPER_MODE = true; // MainActivity only logs what it receives
        Robolectric.buildActivity(MainActivity.class).setup();

        // Robolectric records started services rather than running them; the next one recorded
        // must be GcmIntentService.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), register.getComponent().getClassName());
        // Runs the service's work synchronously on the test thread.
        Robolectric.buildIntentService(GcmIntentService.class, register).create().handleIntent();
        // Idling lets main-thread work posted by the service, such as delivering its broadcast,
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        String token = PrefsManager.readPreferences(app, "deviceToken");
        assertFalse(TextUtils.isEmpty(token));
        assertTrue(ShadowLog.getLogsForTag(MainActivity.class.getName()).stream()
                .anyMatch(log -> log.msg.equals("GCM registration token: " + token)));
        // The saved token must appear in a newly built login query's URL.
        assertTrue(new UserQuery(UserActions.LOGIN).getUrlString(app).contains("push_notification_id=" + token));
    }
}
