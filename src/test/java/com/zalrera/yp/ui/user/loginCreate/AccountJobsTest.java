/*
 * Exercises the account flows end to end against the server: creating an account from the drawer
 * header, including a gallery photo; signing out and back in; signing in while the server is down;
 * the new-user offer on a later launch; editing the profile; and a forgotten password.
 * createAccount fills and submits the whole create form, then waits for the screen to finish.
 * Tests call it first so an account exists, and then, as editInfoFromTheProfile relies on, that
 * account is the signed-in one. signIn opens the login form directly and taps login without
 * waiting, so each caller waits for the outcome it expects. idle runs between UI steps so fragment
 * swaps and dialogs exist before the next view lookup.
 */
package com.zalrera.yp.ui.user.loginCreate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrera.standin.StandInServer;
import com.zalrera.wny.R;
import com.zalrera.wny.StandInServerTest;
import com.zalrera.yp.ui.main.MainActivity;
import com.zalrera.yp.ui.user.UserAccountActivity;
import com.zalrera.yp.ui.user.profile.UserProfileActivity;
import com.zalrera.yp.utils.UserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import utilities.PrefsManager;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends StandInServerTest {

    /**
     * Runs everything queued on the main looper; views and dialogs that clicks create are only
     * there after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer header's name of a fresh main screen and returns the screen it starts. */
    private static Intent tapDrawerHeader() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TextView name = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.name_text);
        name.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void createAccount(String email, String password) {
        createAccount(email, password, null);
    }

    /** From the drawer header: sign in, then "create account", filled in (with the gallery's photo, if one is given) and sent. */
    private static void createAccount(String email, String password, Uri galleryPhoto) {
        Intent signIn = tapDrawerHeader();
        // Nobody is signed in yet, so the header must lead to the login/create screen.
        assertEquals(LoginCreateAccountActivity.class.getName(), signIn.getComponent().getClassName());
        LoginCreateAccountActivity a = Robolectric.buildActivity(LoginCreateAccountActivity.class, signIn).setup().get();
        idle();
        // This button swaps the login form for the create-account form, and the idle lets its
        // fields exist before they are looked up.
        a.findViewById(R.id.fragment_login_create_account).performClick();
        idle();
        if (galleryPhoto != null) {
            ImageView photo = (ImageView) a.findViewById(R.id.fragment_create_account_image);
            photo.performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Use Photo from Gallery
            // The activity's for-result intent is passed back as it was started, so the activity
            // receives its own request code, along with a result that carries the picked file's
            // URI.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(galleryPhoto));
            idle();
            // 40 is the width of the bitmap the test wrote, so the preview shows the picked file's
            // image at its full size.
            assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        }
        type(a, R.id.fragment_create_account_first_name, "Ann & Jo");
        type(a, R.id.fragment_create_account_last_name, "Smith+Co");
        type(a, R.id.fragment_create_account_email, email);
        type(a, R.id.fragment_create_account_pass, password);
        type(a, R.id.fragment_create_account_confirm_pass, password);
        ((Spinner) a.findViewById(R.id.fragment_create_account_gender)).setSelection(2);
        // Focus, not a click, is what opens the birthday's date picker here.
        a.findViewById(R.id.fragment_create_account_birthday).requestFocus();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months start at 0, so 4 is May; with day 17, the profile must show "May 17" and
        // the year 30 years back.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 30, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        a.findViewById(R.id.fragment_create_account_submit).performClick();
        // The create screen finishing is the only sign of success the test waits for.
        waitFor(a::isFinishing);
    }

    private static LoginCreateAccountActivity signIn(String email, String password) {
        // EXTRA_LOGIN opens the login form directly, without going through the drawer.
        Intent signIn = new Intent().putExtra(LoginCreateAccountActivity.EXTRA_LOGIN, true);
        LoginCreateAccountActivity a = Robolectric.buildActivity(LoginCreateAccountActivity.class, signIn).setup().get();
        idle();
        type(a, R.id.fragment_login_email, email);
        type(a, R.id.fragment_login_pasword, password);
        // Returns right after the tap, while the request may still be running.
        a.findViewById(R.id.fragment_login_login).performClick();
        return a;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the photo is decoded as on a device
    public void createAccountWithAGalleryPhotoFromDrawerThenProfileShowsIt() throws Exception {
        File gallery = File.createTempFile("gallery", ".jpg");
        try (OutputStream out = new FileOutputStream(gallery)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        createAccount("ann+1@example.com", "s3cret&pass", Uri.fromFile(gallery));
        // Byte-for-byte equality with the file on disk shows the upload sent the picked file
        // unchanged, not a re-encoded bitmap.
        try (InputStream served = new URL(UserUtils.getLargestImageUrl(RuntimeEnvironment.getApplication())).openStream()) {
            assertArrayEquals(Files.readAllBytes(gallery.toPath()), served.readAllBytes());
        }

        // Now signed in, the same header tap must start the account screen.
        Intent account = tapDrawerHeader();
        assertEquals(UserAccountActivity.class.getName(), account.getComponent().getClassName());
        UserAccountActivity accountScreen = Robolectric.buildActivity(UserAccountActivity.class, account).setup().get();
        idle();
        ListView rows = (ListView) accountScreen.findViewById(android.R.id.list);
        // getChildAt(0) needs the list laid out, which setup followed by idle provides; the first
        // row opens the profile.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent profile = shadowOf(accountScreen).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());

        UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class, profile).setup().get();
        idle();
        assertEquals("Ann & Jo Smith+Co", ((TextView) p.findViewById(R.id.user_profile_name)).getText().toString());
        assertEquals("ann+1@example.com", ((TextView) p.findViewById(R.id.user_profile_tv_email)).getText().toString());
        assertEquals("Female", ((TextView) p.findViewById(R.id.user_profile_tv_gender)).getText().toString());
        assertEquals("May 17, " + (Calendar.getInstance().get(Calendar.YEAR) - 30),
                ((TextView) p.findViewById(R.id.user_profile_tv_birthday)).getText().toString());
    }

    @Test
    public void signOutThenSignInWithTheAccountAndAWrongPasswordIsRefused() {
        createAccount("bo@example.com", "pw-bo");

        // Built with no intent; it shows the account that createAccount left signed in.
        ActivityController<UserAccountActivity> account = Robolectric.buildActivity(UserAccountActivity.class).setup();
        idle();
        shadowOf(account.get()).clickMenuItem(R.id.menu_sign_out);
        waitFor(account.get()::isFinishing);
        // Signing out both finishes the screen and clears the stored user.
        assertNull(UserUtils.getUserInfo(account.get()));

        LoginCreateAccountActivity wrong = signIn("bo@example.com", "not-it");
        // The progress dialog shows while the request runs, and the error alert replaces it, so
        // the wait ends when the latest dialog is no longer a ProgressDialog.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("The email or password you entered is incorrect.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(UserUtils.getUserInfo(wrong));

        LoginCreateAccountActivity right = signIn("bo@example.com", "pw-bo");
        waitFor(right::isFinishing);
        assertEquals("bo@example.com", UserUtils.getUserInfo(right).getEmail());
        // A successful sign-in goes on to the profile screen.
        assertEquals(UserProfileActivity.class.getName(), shadowOf(right).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signInWithTheServerDownEndsTheWait() {
        StandInServer.stop();
        LoginCreateAccountActivity down = signIn("bo@example.com", "pw-bo");
        // With no server, the wait ends only when the progress dialog is dismissed; the test waits
        // on that, not on any message.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The server is restarted before the assertion, so a failing assertion still leaves it
        // running for later tests.
        StandInServer.start();
        assertNull(UserUtils.getUserInfo(down));
    }

    @Test
    public void aLaterLaunchOffersTheNewUserWelcomeThatLeadsToCreateAccount() {
        // Setting a launch count of 2 is what makes the next main screen start the welcome offer.
        PrefsManager.savePreferences(RuntimeEnvironment.getApplication(), "launchCount", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginCreateAccountActivity.class.getName(), offer.getComponent().getClassName());

        LoginCreateAccountActivity a = Robolectric.buildActivity(LoginCreateAccountActivity.class, offer).setup().get();
        idle();
        a.findViewById(R.id.fragment_new_user_create_account).performClick();
        idle();
        // The submit button exists only on the create form, so finding it proves the swap
        // happened.
        assertNotNull(a.findViewById(R.id.fragment_create_account_submit));
    }

    @Test
    public void editInfoFromTheProfile() {
        createAccount("di@example.com", "pw-di");
        // EXTRA_ACCOUNT shows the signed-in user's own profile, which offers the edit menu.
        UserProfileActivity p = Robolectric.buildActivity(UserProfileActivity.class,
                new Intent().putExtra(UserProfileActivity.EXTRA_ACCOUNT, true)).setup().get();
        TextView reviews = (TextView) p.findViewById(R.id.user_profile_review_total);
        // The review total fills in once the profile's data has loaded, so the test waits on it
        // before using the menu.
        waitFor(() -> reviews.getText().length() > 0);
        shadowOf(p).clickMenuItem(R.id.menu_edit_info);
        LoginCreateAccountActivity a = Robolectric.buildActivity(LoginCreateAccountActivity.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        idle();
        // The edit form opens already filled from the account.
        assertEquals("Ann & Jo", ((EditText) a.findViewById(R.id.fragment_create_account_first_name)).getText().toString());
        type(a, R.id.fragment_create_account_first_name, "Di");
        // The birthday's picker is opened and cancelled: the date stays as it was.
        a.findViewById(R.id.fragment_create_account_birthday).requestFocus();
        idle();
        // Cancelling, as the back key would, not pressing the negative button.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        a.findViewById(R.id.fragment_create_account_submit).performClick();
        waitFor(a::isFinishing);

        // A fresh profile screen reloads the saved account, showing the new first name and the
        // birthday unchanged.
        p = Robolectric.buildActivity(UserProfileActivity.class, new Intent().putExtra(UserProfileActivity.EXTRA_ACCOUNT, true)).setup().get();
        assertEquals("Di Smith+Co", ((TextView) p.findViewById(R.id.user_profile_name)).getText().toString());
        assertEquals("May 17, " + (Calendar.getInstance().get(Calendar.YEAR) - 30),
                ((TextView) p.findViewById(R.id.user_profile_tv_birthday)).getText().toString());
    }

    @Test
    public void forgotPasswordConfirmsTheEmail() {
        createAccount("cy@example.com", "pw-cy");

        LoginCreateAccountActivity a = Robolectric.buildActivity(LoginCreateAccountActivity.class,
                new Intent().putExtra(LoginCreateAccountActivity.EXTRA_LOGIN, true)).setup().get();
        idle();
        a.findViewById(R.id.fragment_login_forgot_password).performClick();
        idle();
        type(a, R.id.fragment_forget_email, "cy@example.com");
        a.findViewById(R.id.fragment_forget_submit).performClick();
        // The request is asynchronous, so success is seen only through this toast's text.
        waitFor(() -> "Sent email to email address".equals(ShadowToast.getTextOfLatestToast()));
    }
}
