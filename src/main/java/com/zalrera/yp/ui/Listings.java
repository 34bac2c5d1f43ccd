/*
 * Shows a stored business search result as a scrolling list with a header line, an optional
 * "loading more" footer and a banner ad, and fetches further pages when the user scrolls to the
 * end. The result set is looked up by the "listingsId" extra in Store.listingsResults. onResume
 * builds the header, footer and adapter once. onScroll starts a next-page search through
 * SearchManager, and the reply comes back to onListingsReceived, which appends it to the same
 * stored result and refreshes the adapter. A row tap stores the listing under its hash code and
 * opens ProfileActivity with that key, while a long press offers to dial the listing.
 */
package com.zalrera.yp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.ads.AdsManager;
import com.zalrera.yp.ads.BannerAd;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.Store;
import com.zalrera.yp.search.SearchManager;
import com.zalrera.yp.search.listings.ListingsQuery;
import com.zalrera.yp.search.listings.ListingsResponse;
import com.zalrera.yp.search.listings.ListingsResult;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.profile.ProfileActivity;
import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;
import com.google.inject.Inject;

import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class Listings extends YpListActivity implements AbsListView.OnScrollListener, ListingsResponse,
        AdWhirlLayout.AdWhirlInterface {
  
  /**
   * The footer is added only when the first page already holds at least this many listings and the
   * result reports more.
   */
  private final static int    MAX_LISTINGS = 15;
  
  /**
   * Static, so it is shared by every instance of this activity. It is set by taps, long presses,
   * callProfile and onResume, and read by the context dialog's click handler.
   */
  private static BusinessListing currentBusinessListing;
  /**
   * Adapter index with header rows already subtracted. It is saved and restored with the instance
   * state and defaults to 0.
   */
  private int                    currentBusinessListingPosition = 0;
  private        ListingsListAdapter adapter;
  /**
   * Refreshed at the end of each onResume from the list's real header count, which is 1 once the
   * results header is added, and exposed through getHEADER_VIEW_COUNT.
   */
  private static int                 HEADER_VIEW_COUNT         = 0;
  protected      static final int     DIALOG_FIRST_TIME         = 100;
  protected      static final int     DIALOG_ERROR              = 200;
  protected      static final int     ITEM_CONTEXT_DIALOG       = 1;
  /**
   * Key into Store.listingsResults, also forwarded to ListingsMap so the map reads the same stored
   * result.
   */
  @InjectExtra("listingsId")
  String         listingsId;
  private ListingsResult listingsResult;
  private Dialog  contextDialog;
  private Dialog  errorDialog;
  @Inject
  Context context;
  /**
   * True from the moment a next-page search starts until onListingsReceived runs, so repeated
   * onScroll callbacks at the list end start only one search.
   */
  private boolean fetchingMoreListings;
  /**
   * Stays null when the first page did not qualify for the footer; onListingsReceived checks this
   * before removing it.
   */
  private RelativeLayout loading;
  @Inject
  SearchManager  searchManager;
  @Inject
  TrackerManager trackerManager;
  @InjectView(R.id.adWebview)
  WebView wvAds;
  
  public static int getHEADER_VIEW_COUNT() {
    return HEADER_VIEW_COUNT;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.listings);
    LocalConfig.setAppBarTheme(getWindow().getDecorView());
    doGoogleTrackerLocation();
  }
  
  /**
   * Sets custom variable slot 4 to "Current" when currentOrCustom is 0 and to "Custom" otherwise,
   * with the value "countryCode:postalCode". Any exception, for example from a null queryInfo, is
   * swallowed so tracking cannot stop onCreate.
   */
  private void doGoogleTrackerLocation() {
    try {
      listingsResult = getListingsResult();
      if (listingsResult != null && listingsResult.query != null) {
        if (listingsResult.query.currentOrCustom == 0) {
          googleTracker.setCustomVar(4, "Current", listingsResult.queryInfo.countryCode + ":" + listingsResult.queryInfo.postalCode, 1);
        } else {
          googleTracker.setCustomVar(4, "Custom", listingsResult.queryInfo.countryCode + ":" + listingsResult.queryInfo.postalCode, 1);
        }
      }
    } catch (Exception e) {
    }
  }
  
  @Override
  protected void onPause() {
    // Managed dialogs are dismissed when the activity pauses so none stays open over the paused
    // window.
    if (errorDialog != null) {
      errorDialog.dismiss();
    }
    if (contextDialog != null) {
      contextDialog.dismiss();
    }
    super.onPause();
  }
  
  /**
   * Validate that the ListingsResult is not null and has a "what" value.
   */
  private boolean verifyListingsResult(ListingsResult result) {
    boolean verified = false;
    try {
      // True only when the result, its query and query.what are all non-null; the catch leaves the
      // value false.
      verified = (result == null) ? false : (result.query == null) ? false : (result.query.what != null) ? true : false;
    } catch (Exception e) {
    }
    return verified;
  }
  
  @Override
  protected void onResume() {
    // Re-read from Store on every resume, so the field refers to whatever object is currently
    // stored under listingsId.
    listingsResult = getListingsResult();
    if (!verifyListingsResult(listingsResult) || listingsResult == null) {
      // The error dialog's only button finishes the activity, but this method keeps running after
      // the dialog is shown.
      showDialog(DIALOG_ERROR);
    }
    try {
      displayAd();
      // The adapter is null only on the first resume, so the header, footer and adapter are built
      // once and reused on later resumes instead of being added again.
      if (getListAdapter() == null) {
        //Render the header.
        TextView listingsListHeader = (TextView) LayoutInflater
                .from(
                        this).inflate(
                                     R.layout.listings_list_header, getListView(),
                                     false);
        listingsListHeader.setText("Search results for " + listingsResult.queryInfo.what
                                           + listingsResult.query.getDisplayWhere());
        // Added as not selectable, so the header cannot be tapped. It takes list position 0, which
        // is why the click handlers subtract the header count.
        getListView().addHeaderView(listingsListHeader, null, false);
        getListView().setItemsCanFocus(false);
        //Add loading footer view.
        if (listingsResult.hasMore() && listingsResult.listings.size() >= MAX_LISTINGS) {
          loading = (RelativeLayout) LayoutInflater.from(
                  this).inflate(
                                       R.layout.loading_more_results, getListView(),
                                       false);
          getListView().addFooterView(loading, null, false);
        }
        //Add adapter to list view.
        adapter = new ListingsListAdapter(this, getBusinessListings());
        setListAdapter(adapter);
      }
      getListView().setLongClickable(true);
      getListView().setOnScrollListener(this);
      bindGlobalEvents();
      bindLocalEvents();
      fetchingMoreListings = false;
    } catch (Exception e) {
      showDialog(DIALOG_ERROR);
    }
    googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
    //Track android version of device
    googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);
    googleTracker.trackPageView("/Results");
    try {
      // Restores the current listing from the saved position. If there is no adapter or the
      // position is out of range, the exception finishes the activity.
      currentBusinessListing = (BusinessListing) getListAdapter().getItem(currentBusinessListingPosition);
    } catch (Exception e) {
      finish();
    }
    HEADER_VIEW_COUNT = getListView().getHeaderViewsCount();
    super.onResume();
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Only the index is saved; the listing itself is looked up again from the adapter in onResume.
    outState.putInt("currentBusinessListingPosition", currentBusinessListingPosition);
    super.onSaveInstanceState(outState);
  }
  
  @Override
  protected void onRestoreInstanceState(Bundle state) {
    currentBusinessListingPosition = state.getInt("currentBusinessListingPosition", 0);
    super.onRestoreInstanceState(state);
  }
  
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // ListView positions count header rows. With one header, tapped position 3 maps to adapter
    // item 2.
    position = position - getListView().getHeaderViewsCount();
    currentBusinessListing = (BusinessListing) getListAdapter().getItem(position);
    currentBusinessListingPosition = position;
    //Send to profile activity.
    Store.addBusinessListing(String.valueOf(currentBusinessListing.hashCode()), currentBusinessListing);
    Intent profileIntent = new Intent(this, ProfileActivity.class);
    profileIntent.putExtra("listingId", String.valueOf(currentBusinessListing.hashCode()));
    startActivity(profileIntent);
    super.onListItemClick(l, v, position, id);
  }
  
  private void bindLocalEvents() {
    getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      
      public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
        // Long-press positions include the header row too, so they are shifted the same way as
        // taps.
        pos = pos - getListView().getHeaderViewsCount();
        currentBusinessListing = (BusinessListing) getListAdapter().getItem(pos);
        currentBusinessListingPosition = pos;
        // Android creates a managed dialog only on the first showDialog for an id and reuses it
        // afterwards. That is why the dialog reads the static current listing rather than the
        // listing passed when it was built.
        showDialog(ITEM_CONTEXT_DIALOG);
        return true;
      }
      
    });
  }
  
  /**
   * Expects a raw ListView position, header rows included, like onListItemClick, and opens the
   * profile the same way without calling the superclass click handler.
   */
  public void callProfile(int position) {
    position = position - getListView().getHeaderViewsCount();
    currentBusinessListing = (BusinessListing) getListAdapter().getItem(position);
    currentBusinessListingPosition = position;
    //Send to profile activity.
    Store.addBusinessListing(String.valueOf(currentBusinessListing.hashCode()), currentBusinessListing);
    Intent profileIntent = new Intent(this, ProfileActivity.class);
    profileIntent.putExtra("listingId", String.valueOf(currentBusinessListing.hashCode()));
    startActivity(profileIntent);
  }
  
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case ITEM_CONTEXT_DIALOG:
        dialog = getContextMenu(currentBusinessListing, currentBusinessListingPosition);
        break;
      case DIALOG_FIRST_TIME:
        dialog = getFirstTimeDialog();
        break;
      case DIALOG_ERROR:
        dialog = getErrorDialog();
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }
  
  /**
   * Kept in a field so onPause can dismiss it. Close finishes the activity, returning the user to
   * the previous screen.
   */
  private Dialog getErrorDialog() {
    errorDialog = new AlertDialog.Builder(this).setTitle("Sorry").setMessage("There was a problem performing " +
            "that search. Please try again.").setPositiveButton("Close",
                                                                new DialogInterface.OnClickListener() {
                                                                  public void onClick(DialogInterface dialog,
                                                                                      int whichButton) {
                                                                    finish();
                                                                  }
                                                                }).create();
    return errorDialog;
  }
  
  private Dialog getContextMenu(final BusinessListing listing, int position) {
    final CharSequence[] items = {getString(R.string.call_listing),
                                  getString(R.string.cancel_text)};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Select an option");
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        // The chosen row is matched by its label text rather than its index. Dialing uses
        // currentBusinessListing, so it follows the most recent long press even though the dialog
        // is reused.
        if (items[item].equals(getString(R.string.call_listing))) {
          Intent callIntent = new Intent(Intent.ACTION_DIAL,
                                                Uri.parse(
                                                         "tel:" + currentBusinessListing.getDetails().getPrettyPhone()));
          // The listing's phone-call tracking URL is reported before the dialer is started.
          trackerManager.initTrackEvent(currentBusinessListing.getUrlGroup().getSerpPhoneCallHit());
          startActivity(callIntent);
        } else if (items[item].equals(
                getString(R.string.cancel_text))) {
          contextDialog.dismiss();
        }
      }
    });
    // Stored so the Cancel row and onPause can dismiss it.
    contextDialog = builder.create();
    return contextDialog;
  }
  
  /**
   * Returns null when nothing is stored under listingsId; callers check for that case or catch the
   * resulting exception.
   */
  private ListingsResult getListingsResult() {
    ListingsResult result = Store.listingsResults.get(listingsId);
    return result;
  }
  
  /**
   * Appends the new page's listings to the existing result and replaces queryInfo and searchError,
   * so queryInfo.next points at the following page. The merged result is stored again under the
   * same id and handed to the adapter. Any failure is rethrown as a NullPointerException carrying
   * the original message, which onListingsReceived catches.
   */
  private ListingsResult appendNewListings(ListingsResult newListingsResult) throws NullPointerException {
    try {
      listingsResult.listings.addAll(newListingsResult.listings);
      listingsResult.queryInfo = newListingsResult.queryInfo;
      listingsResult.searchError = newListingsResult.searchError;
      Store.addListingsResult(listingsId, listingsResult);
      adapter.setListings(getBusinessListings());
      return listingsResult;
    } catch (Exception e) {
      throw new NullPointerException(e.toString());
    }
  }
  
  private List<BusinessListing> getBusinessListings() {
    return listingsResult.getAllListings();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_listings, menu);
    return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Both handled menu items report true; other items defer to the superclass.
    boolean returnBoolean = true;
    switch (item.getItemId()) {
      case R.id.menu_map_of_listings:
        Intent mapIntent = new Intent(this, ListingsMap.class);
        mapIntent.putExtra("listingsId", listingsId);
        startActivity(mapIntent);
        break;
      case R.id.menu_button_about:
        Intent aboutIntent = new Intent(this, About.class);
        startActivity(aboutIntent);
        break;
      default:
        returnBoolean = super.onOptionsItemSelected(item);
        break;
    }
    return returnBoolean;
  }
  
  public void onScroll(AbsListView view, int firstVisibleItem,
                       int visibleItemCount, int totalItemCount) {
    // Counts include header and footer rows. Example: first visible 10 plus 6 visible against a
    // total of 16 (header plus 15 rows) gives 16 >= 16, so a load is due.
    boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
    if (loadMore && listingsResult.hasMore() && !fetchingMoreListings) {
      // The next page is requested from the URL or token in queryInfo.next, with this activity as
      // the ListingsResponse that receives the reply.
      ListingsQuery query = new ListingsQuery(listingsResult.queryInfo.next);
      searchManager.initListingsSearch(this, query);
      fetchingMoreListings = true;
    }
  }
  
  public void onListingsReceived(ListingsResult businessListings) {
    try {
      appendNewListings(businessListings);
      adapter.notifyDataSetChanged();
      fetchingMoreListings = false;
      // The footer is removed once a page arrives with no more to follow; the null check covers
      // lists that never had a footer.
      if (!businessListings.hasMore() && getListView() != null && loading != null) {
        getListView().removeFooterView(loading);
      }
    } catch (Exception e) {
      // Lets a later scroll request the next page again.
      fetchingMoreListings = false;
    }
  }
  
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }
  
  /**
   * Parses AdsManager.adStream into a BannerAd. If the stream contains neither marker string, the
   * ad's HTML is rendered in the WebView with JavaScript enabled; otherwise, or on any exception,
   * the WebView is hidden or skipped and the AdSense view is started instead.
   */
  private void displayAd() {
    try {
      final BannerAd ad = new BannerAd(AdsManager.adStream);
      //Do we have google or iAd
      if (!AdsManager.adStream.contains("return'googleAd';") && !AdsManager.adStream
              .contains(
                      "return 'iAd';")) {
        wvAds.setVisibility(View.VISIBLE);
        wvAds.getSettings().setJavaScriptEnabled(true);
        wvAds.setClickable(true);
        wvAds.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wvAds.setVerticalScrollBarEnabled(false);
        wvAds.setHorizontalScrollBarEnabled(false);
        wvAds.loadData(ad.getAdHtml(), "text/html", "utf-8");
        // Acts only on ACTION_UP, picking dial, browser or profile by the ad's action type. It
        // returns false so the WebView still handles the touch itself.
        wvAds.setOnTouchListener(new View.OnTouchListener() {
          public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
              if (ad.getActionType().equals("call")) {
                try {
                  // Without an app for ACTION_DIAL, a dialog shows the business name and the
                  // number with its "tel:" prefix stripped.
                  if (ProfileActivity.isIntentAvailable(context, Intent.ACTION_DIAL)) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL,
                                                          Uri.parse(
                                                                   ad.getUrl()));
                    startActivity(callIntent);
                  } else {
                    new AlertDialog.Builder(
                            context).setTitle(ad
                                                      .getBusiness().getDetails().getBusinessName())
                            .setMessage(ad.getUrl().replace("tel:", ""))
                            .setPositiveButton("Dismiss",
                                               null).show();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              if (ad.getActionType().equals("browser")) {
                try {
                  Intent browseIntent = new Intent(Intent.ACTION_VIEW,
                                                          Uri.parse(
                                                                   ad.getUrl()));
                  startActivity(browseIntent);
                } catch (Exception e) {
                  Toast.makeText(context, "Could not launch activty. Please " +
                          "try again.",
                                        Toast.LENGTH_SHORT).show();
                }
              }
              if (ad.getActionType().equals("profile")) {
                // Opens the advertised business the same way as a list tap, keyed by its hash
                // code, with "event" set to "Banner".
                Store.addBusinessListing(String.valueOf(ad.getBusiness().hashCode()), ad
                        .getBusiness());
                Intent profileIntent = new Intent(context, ProfileActivity.class);
                profileIntent.putExtra("listingId", String.valueOf(ad.getBusiness()
                                                                           .hashCode()));
                profileIntent.putExtra("event", "Banner");
                startActivity(profileIntent);
              }
              // The ad's tracker is reported on every ACTION_UP, whichever action type matched.
              trackerManager.initTrackEvent(ad.getActionTracker());
            }
            return false;
          }
        });
      } else {
        startAdWhirlAd();
      }
      
    } catch (Exception e) {
      wvAds.setVisibility(View.GONE);
      startAdWhirlAd();
    }
  }
  
  public void adWhirlGeneric() {
  }
  
  /**
   * Shows the AdSense view with keywords taken from the current query's "what" and an alternate ad
   * URL of webAdUrl plus "&offset=-1". Any exception is only printed, leaving the container as it
   * was.
   */
  private void startAdWhirlAd() {
    try {
      String CLIENT_ID = "ca-mb-app-pub-0000000000000000";
      String COMPANY_NAME = "Example Company";
      String APP_NAME = LocalConfig.getApplicationName();
      String KEYWORDS = AdsManager.getCurrentQuery().what;
      AdSenseSpec.AdType[] types = new AdSenseSpec.AdType[]{
              AdSenseSpec.AdType.IMAGE,
              AdSenseSpec.AdType.TEXT,
              AdSenseSpec.AdType.TEXT_IMAGE
      };
      GoogleAdView adView = (GoogleAdView) findViewById(R.id.googleAdview);
      LinearLayout adContainer = (LinearLayout) findViewById(R.id.adWhirlContainer);
      AdSenseSpec adSenseSpec = new AdSenseSpec(CLIENT_ID)
              .setCompanyName(COMPANY_NAME)
              .setAppName(APP_NAME)
              .setKeywords(KEYWORDS)
              .setAlternateAdUrl(AdsManager.webAdUrl + "&offset=-1")
              .setAdTestEnabled(false);
      adContainer.setVisibility(View.VISIBLE);
      adView.showAds(adSenseSpec);
    } catch (Exception e) {
      e.printStackTrace();
    }
    
  }
  
  /**
   * The preference is written as soon as the dialog is built, not when it is dismissed, so it
   * counts as shown even if it is never displayed.
   */
  private Dialog getFirstTimeDialog() {
    //Creating custom dialog and binding it to local layout.
    final Dialog dialog = new Dialog(context);
    dialog.setContentView(R.layout.first_time_listings);
    dialog.setTitle("Tips");
    // Attach listeners to Dialog buttons.
    Button button = (Button) dialog.findViewById(R.id.first_time_listings_dismiss);
    button.setOnClickListener(new Button.OnClickListener() {
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
    // Save user preference so we won't display this box second time.
    SharedPreferences settings = getSharedPreferences("avPrivateSettings", MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    editor.putBoolean("didShowFirstTimePopupListings", true);
    editor.commit();
    return dialog;
  }
  
  /**
   * Shows the tips dialog only while the preference flag is false. Once getFirstTimeDialog has
   * run, the flag stays true for later calls.
   */
  private void checkFirstTimer() {
    SharedPreferences settings = getSharedPreferences("avPrivateSettings", MODE_PRIVATE);
    boolean didShowFirstTimer = settings.getBoolean("didShowFirstTimePopupListings", false);
    if (!didShowFirstTimer) {
      showDialog(DIALOG_FIRST_TIME);
    }
  }
}
