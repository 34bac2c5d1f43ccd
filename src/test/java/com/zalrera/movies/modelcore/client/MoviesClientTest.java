package com.zalrera.movies.modelcore.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalrera.movies.modelcore.Movie;
import com.zalrera.movies.modelcore.MovieShowtime;
import com.zalrera.movies.modelcore.Theater;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.queries.MoviesQuery;
import com.zalrera.movies.modelcore.results.MoviesResult;
import com.zalrera.movies.modelcore.search.MoviesFinder;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.Directory;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoviesClientTest extends StandInServerTest {

    private Context ctx;

    @Before
    public void app() {
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void deviceLocation() {
        // Directory.IS_CUSTOM_LOCATION is static and outlives the test, so it goes back to false
        // before the next test runs.
        Directory.IS_CUSTOM_LOCATION = false;
    }

    /** As the Showtimes tab asks for a typed place. */
    private MoviesResult showtimes(String where) {
        // Set before the query and its extra URL params are built, so the search is made for a
        // typed place rather than the device's location.
        Directory.IS_CUSTOM_LOCATION = true;
        MoviesQuery query = new MoviesQuery();
        query.setWhere(where);
        query.setExtraParams(Directory.getStats(ctx).getUrlParams(ctx, false));
        MoviesFinder finder = Directory.getMoviesFinder();
        // Cleared before the call so that the result read at the end belongs to this query.
        finder.clearInfo(ctx);
        finder.call(ctx, query, Directory.getEventBus());
        // isSearching turns false once the answer has been handled; waitFor keeps idling the main
        // looper meanwhile, so callbacks posted there can run.
        waitFor(() -> !finder.isSearching());
        return finder.getResult(ctx);
    }

    @Test
    public void showtimesNearAPlaceAndNoneForAnUnknownPlace() {
        MoviesResult buffalo = showtimes("Buffalo, NY");
        assertEquals(ResponseType.GOOD_TO_GO, buffalo.getResponseType());
        List<String> theaters = new ArrayList<>();
        // Theaters are walked in getTheatersList order and looked up by id in getTheaters; their
        // names are collected so that order can be checked after the loop.
        for (String id : buffalo.getTheatersList()) {
            Theater theater = buffalo.getTheaters().get(id);
            theaters.add(theater.getName());
            assertFalse(theater.getMovieList().isEmpty());
            for (String movieId : theater.getMovieList()) {
                Movie movie = buffalo.getMovies().get(movieId);
                // Showtimes are kept per theater on the movie, so the movie is asked for its
                // showtimes at this theater's id.
                List<MovieShowtime> times = movie.getShowTime(id).getShowTimes();
                assertFalse(movie.getTitle(), times.isEmpty());
                // The first time must be two digits, a colon and two digits, such as "19:30"; the
                // time itself is the failure message.
                assertTrue(times.get(0).getTime(), times.get(0).getTime().matches("\\d\\d:\\d\\d"));
            }
        }
        assertEquals("[Elmwood Cinema 6, Maple Road Stadium 12]", theaters.toString());
        // A non-empty next link means a further page can be requested.
        assertFalse(buffalo.getQueryInfo().getNext().isEmpty());

        // The same helper is reused; an unknown place must come back as NO_RESULTS with an empty
        // theater list, not as ERROR.
        MoviesResult albany = showtimes("Albany, NY");
        assertEquals(ResponseType.NO_RESULTS, albany.getResponseType());
        assertTrue(albany.getTheatersList().isEmpty());
    }
}
