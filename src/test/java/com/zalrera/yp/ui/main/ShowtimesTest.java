/*
 * Drives the Showtimes tab under Robolectric, starting from the splash screen. startAtShowtimes
 * opens the tab, and typePlace and showPlace set a place through the location screen. theaters,
 * movies and row read the expandable list's groups, its children and its laid-out rows. The
 * controller, the main screen and the list are fields, so the helpers and tearDown share the
 * activity a test started. Results arrive asynchronously, so each step waits on the list's content
 * and visibility before asserting, and tearDown resets two ShowtimesFragment statics by reflection
 * because they outlive the activity.
 */
package com.zalrera.yp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.MovieShowtime;
import com.zalrera.movies.modelcore.Theater;
import com.zalrera.movies.view.image.ImageFragment;
import com.zalrera.movies.view.movieprofile.MovieProfileFragment;
import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.Directory;
import com.zalrera.yp.ui.search.SearchActivity;
import com.zalrera.yp.ui.showtimes.ShowtimesDetailsActivity;
import com.zalrera.yp.utils.UserLocationTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Showtimes tab, from the launcher: the place is typed through the location screen. */
@RunWith(RobolectricTestRunner.class)
public class ShowtimesTest extends StandInServerTest {

    /**
     * Theater names expected for Buffalo, in the list's default order; starring a theater reorders
     * them.
     */
    private static final List<String> BUFFALO = Arrays.asList("Elmwood Cinema 6", "Maple Road Stadium 12");

