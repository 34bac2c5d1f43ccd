/*
 * Shows the profile of one business listing inside a single frame. onCreate reads the listing id
 * from the launching Intent into static fields. On first creation it adds a BusinessFragment built
 * from the listing held in Directory's store. The menu actions and the click handlers wired from
 * layouts each re-read that same stored listing to favorite, share, call, add a contact, get
 * directions or open pages in WebActivity. The activity is registered on the Directory event bus
 * only between onResume and onPause, so its @Subscribe handlers for photo viewing, voting and
 * flagging run only while it is in the foreground, and Flurry events fall inside the session
 * opened in onStart and closed in onStop.
 */
package com.zalrera.yp.ui.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.contacts.ContactAccessor;
import com.zalrera.yp.events.BusinessPhotoFlaggedEvent;
import com.zalrera.yp.events.FourOFourUrlEvent;
import com.zalrera.yp.events.ScrollViewEnableEvent;
import com.zalrera.yp.events.ViewBusinessPhotosEvent;
import com.zalrera.yp.events.ViewPhotoPositionEvent;
import com.zalrera.yp.model.AdditionalInfo;
import com.zalrera.yp.model.BusinessImage;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Review;
import com.zalrera.yp.model.results.BusinessImageVotingResult;
import com.zalrera.yp.socialmedia.ShareHelper;
import com.zalrera.yp.socialmedia.ShareType;
import com.zalrera.yp.storage.ListingsStorage;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.adapters.BlandListAdapter;
import com.zalrera.yp.ui.photos.ViewPhotosFragment;
import com.zalrera.yp.ui.web.WebActivity;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.UserLocationTools;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import utilities.location.Placemark;
import utilities.log.Dlog;

public class ProfileActivity extends ActionBarActivity {

    /**
     * Log tag prefix used by the Dlog calls below.
     */
    public static final String CLASS_NAME = ProfileActivity.class.getName();
    
	private static final boolean DEBUG_THIS = false;
	/**
	 * Because this is true, the debug checks in onResume, onPause and onBackPressed always log,
	 * whatever DEBUG_THIS holds.
	 */
	public static final boolean DEBUG_METHOD_CALLS = true;

    /**
     * Intent extra keys; of these, only EXTRA_LISTING_ID and EXTRA_FRESH_CLICK are read in this
     * class.
     */
    public static final String EXTRA_LISTING_ID = "listingId";
    public static final String EXTRA_FRESH_CLICK = "freshClick";
    public static final String DEV_LIST = "listing";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_FEATURED ="featured";
    public static List<BusinessListing> FEATURED_LISTINGS;

    /**
     * Tag under which the BusinessFragment is added, so it can be found again after the activity
     * is recreated; also the key of the boolean written in onSaveInstanceState.
     */
    private static final String FRAGMENT = "frag";
    /**
     * These are static, so the listing id and fresh-click flag from the last onCreate stay
     * readable from other classes and outlive this instance; each onCreate overwrites both from
     * its own Intent.
     */
    public static String LISITNGID;
    public static boolean FRESH_CLICKED = false;

    /**
     * Fragment hosted in the frame; created fresh on first creation, or looked up by tag after a
     * restore.
     */
    private Fragment mFragment;

