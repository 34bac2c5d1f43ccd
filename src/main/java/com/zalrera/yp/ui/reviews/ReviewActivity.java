/*
 * Hosts either a review details fragment or the create/edit review form in one frame, chosen from
 * intent extras the first time the activity is created. On recreation it reuses the fragment that
 * the fragment manager restored. While resumed it listens on the event bus for expanded profile
 * pictures and stacks an image viewer on top. Each start and stop opens and closes an analytics
 * session.
 */
package com.zalrera.yp.ui.reviews;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.Window;

import com.zalrera.movies.view.image.ImageFragment;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.UserPictureExpandedEvent;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

public class ReviewActivity extends AppCompatActivity {

	/**
	 * Intent extra keys: the review and business are read with Bundle.get and cast, and the mere
	 * presence of isReview selects the details view.
	 */
	public static final String EXTRA_BUSINESS = "business";
	public static final String EXTRA_REVIEW = "review";
	public static final String EXTRA_VIEW_REVIEW = "isReview";
	private static final String FRAGMENT = "frag";
	private Fragment mFragment;
	private Review mReview;
	private BusinessListing mBusiness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.review_activity_default_frame);
		YPUtils.removePagerBackground(findViewById(R.id.default_frame));
		// Extras are read only on first creation; after recreation the restored fragment keeps its
		// own state.
		if (savedInstanceState == null) {
			if (getIntent().hasExtra(EXTRA_REVIEW)) {
				mReview = (Review) getIntent().getExtras().get(EXTRA_REVIEW);
			}

			if (getIntent().hasExtra(EXTRA_BUSINESS)) {
				mBusiness = (BusinessListing) getIntent().getExtras().get(
						EXTRA_BUSINESS);
			}

			if (getIntent().hasExtra(EXTRA_VIEW_REVIEW)) {
				ViewReviewDetailsFragment fragment = new ViewReviewDetailsFragment();
				fragment.setReview(mReview);
				fragment.setBusiness(mBusiness);
				mFragment = fragment;
			} else {
				CreateEditReviewFragment fragment = new CreateEditReviewFragment();
				// Resets the form's static flags, so the new form copies the review into its
				// fields once and starts with sharing on.
				CreateEditReviewFragment.FIRST_TIME = true;
				CreateEditReviewFragment.SHARE = true;
				fragment.setReview(mReview);
				fragment.setBusiness(mBusiness);
				// Without stored user info, the login screen is opened with the business under the
				// "review" extra and this activity finishes.
				if (UserUtils.getUserInfo(getApplicationContext()) == null) {
					Intent i = new Intent(getApplicationContext(),
							LoginCreateAccountActivity.class);
					i.putExtra("login", true);
					i.putExtra("review", mBusiness);
					startActivity(i);
					finish();
				}
				mFragment = fragment;
			}

			if (mFragment != null) {
				getSupportFragmentManager().beginTransaction()
						.add(R.id.default_frame, mFragment, "").commit();
			}
		} else {
			// Gets back the fragment that the manager restored into the frame.
			mFragment = getSupportFragmentManager().findFragmentById(
					R.id.default_frame);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Directory.getEventBus().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Directory.getEventBus().unregister(this);
	}

	@Subscribe
	public void onProfilePictureUped(UserPictureExpandedEvent event) {
		// Added over the current fragment and put on the back stack, so Back removes the image and
		// returns to the review.
		ImageFragment fragment = new ImageFragment();
		fragment.setPosterUrl(event.getUrl());
		fragment.setColorBackground(true);
		getSupportFragmentManager()
				.beginTransaction().add(R.id.default_frame, fragment, "")
				.addToBackStack("image").commit();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(FRAGMENT, mFragment == null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar's home arrow behaves like Back.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session runs from start to stop and uses the application type's key.
        FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
