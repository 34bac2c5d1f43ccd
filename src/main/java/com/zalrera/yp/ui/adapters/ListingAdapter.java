/*
 * Binds BusinessListing rows into list items, keeps a multi-selection of row positions, and
 * deletes selected rows from both the in-memory list and saved storage under a tag. getView hands
 * each row to the static CreateView, which fills a recycled or newly inflated row, sends a
 * listing's impression hit once, and sets up the call button through setUpPhone. Only on the SERP
 * screen does CreateView make row taps call sendToProfile. The tracker and the last clicked
 * position are static, so every instance and every static caller shares them; building an adapter
 * or calling setListings resets the click position. sendToProfile stores the listing, adds it to
 * history and starts the profile screen with the listing's id.
 */
package com.zalrera.yp.ui.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrera.movies.modelcore.utils.MovieHelper;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.interfaces.IAdapterDeletion;
import com.zalrera.yp.listeners.ListingCallListener;
import com.zalrera.yp.listings.ListingsFinder;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.listModel.ListingPhoneInfoItem;
import com.zalrera.yp.storage.ListingsStorage;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.listing.ListingFragment;
import com.zalrera.yp.ui.profile.ProfileActivity;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;

import utilities.UIUtils;
import utilities.log.Dlog;

/**
 * Custom ListView Adapter for Browse and favorites
 */
public class ListingAdapter extends ArrayAdapter<BusinessListing> implements IAdapterDeletion
{

    /**
     * Starts as the same list object given to the ArrayAdapter superclass, and deleteItems removes
     * entries from it directly.
     */
    private ArrayList<BusinessListing> listings;
    /**
     * This field is static, so every ListingAdapter shares one tracker. Building a new adapter
     * replaces it for all instances and for the static CreateView.
     */
    private static TrackerManager trackerManager;

    /**
     * Keys are row positions and only selected positions are stored, so size() is the number of
     * selected rows.
     */
    private        SparseBooleanArray mSelectedItemsIds;

    /**
     * Position of the last row tap that passed the click check. A later tap on the same position
     * is ignored until this is reset to -1.
     */
    private static int previousClickPosition;

    /**
     * The tracker is rebuilt here for all instances. previousClickPosition is set to -1, which
     * matches no real position, so the first tap on any row passes the click check.
     */
    public ListingAdapter(Context context, int textViewResourceId, ArrayList<BusinessListing> objects)
    {
        super(context, textViewResourceId, objects);
        trackerManager = new TrackerManager();
        mSelectedItemsIds = new SparseBooleanArray();
        listings = objects;

        // this should be reset
        previousClickPosition = -1;

    }

    @Override public int getCount()
    {
        // Any exception, such as a null list, is swallowed and the count stays 0.
        int count = 0;
        try
        {
            count = listings.size();
        }
        catch (Exception ex)
        {

        }
        return count;
    }

    @Override public BusinessListing getItem(int position)
    {
        // Stays null when the position is out of range or the list is missing, so callers get null
        // instead of an exception.
        BusinessListing businessListing = null;
        try
        {
            businessListing = listings.get(position);
        }
        catch (Exception ex)
        {

        }
        return businessListing;
    }

    @Override public int getViewTypeCount()
    {
        // Two view types, matching the 0 and 1 that getItemViewType returns.
        return 2;
    }

