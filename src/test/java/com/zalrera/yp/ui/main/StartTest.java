/*
 * Boots the app from the splash screen and checks the main screen it leads to. The test advances
 * the main looper so the splash's delayed start fires, then builds MainActivity from the intent
 * the splash started. It checks each pager tab's title and fragment, and the drawer's item titles.
 * It then fires each drawer item and checks where it goes: Search switches back to tab 0, and
 * every other item starts a screen that stays open.
 */
package com.zalrera.yp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.ui.favhiscat.FavHisCatActivity;
import com.zalrera.yp.ui.settings.SettingsAboutActivity;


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
        // idleFor moves the main looper's clock ahead 5 seconds and runs the delayed tasks that
        // fall due, including the splash's start of the next screen; a longer splash delay would
        // leave next null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building MainActivity from the splash's own intent passes on any extras the splash put
        // on it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Runs the work posted during setup, such as fragment transactions, so the pager has its
        // adapter and pages before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MainActivity main = controller.get();

        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {"BUSINESS", "PEOPLE", "PHONE", "SHOWTIMES"};
        Class<?>[] tabs = {BusinessSearchFragment.class, PeopleSearchFragment.class, PhoneSearchFragment.class, ShowtimesFragment.class};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i));
            // Switching the page and then idling lets the pager create and resume that tab's
            // fragment before its state is checked.
            pager.setCurrentItem(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>".
            // The tabs live in the tabbed fragment's child manager, so the lookup must go there
            // and not to the activity's manager.
            Fragment tab = main.getMainTabbedFragment().getChildFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(tabs[i], tab.getClass());
            // The tab class name is the failure message, so a failing run names the tab that was
            // not resumed or shown.
            assertTrue(tabs[i].getSimpleName(), tab.isResumed() && tab.getView().isShown());
        }

        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        Menu drawer = nav.getMenu();
        String[] items = {"Search", "Favorites", "History", "Categories", "Settings", "About"};
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], drawer.getItem(i).getTitle().toString());
        }

        // Each drawer item: Search goes back to tab 0, the others start their screen, which starts too.
        drawer.performIdentifierAction(R.id.nav_search, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        // getNextStartedActivity pops the oldest started intent and returns null when there is
        // none, so this proves that Search started no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        Object[][] routes = {
                {R.id.nav_favorites, FavHisCatActivity.class, "favorites"},
                {R.id.nav_history, FavHisCatActivity.class, "history"},
                {R.id.nav_categories, FavHisCatActivity.class, "categories"},
                {R.id.nav_settings, SettingsAboutActivity.class, "settings"},
                {R.id.nav_about, SettingsAboutActivity.class, "about"}};
        for (Object[] route : routes) {
            // Each route pops exactly one intent, so an extra start by one item would shift every
            // later check by one.
            drawer.performIdentifierAction((Integer) route[0], 0);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), started.getComponent().getClassName());
            // Each extra is named after its screen and read with a default of false, so a missing
            // extra fails with the screen's name.
            assertTrue((String) route[2], started.getBooleanExtra((String) route[2], false));
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) route[1], started).setup().get();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // A screen that rejected its intent and closed itself during setup would already be
            // finishing here.
            assertFalse((String) route[2], screen.isFinishing());
        }
    }
}
