package com.zalrera.yp.search.clients;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalrera.movies.interfaces.IClient;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.queries.YPQuery;
import com.zalrera.movies.modelcore.results.YPResult;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.BusinessSearch;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.enums.FLAGTYPE;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.queries.BusinessLaunchQuery;
import com.zalrera.yp.model.queries.GeoQuery;
import com.zalrera.yp.model.queries.ListingsQuery;
import com.zalrera.yp.model.queries.ProfileQuery;
import com.zalrera.yp.model.queries.ReviewQuery;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.BusinessLaunchResult;
import com.zalrera.yp.model.results.GeoResult;
import com.zalrera.yp.model.results.ListingsResult;
import com.zalrera.yp.model.results.ProfileResult;
import com.zalrera.yp.model.results.ReviewResult;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.search.YPUserManager;
import com.zalrera.yp.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's clients against the stand-in server, each started the way the program starts it. */
@RunWith(RobolectricTestRunner.class)
public class ClientsTest extends StandInServerTest {

    private Context ctx;

    @Before
    public void app() {
        ctx = RuntimeEnvironment.getApplication();
    }

    private ListingsResult search(ListingsQuery query) {
        // The result is held in an AtomicReference so waitFor can poll for it while idling the
        // main looper; a null result would keep it waiting until its timeout.
        AtomicReference<ListingsResult> got = new AtomicReference<>();
        new YPSearchManager().initListingsSearch(got::set, query, ctx);
        waitFor(() -> got.get() != null);
        return got.get();
    }

    private ProfileResult profile(BusinessListing listing) {
        AtomicReference<ProfileResult> got = new AtomicReference<>();
        // The profile query is built from the listing's serp profile hit URL, so the profile comes
        // from the link the search result itself carries.
        new YPSearchManager().initProfileSearch(got::set, new ProfileQuery(listing.getUrlGroup().getSerpProfileHit()), ctx);
        waitFor(() -> got.get() != null);
        return got.get();
    }

    private UserResult user(UserQuery query) {
        AtomicReference<UserResult> got = new AtomicReference<>();
        // YPUserManager is entered through a static method taking the context first, unlike
        // YPSearchManager's instance method.
        YPUserManager.initListingsSearch(ctx, got::set, query);
        waitFor(() -> got.get() != null);
        return got.get();
    }

    /** As UserLocation and the review screen run their clients: a YPSearch with the client set on it. */
    private <Q extends YPQuery, R extends YPResult<Q>> R run(IClient<Q, R> client, Q query) {
        AtomicReference<R> got = new AtomicReference<>();
        // The search posts through Directory's event bus and hands its result to got::set.
        YPSearch<Q, R> search = new YPSearch<>(ctx, got::set, Directory.getEventBus());
        // The client is set before execute, which then runs it on the query.
        search.setClient(client);
        search.execute(query);
        waitFor(() -> got.get() != null);
        return got.get();
    }

    /**
     * Linear scan by business name; when no listing matches, it fails the test with the name
     * instead of returning null, so callers can use the listing directly.
     */
    private static BusinessListing named(ListingsResult result, String name) {
        for (BusinessListing l : result.getListings()) {
            if (name.equals(l.getDetails().getBusinessName())) {
                return l;
            }
        }
        throw new AssertionError(name + " not among the listings");
    }

    @Test
    public void businessSearchAnsweredWithListingsWhoseProfileFollowsTheRedirect() {
        ListingsResult result = search(new ListingsQuery(ctx, "pizza", "Buffalo, NY", "", "", SearchType.BUSINESS, true, null));
        assertEquals(ResponseType.GOOD_TO_GO, result.getResponseType());
        BusinessListing hertel = named(result, "Hertel Hearth Pizzeria");
        assertEquals("(716) 555-0102", hertel.getDetails().getPrettyPhone());
        assertEquals("Buffalo", hertel.getPlacemark().getLocality());
        // hasMore is false: the whole answer fits on one page.
        assertFalse(result.hasMore());

        ProfileResult profile = profile(hertel);
        assertEquals(ResponseType.GOOD_TO_GO, profile.getResponseType());
        // The profile must carry the same id as the listing it was opened from, plus reviews and
        // images.
        assertEquals(hertel.getId(), profile.getId());
        assertEquals("Hertel Hearth Pizzeria", profile.getProfile().getDetails().getBusinessName());
        assertFalse(profile.getProfile().getDetails().getReviews().isEmpty());
        assertFalse(profile.getImages().isEmpty());
    }

