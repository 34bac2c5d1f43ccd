/*
 * Hosts the showtimes details screen for one movie and theater, whose IDs come from the launching
 * intent, and stacks a poster fragment or a movie-profile fragment over it in the same frame when
 * the matching event arrives on the shared event bus. The activity is registered on the bus only
 * between onResume and onPause, so the two subscriber methods run only while it is in the
 * foreground. A Flurry session spans onStart to onStop, and a details-viewed event is logged only
 * on first creation.
 */
package com.zalrera.yp.ui.showtimes;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.zalrera.movies.events.ShowMovieProfileEvent;
import com.zalrera.movies.events.ShowPosterEvent;
import com.zalrera.movies.view.image.ImageFragment;
import com.zalrera.movies.view.movieprofile.MovieProfileFragment;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import utilities.log.Dlog;

public class ShowtimesDetailsActivity extends ActionBarActivity {

    /**
     * These keys are used both to read the intent extras and to write the saved-instance bundle.
     */
    public static final String EXTRA_MOVIE_ID = "movieid";
    public static final String EXTRA_THEATER_ID = "theaterid";

    /**
     * Serves as the details fragment's tag and also as the log tag.
     */
    private final String DETAILS_TAG = "details";
    private final String IMAGE_TAG = "image";

    private ShowtimesDetailsFragment mFragment;
    private String movieId;
    private String theaterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default_frame);
        YPUtils.setUpActionBar(getSupportActionBar());
        YPUtils.removePagerBackground(findViewById(R.id.default_frame));
        // Read on every creation, including recreation. A missing extra gives null, which is
        // passed on to the fragment as is.
        movieId = getIntent().getStringExtra(EXTRA_MOVIE_ID);
        theaterId = getIntent().getStringExtra(EXTRA_THEATER_ID);
        // Only on first creation. After recreation the fragment manager restores the details
        // fragment itself, so adding it here too would stack a second copy.
        if(savedInstanceState == null){
            Dlog.d(DETAILS_TAG, "onCreate insert");
            mFragment = new ShowtimesDetailsFragment();
            mFragment.setMovieId(movieId);
            mFragment.setTheaterid(theaterId);
            getSupportFragmentManager()
                .beginTransaction()
                    .add(R.id.default_frame, mFragment, DETAILS_TAG)
                .commit();
            // An analytics failure is caught and printed so that it cannot abort onCreate.
            try {
                FlurryAgent.logEvent("Movie Details Viewed");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Dlog.d(DETAILS_TAG, "onCreate");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause, so events posted while paused are not delivered to
        // this activity.
        Directory.getEventBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Directory.getEventBus().unregister(this);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MOVIE_ID, movieId);
        outState.putString(EXTRA_THEATER_ID, theaterId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The poster fragment is added over the details fragment rather than replacing it, so the
     * details stay underneath. The back stack entry lets Back pop the poster, using the third and
     * fourth animations on pop.
     */
    @Subscribe
    public void showImageView(ShowPosterEvent posterUrl){

        ImageFragment iFrag = new ImageFragment();
        iFrag.setPosterUrl(posterUrl.getPosterUrl());
        iFrag.setColorBackground(true);
        FragmentTransaction transition = getSupportFragmentManager()
                .beginTransaction();
        transition.setCustomAnimations(R.anim.fadein, R.anim.fadeout,
                R.anim.fadein, R.anim.fadeout);
        transition.add(R.id.default_frame, iFrag)
                .addToBackStack(IMAGE_TAG)
                .commit();
    }

    /**
     * This follows the same overlay pattern as showImageView, under the back stack name
     * "movieprofile".
     */
    @Subscribe
    public void showMovieProfile(ShowMovieProfileEvent event){
        Dlog.d("ShowtimesDetailsActivity", "profileUrls Details:" + event.getProfileUrl());
        MovieProfileFragment frag = new MovieProfileFragment();
        frag.setProfileUrl(event.getProfileUrl());

        FragmentTransaction transition = getSupportFragmentManager()
                .beginTransaction();
        transition.setCustomAnimations(R.anim.fadein, R.anim.fadeout,
                R.anim.fadein, R.anim.fadeout);
        transition.add(R.id.default_frame, frag)
                .addToBackStack("movieprofile")
                .commit();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Pops the top overlay fragment if one is stacked; otherwise it finishes the
                // activity.
                onBackPressed();

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session key depends on the configured application type.
        FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