    /**
     * Kept so that typePlace can pause and resume the main screen around the location screen, and
     * so tearDown can destroy it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ExpandableListView list;

    @After
    public void tearDown() throws Exception {
        // Ends the main screen's lifecycle before the statics are reset.
        controller.pause().stop().destroy();
        // The tab's static list adapter keeps the activity it was made with, whose preferences (the
        // favourites) the next test's application doesn't share.
        Field adapter = ShowtimesFragment.class.getDeclaredField("mAdapter");
        // setAccessible lets reflection write the field whatever its access modifier, and
        // Field.set with a null target writes a static field.
        adapter.setAccessible(true);
        adapter.set(null, null);
        // As in a new process, no query is marked sent: the next test's first search goes out.
        Field queryRun = ShowtimesFragment.class.getDeclaredField("queryRun");
        queryRun.setAccessible(true);
        queryRun.set(null, false);
    }

    @Test
    public void twoPlacesListTheirTheatersMoviesAndTimes() {
        startAtShowtimes();
        showPlace("Buffalo, NY", BUFFALO);
        // Each string is a movie title followed by its times at that theater, as movies builds it.
        assertEquals(Arrays.asList("Rocket Raccoons 11:00 13:15 15:30", "Lake Effect 14:10 17:20 20:15",
                "The Long Winter Harbor 12:30 15:45 19:00 21:50"), movies(0));
        assertEquals(Arrays.asList("Rocket Raccoons 10:45 12:50 14:55 17:00 19:05",
                "Lake Effect 13:30 16:40 19:50 22:15", "Nine Miles of Night 16:20 19:10 22:00"), movies(1));

        // The short "Rochester" is typed, and the location text below must show the full place.
        showPlace("Rochester", Arrays.asList("Riverview Cinemas"));
        assertEquals("Rochester, NY 14604", ((TextView) main.findViewById(R.id.et_location_text)).getText().toString());
        assertEquals(Arrays.asList("Rocket Raccoons 11:30 14:00", "The Long Winter Harbor 13:00 16:10 19:20",
                "Nine Miles of Night 18:45 21:30"), movies(0));
    }

    @Test
    public void placeChangedOnAnotherTabRefreshesShowtimes() {
        startAtShowtimes();
        showPlace("Buffalo, NY", BUFFALO);
        // Here the place changes on the Business tab, not through the location screen.
        selectTab(MainTabbedFragment.BUSINESS_SEARCH_TAB);
        EditText box = (EditText) BusinessSearchFragment.getInstance().getView().findViewById(R.id.et_location_box_text);
        box.setText("Rochester");
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The shared static place changing to the full Rochester form shows that the new place has
        // been taken.
        waitFor(() -> "Rochester, NY 14604".equals(Directory.CURRENT_LOCATION_WHERE));

        // Swiping back through the tabs: each change updates the tabs that are not shown.
        selectTab(MainTabbedFragment.PEOPLE_SEARCH_TAB);
        selectTab(MainTabbedFragment.PHONE_SEARCH_TAB);
        selectTab(MainTabbedFragment.MOVIES_TAB);
        // Back on Showtimes, the list must be visible again and show only the new place's theater.
        waitFor(() -> theaters().equals(Arrays.asList("Riverview Cinemas")) && list.getVisibility() == View.VISIBLE);
        assertEquals("Rochester, NY 14604", ((TextView) main.findViewById(R.id.et_location_text)).getText().toString());
    }

    @Test
    public void hereToggleShowsTheTheatersOfTheDevicesPlace() {
        startAtShowtimes();
        showPlace("Buffalo, NY", BUFFALO);
        // The device position is set before the toggle is tapped. The toggle must then replace the
        // typed place's theaters with those of that position.
        UserLocationTest.deviceAt(43.1566, -77.6088);

        main.findViewById(R.id.tb_location).performClick();
        waitFor(() -> theaters().equals(Arrays.asList("Riverview Cinemas")) && list.getVisibility() == View.VISIBLE);
        assertEquals("Rochester, NY 14604", ((TextView) main.findViewById(R.id.et_location_text)).getText().toString());
    }

    @Test
    public void favouriteTheaterMovesFirstAndStaysAfterRefresh() {
        startAtShowtimes();
        showPlace("Buffalo, NY", BUFFALO);
        // The tag check confirms this star belongs to the second theater before it is touched.
        ImageView star = (ImageView) row(4).findViewById(R.id.image_star); // Maple Road, after Elmwood and its 3 movies
        assertEquals("T2", star.getTag());
        // The star is driven by a raw touch event, a single ACTION_UP at the origin, rather than
        // by performClick.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

        // After the refresh, the starred theater must come first.
        main.findViewById(R.id.ib_refresh_movies).performClick();
        waitFor(() -> theaters().equals(Arrays.asList("Maple Road Stadium 12", "Elmwood Cinema 6")));
        ImageView first = (ImageView) row(0).findViewById(R.id.image_star);
        // The first row's star must show the selected drawable, matched by the resource id it was
        // created from.
        assertEquals(R.drawable.ic_movies_favorite_selected, shadowOf(first.getDrawable()).getCreatedFromResId());

        // A second refresh shows the order is kept and was not a one-off reordering.
        main.findViewById(R.id.ib_refresh_movies).performClick();
        // This waits only for any theaters to appear; the order is asserted once they are there.
        waitFor(() -> !theaters().isEmpty());
        assertEquals(Arrays.asList("Maple Road Stadium 12", "Elmwood Cinema 6"), theaters());
    }

    @Test
    public void posterTicketAndTrailerOpen() {
        startAtShowtimes();
        showPlace("Buffalo, NY", BUFFALO);
        // Flat position 1 is the first movie of the first theater.
        View movieRow = row(1); // Elmwood Cinema 6: Rocket Raccoons (M2)

        movieRow.findViewById(R.id.layout_image_poster).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The poster opens as an ImageFragment in the main screen's content frame.
        ImageFragment poster = (ImageFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("http://images.publisher-services.example/img/320x480/poster-M2.png", poster.getPosterUrl());
        ImageView image = (ImageView) poster.getView().findViewById(R.id.showtimes_image_image);
        // Waits until the poster image has been set on its view.
        waitFor(() -> image.getDrawable() != null);

        // findViewById returns the first showtime text among the row's showings, which is the
        // 11:00 one.
        View time = ((ViewGroup) movieRow.findViewById(R.id.layout_showings)).findViewById(R.id.showtime_text);
        time.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // The ticket link carries today's date from the device clock, and the time with its colon
        // encoded as %3A.
        assertEquals("http://moviescore.example/page.php?kind=tickets&movie=M2&theater=T1&date="
                + java.time.LocalDate.now() + "&time=11%3A00", shadowOf(main).getNextStartedActivity().getDataString());

        movieRow.findViewById(R.id.button_trailer).performClick();
        Intent trailer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("http://moviescore.example/page.php?kind=trailer&movie=M2", trailer.getDataString());
    }

    @Test
    public void movieRowOpensDetailsOfTheMovieAtItsTheater() {
        startAtShowtimes();
        showPlace("Buffalo, NY", BUFFALO);
        // Flat position 3 is the third movie of the first theater.
        list.performItemClick(row(3), 3, 0); // Elmwood Cinema 6: The Long Winter Harbor
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowtimesDetailsActivity.class.getName(), open.getComponent().getClassName());

        ShowtimesDetailsActivity details = Robolectric.buildActivity(ShowtimesDetailsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The Long Winter Harbor", text(details, R.id.showtimes_details_title));
        assertEquals("Elmwood Cinema 6", text(details, R.id.showtimes_details_theater_name));
        GridView times = (GridView) details.findViewById(R.id.showtimes_details_grid);
        // The 100 ms idle lets the grid lay out its cells before they are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // There are four cells, one for each of this movie's times at this theater: 12:30, 15:45,
        // 19:00 and 21:50.
        assertEquals(4, times.getChildCount());
        assertEquals(Gravity.CENTER, ((TextView) times.getChildAt(0)).getGravity()); // the showtimes style

        // The Rotten Tomatoes bar opens that site's page for the movie.
        ViewGroup bars = (ViewGroup) details.findViewById(R.id.showtimes_details_three_more_area);
        // The icon tapped is in the first child of the three-bar area.
        bars.getChildAt(0).findViewById(R.id.list_movie_ratings_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MovieProfileFragment page = (MovieProfileFragment) details.getSupportFragmentManager().findFragmentById(R.id.default_frame);
        WebView web = (WebView) page.getView().findViewById(R.id.webview);
        // getLastLoadedUrl reports what the profile fragment's web view was told to load.
        assertEquals("http://moviescore.example/page.php?kind=rotten_tomatoes&movie=M1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void placeWithNoTheatersGetsTheMessage() {
        startAtShowtimes();
        showPlace("Rochester", Arrays.asList("Riverview Cinemas"));
        // The geo service knows no such place, so the tab keeps its list until a refresh.
        typePlace("Ithaca, NY");
        main.findViewById(R.id.ib_refresh_movies).performClick();
        // The wait ends only when the no-results area is showing and the waiting spinner is gone,
        // which means the refresh has finished.
        waitFor(() -> main.findViewById(R.id.no_results_area).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.rl_waiting_for_results).getVisibility() != View.VISIBLE);
        // The list is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    private void startAtShowtimes() {
        // The five-second idle lets the splash start the main screen, as on a real launch.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The controller is kept for the later pause, resume and destroy.
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        selectTab(MainTabbedFragment.MOVIES_TAB);
        // The list is looked up only after the tab is selected, because its page view exists from
        // then on.
        list = (ExpandableListView) main.findViewById(R.id.elv_showtimes);
        // Waits until the first load's spinner is hidden.
        waitFor(() -> main.findViewById(R.id.rl_waiting_for_results).getVisibility() != View.VISIBLE);
    }

    /**
     * Clicks the tab at that index: the first child of the tabs view holds one child per tab, in
     * order.
     */
    private void selectTab(int tab) {
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the place on the location screen that the place box opens, and waits for its theaters. */
    private void showPlace(String place, List<String> theaters) {
        typePlace(place);
        // The wait ends only when the exact list of theaters is present and the list is visible.
        waitFor(() -> theaters().equals(theaters) && list.getVisibility() == View.VISIBLE);
    }

    private void typePlace(String place) {
        // Tapping the place text must start the location screen.
        main.findViewById(R.id.et_location_text).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is paused while the location screen is in front, as on a device.
        controller.pause();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        EditText box = (EditText) search.get().findViewById(R.id.search_et);
        box.setText(place);
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // DONE must finish the location screen; otherwise the place was not accepted.
        assertTrue(search.get().isFinishing());
        search.pause().stop();
        // The main screen resumes only after the location screen has paused and stopped, so its
        // resume follows the finished search.
        controller.resume();
        // The location screen is destroyed last, after the main screen has resumed.
        search.destroy();
    }

    private List<String> theaters() {
        List<String> names = new ArrayList<String>();
        // A null adapter yields an empty list, so waits can poll before the first load.
        for (int g = 0; list.getExpandableListAdapter() != null && g < list.getExpandableListAdapter().getGroupCount(); g++) {
            names.add(((Theater) list.getExpandableListAdapter().getGroup(g)).getName());
        }
        return names;
    }

    /** Each movie of the theater with its times, as the adapter gives them. */
    private List<String> movies(int group) {
        Theater theater = (Theater) list.getExpandableListAdapter().getGroup(group);
        List<String> movies = new ArrayList<String>();
        for (int c = 0; c < list.getExpandableListAdapter().getChildrenCount(group); c++) {
            Movie movie = (Movie) list.getExpandableListAdapter().getChild(group, c);
            StringBuilder line = new StringBuilder(movie.getTitle());
            // Times are fetched per theater, so the group's theater id selects this movie's times
            // at that theater.
            for (MovieShowtime time : movie.getShowTime(theater.getId()).getShowTimes()) {
                line.append(' ').append(time.getTime());
            }
            movies.add(line.toString());
        }
        return movies;
    }

    /** Scrolls the row into view, as the user does before a tap. */
    private View row(int flatPosition) {
        // setSelection scrolls the row into view, and the idle lets the list lay it out.
        list.setSelection(flatPosition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Children are indexed from the first visible row, so the flat position is offset by it.
        return list.getChildAt(flatPosition - list.getFirstVisiblePosition());
    }

    /**
     * Returns the text of a TextView in the given activity.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