    private TrackerManager mTrackerManager;
    /**
     * Shared accessor from ContactAccessor.getInstance(), used by onAddContactClicked to write the
     * listing as a contact.
     */
    private final ContactAccessor mContactAccessor = ContactAccessor.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_frame);

        try {
	        YPUtils.setUpActionBar(getSupportActionBar());
	        YPUtils.removePagerBackground(findViewById(R.id.default_frame));
	        if(this.getIntent() != null) {
	        	Intent i = this.getIntent();
		        // If the extra is absent, getStringExtra returns null and the id stays null; the
		        // boolean defaults to false.
		        LISITNGID = i.getStringExtra(EXTRA_LISTING_ID);
		        FRESH_CLICKED = i.getBooleanExtra(EXTRA_FRESH_CLICK,false);
            }
	        mTrackerManager = new TrackerManager();

            // A null or empty id schedules the activity to finish, but finish() does not return
            // from onCreate, so the fragment setup below still runs.
            if (TextUtils.isEmpty(LISITNGID))
            	finish();

	        // A fragment is added only on first creation; after a restore the FragmentManager has
	        // already re-attached the old one, and adding again would stack a second copy in the
	        // same frame.
	        if (savedInstanceState == null) {
	            mFragment = null;

	            // Resets BusinessFragment's static state before the new instance is created and
	            // given the listing.
	            BusinessFragment.clear();
	            BusinessFragment frag = new BusinessFragment();
	            // The listing shown comes from Directory's store, not from the id extra; the id is
	            // only checked for emptiness here.
	            BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());
	            frag.setBusinessListing(business);

	            mFragment = frag;

	     	   	// commitAllowingStateLoss lets the add go through even if state has already been
	     	   	// saved, instead of throwing IllegalStateException.
	     	   	getSupportFragmentManager().beginTransaction().add(R.id.default_frame, mFragment, FRAGMENT).commitAllowingStateLoss();
				try {
					FlurryAgent.logEvent("Profile Profile Viewed");
				} catch (Exception e) {
					e.printStackTrace();
				}

	        }
	        else {

                // Reuses the fragment the framework restored under the FRAGMENT tag, so later code
                // sees the same instance that is on screen.
                mFragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT);
            }
        }
        catch (Exception ex) {
            Dlog.d(CLASS_NAME + ".onCreate()", "Exception occurs");
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

    	if (DEBUG_THIS || DEBUG_METHOD_CALLS) {
    		Dlog.d(CLASS_NAME + ".onResume()", "Called");
    	}

        try{
            super.onResume();
            // Registration here is paired with unregistration in onPause, so bus events posted
            // while the activity is paused are not delivered to it.
            Directory.getEventBus().register(this);

            // share a pending review if there is one
            if (Directory.SHARE_REVIEW != null) {
                BusinessListing b = Directory.getStore().getBusinessListing(getApplicationContext());
                // A new Review copies only text and rating from the pending one, then takes the
                // business name from the stored listing, so the shared text names the business now
                // shown.
                Review review = new Review();
                review.setText(Directory.SHARE_REVIEW.getText());
                review.setRating(Directory.SHARE_REVIEW.getRating());

                review.setBusinessName(b.getDetails().getBusinessName());
                ShareHelper helper = new ShareHelper(this, b, null, review, ShareType.REVIEW);
                helper.share();
                // Clearing the static pending review stops the next onResume from sharing it
                // again; if anything above throws, this line is skipped and the review stays
                // pending.
                Directory.SHARE_REVIEW = null;
            }
        } catch (Exception e) {
            Dlog.d(CLASS_NAME + ".onCreate()", "Exception occurs");
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
    	if (DEBUG_THIS || DEBUG_METHOD_CALLS) {
    		Dlog.d(CLASS_NAME, "On Pause Called",true);
    	}

        try{
            // A failed unregister, for example when registration in onResume did not happen, is
            // logged instead of keeping super.onPause() from running.
            Directory.getEventBus().unregister(this);
        }catch (Exception e){
            Dlog.d(CLASS_NAME + " " + "ProfileActivityError", "On Pause Called",true);
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

    	int menuRes = R.menu.profile_menu;

    	// The photo menu replaces the profile menu whenever the fragment now occupying the frame
    	// is a ViewPhotosFragment; onPhotosView and onBackPressed invalidate the menu so this
    	// check runs again when the top fragment changes.
    	boolean isPhotos = getSupportFragmentManager().findFragmentById(R.id.default_frame) instanceof ViewPhotosFragment;
    	if (isPhotos)
    		menuRes = R.menu.business_photo_menu;

    	getMenuInflater().inflate(menuRes, menu);

    	if (!isPhotos) {
	        BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());
	        // A status of 1 from checkSavedBusiness is treated as already a favorite, so the first
	        // item of profile_menu gets the remove title; any other status gets the add title.
	        if (ListingsStorage.checkSavedBusiness(getApplicationContext(),business,"favorite") == 1)
	        {
	            Dlog.d("ProfileActivity.onCreateOptionsMenu()", "REMOVE FROM FAVORITES MENU ITEM CREATED", false);
	            menu.getItem(0).setTitle(R.string.menu_remove_to_favorites);
	        }
	        else
	        {
	            Dlog.d("ProfileActivity.onCreateOptionsMenu()", "ADD TO FAVORITES MENU ITEM CREATED", false);
	            menu.getItem(0).setTitle(R.string.menu_add_to_favorites);
	        }
    	}


        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //addressing known android bug 19917
        try {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY",  "WORKAROUND_FOR_BUG_19917_VALUE");
            // Records whether mFragment is null under the FRAGMENT key; onCreate restores the
            // fragment by tag and does not read this value.
            outState.putBoolean(FRAGMENT, mFragment==null);
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            Dlog.d("ProfileActivity", e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        // The listing is read once for every item, including items that do not use it.
        BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home returns at once, without passing the item to super.
                onBackPressed();
                return result;


            case R.id.menu_goto_grid:
                // Posts a ViewPhotoPositionEvent with position 0 on the event bus; what happens
                // next is up to its subscribers.
                ViewPhotoPositionEvent event = new ViewPhotoPositionEvent();
                event.setPos(0);
                Directory.getEventBus().post(event); break;
            case R.id.menu_share_app:
                ShareHelper helper = new ShareHelper(this, business, null, null, ShareType.APP);
		        helper.share();
                try {
                    FlurryAgent.logEvent("Profile App shared");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_add_to_favorites:
                // Status 1 means the listing is a favorite and 5 that it is not; any other status
                // changes nothing, though the Flurry event below is still logged.
                int listingStatus = ListingsStorage.checkSavedBusiness(getApplicationContext(),business,"favorite");
                switch (listingStatus)
                {
                    case 1:
                        // Only a return of 3 counts as removed; the title is then flipped so the
                        // next tap adds the listing again.
                        if (ListingsStorage.removeBusinessListing(getApplicationContext(),business,"favorite")
                                ==3)
                        {
                            item.setTitle(R.string.menu_add_to_favorites);
                            Toast.makeText(getApplicationContext(), "Removed from Favorites!", Toast.LENGTH_LONG).show();
                        }
                        else
                            Toast.makeText(getApplicationContext(), "There was a problem removing this listing from your favorites. Please try again later.", Toast.LENGTH_LONG).show();
                        break;
                    case 5:
                        // The save test is inverted: any result other than 2 counts as success,
                        // so, for example, a return of 0 shows "Added to Favorites!" and flips the
                        // title to remove.
                        if(ListingsStorage.saveBusinessListing(getApplicationContext(),business, "favorite") != 2)
                        {
                            Toast.makeText(getApplicationContext(), "Added to Favorites!", Toast.LENGTH_LONG).show();
                            item.setTitle(R.string.menu_remove_to_favorites);
                        }
                        else
                            Toast.makeText(getApplicationContext(), "There was a problem adding this listing to your favorites. Please try again later.", Toast.LENGTH_LONG).show();

                        // The add-favorite tracking hit is sent after every add attempt, whether
                        // or not it succeeded; removal sends none.
                        sendTrackEvent(business.getUrlGroup().getProfileAddFavoriteHit());
                        break;
                    default:
                        break;
                }
                try {
                    FlurryAgent.logEvent("Profile Profile Favorited");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_share_listing:
                ShareHelper h = new ShareHelper(this, business, null, null, ShareType.BUSINESS);
                h.share();
                try {
                    FlurryAgent.logEvent("Profile Shared");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.menu_search:
                finish();
                break;
            default:
                break;
        }

        // Every item except home also passes through super, whose result is returned.
        result = super.onOptionsItemSelected(item);
        return result;
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    	if (DEBUG_THIS || DEBUG_METHOD_CALLS) {
    		Dlog.d(CLASS_NAME + ".onBackPressed()", "getBackStackEntryCount: " + String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
    	}

        try {
            // Undoes what onPhotosView set up: posts ScrollViewEnableEvent, makes the business
            // photo clickable again, clears currentlyOpen, and invalidates the menu so
            // onCreateOptionsMenu can pick the profile menu again.
            Directory.getEventBus().post(new ScrollViewEnableEvent());
            
            if (BusinessFragment.ivBusinessPhoto != null) {
            	BusinessFragment.ivBusinessPhoto.setClickable(true);
            }
            if (BusinessFragment.currentlyOpen)
                BusinessFragment.currentlyOpen = false;
            supportInvalidateOptionsMenu();
            // super pops the photos back-stack entry if there is one, otherwise it finishes the
            // activity.
            super.onBackPressed();
        }
        catch (Exception ex) { 
        	ex.printStackTrace(); 
        }
    }

    /**
     * Null or empty URLs are skipped, and tracker errors are swallowed, so tracking cannot break
     * the user action that called it.
     */
    private void sendTrackEvent(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                mTrackerManager.initTrackEvent(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Button handler: when no dialer activity is available, the name and formatted phone are shown
     * in a dialog and the phone-reveal hit is tracked; otherwise ACTION_DIAL opens the dialer with
     * a tel: URI, which does not place the call itself.
     */
    public void onCallClicked(View view) {
        try {
            BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());

            if (!isIntentAvailable(getApplicationContext(), Intent.ACTION_DIAL)) {
                new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(business.getDetails().getBusinessName())
                        .setMessage(business.getDetails().getPrettyPhone())
                        .setPositiveButton("Dismiss", null)
                        .show();

                sendTrackEvent(business.getUrlGroup().getProfilePhoneRevealHit());
                // Returning here means the Flurry call event is logged only on the dial path; the
                // catch below returns early as well.
                return;
            }

            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + business.getDetails().getPhone()));
            sendTrackEvent(business.getUrlGroup().getProfilePhoneCallHit());
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            FlurryAgent.logEvent("Profile Call Made");
        } catch (Exception e) {
        }
    }



    /**
     * Button handler: if saveContact throws, a toast is shown and the add-contact hit is not
     * tracked, but the Flurry event below is still logged.
     */
    public void onAddContactClicked(View view) {
        BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());

        try {
            mContactAccessor.saveContact(getApplicationContext(), business);

            sendTrackEvent(business.getUrlGroup().getProfileAddContactHit());
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Could not add contact. Please try again.", Toast.LENGTH_SHORT).show();
        }
        try {
            FlurryAgent.logEvent("Profile Added To Contacts");
        } catch (Exception e) {
        }
    }

    /**
     * Button handler with no try block: the directions URL runs from the user's current location
     * to the listing's placemark, and any exception here propagates to the caller.
     */
    public void onDirectionsClicked(View view) {
        BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());
        Placemark businessPlacemark = business.getPlacemark();
        UserLocation userLocation = UserLocation.getCurrentLocation(getApplicationContext());

        Uri uri = Uri.parse(UserLocationTools.getDirectionsUrl(userLocation, new UserLocation(businessPlacemark)));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        sendTrackEvent(business.getUrlGroup().getProfileDirectionsHit());
        // createChooser asks the user which app opens the URL every time, rather than using a
        // default handler.
        startActivity(Intent.createChooser(intent, "Directions:"));
        try {
            FlurryAgent.logEvent("Profile Map Clicked");
        } catch (Exception e) {
        }

    }

    /**
     * Button handler: WebActivity receives the listing's profile website hit URL as its Intent
     * data; a parse or start failure shows a toast and skips the Flurry event.
     */
    public void onWebsiteClicked(View view) {
        BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());
        try {
            Intent webViewIntent = new Intent(this, WebActivity.class);

            String url = business.getUrlGroup().getProfileWebsiteHit();
            webViewIntent.setData(Uri.parse(url));
            startActivity(webViewIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Could not load the website. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            FlurryAgent.logEvent("Profile Website Clicked");
        } catch (Exception e) {
        }
    }

    /**
     * Button handler: with more than one menu entry, a dialog lists their titles and the tapped
     * index "which" is used to look up the same list again, so titles and entries must stay in the
     * same order; with exactly one entry it opens directly, and with none get(0) throws
     * IndexOutOfBoundsException, which is not caught here.
     */
    public void onMenuClicked(View view) {
        final BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());
        if (business.getAdditionalInfo().getMenu().size() > 1) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Menus");
            List<String> titles = new ArrayList<String>();
            for (AdditionalInfo ai : business.getAdditionalInfo().getMenu()) {
                titles.add(ai.getTitle());
            }
            BlandListAdapter adapter = new BlandListAdapter(getApplicationContext(), R.layout.list_bland_item, titles);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AdditionalInfo ai = business.getAdditionalInfo().getMenu().get(which);
                    Intent i = new Intent(ProfileActivity.this, WebActivity.class);
                    i.setData(Uri.parse(ai.getUrl()));
                    startActivity(i);
                }
            });
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            builder.show();
        } else {
            AdditionalInfo ai = business.getAdditionalInfo().getMenu().get(0);
            Intent i = new Intent(this, WebActivity.class);
            i.setData(Uri.parse(ai.getUrl()));
            startActivity(i);
        }
        try {
            FlurryAgent.logEvent("Profile Menu Clicked");
        } catch (Exception e) {
        }
    }

    public void onReserveATableClicked(View view) {
        BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());
        String url = business.getUrlGroup().getProfileReservationHit();
        Intent i = new Intent(this, WebActivity.class);
        i.setData(Uri.parse(url));
        startActivity(i);
        try {
            FlurryAgent.logEvent("Profile Reserve Clicked");
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as onMenuClicked, over the event entries; the builder is created before the branch
     * but shown only when there are several.
     */
    public void onEventsClicked(View view) {
        final BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (business.getAdditionalInfo().getEvents().size() > 1) {

            builder.setTitle("Events");
            List<String> titles = new ArrayList<String>();
            for (AdditionalInfo ai : business.getAdditionalInfo().getEvents()) {
                titles.add(ai.getTitle());
            }
            BlandListAdapter adapter = new BlandListAdapter(getApplicationContext(), R.layout.list_bland_item, titles);

            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AdditionalInfo ai = business.getAdditionalInfo().getEvents().get(which);
                    Intent i = new Intent(ProfileActivity.this, WebActivity.class);
                    i.setData(Uri.parse(ai.getUrl()));
                    startActivity(i);
                }
            });
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            builder.show();
        } else {
            AdditionalInfo ai = business.getAdditionalInfo().getEvents().get(0);
            Intent i = new Intent(this, WebActivity.class);
            i.setData(Uri.parse(ai.getUrl()));
            startActivity(i);
        }
        try {
            FlurryAgent.logEvent("Profile Events Clicked");
        } catch (Exception e) {
        }
    }
    /**
     * Receives FourOFourUrlEvent while registered and does nothing with it.
     */
    @Subscribe
    public void on404found(FourOFourUrlEvent event) {
    }
    /**
     * Same flow as onMenuClicked, over the product entries.
     */
    public void onCatalogClicked(View view) {
        final BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());

        if (business.getAdditionalInfo().getProducts().size() > 1) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Products");
            List<String> titles = new ArrayList<String>();
            for (AdditionalInfo ai : business.getAdditionalInfo().getProducts()) {
                titles.add(ai.getTitle());
            }
            BlandListAdapter adapter = new BlandListAdapter(getApplicationContext(), R.layout.list_bland_item, titles);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AdditionalInfo ai = business.getAdditionalInfo().getProducts().get(which);
                    Intent i = new Intent(ProfileActivity.this, WebActivity.class);
                    i.setData(Uri.parse(ai.getUrl()));
                    startActivity(i);
                }
            });
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            builder.show();
        } else {
            AdditionalInfo ai = business.getAdditionalInfo().getProducts().get(0);
            Intent i = new Intent(this, WebActivity.class);
            i.setData(Uri.parse(ai.getUrl()));
            startActivity(i);
        }
        try {
            FlurryAgent.logEvent("Profile Catalog Clicked");
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as onMenuClicked, over the bio entries.
     */
    public void onBiosClicked(View view) {
        final BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());
        if (business.getAdditionalInfo().getBios().size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Bios");
            List<String> titles = new ArrayList<String>();
            for (AdditionalInfo ai : business.getAdditionalInfo().getBios()) {
                titles.add(ai.getTitle());
            }
            BlandListAdapter adapter = new BlandListAdapter(getApplicationContext(), R.layout.list_bland_item, titles);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AdditionalInfo ai = business.getAdditionalInfo().getBios().get(which);
                    Intent i = new Intent(ProfileActivity.this, WebActivity.class);
                    i.setData(Uri.parse(ai.getUrl()));
                    startActivity(i);
                }
            });
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            builder.show();
        } else {
            AdditionalInfo ai = business.getAdditionalInfo().getBios().get(0);
            Intent i = new Intent(this, WebActivity.class);
            i.setData(Uri.parse(ai.getUrl()));
            startActivity(i);
        }
        try {
            FlurryAgent.logEvent("Profile Biography Clicked");
        } catch (Exception e) {
        }
    }

    @Subscribe
    public void onPhotosView(ViewBusinessPhotosEvent event) {
        // Bus handler: the photos fragment is added on top of the business fragment rather than
        // replacing it, and its back-stack entry lets a back press remove it.
        ViewPhotosFragment frag = new ViewPhotosFragment();

        if (BusinessFragment.ivBusinessPhoto != null) {
        	// The business photo stops taking clicks while the photos fragment is on top;
        	// onBackPressed makes it clickable again.
        	BusinessFragment.ivBusinessPhoto.setClickable(false);
        }
        
        // The event's image list is cast to ArrayList; any other List implementation would throw
        // ClassCastException here.
        frag.setImages((ArrayList<BusinessImage>)event.getImages());
        getSupportFragmentManager().beginTransaction().add(R.id.default_frame, frag, "Photos").addToBackStack("Photos").commit();
        // commit() is applied asynchronously, and onCreateOptionsMenu checks which fragment fills
        // the frame, so the menu refresh is delayed 500 ms to run after the fragment has been
        // placed.
        Handler h = new Handler();

        // refresh the menu once the photos fragment is shown
        h.postDelayed(new Runnable() {

        	@Override
        	public void run() {
        		supportInvalidateOptionsMenu();
        	}
        }, 500);
    }

    @Subscribe
    public void onPhotoVotingReceived (BusinessImageVotingResult event){
    	 // Bus handler: on success, each stored image whose id equals the voted image id gets the
    	 // returned score, and the listing is saved back so later reads of the store see the vote;
    	 // a null voted id matches no image.
    	 if (event.isSuccess()){
    		 Toast.makeText(getApplicationContext(), "Vote counted" , Toast.LENGTH_SHORT).show();
    		BusinessListing business = Directory.getStore().getBusinessListing(getApplicationContext());
			for (BusinessImage image : business.getImages()){
				if (event.getQuery().getImageId() != null && image.getId().equals(event.getQuery().getImageId())){
					image.setUserScore(event.getScore());
                    }
				
			}
			Directory.getStore().saveBusinessListing(getApplicationContext(),business);

    	 }else{
    		 Toast.makeText(getApplicationContext(), "Voting failed. Please try again later." , Toast.LENGTH_SHORT).show();
    	 }
    };
    @Subscribe
    public void onPhotoFlaggedReceived (BusinessPhotoFlaggedEvent event) {
    	// Bus handler: picks the success or failure text from isFlagged().
    	String message = "Photo has been flagged.";
    	if (!event.isFlagged())
    		message = "Photo failed to flagged, please try again later.";
    	
    	final String message2 = message;
    	// The toast is posted through runOnUiThread, so it is shown on the main thread whichever
    	// thread delivered the event.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	 Toast.makeText(getApplicationContext(), message2 , Toast.LENGTH_SHORT).show();
			}
		});
    	 
    };

    /**
     * Queries activities that handle the bare action with MATCH_DEFAULT_ONLY; if the first match's
     * class name contains "EmptyDialActivity", the list is cleared and the method returns false.
     * For example, a single match of that kind gives false, while one ordinary dialer gives true.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if(list!=null && list.size()!=0 && list.get(0).activityInfo.name.contains("EmptyDialActivity"))
            list.clear();
        return list.size() > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Opens the Flurry session with the key from Directory.APPLICATION_TYPE; it is closed in
        // onStop, so the logEvent calls made while the activity is started fall within one
        // session.
        FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stop Flurry session
        FlurryAgent.onEndSession(this);
    }
}
