/*
 * Runs a review's life on a profile, from writing it through editing to deleting it, then flagging
 * another user's review and the sign-in detour taken when no user is saved. createAccount makes a
 * user through YPUserManager, and saving its info with UserUtils.SaveUserInfo is what signs that
 * user in. openProfile finds a listing through YPSearchManager, puts it in Directory's store and
 * opens its profile by id. tapWriteButton and send open the review screen, submit it, and pause
 * and resume the profile so it shows the reviews again. ViewReviewsFragment.REFRESH_REVIEW_LIST is
 * static and is reset before every test.
 */
package com.zalrera.yp.ui.reviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.queries.ListingsQuery;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.ListingsResult;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.search.YPUserManager;
import com.zalrera.yp.ui.profile.ProfileActivity;
import com.zalrera.yp.ui.profile.ViewReviewsFragment;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import utilities.Utils;

@RunWith(RobolectricTestRunner.class)
public class ReviewJobsTest extends StandInServerTest {

    /**
     * Robolectric gives each test a new Application, and this field holds the one for the running
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** As in a new process: a review screen of an earlier test leaves this static set until its review is sent. */
    @Before
    public void freshReviewList() {
        // Static fields survive between tests in one JVM, so a flag left set by an earlier test
        // would change how this profile treats its review list.
        ViewReviewsFragment.REFRESH_REVIEW_LIST = false;
    }

    /** Creates an account on the server through the app's user request; the result is returned, not saved. */
    private UserResult createAccount(String email, String password) {
        UserQuery query = new UserQuery(UserActions.CREATE);
        query.setEmail(email);
        // The query carries Utils.MD5 of the password, while the sign-in test types the plain
        // password into the login screen.
        query.setPassword(Utils.MD5(password));
        query.setFirstName("Dee");
        query.setLastName("Writer");
        AtomicReference<UserResult> got = new AtomicReference<>();
        YPUserManager.initListingsSearch(app, got::set, query);
        waitFor(() -> got.get() != null);
        // The caller decides whether to save the user's info;
        // writingWithoutSigningInSendsToSignInFirst does not save it, so no user is signed in.
        return got.get();
    }

    /** The profile screen's own intent for the first listing found; the listing goes through the store, as a tap hands it on. */
    private ActivityController<ProfileActivity> openProfile(String what) {
        AtomicReference<ListingsResult> got = new AtomicReference<>();
        new YPSearchManager().initListingsSearch(got::set,
                new ListingsQuery(app, what, "Buffalo", "", "", SearchType.BUSINESS, true, null), app);
        waitFor(() -> got.get() != null);
        BusinessListing listing = got.get().getAllListings().get(0);
        // The profile looks its listing up in the store by the listingId extra, so the listing
        // must be saved before the activity is built.
        Directory.getStore().saveBusinessListing(app, listing);
        Intent intent = new Intent(app, ProfileActivity.class).putExtra("listingId", listing.getId());
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        // reviewTexts stays null until the review list is inflated, so this waits for the reviews
        // to be shown.
        waitFor(() -> reviewTexts(profile.get()) != null);
        return profile;
    }

