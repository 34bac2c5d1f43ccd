/*
 * Shows the profile screen of the business listing held in the shared store: a map, action
 * buttons, extra-info buttons, description, tagline, hours, a claim area, reviews, featured
 * listings and deals. onCreateView binds the views and runs setupView with whatever the store
 * holds. If the listing has no profile hit yet, onResume starts a profile search through
 * YPSearchManager. The result comes back on the event bus, which is registered only between
 * onStart and onStop. onReceived merges the result into the listing, saves it, posts it again and
 * reruns setupView. Reviews, featured listings and deals are built only after the listing is
 * marked profile-hit and its search type is BUSINESS or DEALS.
 */
package com.zalrera.yp.ui.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.listeners.ListingOnItemClickListener;
import com.zalrera.yp.listings.ListingsFinder;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.DealItem;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.queries.ProfileQuery;
import com.zalrera.yp.model.results.ProfileResult;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.adapters.ListingAdapter;
import com.zalrera.yp.ui.deals.profile.DealsBusinessFragment;
import com.zalrera.yp.ui.maps.MapsFragment;
import com.zalrera.yp.ui.web.WebActivity;
import com.zalrera.yp.vaults.NV;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import java.net.URLDecoder;
import java.util.List;

import utilities.UIUtils;
import utilities.log.Dlog;

public class ListingsProfileFragment extends Fragment implements FragmentManager.OnBackStackChangedListener {

    private static final boolean DEBUG_THIS = false;

    /**
     * Scale applied to the reviews area's top in getReviewsX; a top of 400 px gives 520.
     */
    private static final double OFFSET_SCALE = 1.3;

    public static final String CLASS_NAME = ListingsProfileFragment.class.getName();

    /**
     * Tag for the map fragment, used in both profile_map_frame and dealprofile_map_frame.
     */
    private final String MAP_FRAGMENT_ID    = "MAPS";
    /**
     * Tag under which initReviews adds the reviews fragment to the activity's fragment manager.
     */
    private final String REVIEW_FRAGMENT_ID = "review";

    /**
     * Bundle key that carries mSendProfileHit across re-creation.
     */
    private final String EXTRA_SEND_PROFILE_HIT = "profileHit";

    /**
     * Each button is a row, an icon and a label; grayOutIconAndButton and enableIconAndButton
     * switch all three together.
     */
    private LinearLayout llCall;
    private ImageView    ivCall;
    private TextView     tvCall;

    private LinearLayout llDirections;
    private ImageView    ivDirections;
    private TextView     tvDirections;

    private LinearLayout llWebsite;
    private ImageView    ivWebsite;
    private TextView     tvWebsite;

    private LinearLayout llDeals;
    private ImageView    ivDeals;
    private TextView     tvDeals;

    /**
     * Container of the menu, reserve, events, catalog and biography buttons; initInfo hides it
     * when all five are grayed out.
     */
    private View         llAdditionalInfoArea;
    private LinearLayout llMenu;
    private ImageView    ivMenu;
    private TextView     tvMenu;

    private LinearLayout llReserve;
    private ImageView    ivReserve;
    private TextView     tvReserve;

    private LinearLayout llEvents;
    private ImageView    ivEvents;
    private TextView     tvEvents;

    private LinearLayout llCatalog;
    private ImageView    ivCatalog;
    private TextView     tvCatalog;

    private LinearLayout llBiography;
    private ImageView    ivBiography;
    private TextView     tvBiography;

    private LinearLayout llAddContact;
    private ImageView    ivAddContatct;
    private TextView     tvAddContact;

    private LinearLayout      llDescriptionArea;
    private TextView          tvDescription;

    private LinearLayout      llTaglineArea;
    private TextView          tvTagline;

    private View              llHours;
    private TextView          tvHours;

    private TextView          tvListingBy;

    private RelativeLayout    rlClaimArea;
    private ImageView         ivClaimButton;
    private TextView          tvClaimText;

    private FrameLayout       flMap;

    private View              llDealsArea;

    /**
     * Set by initMap and by onBackStackChanged; onReceived calls enableSmallMap on whichever
     * instance it holds.
     */
    private MapsFragment      mMapFragment;

    private ViewReviewsFragment mReviewsFragment;

    private YPSearchManager     mSearchManager;

    private TrackerManager      mTrackerManager;

