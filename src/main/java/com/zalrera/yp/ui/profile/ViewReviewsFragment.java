/*
 * Shows a list of reviews in one of two modes. With no uid, it shows the business listing held in
 * the directory store. With a uid, it shows one user's reviews, requested through a user-activity
 * query. The fragment registers on the event bus only between onResume and onPause, so UserResult
 * and ReviewResult events reach it only while it is resumed. A successful ReviewResult updates the
 * stored listing's review list for a create, edit or delete, saves it, and redraws the rows. The
 * static fields mReview, SHARE and REFRESH_REVIEW_LIST are shared with other screens and other
 * instances. The hasBeenClicked flag blocks a second activity launch until the fragment resumes or
 * a result arrives.
 */
package com.zalrera.yp.ui.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.movies.modelcore.utils.MovieHelper;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.interfaces.IUserReceived;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.comparators.ReviewsComparator;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.enums.UserImage;
import com.zalrera.yp.model.queries.ReviewQuery;
import com.zalrera.yp.model.queries.UserQuery;
import com.zalrera.yp.model.results.ReviewResult;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.search.clients.UserClient;
import com.zalrera.yp.socialmedia.ShareHelper;
import com.zalrera.yp.socialmedia.ShareType;
import com.zalrera.yp.ui.reviews.ReviewActivity;
import com.zalrera.yp.ui.reviews.ReviewCreateActivity;
import com.zalrera.yp.utils.UserUtils;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import utilities.UIUtils;
import utilities.log.Dlog;

/**
 * Serves as the click listener for the write/edit button only; each review row gets its own
 * anonymous listener in createReviewArea.
 */
public class ViewReviewsFragment extends Fragment implements View.OnClickListener {

    private final static String CLASS_NAME = ViewReviewsFragment.class.getSimpleName();
    private static final boolean DEBUG_METHOD_CALL = false;
    private static final boolean DEBUG_CALL = true;
    /**
     * Set on each button click to the review tagged on the button, or null for a new review.
     * setResponse edits this object in place and replaces the first stored review instead of
     * inserting one. It is static, so all instances share it.
     */
    private static Review mReview;
    private static BusinessListing mBusiness;
    private static final int WORD_LIMIT = 1500;
    private LinearLayout llReviews;
    private TextView tvNoReviews;
    private Button bCreateReview;
    /**
     * Blocks repeated taps from launching a second activity. onResume and every ReviewResult clear
     * it.
     */
    private boolean hasBeenClicked;
    /**
     * A non-empty value selects profile mode: the top area is hidden, that user's reviews are
     * fetched, and each row shows the business name instead of the author and picture.
     */
    private String uid;
    private YPSearch<ReviewQuery, ReviewResult> reviewSearch;
    /**
     * A review whose id equals this value is left out of the rendered rows.
     */
    private String reviewId;
    private BusinessListing listing;
    private ProgressDialog mDialog;
    /**
     * While true, onResume skips setupView, so the current rows stay as they are. It is only read
     * in this class.
     */
    public static boolean REFRESH_REVIEW_LIST = false;
    /**
     * Null until the first onCreateView sets it to true. When true, a successful create or edit
     * also opens a share of the new review.
     */
    public static Boolean SHARE;

    /**
     * Bundle keys pair onSaveInstanceState with the restore in onCreateView.
     */
    private final String EXTRA_UID = "uid";
    private final String EXTRA_LISTING = "listing";
    private final String EXTRA_REVIEW_ID = "reviewid";

    /**
     * Shown as a toast when a null ReviewResult is delivered.
     */
    private final String NO_RESULT_ERROR = "Oops! That didn't work. Please try again.";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Only the first creation sets the default, so a value assigned elsewhere before then is
        // kept.
        if (ViewReviewsFragment.SHARE == null) {
            ViewReviewsFragment.SHARE = true;
        }
        View view = inflater.inflate(R.layout.fragment_reviews, container, false);
        llReviews = (LinearLayout)view.findViewById(R.id.review_list);
        tvNoReviews = (TextView)view.findViewById(R.id.review_no_reviews_message);
        bCreateReview = (Button)view.findViewById(R.id.fragment_review_write_button);

