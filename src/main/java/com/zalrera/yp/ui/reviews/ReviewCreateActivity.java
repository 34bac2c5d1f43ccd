/*
 * Hosts one review screen in a single frame, choosing between a read-only details view and a
 * create/edit editor based on the launch intent. On first creation it reads the review and
 * business extras, hands them to the chosen fragment and adds it. If nobody is signed in for the
 * editor, it opens login first. While resumed it listens on the shared event bus to show an
 * expanded profile picture, and shares any pending review left in the static slot on Directory.
 */
package com.zalrera.yp.ui.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zalrera.movies.view.image.ImageFragment;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.UserPictureExpandedEvent;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.socialmedia.ShareHelper;
import com.zalrera.yp.socialmedia.ShareType;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import utilities.log.Dlog;

public class ReviewCreateActivity extends AppCompatActivity {
    @SuppressWarnings("unused")
    private static final boolean DEBUG_THIS = true;
    private static final String CLASS_NAME = ReviewCreateActivity.class.getSimpleName();

    public static final String EXTRA_REVIEW = "review";
    public static final String EXTRA_BUSINESS = "business";
    public static final String EXTRA_VIEW_REVIEW = "isReview";

    private Review mReview;
    private BusinessListing mBusiness;
    private Fragment mFragment;

    private static final String FRAGMENT = "frag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.review_update_activity_default_frame);
        YPUtils.setUpActionBar(getSupportActionBar());
        YPUtils.removePagerBackground(findViewById(R.id.default_frame));

        // A null bundle means a fresh launch; on recreation the fragment manager restores the
        // fragment itself, so only the else branch's lookup is needed.
        if (savedInstanceState == null) {
           if (getIntent().hasExtra(EXTRA_REVIEW)) {
               mReview = (Review) getIntent().getExtras().get(EXTRA_REVIEW);
               Dlog.d(CLASS_NAME, "Review ID : " + mReview.getReviewId(), true);
           }
           if (getIntent().hasExtra(EXTRA_BUSINESS)) {
               mBusiness = (BusinessListing) getIntent().getExtras().get(EXTRA_BUSINESS);
           }
         // Only the presence of this extra matters; its value is never read.
         if (getIntent().hasExtra(EXTRA_VIEW_REVIEW)){
               ViewReviewDetailsFragment f = new ViewReviewDetailsFragment();
               f.setReview(mReview);
               f.setBusiness(mBusiness);
               mFragment = f;
            } else {
               CreateEditReviewFragment f = new CreateEditReviewFragment();
               // These are static flags on the editor class, so they are set on the class before
               // the instance is used.
               CreateEditReviewFragment.FIRST_TIME = true;
               CreateEditReviewFragment.SHARE = true;
               f.setReview(mReview);
               f.setBusiness(mBusiness);

               // With no stored user the login screen is started, carrying the business under the
               // "review" key, and this activity finishes.
               if (UserUtils.getUserInfo(getApplicationContext()) == null) {
                   Intent i = new Intent(getApplicationContext(), LoginCreateAccountActivity.class);
                   i.putExtra("login", true);
                   i.putExtra("review", mBusiness);
                   startActivity(i);
                   finish();
               }
               mFragment = f;
           }
            if (mFragment != null)
                getSupportFragmentManager().beginTransaction().add(R.id.default_frame, mFragment, "").commit();
        } else {
            mFragment = getSupportFragmentManager().findFragmentById(R.id.default_frame);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Dlog.d(CLASS_NAME, "On Resume Called", true);
        Directory.getEventBus().register(this);
        // The pending share is consumed once and cleared, so later resumes do not share it again.
        if (Directory.SHARE_REVIEW != null) {

            // The shared listing is read from the store, not from mBusiness, and its business name
            // is copied into a fresh Review carrying only text, rating and name.
            BusinessListing listing = Directory.getStore().getBusinessListing(getApplicationContext());

            Review r = new Review();
            r.setText(Directory.SHARE_REVIEW.getText());
            r.setRating(Directory.SHARE_REVIEW.getRating());
            r.setBusinessName(listing.getDetails().getBusinessName());


            ShareHelper helper = new ShareHelper(this, listing, null, r, ShareType.REVIEW);

            helper.share();

            Directory.SHARE_REVIEW = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Directory.getEventBus().unregister(this);
    }

    //Shows the expanded user profile image
    @Subscribe
    public void onProfilePictureUped(UserPictureExpandedEvent event){
        ImageFragment f = new ImageFragment();
        f.setPosterUrl(event.getUrl());
        f.setColorBackground(true);
        getSupportFragmentManager().beginTransaction().add(R.id.default_frame,f,"").addToBackStack("image").commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(FRAGMENT, (mFragment ==null));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean retVal;
        switch (item.getItemId()) {
            // The action bar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session that onStop closes, keeping the two calls paired.
        FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

}
