/*
 * Shows the header of a business or deals profile (name with an optional claim badge, address,
 * distance, phone, price level, stars, review count and logo), loads a banner ad and hosts a
 * listings or deals child fragment below. The listing data sits in static fields, so every
 * instance shares it: setters and clear() change it from outside, onSaveInstanceState and
 * onCreateView carry it across recreation, and setupView reads it on each onResume and whenever a
 * BusinessListing arrives on the event bus. The fragment listens on the bus only between onResume
 * and onPause, for listing updates and scroll lock events. When a deals listing is present it wins
 * over the business listing throughout.
 */
package com.zalrera.yp.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrera.movies.modelcore.utils.MovieHelper;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.events.ScrollViewDisableEvent;
import com.zalrera.yp.events.ScrollViewEnableEvent;
import com.zalrera.yp.events.ViewBusinessPhotosEvent;
import com.zalrera.yp.model.BusinessDetails;
import com.zalrera.yp.model.BusinessImage;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.DealItem;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.deals.profile.DealsBusinessActivity;
import com.zalrera.yp.ui.deals.profile.DealsBusinessFragment;
import com.zalrera.yp.ui.listing.SERPActivity;
import com.zalrera.yp.utils.YPUtils;
import com.zalrera.yp.vaults.SV;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import utilities.UIUtils;
import utilities.location.Placemark;
import utilities.log.Dlog;

public class BusinessFragment extends Fragment
{
    /**
     * Keys for the saved-state Bundle, one per static listing field.
     */
    private static final String EXTRA_BUSINESS = "business";
    private static final String EXTRA_DEALS = "deals";
    private static final String EXTRA_ITEM = "item";

    private static final String CLASS_NAME = BusinessFragment.class.getSimpleName();

    /**
     * Static, so the three fields below outlive any one fragment and are shared by all of them;
     * clear() resets them together.
     */
    private static BusinessListing busListing;
    private static DealItem item;
    private static DealListing dealsListing;

    private TextView tvName;
    private TextView tvAddressOne;
    private TextView tvAddressTwo;
    private TextView tvDistance;
    private TextView tvReviewsTotal;
    private TextView tvPhoneNumber;
    private View vPhoneDistanceSeperator;
    private TextView tvBusinessPhotoTotal;

    private TextView tvPriceLevel;

    private ImageView ivClaimCheck;

    private ImageView ivFullStars;
    private ImageView ivEmptyStars;
    private View llRatingArea;

    private RelativeLayout rlBusinesssPhotoArea;
    private ScrollView mScrollView;
    /**
     * Reassigned by every bindView, so it points at the most recently created view; onDestroyView
     * clears it only while it still belongs to this fragment.
     */
    public static ImageView ivBusinessPhoto;
    /**
     * Guard for the photo tap so the photos event is posted once; setupView sets it back to false
     * on each run.
     */
    public static boolean currentlyOpen;

