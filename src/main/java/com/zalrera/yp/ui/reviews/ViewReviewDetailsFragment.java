/*
 * Shows one review read-only: the author's picture, name, review date, star rating, business name,
 * a nested list of related reviews and a flag button. The caller must pass in the review and
 * business through the setters before the view is built, because setupView reads mReview once in
 * onCreateView; with a null review every field keeps its layout default. A tap on the picture
 * posts an event on the shared bus, which the hosting activity turns into a full-size image.
 * Flagging builds a ReviewQuery, runs it through YPSearch, and the ReviewResult returns over the
 * same bus to onReceived while the fragment is resumed. receivedData fills the member-since line
 * and review count when user details arrive.
 */
package com.zalrera.yp.ui.reviews;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.movies.modelcore.utils.MovieHelper;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.UserPictureExpandedEvent;
import com.zalrera.yp.interfaces.IUserReceived;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.enums.FLAGTYPE;
import com.zalrera.yp.model.enums.UserImage;
import com.zalrera.yp.model.queries.ReviewQuery;
import com.zalrera.yp.model.results.ReviewResult;
import com.zalrera.yp.model.results.UserResult;
import com.zalrera.yp.search.clients.ReviewClient;
import com.zalrera.yp.ui.adapters.BlandListAdapter;
import com.zalrera.yp.ui.profile.ViewReviewsFragment;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.zalrera.yp.vaults.NV;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import utilities.UIUtils;
import utilities.log.Dlog;

public class ViewReviewDetailsFragment extends Fragment implements View.OnClickListener,IUserReceived {
    private final static boolean DEBUG_THIS = true;

    private final static String CLASS_NAME = ViewReviewDetailsFragment.class.getSimpleName();

    private ImageView ivUserImage;
    private ImageView ivFullStars;
    private ImageView ivEmptyStars;

    private TextView tvAuthorName;
    private TextView tvUserSince;
    private TextView tvReviewsTotal;
    private TextView tvReviewDate;
    private TextView tvReviewDescription;
    private TextView tvBusinessName;
    private TextView tvActivity;

    private Button bFlagReview;

    private FrameLayout activityArea;

    private View businessArea;

    private BusinessListing mBusiness;
    private Review mReview;

    /**
     * Tag of the nested reviews fragment, used so setupView adds it no more than once.
     */
    private final String REVIEW_FRAG_TAG = "tag";