    @Test
    public void peopleSearchPagesThroughNextUrl() {
        // A null what plus a last name makes this a people search; the first page holds 15
        // listings and reports more.
        ListingsResult first = search(new ListingsQuery(ctx, null, "Buffalo, NY", "", "Szymanski", SearchType.PEOPLE, true, null));
        assertEquals(ResponseType.GOOD_TO_GO, first.getResponseType());
        assertEquals(15, first.getListings().size());
        assertTrue(first.hasMore());

        // The second page is queried by the next URL from the first page's query info, and the
        // search type is set on it again by hand.
        ListingsQuery next = new ListingsQuery(first.getQueryInfo().getNext());
        next.setSearchType(SearchType.PEOPLE.getStr());
        ListingsResult second = search(next);
        assertEquals(ResponseType.GOOD_TO_GO, second.getResponseType());
        assertFalse(second.hasMore());
        assertFalse(second.getListings().isEmpty());
        List<String> seen = new ArrayList<>();
        for (BusinessListing l : first.getListings()) {
            seen.add(l.getId());
        }
        for (BusinessListing l : second.getListings()) {
            // No id from page one may repeat on page two, and every name must end with a space and
            // the searched last name.
            assertFalse(seen.contains(l.getId()));
            assertEquals(SearchType.PEOPLE, l.getSearchType());
            assertTrue(l.getDetails().getBusinessName().endsWith(" Szymanski"));
        }
    }

