package com.zalrera.yp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandInServerTest {

    @Test
    public void splashOpensMainWithFourTabsAndDrawer() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MainActivity main = controller.get();

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {"BUSINESS", "PEOPLE", "PHONE", "SHOWTIMES"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
        }

        Menu drawer = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        String[] items = {"Search", "Favorites", "History", "Categories", "Settings", "About"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], drawer.getItem(i).getTitle().toString());
        }
    }
}