    public ViewReviewDetailsFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_review_details,container,false);

        bindView(view);
        YPUtils.removePadding(view);
        setupView(view);
        // Retaining the instance keeps mReview and mBusiness across activity recreation, since the
        // activity does not pass them in again on that path.
        setRetainInstance(true);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Directory.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Directory.getEventBus().unregister(this);
    }

    private void bindView(View view){

        ivUserImage = (ImageView) view.findViewById(R.id.fragment_review_details_user_image);
        ivFullStars = (ImageView) view.findViewById(R.id.fragment_review_details_fullstars);
        ivEmptyStars = (ImageView) view.findViewById(R.id.fragment_review_details_emptystars);

        tvAuthorName = (TextView)view.findViewById(R.id.fragment_review_details_author_name);
        tvUserSince = (TextView) view.findViewById(R.id.fragment_review_details_date);
        tvReviewsTotal = (TextView) view.findViewById(R.id.fragment_review_details_reviews_total);
        tvReviewDate = (TextView) view.findViewById(R.id.fragment_review_details_review_date);
        tvReviewDescription = (TextView) view.findViewById(R.id.fragment_review_details_description);
        tvActivity = (TextView) view.findViewById(R.id.fragment_review_details_activitys_name);

        bFlagReview = (Button) view.findViewById(R.id.fragment_review_details_flag);
        activityArea = (FrameLayout) view.findViewById(R.id.fragment_review_details_frame);

        businessArea = view.findViewById(R.id.fragment_review_details_company_area);
        tvBusinessName = (TextView) view.findViewById(R.id.fragment_review_details_company_name);

    }

    /**
     * Everything here depends on mReview; with no review the widgets are left as inflated.
     */
    private void setupView(View view){
        if(mReview != null){

            //Set Up User Picture
            UserUtils.setUpUserImage(ivUserImage, UserImage.USER_300, mReview.getImage300());
            ivUserImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tries image sizes from largest to smallest and takes the first non-empty
                    // URL; if every size is empty no event is posted.
                    String url = mReview.getImage600();

                    if (TextUtils.isEmpty(url))
                        url = mReview.getImage400();

                    if (TextUtils.isEmpty(url))
                        url = mReview.getImage300();

                    if (TextUtils.isEmpty(url))
                        url = mReview.getImage240();

                    if (TextUtils.isEmpty(url))
                        url = mReview.getImage200();

                    if (TextUtils.isEmpty(url))
                        url = mReview.getImage140();

                    if (TextUtils.isEmpty(url))
                        url = mReview.getImage120();

                    if (TextUtils.isEmpty(url))
                        url = mReview.getImage70();

                    if (!TextUtils.isEmpty(url)) {
                        UserPictureExpandedEvent event = new UserPictureExpandedEvent();
                        event.setUrl(url);
                        Directory.getEventBus().post(event);
                    }

                }
            });


            //Set up Name
            if(!TextUtils.isEmpty(mReview.getAuthor())){
                tvAuthorName.setText(mReview.getAuthor());
            }
            //Set up Description
            if(!TextUtils.isEmpty(mReview.getText())){
                tvReviewDescription.setText("\"" +  mReview.getText() + "\"");
            }

            //Set up Review Date
            if(!TextUtils.isEmpty(mReview.getDate())) {
                // The date is split on '-', and the month part is parsed as an integer and turned
                // into a short month name, then joined with the day part; a non-numeric month
                // throws NumberFormatException.
                String[] dateText = mReview.getDate().split("-");
                String reviewDateText = UIUtils.getShortMonthNumber(Integer.parseInt(dateText[NV.MONTH_POS])) + " "
                        + dateText[NV.DATE_POS];
                tvReviewDate.setText(reviewDateText);
            }

            String authorName = mReview.getAuthor();
            //Set up Activity's Name
            if(!TextUtils.isEmpty(authorName) && !TextUtils.isEmpty(mReview.getProvider()) && !mReview.getProvider().equals("Zalrera")){
                String[] authorList = authorName.split(" on ");
                authorName = authorList[0].trim();
            }


            // With no author name the label is just "Activity"; otherwise the name gets a
            // possessive, as in "X's Activity".
            tvActivity.setText((!TextUtils.isEmpty(authorName) ? authorName  + "'s " : "") + "Activity");

            //Set Up Business Name
            if(!TextUtils.isEmpty(mReview.getBusinessName())){
                businessArea.setVisibility(View.VISIBLE);
                tvBusinessName.setText(mReview.getBusinessName());
            } else {
                businessArea.setVisibility(View.GONE);
            }

            //Set Up Ratings
            createSetRatingImage(mReview.getRating(), ivEmptyStars, ivFullStars);

            //Setting up Activity
            if(getFragmentManager().findFragmentByTag(REVIEW_FRAG_TAG) == null){
                Dlog.d(CLASS_NAME, "mReview.getUID : " + mReview.getUid(), true);
                Dlog.d(CLASS_NAME,"mReview.getReview ID: " + mReview.getReviewId(), true);
                ViewReviewsFragment frag = new ViewReviewsFragment();
                frag.setUid(mReview.getUid());
                frag.setReviewId(mReview.getReviewId());
                FragmentTransaction trans = getFragmentManager().beginTransaction();
                trans.add(activityArea.getId(),frag,REVIEW_FRAG_TAG).commit();
            } else{
                Dlog.d(CLASS_NAME,"set up view called getFragmentManager().findFragmentByTag(REVIEW_FRAG_TAG) : not null", true);
            }

            UserInfo info = UserUtils.getUserInfo(getActivity());
            // The flag button is hidden on the signed-in user's own review; for anyone else,
            // including no signed-in user, this fragment handles its clicks.
            if(info != null && info.getUid().equals(mReview.getUid()))
                bFlagReview.setVisibility(View.GONE);
            else
                bFlagReview.setOnClickListener(this);


        }
    }

    /**
     * A rating of zero or below hides both star images. A positive rating, such as 4, is widened
     * to 4.0 and drawn as a bitmap into the full-stars image. The empty-stars image is only shown,
     * never redrawn.
     */
    private void createSetRatingImage(int irating, ImageView emptyStars, ImageView fullStars){
        double rating = ((double) irating * 1.0);

        if (rating > 0) {

            emptyStars.setVisibility(View.VISIBLE);
            fullStars.setVisibility(View.VISIBLE);

            ivFullStars.setImageBitmap(MovieHelper.createRatings(ivFullStars.getContext(),
                    null, rating, R.drawable.ic_user_stars));
        } else {
            emptyStars.setVisibility(View.GONE);
            fullStars.setVisibility(View.GONE);
        }
    }

    Review getReview() {
        return mReview;
    }

    public void setReview(Review review) {
        mReview = review;
    }

    public BusinessListing getBusiness() {
        return mBusiness;
    }

    public void setBusiness(BusinessListing mBusiness) {
        this.mBusiness = mBusiness;
    }

    @Override
    public void onClick(View v) {

        // The dialog lists two choices whose positions drive the request built below: 0 flags the
        // author's picture, 1 flags the review.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Flag as Inappropriate");

        List<String> options = new ArrayList<>();

        options.add("Flag Profile Picture");
        options.add("Flag Review");


        BlandListAdapter adapter = new BlandListAdapter(getActivity(), R.layout.list_bland_item,options);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ReviewQuery query = new ReviewQuery();
                // 3 = flag request
                query.setTYPE(3);
                query.setListing(mBusiness);

                // A picture flag is keyed by the author's uid and is dropped with a toast when the
                // review has no usable images; a review flag is keyed by review id and also sends
                // the rating.
                if (which == 0) {

                    query.setUid(getReview().getUid());
                    query.setFlagType(FLAGTYPE.IMAGE);

                    boolean hasImages = mReview.hasValidImages();

                    if (!hasImages) {

                        Toast.makeText(getActivity(), "User does not have an image.", Toast.LENGTH_SHORT).show();
                        return;

                    }

                } else {

                    query.setReviewId(getReview().getReviewId());
                    query.setFlagType(FLAGTYPE.REVIEW);

                    query.setRating(mReview.getRating());

                }

                // Both flag kinds send the review text with the query.
                query.setReviewText(mReview.getText());

                // The search runs with the shared bus, so its ReviewResult reaches onReceived
                // instead of a callback here.
                YPSearch<ReviewQuery, ReviewResult> search = new YPSearch<>(getActivity(), null, Directory.getEventBus());
                search.setClient(new ReviewClient());
                search.execute(query);

                dialog.dismiss();

            }
        });

        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        builder.show();

    }

    @Subscribe
    public void onReceived(ReviewResult result){

        Dlog.d(CLASS_NAME + ".onReceived()", "result :" + result);

        // Only a successful flag request (type 3) shows the confirmation; other results on the bus
        // are logged and ignored.
        if (result.getResponseType() == ResponseType.GOOD_TO_GO && result.getQuery().getTYPE() == 3)
            Toast.makeText(getActivity(), "Flagged", Toast.LENGTH_SHORT).show();

    }

    /**
     * Turns a one-based month string into its full English name: "03" becomes m = 2 and so
     * "March". Numbers outside 1 to 12 return the input unchanged, and non-numeric input throws
     * NumberFormatException.
     */
    private String monthName(String month) {

        int m = Integer.parseInt(month);

        m = m - 1;

        if (m == 0)
            month = "January";
        else if (m == 1)
            month = "February";
        else if (m == 2)
            month = "March";
        else if (m == 3)
            month = "April";
        else if (m == 4)
            month = "May";
        else if (m == 5)
            month = "June";
        else if (m == 6)
            month = "July";
        else if (m == 7)
            month = "August";
        else if (m == 8)
            month = "September";
        else if (m == 9)
            month = "October";
        else if (m == 10)
            month = "November";
        else if (m == 11)
            month = "December";

        return month;
    }

    @Override
    public void receivedData(UserResult result) {
        // Expects text whose first space-separated token is year-month-day; the year and month are
        // taken from that token, so a month part "03" yields "Member since: March" followed by the
        // year. An empty value clears the line.
        if(!TextUtils.isEmpty(result.getMemberSince())) {

            String[] memberSinceData = result.getMemberSince().split(" ");

            String[] datedata = memberSinceData[0].split("-");

            String year = datedata[0];
            String month = datedata[1];

            String memberSince = monthName(month) + " " + year;
            tvUserSince.setText("Member since: " + memberSince);
        } else {
            tvUserSince.setText("");
        }

        // The review count is shown whether or not a member-since value was present.
        tvReviewsTotal.setText("Reviews: " + result.getReviewTotal());

    }
}