    @Test
    public void noMatchGivesNoResultsAndABadRequestGivesError() {
        // A term with no matching listings gives NO_RESULTS and an empty list, which is distinct
        // from an error.
        ListingsResult none = search(new ListingsQuery(ctx, "submarine repair", "Buffalo, NY", "", "", SearchType.BUSINESS, true, null));
        assertEquals(ResponseType.NO_RESULTS, none.getResponseType());
        assertTrue(none.getListings().isEmpty());

        // An empty what is rejected by the server: ERROR with code 400.
        ListingsResult noWhat = search(new ListingsQuery(ctx, "", "Buffalo, NY", "", "", SearchType.BUSINESS, true, null));
        assertEquals(ResponseType.ERROR, noWhat.getResponseType());
        assertEquals(400, noWhat.getResponseType().getErrorCode());

        // A path the server doesn't know is answered with HTTP 404: the error comes back at once.
        long start = System.currentTimeMillis();
        ListingsResult unknownPath = search(new ListingsQuery("http://fews.publisher-services.example/nothing_here.php?what=pizza"));
        assertEquals(ResponseType.ERROR, unknownPath.getResponseType());
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void geoPlacemarkAndBusinessLaunchTermsAnswered() {
        GeoQuery amherst = new GeoQuery();
        amherst.setWhere("Amherst, NY");
        // Geocodes a typed place; the locality, postal code and latitude (within 0.01 degree) are
        // checked.
        GeoResult place = run(new GeoClient(), amherst);
        assertEquals(ResponseType.GOOD_TO_GO, place.getResponseType());
        assertEquals("Amherst", place.getLocality());
        assertEquals("14226", place.getPostalCode());
        assertEquals(42.98, place.getLatitude(), 0.01);

        // A GeoQuery with no where set must come back as ERROR.
        GeoResult nowhere = run(new GeoClient(), new GeoQuery());
        assertEquals(ResponseType.ERROR, nowhere.getResponseType());

        // The launch call must set the static Directory.LAUNCHED_BUSINESS_SESSION and fill the
        // static term lists in BusinessSearch that the next checks read.
        BusinessLaunchResult launch = run(new BusinessLaunchClient(), new BusinessLaunchQuery());
        assertEquals(ResponseType.GOOD_TO_GO, launch.getResponseType());
        assertTrue(Directory.LAUNCHED_BUSINESS_SESSION);
        List<String> terms = new ArrayList<>();
        BusinessSearch.getStandardSearchTerm().forEach(t -> terms.add(t.getDisplay_name()));
        // The collected display names are the failure message, so a miss shows what came back.
        assertTrue(terms.toString(), terms.contains("Pizza") && terms.contains("Dentists"));
        assertFalse(BusinessSearch.getPopularSearchTerm().isEmpty());
        assertTrue(BusinessSearch.getAutoCompleteSearchLocaion().length > 0);
    }

    @Test
    public void accountCreatedThenLoggedInWritesAReviewThatTheProfileShows() throws Exception {
        // The account fields are set as a sign-up sends them; gender and business owner go as
        // digit strings.
        UserQuery create = new UserQuery(UserActions.CREATE);
        create.setEmail("jo.tester@example.com");
        create.setPassword("ryebread1");
        create.setFirstName("Jo");
        create.setLastName("Tester");
        create.setGender("1");
        create.setBirthdate("1990-05-04");
        create.setBusinessOwner("0");
        UserResult created = user(create);
        assertEquals(ResponseType.GOOD_TO_GO, created.getResponseType());
        // The uid assigned at creation is kept to check that the login and the review refer to the
        // same account.
        String uid = created.getUserInfo().get("uid");
        assertFalse(uid.isEmpty());

        UserQuery login = new UserQuery(UserActions.LOGIN);
        login.setEmail("jo.tester@example.com");
        login.setPassword("ryebread2");
        // A wrong password must come back as ERROR carrying the server's message text.
        UserResult refused = user(login);
        assertEquals(ResponseType.ERROR, refused.getResponseType());
        assertEquals("The email or password you entered is incorrect.", refused.getResponseType().getError());

        // The same query object is reused with the right password.
        login.setPassword("ryebread1");
        UserResult loggedIn = user(login);
        assertEquals(ResponseType.GOOD_TO_GO, loggedIn.getResponseType());
        assertEquals(uid, loggedIn.getUserInfo().get("uid"));
        assertEquals("Jo", loggedIn.getUserInfo().get("first_name"));
        // Saves the logged-in user's info in the app, so the review written below is sent as this
        // user.
        UserUtils.SaveUserInfo(loggedIn.getUserInfo(), ctx);

        BusinessListing bakery = named(search(new ListingsQuery(ctx, "bakery", "Buffalo, NY", "", "", SearchType.BUSINESS, true, null)),
                "Grain & Rye Bakery");
        ReviewQuery write = new ReviewQuery();
        write.setFlagType(FLAGTYPE.REVIEW);
        write.setTYPE(4);
        write.setRating(4);
        write.setReviewText("Dense sour rye & the best sponge candy");
        write.setListing(bakery);
        // Runs the review client through YPSearch like the other clients; success comes back as
        // the string "true", and the query is given the new review id.
        ReviewResult written = run(new ReviewClient(), write);
        assertEquals(ResponseType.GOOD_TO_GO, written.getResponseType());
        assertEquals("true", written.getSuccess());
        String reviewId = written.getQuery().getReviewId();
        assertFalse(reviewId.isEmpty());

        Review mine = null;
        // The profile is fetched again so its reviews include the one just written; the match is
        // by review id, and if none matches, mine stays null and the next line fails.
        for (Review r : profile(bakery).getProfile().getDetails().getReviews()) {
            if (reviewId.equals(r.getReviewId())) {
                mine = r;
            }
        }
        assertEquals(uid, mine.getUid());
        assertEquals(4, mine.getRating());
        assertEquals("Dense sour rye & the best sponge candy", mine.getText());
    }
}