    private MoPubView moPubView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business, container, false);
        bindView(view);

        // Only entries that are present are restored, so a missing key keeps whatever the static
        // field already holds, possibly set by another instance or a setter.
        if (savedInstanceState != null) {
            Serializable bus = savedInstanceState.getSerializable(EXTRA_BUSINESS);
            Serializable deals = savedInstanceState.getSerializable(EXTRA_DEALS);
            Serializable serializedItem = savedInstanceState.getSerializable(EXTRA_ITEM);

            if (bus != null) {
                busListing = (BusinessListing) bus;
            }
            if (deals != null) {
                dealsListing = (DealListing) deals;
            }
            if (serializedItem != null) {
                item = (DealItem) serializedItem;
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Only non-null fields are written, matching the null checks on restore.
        super.onSaveInstanceState(outState);
        if (busListing != null) {
            outState.putSerializable(EXTRA_BUSINESS, busListing);
        }
        if (dealsListing != null) {
            outState.putSerializable(EXTRA_DEALS, dealsListing);
        }
        if (item != null) {
            outState.putSerializable(EXTRA_ITEM, item);
        }
    }

    /**
     * Caches the views, then sets up the banner ad inside a try, so any failure in ad setup, such
     * as the store returning no listing, skips only the ad while the views bound above stay
     * usable.
     */
    private void bindView(View view)
    {
        YPUtils.removePadding(view.findViewById(R.id.business_full_context_view));
        tvName = ((TextView) view.findViewById(R.id.business_name));

        tvAddressOne = ((TextView) view.findViewById(R.id.business_address_one));
        tvAddressTwo = ((TextView) view.findViewById(R.id.business_address_two));
        tvDistance = ((TextView) view.findViewById(R.id.business_distance));
        tvReviewsTotal = ((TextView) view.findViewById(R.id.business_review_total));
        tvPhoneNumber = ((TextView) view.findViewById(R.id.business_phone_number));
        vPhoneDistanceSeperator = view.findViewById(R.id.business_distance_phone_seperator);
        tvPriceLevel = ((TextView) view.findViewById(R.id.business_pricelevel));

        ivClaimCheck = (ImageView) view.findViewById(R.id.claimCheck);
        ivFullStars = ((ImageView) view.findViewById(R.id.fullstars));
        ivEmptyStars = ((ImageView) view.findViewById(R.id.emptystars));
        llRatingArea = view.findViewById(R.id.business_ratings_area);

        rlBusinesssPhotoArea = (RelativeLayout) view.findViewById(R.id.business_image_area);
        ivBusinessPhoto = ((ImageView) view.findViewById(R.id.business_image));
        tvBusinessPhotoTotal = ((TextView) view.findViewById(R.id.business_photos_total_number));
        mScrollView = (ScrollView) view.findViewById(R.id.business_scrollview);

        try {
            // Banner ad: keywords passed along with the ad request
            String what_raw = SERPActivity.WHAT;

            BusinessListing listing_raw = Directory.getStore().getBusinessListing(getActivity());
            String listing_name_raw = listing_raw.getDetails().getBusinessName();
            String what_encoded = Uri.encode(what_raw, "UTF-8");
            String listing_name_encoded = Uri.encode(listing_name_raw, "UTF-8");
            // Builds comma-separated key:value pairs in encoded and raw form; for a search of
            // pizza and a listing named Cafe the result is
            // what_encoded:pizza,what_raw:pizza,listing_name_encoded:Cafe,listing_name_raw:Cafe.
            String rawKeywords = "what_encoded:" + what_encoded +
                    ",what_raw:" + what_raw +
                    ",listing_name_encoded:" + listing_name_encoded +
                    ",listing_name_raw:" + listing_name_raw;

            Dlog.d("BusinessFragment.bindView()", "Raw Keywords:" + rawKeywords);

            // Passed to the ad view through setLocalExtras together with the keywords.
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("query", "banks");

            // Layout view where the banner ad is shown
            moPubView = (MoPubView) view.findViewById(R.id.business_adview);
            // Hidden up front so the space stays empty until the listener below reports a loaded
            // ad.
            moPubView.setVisibility(View.GONE);

            // A request is made only when the BANNER_ADS flag is "1"; otherwise the view stays
            // GONE, although the listener is still attached.
            if (SV.BANNER_ADS.equals("1")) {

                // The ad unit is chosen by the application type.
                if(Directory.APPLICATION_TYPE == ApplicationType.YP){
                    moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID_YP");
                } else {
                    moPubView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID_DEFAULT");
                }

                moPubView.setKeywords(rawKeywords);
                moPubView.setLocalExtras(params);

                moPubView.loadAd();
            }

            // Show the banner only once an ad has loaded
            moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    Dlog.d(CLASS_NAME + ".onBannerLoaded()", "Ad loaded successfully");
                    moPubView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    Dlog.d(CLASS_NAME + ".onBannerFailed()", "Error :" + errorCode.toString());
                    moPubView.setVisibility(View.GONE);
                }

                @Override
                public void onBannerClicked(MoPubView banner) {

                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here and removal in onPause keep the bus subscriptions to the resumed
        // period and balanced across pause and resume cycles.
        Directory.getEventBus().register(this);

        // Re-run on every resume so static data changed while paused, by setters, clear() or
        // another instance, is shown.
        setupView(getView());
    }

    @Override
    public void onPause() {
        super.onPause();
        Directory.getEventBus().unregister(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A newer profile may already hold the static view; only this fragment's own is cleared.
        if (getView() != null && ivBusinessPhoto == getView().findViewById(R.id.business_image)) {
            ivBusinessPhoto = null;
        }
        super.onDestroyView();
    }

    /**
     * Picks the data source, fills the header, wires the phone and rating taps, adds the child
     * fragment once, sets up photos and finally rebuilds the name with the claim badge; it ignores
     * its view argument and uses the cached fields.
     */
    private void setupView(View view) {
        currentlyOpen = false;

        BusinessDetails details = null;
        Placemark place = null;

        // Loads lazily from the store, deals only inside DealsBusinessActivity and business data
        // only inside ProfileActivity; when a deals listing is already set, the else branch can
        // still load the business listing.
        if (dealsListing == null && getActivity() instanceof DealsBusinessActivity) {
            dealsListing = Directory.getStore().getDealsListing(getActivity());

        } else {
            if (busListing == null && getActivity() instanceof ProfileActivity) {
                busListing = Directory.getStore().getBusinessListing(getActivity());
            }
        }

        if (dealsListing != null) {
            details = dealsListing.getDetails();
            place = dealsListing.getPlacemark();

        } else if (busListing != null) {
            details = busListing.getDetails();
            place = busListing.getPlacemark();

        } else {
            // With neither listing the activity finishes, and because details stays null the check
            // below ends this method.
            getActivity().finish();
        }

        if (details == null || place == null) {
            return;
        }

        // The two trailing spaces match the name rebuilt further down, which replaces this text.
        tvName.setText(details.getBusinessName() + "  ");

        tvAddressOne.setText(place.getThoroughfare());
        tvAddressTwo.setText(place.getAddress2());

        UIUtils.setUpDistanceText(tvDistance, place.getDistance());

        // The separator only makes sense between two items, so it shows only when both distance
        // and phone are non-empty.
        if (!TextUtils.isEmpty(place.getDistance()) && !TextUtils.isEmpty(details.getPrettyPhone())) {
            vPhoneDistanceSeperator.setVisibility(View.VISIBLE);
        } else {
            vPhoneDistanceSeperator.setVisibility(View.GONE);
        }

        // Price level is drawn as that many dollar signs, for example 3 gives "$$$"; zero or less
        // hides the view.
        if (details.getPriceLevel() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < details.getPriceLevel(); i++) {
                sb.append("$");
            }

            tvPriceLevel.setText(sb.toString());
            tvPriceLevel.setVisibility(View.VISIBLE);
        } else {
            tvPriceLevel.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(details.getPrettyPhone())) {
            tvPhoneNumber.setText(details.getPrettyPhone());
            tvPhoneNumber.setVisibility(View.VISIBLE);
        } else {
            tvPhoneNumber.setVisibility(View.GONE);
        }

        // Attached even when the phone view is hidden, so it only fires while the number is
        // visible.
        tvPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try {

                    String profilePhoneCallHit = null;
                    DealListing listing = dealsListing;
                    String phone = null;
                    String place_name = null;
                    BusinessListing business = busListing;

                    // The deals listing wins, as in the header. Only the business listing supplies
                    // profilePhoneCallHit, so for deals that value stays null and the per-item
                    // tracking below is used.
                    if (listing == null) {
                        phone = business.getDetails().getPrettyPhone();
                        place_name = business.getDetails().getBusinessName();
                        profilePhoneCallHit = business.getUrlGroup().getProfilePhoneCallHit();

                    } else {
                        phone = listing.getDetails().getPrettyPhone();
                        place_name = listing.getDetails().getBusinessName();
                    }

                    // ACTION_DIAL opens a dialer with the number filled in but does not place the
                    // call; with no handler a dialog shows the name and number instead.
                    if (ProfileActivity.isIntentAvailable(v.getContext(), Intent.ACTION_DIAL)) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                        startActivity(callIntent);

                        try {
                            // Analytics errors are swallowed so they never block the tracking
                            // below.
                            FlurryAgent.logEvent("Profile Call Made");
                        } catch (Exception e) {}

                    } else {

                        final Context ctx = v.getContext();
                        new AlertDialog.Builder(ctx, AlertDialog.THEME_HOLO_LIGHT).setTitle(place_name).setMessage(phone)
                                .setPositiveButton("Dismiss", null).show();
                    }

                    // Tracking picks one path: the business call hit when present, otherwise for
                    // deals one hit per item, the call hit if a dialer exists or the reveal hit if
                    // not; a deals listing with three items and no dialer therefore sends three
                    // reveal hits.
                    TrackerManager mTrackerManager = new TrackerManager();

                    // Caught separately from the outer try so a tracking error cannot undo the
                    // dial or dialog already shown.
                    try {
                        if (!TextUtils.isEmpty(profilePhoneCallHit)) {
                            mTrackerManager.initTrackEvent(profilePhoneCallHit);

                        } else if (listing != null) {

                            if (ProfileActivity.isIntentAvailable(v.getContext(), Intent.ACTION_DIAL)) {
                                for (DealItem item : listing.getItems()) {
                                    mTrackerManager.initTrackEvent(item.getUrlGroup().getProfilePhoneCallHit());
                                }
                            } else {
                                for (DealItem item : listing.getItems()) {
                                    mTrackerManager.initTrackEvent(item.getUrlGroup().getProfilePhoneRevealHit());
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // A tap on the rating area scrolls down to the reviews in the child fragment.
        llRatingArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reviewsClicked();
            }
        });

        // The review count is shown only for business listings marked as a profile hit.
        if (busListing != null && busListing.isProfileHit()) {
            profileHit(details.getReviews().size());
        }

        createSetRatingImage(details);

        // The child fragment is added only when the frame is empty, so repeated setupView calls
        // and fragments restored by the fragment manager are not duplicated.
        Fragment there = getFragmentManager().findFragmentById(R.id.business_frame);
        if (there == null) {
            addFragment();
        }

        setUpBusinessPhotos(details);

        // Runs after the next layout pass, when the line count is known; it only logs it.
        tvName.post(new Runnable() {

            @Override
            public void run() {
                Dlog.d("BusinessFragment", "Line " + tvName.getLineCount());
            }
        });

        // Show the claim check icon on the same line, right after the business name
        ivClaimCheck.setVisibility(View.GONE);

        // The image span replaces the last of the two spaces, leaving one space between name and
        // badge; for "Cafe  " of length 6 the span covers index 5 to 6.
        String businessName = details.getBusinessName() + "  ";
        SpannableString ss = new SpannableString(businessName);

        // Only business listings with a claimed flag of 1 get the badge; deals listings never do.
        if (busListing != null && busListing.getAdditionalInfo().getClaimed() == 1) {
            Drawable d = getResources().getDrawable(R.drawable.claim_check_blue);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
            ss.setSpan(span, businessName.length() - 1, businessName.length(), 0);
        }

        tvName.setText(ss);

        // If wrapping leaves a line with a single character, rebuild the name with one trailing space
        ViewTreeObserver vto = tvName.getViewTreeObserver();
        final BusinessDetails finalDetails = details;
        // Removes itself once the name has been laid out, so it runs only for that pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The layout is null until the text has been measured, so the listener waits for a
                // non-null layout before removing itself.
                Layout l = tvName.getLayout();
                if (null != l) {
                    tvName.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int lines = l.getLineCount();

                    if (lines > 1) {

                        for (int i = 0; i < lines; i++) { // iterate each line

                            Dlog.d(CLASS_NAME, "Number text in line :" + l.getLineStart(i) + " " + l.getLineEnd(i));

                            // A line holding one character, such as the badge wrapped onto its own
                            // line, triggers a rebuild with a single trailing space, which drops
                            // one space so the badge sits right after the name.
                            if (l.getLineEnd(i) - l.getLineStart(i) == 1) {
                                Dlog.d(CLASS_NAME, "Lines contains single character");

                                // The badge again replaces the last character, now the only space.
                                String businessName = finalDetails.getBusinessName() + " ";
                                SpannableString ss = new SpannableString(businessName);

                                if (busListing != null && busListing.getAdditionalInfo().getClaimed() == 1) {
                                    Drawable d = getResources().getDrawable(R.drawable.claim_check_blue);
                                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                                    ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
                                    ss.setSpan(span, businessName.length() - 1, businessName.length(), 0);
                                }

                                tvName.setText(ss);
                            }

                        }
                    }
                }

            }
        });

    }

    /**
     * The logo decides the photo area: with a logo it is visible, without one it is INVISIBLE and
     * keeps its space; the tap, preload and count apply only to business listings with images.
     */
    private void setUpBusinessPhotos(BusinessDetails details)
    {
        if (!TextUtils.isEmpty(details.getLogo())) {

            UIUtils.setImage(ivBusinessPhoto, details.getLogo(), false);

            if (busListing != null && !busListing.getImages().isEmpty()) {
                ivBusinessPhoto.setClickable(true);

                // Every image is preloaded so the viewer opened by the tap has them ready.
                if (busListing.isProfileHit()) {
                    for (BusinessImage image : busListing.getImages()) {
                        UIUtils.preloadImageP(getActivity(), image.getUrl());
                    }
                }

                if (busListing.isProfileHit()) {
                    ivBusinessPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Posts once, then stays blocked until the next setupView resets the
                            // static flag, which all instances share.
                            if (!currentlyOpen) {

                                ViewBusinessPhotosEvent event = new ViewBusinessPhotosEvent();
                                event.setImages(busListing.getImages());

                                Directory.getEventBus().post(event);
                                currentlyOpen = true;
                            }
                        }
                    });
                }
            }

            if (busListing != null && busListing.getImages() != null && !busListing.getImages().isEmpty() && busListing.isProfileHit()) {

                tvBusinessPhotoTotal.setVisibility(View.VISIBLE);
                // Shows the image count as text, for example 4 images give "4".
                tvBusinessPhotoTotal.setText("" + busListing.getImages().size());
            }

            rlBusinesssPhotoArea.setVisibility(View.VISIBLE);

        } else {
            rlBusinesssPhotoArea.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A deals listing gets a DealsBusinessFragment, handed its data through a static setter; every
     * other case gets a ListingsProfileFragment.
     */
    private void addFragment() {
        Fragment f = null;

        if (dealsListing != null) {

            DealsBusinessFragment dbf = new DealsBusinessFragment();
            DealsBusinessFragment.setListing(dealsListing);
            f = dbf;

        } else {

            ListingsProfileFragment lpf = new ListingsProfileFragment();
            f = lpf;
        }


        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.business_frame, f);
        // commit schedules the add rather than running it right away.
        ft.commit();
    }

    private void createSetRatingImage(BusinessDetails details)
    {
        // Multiplying by 1.0 makes the rating a double; zero or less hides stars and count
        // together.
        double rating = details.getRating() * 1.0;

        if (rating > 0d) {
            ivEmptyStars.setVisibility(View.VISIBLE);
            ivFullStars.setVisibility(View.VISIBLE);
            // The count view starts visible only for profile-hit business listings that have
            // reviews; profileHit fills in its text.
            tvReviewsTotal.setVisibility(busListing != null && busListing.isProfileHit()
                    && !details.getReviews().isEmpty() ? View.VISIBLE : View.GONE);

            // The full-star image is a bitmap built from the rating and the star drawable.
            ivFullStars.setImageBitmap(
                    MovieHelper.createRatings(ivFullStars.getContext(), null, rating, R.drawable.ic_stars_profile));
        } else {
            ivEmptyStars.setVisibility(View.GONE);
            ivFullStars.setVisibility(View.GONE);
            tvReviewsTotal.setVisibility(View.GONE);
        }
    }


    /**
     * Only business profiles scroll, since only they host a ListingsProfileFragment; with a deals
     * listing the cast would fail. Errors, such as the child not being added yet, are printed and
     * ignored.
     */
    void reviewsClicked() {
        if (dealsListing == null) {
            try {
                ListingsProfileFragment fragment =
                        (ListingsProfileFragment) getFragmentManager().findFragmentById(R.id.business_frame);

                ScrollView root =  ((ScrollView) getView().findViewById(R.id.business_scrollview));
                // The value from getReviewsX is used as the vertical scroll target.
                root.smoothScrollTo(0, fragment.getReviewsX());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the count in brackets, for example 12 gives "(12)"; zero or less hides the view.
     */
    public void profileHit(int size) {
        if (size > 0) {
            tvReviewsTotal.setText("(" + size + ")");
            tvReviewsTotal.setVisibility(View.VISIBLE);

        } else {
            tvReviewsTotal.setVisibility(View.GONE);
        }
    }

    public BusinessListing getBusListing()
    {
        return busListing;
    }

    /**
     * Setters write the static fields, so they affect every instance and show on the next
     * setupView.
     */
    public void setBusinessListing(BusinessListing busListing)
    {
        BusinessFragment.busListing = busListing;
    }
    public DealItem getItem()
    {
        return item;
    }
    public void setItem(DealItem item)
    {
        BusinessFragment.item = item;
    }
    public DealListing getDealsListing() {
        return dealsListing;
    }

    public void setDealsListing(DealListing dealsListing)
    {
        BusinessFragment.dealsListing = dealsListing;
    }

    /**
     * Resets shared state; the next setupView then reloads from the store, depending on the host
     * activity.
     */
    public static void clear()
    {
        busListing = null;
        item = null;
        dealsListing = null;
    }


    /**
     * A BusinessListing posted on the bus replaces the business listing, makes the rating area
     * clickable and re-renders; the error from a missing view is ignored.
     */
    @Subscribe
    public void updateInfo(BusinessListing listing) {

        busListing = listing;
        try {
            getView().findViewById(R.id.business_ratings_area).setClickable(true);

        } catch (Exception e) {
            /* ignore */
        }

        setupView(getView());
    }

    @Subscribe
    public void enableScrolling(ScrollViewEnableEvent event) {
        if (mScrollView != null) {
            // Removing the touch listener gives the scroll view back its normal touch handling.
            mScrollView.setOnTouchListener(null);
        }
    }

    @Subscribe
    public void disableScrolling(ScrollViewDisableEvent event) {
        if (mScrollView != null) {
            // The listener consumes every touch sent to the scroll view itself, so it cannot
            // scroll until an enable event arrives.
            mScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }
}