    @Override public int getItemViewType(int position)
    {
        // Listings with a page number above zero get type 0 and all others get type 1. For
        // example, page 2 gives 0 and page 0 gives 1.
        BusinessListing bl = this.getItem(position);
        if (bl.getPageNumber() > 0 && listings.size() > 0)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    @Override public View getView(int position, View convertView, ViewGroup parent)
    {
        // Selection is keyed by position, so the highlight follows the row index and not the
        // listing object.
        BusinessListing bl = this.getItem(position);

        convertView = CreateView(this.getContext(), position, convertView, bl);

        if (mSelectedItemsIds.get(position))
        {
            convertView.setBackgroundColor(this.getContext().getResources().getColor(R.color.focused_orange_color));
        }
        else if (bl != null)
        {
            // Color 0 is transparent. It clears an orange highlight that a recycled view may still
            // carry from a selected row.
            convertView.setBackgroundColor(0);
        }

        return convertView;
    }

    /**
     * This is static so other screens can bind rows. Click handling depends on ctx's class simple
     * name: rows get listeners only when it is exactly "SERPActivity". It reads trackerManager
     * from the most recently built adapter. The tag is set only on inflation, so it keeps the
     * first position the view was created for.
     */
    public static View CreateView(final Context ctx, final int position, View convertView, final BusinessListing businessListing)
    {
        // A view is inflated only when there is none to recycle.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.list_listing_item, null);
            convertView.setTag(position);
        }

        ImageView ivCall         = (ImageView) convertView.findViewById(R.id.ivListCall);
        TextView  tvName         = (TextView) convertView.findViewById(R.id.coName);
        TextView  tvAddress      = (TextView) convertView.findViewById(R.id.coAddress);
        TextView  tvWhere        = (TextView) convertView.findViewById(R.id.coWhere);
        TextView  tvDistance     = (TextView) convertView.findViewById(R.id.coDistance);
        ImageView ivFullStars    = (ImageView) convertView.findViewById(R.id.fullstars);
        ImageView ivEmptyStars   = (ImageView) convertView.findViewById(R.id.emptystars);
        TextView  tvPriceLevel   = (TextView) convertView.findViewById(R.id.coPriceLevel);
        ImageView ivClaimCheck   = (ImageView) convertView.findViewById(R.id.claimCheck);
        RelativeLayout rlListItem = (RelativeLayout) convertView.findViewById(R.id.rlListItem);
        RelativeLayout rlBusinessOwner = (RelativeLayout) convertView.findViewById(R.id.rlBusinessOwner);
        View            viewDivider    = convertView.findViewById(R.id.viewDivider);

        // Load TextViews
        tvName.setText(businessListing.getDetails().getBusinessName());
        // Street line and second address line both come from the listing's placemark.
        tvAddress.setText(businessListing.getPlacemark().getThoroughfare());
        tvWhere.setText(businessListing.getPlacemark().getAddress2());


        // Load Claim Check button
        ivClaimCheck.setVisibility(View.GONE);
        // The business-owner section and its divider are shown only when the listing asks for the
        // claim button and the context is the SERP screen. Otherwise both are hidden, so recycled
        // rows never keep them.
        if (businessListing.isShowClaimListingButton() && ctx.getClass().getSimpleName().equals("SERPActivity"))
        {
            rlBusinessOwner.setVisibility(View.VISIBLE);
            viewDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            rlBusinessOwner.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        }

        if (ctx.getClass().getSimpleName().equals("SERPActivity"))
        {
            rlListItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Guards against double taps: tapping row 3 twice opens one profile, while
                    // tapping row 4 and then row 3 opens both.
                    if (businessListing != null && position != previousClickPosition)
                    {
                        previousClickPosition = position;

                        // When ListingFragment.menuOut is set, the tap resets selectedMenu to 0
                        // and starts the fragment's animation instead of opening a profile.
                        // previousClickPosition has still been updated, so a second tap on the
                        // same row is then ignored.
                        if (!ListingFragment.menuOut)
                        {
                            sendToProfile(ctx, position, businessListing);
                        }
                        else
                        {
                            ListingFragment.selectedMenu = 0;
                            ListingFragment.getInstance().startAnimation();
                        }

                    }
                    else
                    {
                        Dlog.d("ListingAdapter.onClick()", "Already Clicked");
                    }
                }
            });

            rlBusinessOwner.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        // Opens an external browser. ActivityNotFoundException is caught when no
                        // installed app can handle the intent.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.listing-owners.example"));
                        ctx.startActivity(browserIntent);
                    }
                    catch (ActivityNotFoundException exception)
                    {
                        Dlog.d("ListingAdapter", exception.getMessage());
                    }
                }
            });
        }

        // Load Rating
        createRating(position, ivFullStars, ivEmptyStars, businessListing.getDetails().getRating());

        // The impression is sent only when a hit URL exists and has not already been sent. The
        // flag is set on the listing's URL group, so rebinding the row later does not send it
        // again.
        if (!TextUtils.isEmpty(businessListing.getUrlGroup().getSerpImpressionHit()))
        {
            if (!businessListing.getUrlGroup().isImpressionHit())
            {
                trackerManager.initTrackEvent(businessListing.getUrlGroup().getSerpImpressionHit());
                businessListing.getUrlGroup().setImpressionHit(true);
            }
        }

        // Featured listings show the label "Ad" on a rounded background with centered text. Other
        // rows clear that background and show the distance, right-aligned. Both branches set the
        // same text size because a recycled view may come from either kind of row.
        if (businessListing.getDetails().isFeatured())
        {
            tvDistance.setText("Ad");

            Resources r = ctx.getResources();
            if (r != null)
            {
                Drawable drawable;
                // From API 22 on, the getDrawable overload that takes a theme is used, here with a
                // null theme.
                if (Build.VERSION.SDK_INT >= 22)
                {
                    drawable = r.getDrawable(R.drawable.featured_text_rounded_corners, null);
                }
                else
                {
                    drawable = r.getDrawable(R.drawable.featured_text_rounded_corners);
                }
                // Supporting Background Rounded Corners on Views below Android 4.1 "Jelly Bean"
                if (Build.VERSION.SDK_INT < 16)
                {
                    tvDistance.setBackgroundDrawable(drawable);
                }
                else
                {
                    tvDistance.setBackground(drawable);
                }

                tvDistance.setGravity(Gravity.CENTER);
            }
            tvDistance.setTextSize(10f);
        }
        else
        {

            // The background has to be cleared because a recycled view may still carry the
            // featured background.
            if (Build.VERSION.SDK_INT < 16)
            {
                tvDistance.setBackgroundDrawable(null);
            }
            else
            {
                tvDistance.setBackground(null);
            }

            tvDistance.setGravity(Gravity.RIGHT);

            UIUtils.setUpDistanceText(tvDistance, businessListing.getPlacemark().getDistance());
            tvDistance.setTextSize(10f);
        }

        // Handle buttons and distance if there is no address
        if (businessListing.getSearchType() == SearchType.PHONE)
        {
            // Phone searches hide the distance and center the call icon horizontally.
            tvDistance.setVisibility(View.GONE);

            // This is done to move the phone image to the middle when there is just one
            // icon on the right
            LinearLayout.LayoutParams args = new LinearLayout.LayoutParams(ivCall.getLayoutParams());
            args.gravity = Gravity.CENTER_HORIZONTAL;
            ivCall.setLayoutParams(args);
        }

        // Price Section
        if (businessListing.getDetails().getPriceLevel() > 0)
        {
            // Builds one "$" per price level. For example, level 3 gives "$$$". Levels of 0 or
            // below hide the view.
            StringBuilder SB = new StringBuilder();
            for (int p = 0; p < businessListing.getDetails().getPriceLevel(); p++)
            {
                SB.append("$");
            }
            tvPriceLevel.setText(SB.toString());
            tvPriceLevel.setVisibility(View.VISIBLE);
        }
        else
        {
            tvPriceLevel.setVisibility(View.GONE);
        }

        // Load Phone Listener
        setUpPhone(ivCall, businessListing, ctx);

        // The call icon is visible only when the formatted phone is non-null and non-empty.
        if (businessListing.getDetails().getPrettyPhone() != null && !businessListing.getDetails().getPrettyPhone().equals(""))
        {
            ivCall.setVisibility(View.VISIBLE);
        }
        else
        {
            ivCall.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * A positive rating makes both star images visible and fills the full-stars view with a bitmap
     * from MovieHelper. Bitmaps are cached in Directory.CACHE keyed by the rating, so every row
     * rated, for example, 3.5 reuses one bitmap. A rating of 0 or less makes both views INVISIBLE,
     * which keeps their space in the layout.
     */
    private static void createRating(final int position, ImageView fullStars, ImageView emptyStars, double rate)
    {
        double ratePer = rate * 1.0;
        if (ratePer > 0)
        {
            // Visibility is restored only when both views are currently not visible.
            if (emptyStars.getVisibility() != View.VISIBLE && fullStars.getVisibility() != View.VISIBLE)
            {
                emptyStars.setVisibility(View.VISIBLE);
                fullStars.setVisibility(View.VISIBLE);
            }

            if (Directory.CACHE.get(ratePer) == null)
            {
                Bitmap ratingImage = MovieHelper.createRatings(fullStars.getContext(), null, ratePer, R.drawable.ic_stars_filled);
                Directory.CACHE.put(ratePer, ratingImage);
            }

            fullStars.setImageBitmap(Directory.CACHE.get(ratePer));
        }
        else
        {
            emptyStars.setVisibility(View.INVISIBLE);
            fullStars.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Packs the listing's phone number, formatted phone, call and reveal hit URLs and business
     * name into a ListingPhoneInfoItem. It stores that item as the call icon's tag and attaches a
     * ListingCallListener built with the shared tracker.
     */
    private static void setUpPhone(ImageView ivCall, final BusinessListing businessListing, final Context ctx)
    {
        ListingPhoneInfoItem pi = new ListingPhoneInfoItem();
        pi.setPhoneNumber(businessListing.getDetails().getPhone());
        pi.setPrettyPhone(businessListing.getDetails().getPrettyPhone());
        pi.setPhoneUrl(businessListing.getUrlGroup().getSerpPhoneCallHit());
        pi.setRevealUrl(businessListing.getUrlGroup().getSerpPhoneRevealHit());
        pi.setBusinessName(businessListing.getDetails().getBusinessName());

        ivCall.setTag(pi);
        ivCall.setOnClickListener(new ListingCallListener(ctx, trackerManager));
    }


    @Override public void toggleSelection(int position)
    {
        // Flips the stored state. An absent position reads as false, so the first toggle selects
        // it.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    @Override public int getSelectedCount()
    {
        // Deselection deletes the key, so this is the selected count.
        return mSelectedItemsIds.size();
    }

    // Item checked on selection, removed when unchecked

    void selectView(int position, boolean value)
    {
        if (value)
        {
            // Deselecting deletes the key rather than storing false, which keeps size() equal to
            // the number of selected rows.
            mSelectedItemsIds.put(position, value);
        }

        else
        {
            mSelectedItemsIds.delete(position);
        }
        // Redraws the rows so the orange highlight follows the new selection.
        notifyDataSetChanged();
    }


    @Override public SparseBooleanArray getSelectedIds()
    {
        // Returns the live array, not a copy, so deleteItems sees the current selection.
        return mSelectedItemsIds;
    }

    // Remove selected selections

    @Override public void removeSelection()
    {
        // A fresh array is created rather than the old one being cleared. A reference obtained
        // earlier from getSelectedIds still holds the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }
    // Delete the selected items

    public void deleteItems(String tagName)
    {
        // Loads the saved listings for tagName. If loading throws or returns null, nothing is
        // removed from the list or from storage.
        ArrayList<BusinessListing> favBLList = null;
        try
        {
            favBLList = ListingsStorage.getSavedBusinessListings(getContext(), tagName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (favBLList != null)
        {

            Collections.reverse(favBLList);
            SparseBooleanArray selected = getSelectedIds();

            // iterate from the highest position down so earlier removals don't shift later ones
            for (int i = (selected.size() - 1); i >= 0; i--)
            {
                // Each selected position is looked up before anything is removed. The removal is
                // then done by object, both from the in-memory list and from storage under the
                // same tag.
                BusinessListing listingItem = getItem(selected.keyAt(i));
                listings.remove(listingItem);
                ListingsStorage.removeBusinessListing(getContext(), listingItem, tagName);
            }
            notifyDataSetChanged();
        }
    }


    public ArrayList<BusinessListing> getListings()
    {
        // Returns the live list that the adapter reads from.
        return listings;
    }

    /**
     * getCount, getItem and deleteItems read this field. Resetting previousClickPosition lets the
     * first tap on the new list open a profile.
     */
    public void setListings(ArrayList<BusinessListing> listings)
    {
        this.listings = listings;
        previousClickPosition = -1;
    }



    /*
       ****************************************
       *   "Safe" Switch to Profile Activity
       ****************************************
    */

    public static void sendToProfile(Context ctx, int position, BusinessListing currentBusinessListing)
    {
        // Steps run in this order: mark featured, set crash keys, save the listing to the
        // Directory store, clear ProfileActivity.FEATURED_LISTINGS, add it to "history", attach
        // the id, then start the profile. The history save catches OutOfMemoryError so that
        // navigation still happens.
        Dlog.d("ListingAdapter.sendToProfile()", "CALLED");
        Intent profileIntent = new Intent(ctx, ProfileActivity.class);

        if (currentBusinessListing.getDetails().isFeatured())
        {
            profileIntent.putExtra("featured", "Featured");
        }

        setUpCrashlyticsKeys(ctx, currentBusinessListing);

        // Save to storage so other classes can access it, and move to profile activity.
        Directory.getStore().saveBusinessListing(ctx, currentBusinessListing);
        ProfileActivity.FEATURED_LISTINGS = null;

        try
        {
            ListingsStorage.saveBusinessListing(ctx, currentBusinessListing, "history");
        }
        catch (OutOfMemoryError error)
        {
            error.printStackTrace();
        }


        profileIntent.putExtra("listingId", String.valueOf(currentBusinessListing.getId()));

        // freshClick is sent only the first time a position is opened. For example, opening
        // position 5 adds 5 to ListingsFinder's clicked list, and later opens of 5 carry no
        // freshClick extra.
        if (!ListingsFinder.getClickedListings().contains(position))
        {
            profileIntent.putExtra("freshClick", true);
            ListingsFinder.getClickedListings().add(position);
        }

        ctx.startActivity(profileIntent);

        try
        {
            // Analytics failures are swallowed so they cannot affect navigation.
            FlurryAgent.logEvent("Profile Profile Viewed");
        }
        catch (Exception flurryEx)
        {

        }
    }

    /**
     * Each key is set inside its own try, so a failure on one key does not skip the others. The
     * final LastProfileHit call sits outside any try.
     */
    private static void setUpCrashlyticsKeys(Context ctx, BusinessListing bl)
    {

        try
        {
            Crashlytics.setString("BusinessId", bl.getId());
        }
        catch (Exception ex)
        {

        }
        try
        {
            Crashlytics.setString("Provider", bl.getProviderName());
        }
        catch (Exception ex)
        {

        }
        try
        {
            Crashlytics.setString("isFeatured", "" + bl.getDetails().isFeatured());
        }
        catch (Exception ex)
        {

        }

        Crashlytics.setString("LastProfileHit", null);
    }

}
