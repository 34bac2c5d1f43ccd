/*
 * Checks WebActivity's back key: while the page has history, back calls the WebView's goBack and
 * the activity stays open; once it has none, back finishes the activity. canGoBack is set through
 * the WebView's shadow, so no page ever has to load, and the shadow counts the goBack calls.
 */
package com.zalrera.yp.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest extends StandInServerTest {

    @Test
    public void backGoesBackInThePageBeforeLeaving() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .setData(Uri.parse("http://fews.publisher-services.example/track.php?event=profile_website&listing_id=B101"));
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.webview);

        shadowOf(page).setCanGoBack(true);
        activity.onBackPressed();
        // Exactly one goBack call, and no finish, shows the page's history was used first.
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(page).setCanGoBack(false);
        activity.onBackPressed();
        // With no history left, the same key closes the screen.
        assertTrue(activity.isFinishing());
    }
}