        // Restores saved state. On a fresh creation nothing is read here, so values passed through
        // the setters before attaching are kept. Each read has its own try, so one failing cast
        // does not stop the others.
        if (savedInstanceState != null) {
            try {
                listing = (BusinessListing)savedInstanceState.getSerializable(EXTRA_LISTING);
            } catch (Exception ex) {
                //
            }

            try {
                uid = savedInstanceState.getString(EXTRA_UID);
            } catch (Exception ex) {
                //
            }

            try {
                reviewId = savedInstanceState.getString(EXTRA_REVIEW_ID);
            } catch (Exception ex) {
                //
            }

        }

        // Profile mode hides the top area of the layout.
        if(!TextUtils.isEmpty(uid)) {
            View titleLayout = view.findViewById(R.id.fragment_review_top_area);
            titleLayout.setVisibility(View.GONE);

        }

        Dlog.d(CLASS_NAME, "On Create View Called ", DEBUG_METHOD_CALL);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            outState.putSerializable(EXTRA_LISTING, listing);
        } catch (Exception ex) {
            //
        }

        try {
            outState.putString(EXTRA_UID, uid);
        } catch (Exception ex) {
            //
        }

        try {
            outState.putString(EXTRA_REVIEW_ID, reviewId);
        } catch (Exception ex) {
            //
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Dlog.d(CLASS_NAME, "On Resume called", DEBUG_CALL);
        // Registering here and unregistering in onPause means events posted while the fragment is
        // paused never reach it.
        Directory.getEventBus().register(this);

        // refresh reviews
        Dlog.d(CLASS_NAME, "REFRESH_REVIEW_LIST : " + REFRESH_REVIEW_LIST, DEBUG_CALL);
        // Rebuilds the list on every resume, which picks up reviews changed in the activities
        // launched from this screen.
        if (!REFRESH_REVIEW_LIST) {
            setupView();
        }
        // Reset on resume because the activity opened by the last click has returned.
        hasBeenClicked = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Dlog.d(CLASS_NAME, "On pause called", DEBUG_METHOD_CALL);
        Directory.getEventBus().unregister(this);
    }

    /**
     * Returns true only when a listing is set and has a provider name, id, business name, street
     * and locality, plus an aa code or an administrative area, plus a phone or a pretty phone. For
     * example, a listing with no phone but with a pretty phone qualifies; one with neither does
     * not. A null listing gives false.
     */
    boolean canWriteReview() {
        boolean doesExist = false;
        if (listing != null) {

            doesExist = !(TextUtils.isEmpty(listing.getProviderName()) ||
                    TextUtils.isEmpty(listing.getId()) ||
                    TextUtils.isEmpty(listing.getDetails().getBusinessName()) ||
                    TextUtils.isEmpty(listing.getPlacemark().getThoroughfare()) ||
                    TextUtils.isEmpty(listing.getPlacemark().getLocality()) ||
                    (TextUtils.isEmpty(listing.getPlacemark().getAaCode()) &&
                    TextUtils.isEmpty(listing.getPlacemark().getAdministrativeArea())) ||
                    (TextUtils.isEmpty(listing.getDetails().getPhone()) &&
                    TextUtils.isEmpty(listing.getDetails().getPrettyPhone())));
        }

        return doesExist;
    }

    /**
     * Resets the button to its write state with no tagged review, then renders either the stored
     * listing or a user query. Button visibility is decided from the listing field as it stands
     * before the store is read below.
     */
    private void setupView() {
        try {
            bCreateReview.setOnClickListener(this);
            bCreateReview.setText(R.string.review_write_review);
            // A null tag lets createReviewArea tag the signed-in user's own review again, and
            // onClick reads the tag to choose between edit and create.
            bCreateReview.setTag(null);

            if(!canWriteReview()) {
                bCreateReview.setVisibility(View.GONE);
                if(TextUtils.isEmpty(uid))
                    tvNoReviews.setText(R.string.profile_reviews_no_reviews_no_write);
                else
                    tvNoReviews.setText(R.string.profile_reviews_no_reviews_user);
            } else {
                bCreateReview.setVisibility(View.VISIBLE);
            }

            // Clears the old rows before either branch fills the list.
            llReviews.removeAllViews();

            Dlog.d(CLASS_NAME, "UID : " + TextUtils.isEmpty(uid), DEBUG_CALL);
            // Listing mode renders the stored reviews right away. Profile mode renders only once
            // onReceived gets the query result.
            if (TextUtils.isEmpty(uid)) {
                listing = Directory.getStore().getBusinessListing(bCreateReview.getContext());
                if (listing != null) {
                    List<Review> reviews = listing.getDetails().getReviews();
                    Dlog.d(CLASS_NAME, "reviews size in set up view : " + reviews.size(), false);
                    createReviewArea(listing, reviews);
                }
            } else {
                // a user's profile: load that user's reviews
                YPSearch<UserQuery, UserResult> search = new YPSearch<>(getActivity(), null, Directory.getEventBus());
                search.setClient(new UserClient());
                UserQuery query = new UserQuery(UserActions.USER_ACTIVITY);
                query.setOtherUid(uid);
                // The query carries both the profiled user's uid and the signed-in user's uid.
                query.setUid(Directory.getStats(getActivity()).getUid(getActivity()));
                search.execute(query);
            }


        } catch (Exception ex) {
            // Any failure only prints the stack trace, so the view keeps whatever was set before
            // the failure.
            ex.printStackTrace();
        }
    }

    /**
     * Builds one row per review, with dividers between them. Nothing happens while the fragment is
     * not attached, because the inflater and resources come from the activity.
     */
    private void createReviewArea(final BusinessListing business, List<Review> reviews) {
        if (isAdded()) {
            boolean noOtherReviews = false;
            if (reviews != null && reviews.size() > 0) {
                llReviews.removeAllViews();
                // This local uid holds the signed-in user's uid and shadows the field. Later code
                // uses this.uid for the profiled user.
                String uid = null;

                UserInfo userInfo = UserUtils.getUserInfo(getActivity());
                if(userInfo != null) {
                    uid = userInfo.getUid();
                }
                // put the current user's review first
                if(!TextUtils.isEmpty(uid) && !reviews.get(0).getUid().equals(uid)) {
                    ReviewsComparator comp = new ReviewsComparator();
                    comp.setUid(uid);
                    Collections.sort(reviews, comp);
                }

                llReviews.setVisibility(View.VISIBLE);
                tvNoReviews.setVisibility(View.GONE);

                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // i counts every review, including an excluded one, so a divider is added before
                // each shown row except the first in the list. If review 0 is excluded, review 1
                // still gets a divider at the top.
                int i = 0;

                Dlog.d(CLASS_NAME, "reviews size : " + reviews.size(), DEBUG_METHOD_CALL);
                for (Review review : reviews) {
                    View review_item = vi.inflate(R.layout.list_review_item, null);
                    boolean showReview = true;

                    Dlog.d(CLASS_NAME, "review id : " + review.getReviewId(), DEBUG_METHOD_CALL);
                    Dlog.d(CLASS_NAME, "review : " + reviewId, DEBUG_METHOD_CALL);
                    // The review matching reviewId is skipped entirely: no row, no divider and no
                    // button tag.
                    if (!TextUtils.isEmpty(review.getReviewId()) && review.getReviewId().equals(reviewId)) {
                        showReview = false;
                    }

                    if (showReview) {
                        if (i > 0) {
                            View ruler = new View(getActivity());
                            ruler.setBackgroundColor(getActivity().getResources().getColor(R.color.dividerColor));
                            llReviews.addView(ruler, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        }

                        ImageView fullStars = (ImageView) review_item.findViewById(R.id.fullstars);
                        ImageView emptyStars = (ImageView) review_item.findViewById(R.id.emptystars);
                        ImageView userImage = (ImageView) review_item.findViewById(R.id.review_image);
                        TextView name = (TextView) review_item.findViewById(R.id.review_name);
                        TextView date = (TextView) review_item.findViewById(R.id.review_date);
                        TextView text = (TextView) review_item.findViewById(R.id.review_text);
                        TextView businessName = (TextView) review_item.findViewById(R.id.review_business_name);

                        createSetRatingImage(review.getRating(), emptyStars, fullStars);

                        // Expects the date as year-month-day. The middle part is parsed as a month
                        // number, and the text is built as month, day, year.
                        String[] dateText = review.getDate().split("-");
                        String reviewDateText = UIUtils.getShortMonthNumber(Integer.parseInt(dateText[1])) + " " + dateText[2] + " " + dateText[0];

                        // Text that is empty, or the literal word null in any letter case, leaves
                        // the row text unset.
                        if(!TextUtils.isEmpty(review.getText()) && !review.getText().toLowerCase().equals("null"))
                            text.setText("\"" + review.getText() + "\"");

                        if(!TextUtils.isEmpty(this.uid)) {
                            name.setVisibility(View.GONE);
                            userImage.setVisibility(View.GONE);
                            date.setText(reviewDateText);
                            businessName.setVisibility(View.VISIBLE);
                            businessName.setText(review.getBusinessName());
                        } else {
                            date.setText(reviewDateText);
                            name.setText(review.getAuthor());

                            // load picture
                            if (!TextUtils.isEmpty(review.getProvider()) &&
                                    review.getProvider().equals("Zalrera")) {
                                UserUtils.setUpUserImage(userImage, UserImage.USER_140, review.getImage140());
                                userImage.setVisibility(View.VISIBLE);
                            } else {
                                userImage.setVisibility(View.GONE);
                            }

                            // set up button so that user can edit their review
                            if(bCreateReview.getTag() == null &&
                                    review.getUid().equals(uid)) {
                                bCreateReview.setText("Edit Review");
                                bCreateReview.setTag(review);
                            }

                        }

                        // viewReview is false only in profile mode when the profiled uid equals
                        // the signed-in uid. Your own profile opens ReviewActivity; anything else
                        // opens ReviewCreateActivity with isReview set.
                        review_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!hasBeenClicked) {
                                    UserInfo userInfo = UserUtils.getUserInfo(v.getContext());
                                    boolean viewReview = true;
                                    if (userInfo != null) {
                                        if (!TextUtils.isEmpty(ViewReviewsFragment.this.uid)) {
                                            if (!ViewReviewsFragment.this.uid.equals(userInfo.getUid())) {
                                                viewReview = true;
                                            } else {
                                                viewReview = false;
                                            }
                                        }
                                    }

                                    Dlog.d(CLASS_NAME, "View Review : " + viewReview, DEBUG_METHOD_CALL);
                                    if (viewReview) {
                                        Intent i = new Intent(v.getContext(), ReviewCreateActivity.class);
                                        i.putExtra("review", (Review)v.getTag());
                                        i.putExtra("business", business);
                                        i.putExtra("isReview", true);
                                        getActivity().startActivity(i);
                                    } else {
                                        Intent i = new Intent(v.getContext(), ReviewActivity.class);
                                        i.putExtra("review", (Review)v.getTag());
                                        i.putExtra("business", business);
                                        getActivity().startActivity(i);
                                    }
                                    hasBeenClicked = true;
                                }
                            }
                        });
                        // The listener reads the review back from this tag when the row is
                        // clicked.
                        review_item.setTag(review);
                        llReviews.addView(review_item);
                    }
                    i++;
                }

                // When the only review is the excluded one, no rows exist, so the empty message is
                // shown. With two reviews and one excluded, this check does not apply.
                if (reviews.size() == 1 && !TextUtils.isEmpty(reviews.get(0).getReviewId())
                        && reviews.get(0).getReviewId().equals(reviewId)) {
                    noOtherReviews = true;
                }

            } else {
                // A null or empty list also shows the empty message.
                noOtherReviews = true;
            }

            if (noOtherReviews) {
                tvNoReviews.setVisibility(View.VISIBLE);
                llReviews.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Positive ratings become a double used as the key into Directory.CACHE. The star bitmap is
     * built once per rating value and reused. A rating of zero or below hides both images but
     * keeps their space.
     */
    private void createSetRatingImage(int irating, ImageView emptyStars, ImageView fullStars) {
        // get rating
        double rating = irating * 1.0;
        if(rating > 0) {
            // Both images are shown only when neither is visible yet.
            if(emptyStars.getVisibility() != View.VISIBLE && fullStars.getVisibility() != View.VISIBLE) {
                emptyStars.setVisibility(View.VISIBLE);
                fullStars.setVisibility(View.VISIBLE);
            }

            if (Directory.CACHE.get(rating) == null) {
                Directory.CACHE.put(rating, MovieHelper.createRatings(getActivity(), null, rating, R.drawable.ic_stars_filled));
            }
            fullStars.setImageBitmap(Directory.CACHE.get(rating));

        } else {
            emptyStars.setVisibility(View.INVISIBLE);
            fullStars.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Handles the write/edit button. The tag holds the user's own review when createReviewArea
     * found one, and is null otherwise.
     */
    @Override
    public void onClick(View v) {

        if (!hasBeenClicked) {
            Review review = null;
            try {
                review = (Review)v.getTag();
            } catch (Exception ex) {
                //
            }
            Dlog.d(CLASS_NAME, "Review : " + review, DEBUG_METHOD_CALL);
            // Saving the review statically lets setResponse tell an edit, which replaces, from a
            // create, which inserts.
            mReview = review;
            Intent i = new Intent(getActivity(), ReviewActivity.class);
            // The intent carries the listing from the store, not the field.
            i.putExtra("business", Directory.getStore().getBusinessListing(getActivity()));

            if (review != null) {
                i.putExtra("review", review);
            }

            // The analytics call has its own try, so a failure there does not stop the launch.
            try {
                FlurryAgent.logEvent("Profile Review CRUD");
            } catch(Exception ex) {
                //
            }
            getActivity().startActivity(i);
            hasBeenClicked = true;
        }
    }

    /**
     * Acts only on a successful USER_ACTIVITY result while no listing is set. It renders the
     * result's reviews with a null listing, then hands the result to the fragment in the default
     * frame.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onReceived(UserResult result) {

        try {
            Dlog.d(CLASS_NAME, "On Recieved Called", DEBUG_METHOD_CALL);
            // good to go
            if (result.getResponseType() == ResponseType.GOOD_TO_GO &&
                    result.getQuery().getUserAction() == UserActions.USER_ACTIVITY && getListing() == null) {
                Dlog.d(CLASS_NAME, "default frame added", DEBUG_METHOD_CALL);
                Dlog.d(CLASS_NAME, "review list size : " + result.getReviews().size(), DEBUG_METHOD_CALL);
                createReviewArea(listing, result.getReviews());

                // The fragment in that frame must implement IUserReceived; a failed cast or lookup
                // is caught below.
                IUserReceived frag = (IUserReceived)getFragmentManager().findFragmentById(R.id.default_frame);
                frag.receivedData(result);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs when a ReviewResult is posted after a review action. The store is updated only when the
     * result's listing id matches the stored listing id; the list is redrawn after any successful
     * result.
     */
    @Subscribe
    public void setResponse(ReviewResult result) {
        try {
            Dlog.d(CLASS_NAME + ".onReceived()", "result :" + result) ;
            // Clearing the guard here lets the user act again once the result arrives.
            hasBeenClicked = false;

            if (mDialog != null) {
                mDialog.dismiss();
            }

            if(result != null) {
                if (result.getResponseType() == ResponseType.GOOD_TO_GO) {
                    BusinessListing bl = Directory.getStore().getBusinessListing(getActivity());
                    BusinessListing queryBusiness = result.getQuery().getListing();

                    String blId = null;
                    String queryId = null;

                    if (bl != null) {
                        blId = bl.getId();
                    }

                    if (queryBusiness != null) {
                        queryId = queryBusiness.getId();
                    }

                    boolean shouldAdd = false;
                    // A stored listing with no id never matches, so the store is left unchanged,
                    // but the list is still redrawn below.
                    if (!TextUtils.isEmpty(blId)) {
                        shouldAdd = blId.equals(queryId);
                    }
                    Dlog.d("CreateEdit", "shouldAdd = "+shouldAdd) ;

                    if (shouldAdd) {
                        if (result.getQuery().getTYPE() == 4) { //EDIT OR CREATE
                            // Reusing mReview on an edit keeps fields not set below, such as its
                            // review id.
                            Review review = new Review();
                            if (mReview != null) {
                                review = mReview;
                            }

                            Calendar c = Calendar.getInstance();
                            int year = c.get(Calendar.YEAR);
                            int month = c.get(Calendar.MONTH);
                            int day = c.get(Calendar.DAY_OF_MONTH);
                            // Calendar.MONTH counts from zero, so January's index 0 becomes 1,
                            // matching the year-month-day text createReviewArea parses. No zero
                            // padding is added.
                            month = month + 1;

                            // This provider stamp makes createReviewArea show the author's picture
                            // for the review.
                            review.setProvider("Zalrera");
                            review.setUid(UserUtils.getUserInfo(getActivity()).getUid());
                            review.setDate(year + "-" + month + "-" + day);
                            review.setRating(result.getQuery().getRating());
                            review.setText(result.getQuery().getReviewText());

                            UserInfo info = UserUtils.getUserInfo(getActivity());
                            review.setAuthor(info.getFirstName() + " " + info.getLastName());
                            review.setImage70(info.getImage70());
                            review.setImage120(info.getImage120());
                            review.setImage140(info.getImage140());
                            review.setImage200(info.getImage200());
                            review.setImage300(info.getImage300());
                            review.setImage400(info.getImage400());
                            review.setImage600(info.getImage600());
                            if (bl != null) {
                                review.setBusinessName(bl.getDetails().getBusinessName());
                                // Both the edit and the create branch assume the signed-in user's
                                // own review is at index 0.
                                if (mReview != null) {
                                    bl.getDetails().getReviews().set(0, review);
                                } else {
                                    bl.getDetails().getReviews().add(0, review);
                                }

                                // Shares a reduced copy holding only the text, the rating and the
                                // business name read from the store. SHARE_REVIEW is cleared
                                // afterwards.
                                if (SHARE) { //BUSINESS LISTING SHARE
                                    Directory.SHARE_REVIEW = review;
                                    try {
                                        if(Directory.SHARE_REVIEW!= null) {
                                            BusinessListing business = Directory.getStore().getBusinessListing(getContext());
                                            Review r = new Review();
                                            r.setText(Directory.SHARE_REVIEW.getText());
                                            r.setRating(Directory.SHARE_REVIEW.getRating());
                                            r.setBusinessName(business.getDetails().getBusinessName());

                                            ShareHelper helper = new ShareHelper(getActivity(), business, null, r, ShareType.REVIEW);
                                            helper.share();
                                            Directory.SHARE_REVIEW = null;
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                // Saving after the share means the next store read returns the
                                // updated review list.
                                Directory.getStore().saveBusinessListing(getActivity(), bl);
                            }
                        } else if (result.getQuery().getTYPE() == 1) { //DELETE; a flag (3) leaves the list
                            // Removes index 0 on the same assumption that the user's review comes
                            // first. Errors such as an empty list are swallowed, and nothing is
                            // saved then.
                            if(bl!= null) {
                                try {
                                    bl.getDetails().getReviews().remove(0);
                                    Directory.getStore().saveBusinessListing(getActivity(), bl);
                                } catch (Exception ex) {
                                    //
                                }
                            }
                        }
                    }

                    // Rereads the store and redraws, so the rows reflect any change saved above.
                    listing = Directory.getStore().getBusinessListing(bCreateReview.getContext());
                    if (listing != null) {
                        List<Review> reviews = listing.getDetails().getReviews();
                        Dlog.d(CLASS_NAME, "reviews size in setResponse : " + reviews.size(), DEBUG_METHOD_CALL);
                        createReviewArea(listing, reviews);
                    }

                } else {
                    // Shows the error text carried by the response type.
                    Toast.makeText(getActivity(), result.getResponseType().getError(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), NO_RESULT_ERROR, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getUid() {
        return uid;
    }

    /**
     * Setting a non-empty uid before the view is created selects profile mode.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * onReceived uses this to act only while no listing is set.
     */
    BusinessListing getListing() {
        return listing;
    }

    public void setListing(BusinessListing listing) {
        this.listing = listing;
    }

    public String getReviewId() {
        return reviewId;
    }

    /**
     * The next render leaves out the review with this id.
     */
    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

}