    /**
     * Table of featured-listing rows and dividers, filled by initListings; listArea is its
     * container and is hidden when there are no rows to show.
     */
    private TableLayout       list;

    /**
     * Filled by createDealsSection when the deals button or the deals area is tapped.
     */
    private LinearLayout	  dealsTable;

    private View			  listArea;

    private View              pbReviewProgress;

    /**
     * True once the profile hit for this listing has been requested or its tracking event sent, so
     * onResume does neither twice; it is saved in onSaveInstanceState.
     */
    private boolean mSendProfileHit;
    /**
     * Lets onReceived merge the profile data into the listing only once for this fragment
     * instance, even if more results arrive.
     */
    private boolean mReceivedProfileRequest = false;

    /**
     * Name, street, second address line and phone, each ended by a newline except the phone; built
     * by initClaimedBusiness and passed to the claimed-business dialog.
     */
    private String emailBody = "";

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public ListingsProfileFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_listings_profile, container, false);
        bindView(view);
        // Runs before any profile result arrives; with no profile hit yet, only the map, buttons,
        // info, description, hours and claim parts are filled.
        setupView(true);

        // Restoring the flag after re-creation keeps onResume from sending the tracking event a
        // second time.
        if(savedInstanceState != null)
            mSendProfileHit = savedInstanceState.getBoolean(EXTRA_SEND_PROFILE_HIT);

        Dlog.d(CLASS_NAME+".onCreateView()", "Listing ID :" + ProfileActivity.LISITNGID );
        return view;
    }

    /**
     * Caches every view this fragment updates later. It also creates a fresh search manager and
     * tracker, so both are tied to the current view.
     */
    private void bindView(View view) {
        llCall = (LinearLayout)view.findViewById(R.id.profile_button_call);
        ivCall = (ImageView)view.findViewById(R.id.profile_call_image);
        tvCall = (TextView)view.findViewById(R.id.profile_call_text);

        llAddContact = (LinearLayout)view.findViewById(R.id.profile_button_add_contact);
        ivAddContatct = (ImageView)view.findViewById(R.id.profile_add_contact_image);
        tvAddContact = (TextView)view.findViewById(R.id.profile_add_contact_text);

        llDirections = (LinearLayout)view.findViewById(R.id.profile_button_directions);
        ivDirections = (ImageView)view.findViewById(R.id.profile_directions_image);
        tvDirections = (TextView)view.findViewById(R.id.profile_directions_text);

        llWebsite = (LinearLayout)view.findViewById(R.id.profile_button_website);
        ivWebsite = (ImageView)view.findViewById(R.id.profile_website_image);
        tvWebsite = (TextView)view.findViewById(R.id.profile_website_text);

        llDeals = (LinearLayout)view.findViewById(R.id.profile_button_deals);
        ivDeals = (ImageView)view.findViewById(R.id.profile_deals_image);
        tvDeals = (TextView)view.findViewById(R.id.profile_deals_text);

        llAdditionalInfoArea = view.findViewById(R.id.profile_additional_item_area);
        llMenu = (LinearLayout)view.findViewById(R.id.profile_button_menu);
        ivMenu = (ImageView)view.findViewById(R.id.profile_menu_image);
        tvMenu = (TextView)view.findViewById(R.id.profile_menu_text);

        llReserve = (LinearLayout)view.findViewById(R.id.profile_button_reserve);
        ivReserve = (ImageView)view.findViewById(R.id.profile_reserve_image);
        tvReserve = (TextView)view.findViewById(R.id.profile_reserve_text);

        llEvents = (LinearLayout)view.findViewById(R.id.profile_button_events);
        ivEvents = (ImageView)view.findViewById(R.id.profile_events_image);
        tvEvents = (TextView)view.findViewById(R.id.profile_events_text);

        llCatalog = (LinearLayout)view.findViewById(R.id.profile_button_catalog);
        ivCatalog = (ImageView)view.findViewById(R.id.profile_catalog_image);
        tvCatalog = (TextView)view.findViewById(R.id.profile_catalog_text);

        llBiography = (LinearLayout)view.findViewById(R.id.profile_button_biography);
        ivBiography = (ImageView)view.findViewById(R.id.profile_biography_image);
        tvBiography = (TextView)view.findViewById(R.id.profile_biography_text);

        flMap = (FrameLayout)view.findViewById(R.id.profile_map_frame);

        pbReviewProgress = view.findViewById(R.id.profile_review_progressbar);

        tvDescription = (TextView)view.findViewById(R.id.profile_description_text);
        llDescriptionArea = (LinearLayout) view.findViewById(R.id.profile_description_area);
        tvTagline = (TextView)view.findViewById(R.id.profile_tagline_text);
        llTaglineArea = (LinearLayout) view.findViewById(R.id.profile_tagline_area);
        llHours = view.findViewById(R.id.profile_hours_area);
        tvHours = (TextView)view.findViewById(R.id.profile_hours_text);

        tvListingBy = (TextView)view.findViewById(R.id.profile_listing_by);

        rlClaimArea = (RelativeLayout)view.findViewById(R.id.profile_claim_area);
        ivClaimButton = (ImageView)view.findViewById(R.id.profile_claim_button);
        tvClaimText = (TextView)view.findViewById(R.id.profile_claim_text);

        list  = (TableLayout)view.findViewById(R.id.profile_featured_list);
        listArea  = view.findViewById(R.id.profile_featured_area);

        dealsTable = (LinearLayout)view.findViewById(R.id.profile_deals_table);
        llDealsArea = view.findViewById(R.id.profile_deals_area);

        mSearchManager = new YPSearchManager();
        mTrackerManager = new TrackerManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Three cases. No stored listing closes the screen. A listing without a profile hit
        // fetches its details. A listing already hit whose tracking event is not yet sent only
        // sends that event.
        BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
        if(business == null){
            getActivity().onBackPressed();
        } else if(!business.isProfileHit()){
            // The fetched details arrive later through onReceived on the event bus.
            String url = business.getUrlGroup().getSerpProfileHit();
            fetchProfileDetails(url);
            // Runs on a background thread and only records the decoded redirect target for crash
            // reports.
            setCrashlyticsLogInfo();
            mSendProfileHit = true;
        } else if(business.isProfileHit() && !mSendProfileHit){
            // profile hit was already made but the tracking event was not sent yet
            mTrackerManager.initTrackEvent(business.getUrlGroup().getSerpProfileHit());
            mSendProfileHit = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // While registered, ProfileResult events reach onReceived. After onStop unregisters the
        // fragment, results posted while it is stopped are not received here.
        Directory.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Directory.getEventBus().unregister(this);
    }

    private void setCrashlyticsLogInfo() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
                    if (business != null) {
                        String[] arr = business.getUrlGroup().getSerpProfileHit().split("&");
                        int position = 0;
                        int length = arr.length;
                        for (int i = 0; i < length; i++) {
                            if (arr[i].contains("redirect")) {
                                break;
                            }
                            position++;
                        }
                        // position equals the array length when no part contains "redirect";
                        // nothing is recorded then.
                        if (position < arr.length) {
                            String url = URLDecoder.decode(arr[position], "UTF-8").replaceFirst("redirect=", "");
                            Crashlytics.setString("LastProfileHit", url);
                            Dlog.d("crashlytics", url + "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Saves the tracking flag so onCreateView can restore it.
        outState.putBoolean(EXTRA_SEND_PROFILE_HIT, mSendProfileHit);
    }

    /**
     * Does nothing when the store has no listing. init_map decides whether a new map fragment
     * replaces the one in the frame.
     */
    private void setupView(boolean init_map) {
        BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
        if(business != null){
            if(init_map)initMap(business);
            initUnderMapButtons(business);
            initInfo();
            initDescriptionAndHours();
            initClaimedBusiness();
            // The reviews, featured-list and deals sections need profile data, so they are built
            // only after a profile hit and only for BUSINESS or DEALS searches.
            if(business.isProfileHit() && (business.getSearchType() == SearchType.BUSINESS || business.getSearchType() == SearchType.DEALS)){
                initReviews();
                initListings();
                initDeals();
            }else{
                // No profile sections will be built here, so the review spinner is not shown.
                pbReviewProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Enables each button whose data is present and grays out the rest. The listing-by line is
     * shown only when that text is not empty. The deals button's click handler is attached later
     * by initDeals.
     */
    private void initUnderMapButtons(final BusinessListing business) {
        if(!TextUtils.isEmpty(business.getDetails().getListingBy())){
            tvListingBy.setVisibility(View.VISIBLE);
            tvListingBy.setText(business.getDetails().getListingBy());
        } else {
            tvListingBy.setVisibility(View.GONE);
        }
        if(TextUtils.isEmpty(business.getDetails().getPhone())){
            grayOutIconAndButton(ivCall, tvCall, llCall);
        } else {
            enableIconAndButton(ivCall, tvCall, llCall);
        }
        if(TextUtils.isEmpty(business.getUrlGroup().getProfileAddContactHit())){
            grayOutIconAndButton(ivAddContatct, tvAddContact, llAddContact);
        } else {
            enableIconAndButton(ivAddContatct, tvAddContact, llAddContact);
        }
        if(!business.getPlacemark().isValidLocation()){
            grayOutIconAndButton(ivDirections, tvDirections, llDirections);
        } else {
            enableIconAndButton(ivDirections, tvDirections, llDirections);
        }
        if(TextUtils.isEmpty(business.getUrlGroup().getProfileWebsiteHit())){
            grayOutIconAndButton(ivWebsite, tvWebsite, llWebsite);
        } else {
            enableIconAndButton(ivWebsite, tvWebsite, llWebsite);
        }
        // Deals count as present whenever the deals object is not null, even if its item list is
        // empty.
        if(business.getDeals() == null){
            grayOutIconAndButton(ivDeals, tvDeals, llDeals);
        } else {
            enableIconAndButton(ivDeals, tvDeals, llDeals);
        }

    }

    /**
     * When deals exist, both the deals button and the deals teaser area expand the deal list.
     * Attaching a click listener also makes the button clickable again.
     */
    private void initDeals(){
        BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
        if(business.getDeals() != null) {
            llDeals.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the listing again at click time, so the deals shown are the ones
                    // stored when tapped.
                    BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
                    createDealsSection(business);
                }
            });
            llDealsArea.setVisibility(View.VISIBLE);
            llDealsArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
                    createDealsSection(business);
                }
            });
        }
    }

    /**
     * Hides the teaser area and rebuilds the table from scratch, so repeated taps do not duplicate
     * rows. Each deal row is preceded by a 1 px divider.
     */
    private void createDealsSection(BusinessListing business) {
        llDealsArea.setVisibility(View.GONE);
        dealsTable.setVisibility(View.VISIBLE);
        dealsTable.removeAllViews();
        for (DealItem item : business.getDeals().getItems()) {
            View ruler = new View(getActivity());
            ruler.setBackgroundColor(getActivity().getResources().getColor(R.color.dividerColor));
            dealsTable.addView(ruler, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1));
            View view = getActivity().getLayoutInflater().inflate(R.layout.list_profile_deal_item, null);
            TextView type = (TextView) view.findViewById(R.id.list_profile_deal_type);
            TextView text = (TextView) view.findViewById(R.id.list_profile_deal_text);
            // The label is the deal type followed by a colon, such as "Coupon:".
            type.setText(item.getDealType() + ":");
            text.setText(item.getDetails().getTagLine());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's tag, set below before the row is added, holds the DealItem this
                    // click refers to.
                    DealItem item = (DealItem) v.getTag();
                    String url = item.getUrlGroup().getProfileCouponHit();
                    // A deal with a coupon URL opens it in WebActivity. Without one, the tap is
                    // passed on to the call button's click handling.
                    if(!TextUtils.isEmpty(url)) {
                        try {
                            Intent webViewIntent = new Intent(getActivity(), WebActivity.class);
                            webViewIntent.setData(Uri.parse(url));
                            startActivity(webViewIntent);
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        llCall.performClick();
                    }
                    // A failure while logging the analytics event is ignored so the click still
                    // completes.
                    try{
                        FlurryAgent.logEvent("Profile Deals Clicked");
                    }catch(Exception e){

                    }
                }
            });
            // Binds the item to its row for the click listener above.
            view.setTag(item);
            dealsTable.addView(view);
        }
    }

    /**
     * Dims the icon to the disabled opacity, lightens the label and stops the row from taking
     * clicks.
     */
    private void grayOutIconAndButton(ImageView iv, TextView tv, View v) {
        UIUtils.setImageAlpha(iv, NV.DISABLED_OPACITY);
        tv.setTextColor(getActivity().getResources().getColor(R.color.profile_lightened_text));
        v.setClickable(false);
    }

    /**
     * Reverses grayOutIconAndButton: the row takes clicks, the icon is at full opacity and the
     * text is black.
     */
    private void enableIconAndButton(ImageView iv, TextView tv, View v) {
        v.setClickable(true);
        UIUtils.setImageAlpha(iv, NV.ENABLED_OPACITY);
        tv.setTextColor(Color.BLACK);
    }

    /**
     * Returns the reviews area's top multiplied by OFFSET_SCALE and truncated. A top of 201 px
     * gives (int) 261.3 = 261. It returns 0 when the view does not exist yet or the lookup throws.
     */
    public int getReviewsX() {
        int x = 0;
        try {
            x = (int) (getView().findViewById(R.id.reviews_area).getTop() * OFFSET_SCALE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return x;
    }

    /**
     * Enables each of the five extra-info buttons whose data is present. The shared area is shown
     * if at least one is enabled. Menu, bios, events and products count as present when their
     * collections are not empty; reserve counts when its reservation URL is not empty.
     */
    private void initInfo(){
        BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
        boolean showAdditonalInfoAreas = false;

        if(business.getAdditionalInfo().getMenu().isEmpty()){
            grayOutIconAndButton(ivMenu, tvMenu, llMenu);
        } else {
            enableIconAndButton(ivMenu, tvMenu, llMenu);
            showAdditonalInfoAreas = true;
        }
        if(business.getAdditionalInfo().getBios().isEmpty()){
            grayOutIconAndButton(ivBiography, tvBiography, llBiography);
        } else {
            enableIconAndButton(ivBiography, tvBiography, llBiography);
            showAdditonalInfoAreas = true;
        }
        if(business.getAdditionalInfo().getEvents().isEmpty()){
            grayOutIconAndButton(ivEvents, tvEvents, llEvents);
        } else {
            enableIconAndButton(ivEvents, tvEvents, llEvents);
            showAdditonalInfoAreas = true;
        }
        if(business.getAdditionalInfo().getProducts().isEmpty()){
            grayOutIconAndButton(ivCatalog, tvCatalog, llCatalog);
        } else {
            enableIconAndButton(ivCatalog, tvCatalog, llCatalog);
            showAdditonalInfoAreas = true;
        }
        if(TextUtils.isEmpty(business.getUrlGroup().getProfileReservationHit())){
            grayOutIconAndButton(ivReserve, tvReserve, llReserve);
        } else {
            enableIconAndButton(ivReserve, tvReserve, llReserve);
            showAdditonalInfoAreas = true;
        }
        if(showAdditonalInfoAreas){
            llAdditionalInfoArea.setVisibility(View.VISIBLE);
        } else {
            llAdditionalInfoArea.setVisibility(View.GONE);
        }
    }

    /**
     * The map replaces any earlier one in its frame, under the MAPS tag, only for a valid
     * location; otherwise the frame is hidden. Errors are logged and the rest of setup continues.
     */
    private void initMap(BusinessListing business) {
        try{
            if(business.getPlacemark().isValidLocation()) {
                Dlog.d("ListingsProfileFragment", "Valid Data");
                flMap.setVisibility(View.VISIBLE);
                mMapFragment = new MapsFragment();
                Dlog.d("ListingsProfileFragment", "Valid Data1");
                mMapFragment.setBusinessName(business.getDetails().getBusinessName());
                mMapFragment.setPlacemark(business.getPlacemark());
                mMapFragment.setHitUrl(business.getUrlGroup().getProfileMapHit());
                mMapFragment.setDisableUI(true);

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.profile_map_frame, mMapFragment, MAP_FRAGMENT_ID).commit();
            } else {
                Dlog.d("ListingsProfileFragment", "Invalid");
                flMap.setVisibility(View.GONE);
            }
        }catch(Exception ex){
            Dlog.d("ListingsProfileFragment", "Map Error");
            ex.printStackTrace();
        }
    }

    /**
     * Adds a new reviews fragment for the stored listing. It passes the review count to the
     * BusinessFragment in default_frame and hides the review spinner.
     */
    private void initReviews() {
        BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
        mReviewsFragment = new ViewReviewsFragment();
        mReviewsFragment.setListing(business);
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.profile_review_frame, mReviewsFragment, REVIEW_FRAGMENT_ID).commit();
        Dlog.d("listings", "reviews = " + business, false);
        // The review frame is shown after 500 ms. While getView() or the frame lookup throws, the
        // check repeats every 500 ms, as long as the fragment is added.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    getView().findViewById(R.id.profile_review_frame).setVisibility(View.VISIBLE);
                } catch (Exception e){
                    if (isAdded()) {
                        new Handler().postDelayed(this, 500);
                    }
                }
            }
        }, 500);
        // Fails quietly if default_frame holds no BusinessFragment or the listing or its reviews
        // are missing.
        try {
            ((BusinessFragment)getFragmentManager().findFragmentById(R.id.default_frame)).profileHit(Directory.getStore().getBusinessListing(getActivity()).getDetails().getReviews().size());
        } catch (Exception e){}
        pbReviewProgress.setVisibility(View.GONE);
    }

    /**
     * Lists the featured listings, except the one on screen, as tappable rows with dividers.
     * Tapping a row opens that listing's profile and finishes this activity. Any exception hides
     * the whole featured area.
     */
    private void initListings()
    {
        try{
            // The featured set is cached in a static field on ProfileActivity and is taken from
            // the store's current results only when that field is still null.
            if(ProfileActivity.FEATURED_LISTINGS == null)
                ProfileActivity.FEATURED_LISTINGS = Directory.getStore().listingsResults.get(ListingsFinder.CURRENT_LISTINGS_ID).getFeaturedListSet(null);

            if(ProfileActivity.FEATURED_LISTINGS.size() > 0)
            {
                listArea.setVisibility(View.VISIBLE);
                list.removeAllViews();
                int i=0;
                // Background for rows that are not selected, built from the four color components
                // in NV; selectedColor marks a row once it is tapped.
                final int defaultColor = Color.argb(NV.FEATURED_LISTING_COLOR_A, NV.FEATURED_LISTING_COLOR_R, NV.FEATURED_LISTING_COLOR_G, NV.FEATURED_LISTING_COLOR_B);
                final int selectedColor = getActivity().getResources().getColor(R.color.focused_orange_color);
                for(BusinessListing iListing : ProfileActivity.FEATURED_LISTINGS)
                {
                    Dlog.d(CLASS_NAME+".initListings()", iListing.getId());
                    // Skips the listing being shown. Example: for [A, B, C] while viewing B, rows
                    // are built for A with index 0 and C with index 2.
                    if(!ProfileActivity.LISITNGID.equals(iListing.getId()))
                    {
                        View v = ListingAdapter.CreateView(getActivity(), i, null, iListing);
                        list.addView(v);
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tag is the entry's index in FEATURED_LISTINGS, so get(pos)
                                // returns the same listing that built the row.
                                int pos = (Integer) v.getTag();
                                if(ProfileActivity.FEATURED_LISTINGS != null &&
                                        ProfileActivity.FEATURED_LISTINGS.size() > 0){
                                    v.setBackgroundColor(selectedColor);
                                    BusinessListing listing = ProfileActivity.FEATURED_LISTINGS.get(pos);
                                    ListingOnItemClickListener.sendToProfile(getActivity(), pos, listing, v);
                                    getActivity().finish();
                                }
                            }
                        });
                        v.setBackgroundColor(defaultColor);
                        View ruler = new View(getActivity());
                        ruler.setBackgroundColor(getActivity().getResources().getColor(R.color.dividerColor));
                        list.addView(ruler, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, 1));
                    }
                    // i is the entry's index in FEATURED_LISTINGS, which the row's tag holds.
                    i++;
                }
            }
            else
            {
                listArea.setVisibility(View.GONE);
            }
        }
        catch(Exception e1)
        {
            listArea.setVisibility(View.GONE);
        }
    }

    /**
     * Both updates are posted to the views' message queues, so they run on the UI thread after the
     * current work. Each runnable re-reads the listing and catches its own exceptions, so a
     * failure in one leaves the other intact.
     */
    private void initDescriptionAndHours() {
        tvDescription.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
                    // A description must be non-empty and not the literal text "null" to be shown.
                    if (businessHasValidDescription(business)) {
                        tvDescription.setText(business.getDetails().getDescription());
                        llDescriptionArea.setVisibility(View.VISIBLE);
                    } else {
                        llDescriptionArea.setVisibility(View.GONE);
                    }
                    if (business != null && business.getDetails() != null
                            && !TextUtils.isEmpty(business.getDetails().getTagLine())) {
                        tvTagline.setText(business.getDetails().getTagLine());
                        llTaglineArea.setVisibility(View.VISIBLE);
                    } else {
                        llTaglineArea.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        tvHours.post(new Runnable() {
            @Override
            public void run() {
                try {
                    BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
                    // A missing listing or details object throws here; the catch below leaves the
                    // hours area as it was.
                    if (!TextUtils.isEmpty(business.getDetails().getHours())) {
                        tvHours.setText(business.getDetails().getHours());
                        llHours.setVisibility(View.VISIBLE);
                    } else {
                        llHours.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the claim area only for BUSINESS searches on listings that are not featured and have a
     * claim URL. Otherwise the area is hidden. Any exception is printed and leaves the area as it
     * was.
     */
    private void initClaimedBusiness() {
        try{
            final BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
            final String claimListingUrl = business.getUrlGroup().getClaimListingHit();
            Dlog.d(CLASS_NAME+".initClaimedBusiness()", "claimListingUrl :"+ claimListingUrl);
            if(business.getSearchType() == SearchType.BUSINESS && !business.getDetails().isFeatured()
                    && !TextUtils.isEmpty(claimListingUrl)){
                rlClaimArea.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(business.getDetails().getBusinessName())) {
                    String businessName = business.getDetails().getBusinessName();
                    emailBody = businessName + "\n";
                }

                if (!TextUtils.isEmpty(business.getPlacemark().getThoroughfare())) {
                    String address1 = business.getPlacemark().getThoroughfare();
                    emailBody = emailBody + address1 + "\n";
                }

                if (!TextUtils.isEmpty(business.getPlacemark().getAddress2())) {
                    String address2 = business.getPlacemark().getAddress2();
                    emailBody = emailBody + address2 + "\n";
                }

                if (!TextUtils.isEmpty(business.getDetails().getPrettyPhone())) {
                    String phoneNumber = business.getDetails().getPrettyPhone();
                    emailBody = emailBody + phoneNumber;
                }

                // A claimed value of 1 uses the gray style, and tapping opens the claimed-business
                // dialog. Any other value uses the blue style and opens the claim URL in a
                // browser.
                if (business.getAdditionalInfo().getClaimed() == 1) {
                    rlClaimArea.setBackgroundResource(R.drawable.btn_default_holo_light);
                    ivClaimButton.setImageResource(R.drawable.claim_check_gray);
                    tvClaimText.setTextColor(getResources().getColor(R.color.claim_button_text));
                } else {
                    rlClaimArea.setBackgroundResource(R.drawable.btn_blue_holo_light);
                    ivClaimButton.setImageResource(R.drawable.claim_check_white);
                    tvClaimText.setTextColor(getResources().getColor(R.color.white));
                }
                rlClaimArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (business.getAdditionalInfo().getClaimed() == 1) {
                                // emailBody is read when tapped, so it holds whatever
                                // initClaimedBusiness built most recently.
                                alertBusinessClaimed(getContext(), emailBody);
                            } else {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(claimListingUrl));
                                startActivity(browserIntent);
                            }
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                rlClaimArea.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only for a non-null listing with details whose description is non-empty and not the
     * string "null".
     */
    private boolean businessHasValidDescription(BusinessListing business) {
        boolean result = false;
        if (business != null && business.getDetails() != null) {
            String description = business.getDetails().getDescription();
            if (!TextUtils.isEmpty(description) && !description.equals("null")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * A null or empty URL starts nothing. Otherwise the search runs and the review spinner shows
     * until the result path in onReceived or setupView hides it.
     */
    private void fetchProfileDetails(String profileHitUrl) {
        if (profileHitUrl != null && profileHitUrl.length() != 0) {
            ProfileQuery mProfileQuery = new ProfileQuery(profileHitUrl);
            mSearchManager.initProfileSearch(null, mProfileQuery, getActivity());
            pbReviewProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when at least one activity handles the action with the default category. It returns
     * false if the first match's class name contains "EmptyDialActivity", because the list is then
     * cleared.
     */
    public static boolean isIntentAvailable(Context ctx, String actionName) {
        final PackageManager packageManager = ctx.getPackageManager();
        final Intent intent = new Intent(actionName);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);

        if(list.size() != 0){
            if(list.get(0).activityInfo.name.contains("EmptyDialActivity")){
                list.clear();
            }
        }
        return list.size() > 0;
    }

    /**
     * Handles the profile search result. It picks a loaded-hit URL from the result, or the
     * listing's URL when the result has none, and tracks it only on a fresh click for a listing
     * not yet hit. It then marks the listing as hit so onResume will not fetch again. Any
     * exception here returns before the screen is rebuilt.
     */
    @Subscribe
    public void onReceived(ProfileResult result) {
        try {
            Dlog.d(CLASS_NAME+".onReceived()", result.toString());
            if(result == null) {
                return;
            }
            BusinessListing business = Directory.getStore().getBusinessListing(getActivity());

            String url = result.getProfile().getUrls().getProfileLoadedHit();
            if(TextUtils.isEmpty(url) && !TextUtils.isEmpty(business.getUrlGroup().getProfileLoadedHit())) {
                url = business.getUrlGroup().getProfileLoadedHit();
            }
            // Tracking needs a fresh click from ProfileActivity, a listing not yet hit and a
            // non-empty URL; the checks happen before setProfileHit below changes the flag.
            if(ProfileActivity.FRESH_CLICKED && business != null && !business.isProfileHit() && !TextUtils.isEmpty(url)) {
                mTrackerManager.initTrackEvent(url);
            }
            business.setProfileHit(true);

            // On GOOD_TO_GO the deals are replaced on every result, but details, extra info and
            // images are merged only on the first result.
            if(result.getResponseType() == ResponseType.GOOD_TO_GO){
                business.setDeals(result.getListing());
                if(!mReceivedProfileRequest) {
                    mReceivedProfileRequest = true;
                    business.mergeProfileData(result.getProfile().getDetails(), result.getProfile().getUrls());
                    business.mergeAdditionalInfo(result.getAdditionalInfo());
                    // An empty image list from the result leaves the listing's current images in
                    // place.
                    if (!result.getImages().isEmpty()){
                        business.setImages(result.getImages());
                    }
                    try {
                        // A failed save is ignored; the in-memory listing still holds the merged
                        // data.
                        Directory.getStore().saveBusinessListing(getActivity(), business);
                    } catch (Exception e) {
                    }
                    // Posts the updated listing on the bus for other subscribers.
                    Directory.getEventBus().post(business);
                }
            } else {
                // error occured from call to server
                pbReviewProgress.setVisibility(View.GONE);
            }
        }catch(Exception e){
            e.printStackTrace();
            return;
        }
        try {
            // Rebuilds the screen with the merged data and replaces the map. enableSmallMap
            // fails quietly when no map was created.
            setupView(true);
            mMapFragment.enableSmallMap();
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Runs when the back stack changes and business_frame shows a DealsBusinessFragment. For a
     * valid location it removes the map in dealprofile_map_frame and, in a posted runnable, puts a
     * new map there under the same tag. It then stops listening, so this rebuild happens once.
     */
    @Override
    public void onBackStackChanged() {
        if (getFragmentManager().findFragmentById(R.id.business_frame) instanceof DealsBusinessFragment) {
            BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
            if (business.getPlacemark().isValidLocation()) {
                flMap.setVisibility(View.VISIBLE);
                // The replacement is posted so this removal is committed first and the new map is
                // not removed with it.
                getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.dealprofile_map_frame)).commit();
                flMap.post(new Runnable() {
                    @Override
                    public void run() {
                        BusinessListing business = Directory.getStore().getBusinessListing(getActivity());
                        mMapFragment = new MapsFragment();
                        mMapFragment.setPlacemark(business.getPlacemark());
                        mMapFragment.setBusinessName(business.getDetails().getBusinessName());

                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.dealprofile_map_frame, mMapFragment, MAP_FRAGMENT_ID).commit();
                        // After this the fragment no longer gets back-stack callbacks.
                        getFragmentManager().removeOnBackStackChangedListener(ListingsProfileFragment.this);
                    }
                });
            } else {
                flMap.setVisibility(View.GONE);
            }
        }
    }

   /**
    * Shows a dialog with two buttons. Each button dismisses the dialog, then opens a web page in a
    * browser; a missing browser is only printed. ctx must be an Activity, because its layout
    * inflater is used.
    */
   private void alertBusinessClaimed(Context ctx, final String businessInfo) {
        View dialoglayout = ((Activity) ctx).getLayoutInflater().inflate(R.layout.dialog_business_claimed, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        final Dialog d = builder.setView(dialoglayout).create();

        Button btnLogIn = (Button) dialoglayout.findViewById(R.id.dialog_business_claimed_btn_log_in);
        Button btnContact = (Button) dialoglayout.findViewById(R.id.dialog_business_claimed_btn_contact);

        btnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.listings-portal.example"));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.listings-portal.example/contact/"));
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
        });
        d.show();
    }
}