    /** The texts of the profile's review list, or null while it isn't shown. */
    private static List<String> reviewTexts(Activity profile) {
        // findViewById returns null until the reviews fragment has inflated its list.
        ViewGroup list = (ViewGroup) profile.findViewById(R.id.review_list);
        if (list == null) {
            return null;
        }
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a review_text view are skipped, so the list holds only review texts, in
            // row order.
            View text = list.getChildAt(i).findViewById(R.id.review_text);
            if (text != null) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /** Taps the profile's write / edit button and returns the review screen it opens. */
    private static ReviewActivity tapWriteButton(ActivityController<ProfileActivity> profile) {
        // The same button writes a new review or edits the user's existing one; the tests tell the
        // two apart by its label.
        profile.get().findViewById(R.id.fragment_review_write_button).performClick();
        Intent intent = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), intent.getComponent().getClassName());
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        // Idling runs the review screen's posted work, so its fields are filled before the test
        // reads or changes them.
        shadowOf(Looper.getMainLooper()).idle();
        return review;
    }

    private static void send(ActivityController<ProfileActivity> profile, ReviewActivity review, int button) {
        review.findViewById(button).performClick();
        // The review screen finishes itself once the server has answered; the pause and resume
        // then make the profile show its list again.
        waitFor(review::isFinishing);
        profile.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reviewWrittenOnProfileIsListedThenEditedThenDeleted() throws Exception {
        UserUtils.SaveUserInfo(createAccount("dee@example.com", "pw-dee").getUserInfo(), app);
        ActivityController<ProfileActivity> profile = openProfile("Lakeview Wing House");
        Button write = (Button) profile.get().findViewById(R.id.fragment_review_write_button);
        assertEquals(View.VISIBLE, write.getVisibility());

        ReviewActivity review = tapWriteButton(profile);
        ((RatingBar) review.findViewById(R.id.fragment_review_ce_ratings)).setRating(4);
        ((EditText) review.findViewById(R.id.fragment_review_ce_review_text)).setText("Hot wings & cold beer");
        send(profile, review, R.id.fragment_review_ce_submit);
        // The profile shows the review text in double quotes, so the expected strings carry them.
        assertEquals("\"Hot wings & cold beer\"", reviewTexts(profile.get()).get(0));
        assertEquals("Edit Review", write.getText().toString());

        review = tapWriteButton(profile);
        EditText text = (EditText) review.findViewById(R.id.fragment_review_ce_review_text);
        // The edit screen is filled with the user's current review text.
        assertEquals("Hot wings & cold beer", text.getText().toString());
        text.setText("Hot wings, slow service");
        send(profile, review, R.id.fragment_review_ce_update);
        assertEquals("\"Hot wings, slow service\"", reviewTexts(profile.get()).get(0));

        review = tapWriteButton(profile);
        send(profile, review, R.id.fragment_review_ce_delete);
        assertFalse(reviewTexts(profile.get()).contains("\"Hot wings, slow service\""));
        // The label going back to "Write a Review" shows that the profile no longer finds a review
        // by this user.
        assertEquals("Write a Review", write.getText().toString());
    }

    @Test
    public void anotherUsersReviewIsFlaggedAndTheListKeepsTheOthers() throws Exception {
        UserUtils.SaveUserInfo(createAccount("flo@example.com", "pw-flo").getUserInfo(), app);
        ActivityController<ProfileActivity> profile = openProfile("Hertel Hearth Pizzeria");
        List<String> before = reviewTexts(profile.get());
        View row = ((ViewGroup) profile.get().findViewById(R.id.review_list)).getChildAt(0);
        // Row 0 must be another user's review, and its reviewer picture is shown.
        assertEquals(View.VISIBLE, row.findViewById(R.id.review_image).getVisibility());
        row.performClick();
        Intent intent = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(ReviewCreateActivity.class.getName(), intent.getComponent().getClassName());

        // The profile is paused as it would be behind the details screen, and it is resumed only
        // after both flags are sent.
        profile.pause();
        ReviewCreateActivity details = Robolectric.buildActivity(ReviewCreateActivity.class, intent).setup().get();
        assertEquals(reviewTexts(profile.get()).get(0),
                ((TextView) details.findViewById(R.id.fragment_review_details_description)).getText().toString());
        TextView total = (TextView) details.findViewById(R.id.fragment_review_details_reviews_total);
        // The reviewer's total arrives asynchronously, so the wait is on the label's final text.
        waitFor(() -> total.getText().toString().equals("Reviews: 3"));

        for (int item : new int[] {0, 1}) { // the reviewer's picture, then the review
            // Resetting toasts first stops the "Flagged" toast from the first pass from ending the
            // second pass's wait early.
            ShadowToast.reset();
            details.findViewById(R.id.fragment_review_details_flag).performClick();
            // Flag offers a dialog, in which item 0 flags the reviewer's picture and item 1 flags
            // the review itself.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            waitFor(() -> "Flagged".equals(ShadowToast.getTextOfLatestToast()));
        }
        profile.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Flagging leaves the profile's review list exactly as it was before.
        assertEquals(before, reviewTexts(profile.get()));
    }

    @Test
    public void writingWithoutSigningInSendsToSignInFirst() {
        // The account exists on the server, but its info is not saved, so no user is signed in.
        createAccount("gus@example.com", "pw-gus");
        ActivityController<ProfileActivity> profile = openProfile("Lakeview Wing House");
        profile.get().findViewById(R.id.fragment_review_write_button).performClick();
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class,
                shadowOf(profile.get()).getNextStartedActivity()).setup().get();
        // Without a saved user the review screen finishes during setup and starts the login
        // screen.
        assertTrue(review.isFinishing());
        Intent signIn = shadowOf(review).getNextStartedActivity();
        assertEquals(LoginCreateAccountActivity.class.getName(), signIn.getComponent().getClassName());

        LoginCreateAccountActivity login = Robolectric.buildActivity(LoginCreateAccountActivity.class, signIn).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.fragment_login_email)).setText("gus@example.com");
        ((EditText) login.findViewById(R.id.fragment_login_pasword)).setText("pw-gus");
        login.findViewById(R.id.fragment_login_login).performClick();
        // A successful login finishes the login screen, which then starts the review screen again.
        waitFor(login::isFinishing);
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), back.getComponent().getClassName());
        // The business travels back on EXTRA_BUSINESS, so the reopened review screen still knows
        // which listing the review is for.
        assertNotNull(back.getSerializableExtra(ReviewActivity.EXTRA_BUSINESS));
    }
}
