/*
 * Shows product search results in a list and keeps that list filled. On resume it reuses listings
 * passed in from ProductSearchActivity or restored from saved state. If there are none, it starts
 * a YPSearch and arms a 20 second timeout. Results arrive through the event bus at onReceived,
 * which fills or extends the list, or shows no-results, error or timeout messages. Scrolling to
 * the bottom while idle requests the next page and arms a second timeout. Query terms, listings,
 * the last result, views and adapter live in static fields shared with the static sortList and
 * sendImpressions, so the views must be bound in onViewCreated before those run.
 */
package com.zalrera.yp.ui.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.Utilities;
import com.zalrera.movies.interfaces.ITabUpdateListener;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.comparators.ProductSearchDistanceComparator;
import com.zalrera.yp.model.comparators.ProductSearchPriceComparator;
import com.zalrera.yp.model.comparators.ProductSearchRelevanceComparator;
import com.zalrera.yp.model.listModel.ProductSearchListItem;
import com.zalrera.yp.model.queries.ProductSearchQuery;
import com.zalrera.yp.model.results.ProductSearchResult;
import com.zalrera.yp.search.clients.ProductSearchClient;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.adapters.ProductSearchAdapter;
import com.zalrera.yp.ui.web.WebActivity;
import com.zalrera.yp.utils.YPUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import utilities.Utils;
import utilities.location.DeviceLocation;
import utilities.location.Placemark;
import utilities.log.Dlog;

/**
 * Suppresses the lint suggestion about the HashMap keyed by Integer declared below.
 */
@SuppressLint("UseSparseArrays")
public class ProductSearchFragment extends ListFragment implements AbsListView.OnScrollListener {

  /**
   * Static so the static sortList can build its status text from the search term, and so setters
   * reach every instance.
   */
  private static String what;
  private static String where;
  private static int radius;

  /**
   * Rows currently shown. Null means no results are held yet, and setUpView treats that as the
   * signal to start a fresh search.
   */
  public static ArrayList<ProductSearchListItem> listings;

  /**
   * Last result handed to onReceived, or null after a timeout. The scroll listener pages only when
   * this is non-null, using hasMore and getQueryInfo().getNext().
   */
  public static ProductSearchResult mResult;

  /**
   * Held so onPause can cancel the first-page search.
   */
  private YPSearch<ProductSearchQuery, ProductSearchResult> currStaticSearch;

  /**
   * Followed by the search term, a closing quote and MSG_TRY_AGAIN in onReceived.
   */
  private final String MSG_NO_RESULTS = "We're sorry, but we couldn't find any results for '";

  private final String MSG_TRY_AGAIN = "Please try another search.";

  private final String MSG_ERROR = "We're sorry, but something went wrong. Please try another search.";

  private final String MSG_TIMEOUT = "We're sorry. Our servers can't be reached at this time. Please try again later.";

  private final String NO_MORE_RESULTS = "No more results...";

  private String LOADING_MORE_RESULTS = "Loading more results...";

  /**
   * In milliseconds (20000 ms = 20 s). Used both for the first search and for each next-page
   * search.
   */
  private long SEARCH_TIMEOUT = 20000;

  public static ImageView ivFilterSortCarrot;

  private static TextView tvLoadingMessages;
  private static TextView tvLoadingMessagesTitle;

  private static TextView tvNoResults;

  private static TextView tvLoadingMore;
  private static LinearLayout rlLoadingMore;

  private static ProgressBar pbListingsProgress;
  private static ProgressBar pbLoadNextResults;

  private static ListView lvListings;

  /**
   * True while a search is in flight. It blocks the filter/sort button, and the scroll listener
   * checks it before showing the footer text.
   */
  private static boolean loadingMore;

  private static Button btnFilterSort;

  /**
   * The next-page timeout cancels this search only when it is non-null.
   */
  public static YPSearch<ProductSearchQuery, ProductSearchResult> nextSearch;

  public Map<Integer, ITabUpdateListener> listeners = new HashMap<Integer, ITabUpdateListener>();

  private static Activity mActivity;

  private static TextView tvStatus;

  /**
   * Shows one store name from loadingStores on each run.
   */
  private Runnable loadMessageRunnable;

  private String[] loadingStores;

  private Handler loadingMessagesHandler = new Handler();

  private Handler searchHandler = new Handler();
  private Handler nextSearchHandler = new Handler();
  /**
   * Index of the next store name to show in loadingStores.
   */
  private int messageCount = 0;
  /**
   * Read once when the fragment object is constructed.
   */
  private String[] loadingMessages = Directory.getProductPopularStores();

  /**
   * Posted timeout tasks, kept so onReceived and onPause can remove them.
   */
  private Runnable timeout;
  private Runnable nextTimeout;

  private static ProductSearchFragment mFragment;
  private static ProductSearchAdapter mAdapter;

  /**
   * Replaced with a result's product list in setUpList, and extended with each later page in
   * onReceived.
   */
  private static ArrayList<ProductSearchListItem> originalListings;

  /**
   * Android re-creates fragments through a public no-argument constructor, so this must stay empty
   * and public.
   */
  public ProductSearchFragment() {

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view;
      view = inflater.inflate(R.layout.fragment_ps_listings, container, false);
      // Query terms and any existing listings are copied from ProductSearchActivity's statics
      // first.
      mActivity = getActivity();
      mFragment = this;
      what = ProductSearchActivity.WHAT;
      where = ProductSearchActivity.WHERE;
      radius = ProductSearchActivity.RADIUS;
      listings = ProductSearchActivity.LISTINGS;

    // Saved state, when present, overrides the activity values. The keys match those written in
    // onSaveInstanceState.
    if (savedInstanceState != null) {
      what = savedInstanceState.getString("psWhat");
      where = savedInstanceState.getString("psWhere");
      radius = savedInstanceState.getInt("psRadius");
      listings = (ArrayList<ProductSearchListItem>) savedInstanceState.getSerializable("psListings");
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    bindView(view);

    // Shows store names one after another, 750 ms apart. It stops at the end of the array or once
    // the loading text is hidden. With 3 names, they appear at about 100, 850 and 1600 ms; then
    // messageCount reaches 3 and nothing more is posted.
    loadMessageRunnable = new Runnable() {
      public void run() {
        if (loadingStores != null) {
          setLoadingMessage(loadingStores[messageCount]);
          messageCount++;
          if (messageCount < loadingStores.length) {
            if (tvLoadingMessages.getVisibility() == View.VISIBLE) {
              loadingMessagesHandler.postDelayed(this, 750);
            }
          }
        }
      }
    };

    // image views
    ivFilterSortCarrot.setImageDrawable(ProductSearchTabbed.carrot_left);

    // The store names are copied into a list and shuffled, so each load shows them in a new order
    // without reordering the source array.
    if (loadingMessages != null) {

      ArrayList<String> loadMessages = new ArrayList<String>();
      for (String store : loadingMessages) {
        loadMessages.add(store);
      }
      Collections.shuffle(loadMessages);
      loadingStores = new String[loadMessages.size()];

      int i = 0;
      for (String store : loadMessages) {
        loadingStores[i] = store;
        i++;
      }

      messageCount = 0;
      // The first name appears after 100 ms.
      loadingMessagesHandler.postDelayed(loadMessageRunnable, 100);
    }

    setupScrollHandler();
    setupClickHandlers();
  }

  private void bindView(View view) {
    tvStatus = (TextView) view.findViewById(R.id.product_search_status_text);
    tvLoadingMessagesTitle = (TextView) view.findViewById(R.id.product_search_loading_message_title);
    tvLoadingMessages = (TextView) view.findViewById(R.id.product_search_loading_message);
    tvNoResults = (TextView) view.findViewById(R.id.product_search_no_results);
    tvLoadingMore = (TextView) view.findViewById(R.id.ps_load_next);
    pbListingsProgress = (ProgressBar) view.findViewById(R.id.product_search_progress);
    rlLoadingMore = (LinearLayout) view.findViewById(R.id.ps_load_next_rl);
    btnFilterSort = (Button) view.findViewById(R.id.ps_filter_sort_btn);
    pbLoadNextResults = (ProgressBar) view.findViewById(R.id.ps_load_next_progress_bar);
    ivFilterSortCarrot = (ImageView) view.findViewById(R.id.ps_filter_sort_carrot);
    lvListings = (ListView) view.findViewById(R.id.ps_list);

    YPUtils.removePadding(view);
  }

  /**
   * Called from every onResume. With no listings it starts a search if a connection exists;
   * otherwise it just re-binds the listings it already holds.
   */
  private void setUpView(Context ctx) {
    if (listings == null) {
      // Set before the search starts, so the filter/sort button stays inert until onReceived
      // resets it.
      loadingMore = true;
      boolean isConnected = Utils.getDataConnection(getActivity());

      if (isConnected) {
        final YPSearch<ProductSearchQuery, ProductSearchResult> search = new YPSearch<ProductSearchQuery, ProductSearchResult>(
            getActivity(), null, Directory.getEventBus());
        final ProductSearchQuery query = new ProductSearchQuery(ctx, null, what, where, String.valueOf(radius), true, null, null, false);

        search.setClient(new ProductSearchClient());
        query.setRadius(String.valueOf(radius));
        query.setWhat(what);
        query.setWhere(where);

        search.execute(query);

        // Stored so onPause can cancel it.
        currStaticSearch = search;
        // On timeout the search is cancelled and onReceived(null) runs. That hides the progress
        // views and, when there are no listings, shows MSG_ERROR.
        timeout = new Runnable() {
          public void run() {
            search.cancel(true);
            onReceived(null);
          }
        };

        // If results arrive first, onReceived removes this callback.
        searchHandler.postDelayed(timeout, SEARCH_TIMEOUT);

      } else {
        Dlog.d("NO CONNECTION", "NO CONNECTION");
        loadingMore = false;
        pbListingsProgress.setVisibility(View.GONE);
        Alerts.generalNoInternetDialogAlert(getActivity());
      }
    } else {
      loadingMore = false;
      Dlog.d("LISTINGS NOT NULL", "setUpView with non-null 'listings'");
      // Re-binds the listings without reordering them (sortExisting false) and returns to the
      // saved list position.
      sortList(false, false);
    }
  }

  public void setupScrollHandler() {
    lvListings.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        boolean loadMore;
        // True when the last row is visible. For example, with 20 rows the last visible position
        // must be 19.
        if (view.getLastVisiblePosition() >= view.getCount() - 1) {
          loadMore = true;
        } else {
          loadMore = false;
        }

        // Without a result there is nothing to page, so only the footer is hidden while dragging.
        if (mResult != null) {
          if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The loop below repeats the per-row check. Sent hits are set to null, so a row is
            // tracked only once.
            sendImpressions();
            int end = view.getLastVisiblePosition();
            for (int i = view.getFirstVisiblePosition(); i <= end; i++) {
              if (listings != null) {
                String hit = listings.get(i).getImpressionHit();

                if (hit != null && !TextUtils.isEmpty(hit)) {

                  new TrackerManager().initTrackEvent(hit);
                  listings.get(i).setImpressionHit(null);
                }
              }
            }

            try {
              Dlog.d("PSF - onScroll", "LOAD MORE: " + loadMore);

              // Paging starts only when the list is idle at the bottom and the last result reports
              // more pages.
              if (loadMore && mResult.hasMore()) {
                rlLoadingMore.setVisibility(View.VISIBLE);
                Dlog.d("Listings Scroll", "Has more and should load.");
                if (Utilities.getDataConnection(getActivity())) {
                  // If no page arrives in time, this cancels nextSearch, runs onReceived(null) and
                  // leaves the "No more results" footer visible.
                  nextTimeout = new Runnable() {
                    public void run() {
                      if (nextSearch != null) {
                        nextSearch.cancel(true);
                        onReceived(null);
                        pbLoadNextResults.setVisibility(View.GONE);
                        rlLoadingMore.setVisibility(View.VISIBLE);
                        tvLoadingMore.setText(NO_MORE_RESULTS);
                      }
                    }
                  };

                  loadingMore = true;
                  tvLoadingMore.setText(LOADING_MORE_RESULTS);
                  // Saved so that onReceived can scroll back here after appending the new page.
                  ProductSearchActivity.setCurrentListingPosition(view.getFirstVisiblePosition());
                  ProductSearchResult.startNextSearch(getActivity(), mResult.getQueryInfo().getNext());
                  nextSearchHandler.removeCallbacks(nextTimeout);
                  nextSearchHandler.postDelayed(nextTimeout, SEARCH_TIMEOUT);

                  Dlog.d("PSF - onScroll", "Starting next search.");
                } else {
                  String toastMessage = "Sorry, you seem to have lost your internet connection.";
                  Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();

                  pbLoadNextResults.setVisibility(View.GONE);
                  rlLoadingMore.setVisibility(View.GONE);
                }
              } else {
                // With no search in flight, the footer text reflects whether more pages exist.
                if (!loadingMore) {
                  if (!mResult.hasMore() && loadMore) {
                    rlLoadingMore.setVisibility(View.VISIBLE);
                    pbLoadNextResults.setVisibility(View.GONE);
                    tvLoadingMore.setText(NO_MORE_RESULTS);
                  }

                  if (!loadMore) {
                    rlLoadingMore.setVisibility(View.GONE);
                    pbLoadNextResults.setVisibility(View.VISIBLE);
                  }
                  Dlog.d("PRODUCT SEARCH RESULTS: ", "There are no more results to display or should not show more yet.");
                }
              }
            } catch (NullPointerException ex) {
              // incomplete result data; skip paging
            }
          } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            // While dragging away from the bottom, the footer is hidden.
            if (!loadMore) {
              rlLoadingMore.setVisibility(View.GONE);
            }
          }
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
          if (!loadMore) {
            rlLoadingMore.setVisibility(View.GONE);
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });
  }

  public void setupClickHandlers() {

    AdapterView.OnItemClickListener productSearchListViewClicked = new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap while the filter/sort panel is open only closes the panel.
        if (ProductSerpActivity.filterSortOpen) {
          ProductSearchTabbed.closeFilterSort(getActivity());
          ProductSerpActivity.filterSortOpen = false;
        } else {
          ProductSearchListItem item = listings.get(position);
          Uri url = Uri.parse(item.getAffiliateHit());
          // Saved so the list can return to this row when the user comes back.
          ProductSearchActivity.setCurrentListingPosition(position);
          Dlog.d("Item Clicked: ", "Item" + position);

          if (url != null) {
            Dlog.d("Item URL: ", url.toString());
          }

          if (url != null) {
            boolean isConnected = Utils.getDataConnection(getActivity());
            if (isConnected) {

              // Opens the item's affiliate URL in WebActivity.
              Intent webViewIntent = new Intent(getActivity(), WebActivity.class);
              webViewIntent.setData(url);
              startActivity(webViewIntent);
            } else {
              Alerts.generalNoInternetDialogAlert(getActivity());
            }
          } else {
            Dlog.d("ITEM CLICKED: ", "URL IS NULL");
          }
        }
      }
    };

    btnFilterSort.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Ignored while a search is loading, so the sort panel cannot act on a list that is being
        // replaced.
        if (!loadingMore) {
          ProductSearchTabbed.toggleFilterSort(getActivity());
        }
      }
    });

    lvListings.setOnItemClickListener(productSearchListViewClicked);

  }

  @Override
  public void onResume() {
    super.onResume();
    // Registers before setUpView starts a search, so its posted result can reach onReceived.
    Directory.getEventBus().register(this);
    setUpView(getActivity());
  }

  @Override
  public void onPause() {
    super.onPause();
    Directory.getEventBus().unregister(this);

    // Pending timeouts and the message cycle are dropped, so none fires while the fragment is
    // paused.
    nextSearchHandler.removeCallbacks(nextTimeout);
    searchHandler.removeCallbacks(timeout);
    loadingMessagesHandler.removeCallbacks(loadMessageRunnable);

    if (currStaticSearch != null) {
      currStaticSearch.cancel(true);
    }
    // Saves the list position so the next setUpView or sortList can restore it.
    ProductSearchActivity.setCurrentListingPosition(lvListings.getFirstVisiblePosition());
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mActivity = activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mActivity = null;
    ProductSearchActivity.setCurrentListingPosition(lvListings.getFirstVisiblePosition());
  }

  /**
   * Static entry point. When sortExisting is true, it reorders the listings by whichever sort
   * button on ProductSearchTabbed is visible. In every case it then rebinds a new adapter, hides
   * the loading views, updates the count, clears loadingMore and sets the scroll position.
   */
  public static void sortList(boolean scrollTop, boolean sortExisting) {

    if (listings != null && sortExisting) {
      if (ProductSearchTabbed.btnPriceLow.getVisibility() == View.VISIBLE) {

        // An item whose id equals this marker, ignoring case, stays pinned at the top while the
        // rest are sorted. For example, with price-low sorting, [marker, $5, $3] becomes [marker,
        // $3, $5].
        if (listings.get(0).getId().equalsIgnoreCase("badbaderror")) {
          ProductSearchListItem item = listings.get(0);
          listings.remove(0);
          ArrayList<ProductSearchListItem> newListings = new ArrayList<ProductSearchListItem>();

          Collections.sort(listings, new ProductSearchPriceComparator());

          newListings.add(item);
          newListings.addAll(listings);

          listings = newListings;
        } else {
          Collections.sort(listings, new ProductSearchPriceComparator());
        }

        mAdapter = new ProductSearchAdapter(mActivity, listings);

      } else if (ProductSearchTabbed.btnPriceHigh.getVisibility() == View.VISIBLE) {
        if (listings.get(0).getId().equalsIgnoreCase("badbaderror")) {
          ProductSearchListItem item = listings.get(0);
          listings.remove(0);
          ArrayList<ProductSearchListItem> newListings = new ArrayList<ProductSearchListItem>();

          Collections.sort(listings, new ProductSearchPriceComparator());
          // High-to-low order is the ascending price sort reversed.
          Collections.reverse(listings);

          newListings.add(item);
          newListings.addAll(listings);

          listings = newListings;
        } else {
          Collections.sort(listings, new ProductSearchPriceComparator());
          Collections.reverse(listings);
        }

        mAdapter = new ProductSearchAdapter(mActivity, listings);

      } else if (ProductSearchTabbed.btnDistance.getVisibility() == View.VISIBLE) {
        if (listings.get(0).getId().equalsIgnoreCase("badbaderror")) {
          ProductSearchListItem item = listings.get(0);
          listings.remove(0);
          ArrayList<ProductSearchListItem> newListings = new ArrayList<ProductSearchListItem>();

          Collections.sort(listings, new ProductSearchDistanceComparator());

          newListings.add(item);
          newListings.addAll(listings);

          listings = newListings;
        } else {
          Collections.sort(listings, new ProductSearchDistanceComparator());
        }
        mAdapter = new ProductSearchAdapter(mActivity, listings);

      } else if (ProductSearchTabbed.btnRelevance.getVisibility() == View.VISIBLE) {
        if (listings.get(0).getId().equalsIgnoreCase("badbaderror")) {
          ProductSearchListItem item = listings.get(0);
          listings.remove(0);
          ArrayList<ProductSearchListItem> newListings = new ArrayList<ProductSearchListItem>();

          Collections.sort(listings, new ProductSearchRelevanceComparator());

          newListings.add(item);
          newListings.addAll(listings);

          listings = newListings;
        } else {
          Collections.sort(listings, new ProductSearchRelevanceComparator());
        }
        mAdapter = new ProductSearchAdapter(mActivity, listings);
      }
    }

    // Rebuilt from whatever list is now held, whether or not it was reordered above.
    mAdapter = new ProductSearchAdapter(mActivity, listings);

    tvLoadingMessages.setVisibility(View.GONE);
    tvLoadingMessagesTitle.setVisibility(View.GONE);
    // For example, 25 rows for "shoes" gives: 25 results for 'shoes'.
    tvStatus.setText(listings.size() + " results for '" + what + "'");
    tvNoResults.setVisibility(View.GONE);
    mFragment.setListAdapter(mAdapter);
    mAdapter.notifyDataSetChanged();
    lvListings.setAdapter(mAdapter);
    loadingMore = false;

    rlLoadingMore.setVisibility(View.GONE);
    pbListingsProgress.setVisibility(View.GONE);

    // Otherwise the saved position is restored once and then reset to 0, so later calls do not
    // jump back to it.
    if (scrollTop) {
      lvListings.setSelection(0);
    } else {
      if (ProductSearchActivity.getCurrentListingPosition() != 0) {
        lvListings.setSelection(ProductSearchActivity.getCurrentListingPosition());
        ProductSearchActivity.setCurrentListingPosition(0);
      }
    }
    sendImpressions();
  }

  /**
   * Sends the tracking hit of each visible row.
   */
  private static void sendImpressions() {
    int end = lvListings.getLastVisiblePosition();
    // Before layout, ListView reports no last visible row (a negative position), so the first rows
    // are assumed visible, at most five. With 3 rows end becomes 2; with 12 rows it becomes 4.
    if (end < 0) {
      if (listings.size() >= 1) {
        if (listings.size() < 5) {
          end = listings.size() - 1;
        } else {
          end = 4;
        }
      }
    }
    int start = lvListings.getFirstVisiblePosition();
    Dlog.d("SEND IMPRESSIONS", "START: " + String.valueOf(start) + "END: " + String.valueOf(end));
    for (int i = lvListings.getFirstVisiblePosition(); i <= end; i++) {
      if (listings != null) {
        String hit = listings.get(i).getImpressionHit();

        // Each non-empty hit is sent and then set to null, so the same row is never counted twice.
        if (hit != null && !TextUtils.isEmpty(hit)) {

          new TrackerManager().initTrackEvent(hit);
          listings.get(i).setImpressionHit(null);
        }
      }
    }
  }

  /**
   * Sorts only the incoming page, in place, and returns the same list. Relevance has no branch
   * here, so a page keeps its server order. Rows already shown are not re-sorted.
   */
  public ArrayList<ProductSearchListItem> sortNewListings(ArrayList<ProductSearchListItem> newListings) {
    if (ProductSearchTabbed.btnPriceLow.getVisibility() == View.VISIBLE) {
      Collections.sort(newListings, new ProductSearchPriceComparator());

    } else if (ProductSearchTabbed.btnPriceHigh.getVisibility() == View.VISIBLE) {
      Collections.sort(newListings, new ProductSearchPriceComparator());
      Collections.reverse(newListings);

    } else if (ProductSearchTabbed.btnDistance.getVisibility() == View.VISIBLE) {
      Collections.sort(newListings, new ProductSearchDistanceComparator());

    }
    return newListings;
  }

  /**
   * Acts only while the fragment is attached and listings is non-null. Unlike sortList, it does
   * not reset the saved list position after using it.
   */
  public void setUpList(ProductSearchResult result) {
    if (isAdded()) {
      if (listings != null) {
        setOriginalListings(result.getProducts());

        mAdapter = new ProductSearchAdapter(getActivity(), listings);
        setListAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        lvListings.setAdapter(mAdapter);
        tvStatus.setText(listings.size() + " results for '" + what + "'");
        tvNoResults.setVisibility(View.GONE);
        pbListingsProgress.setVisibility(View.GONE);

        tvLoadingMessagesTitle.setVisibility(View.GONE);
        tvLoadingMessages.setVisibility(View.GONE);

        loadingMore = false;

        if (ProductSearchActivity.getCurrentListingPosition() != 0) {
          lvListings.setSelection(ProductSearchActivity.getCurrentListingPosition());
        }
        sendImpressions();
      }
    } else {
      Dlog.d("PROBLEM SETUPLIST: ", "isNotAdded() = true.");
    }
  }

  /**
   * Otto delivers each posted ProductSearchResult here while the fragment is registered. Both
   * timeouts also call this directly with null.
   */
  @Subscribe
  public void onReceived(ProductSearchResult result) {
    // Both timeouts are removed, so a late timeout cannot overwrite a result that has already
    // arrived.
    searchHandler.removeCallbacks(timeout);
    nextSearchHandler.removeCallbacks(nextTimeout);
    loadingMore = false;
    mResult = result;
    // A null result, or one missing products or a response type, goes to the final else.
    if (result != null && result.getProducts() != null && result.getResponseType() != null) {
      ResponseType type = result.getResponseType();
      Dlog.d("RESPONSE_TYPE: ", type.toString());

      rlLoadingMore.setVisibility(View.GONE);
      ArrayList<ProductSearchListItem> newListings;
      switch (type) {
      // Server-supplied error text takes precedence. On a first page the message fills the screen;
      // on later pages only the footer says there are no more results.
      case NO_RESULTS:
        if (type.getError() != null && !TextUtils.isEmpty(type.getError())) {
          tvNoResults.setText(type.getError());
        } else {
          tvNoResults.setText(MSG_NO_RESULTS + what + "'.\n" + MSG_TRY_AGAIN);
        }

        if (listings == null) {
          tvLoadingMessages.setVisibility(View.GONE);
          tvLoadingMessagesTitle.setVisibility(View.GONE);
          pbListingsProgress.setVisibility(View.GONE);
          lvListings.setVisibility(View.GONE);
          tvNoResults.setVisibility(View.VISIBLE);
          tvStatus.setText("No results for " + what);
        } else {
          rlLoadingMore.setVisibility(View.VISIBLE);
          pbLoadNextResults.setVisibility(View.GONE);
          tvLoadingMore.setText(NO_MORE_RESULTS);
        }
        break;
      case ERROR:
        if (type.getError() != null && !TextUtils.isEmpty(type.getError())) {
          tvNoResults.setText(type.getError());
        } else {

          tvNoResults.setText(MSG_ERROR);
        }

        if (listings == null) {

          tvLoadingMessages.setVisibility(View.GONE);
          tvLoadingMessagesTitle.setVisibility(View.GONE);
          pbListingsProgress.setVisibility(View.GONE);
          lvListings.setVisibility(View.GONE);
          tvNoResults.setVisibility(View.VISIBLE);
          tvStatus.setText("No results for " + what);
        } else {
          rlLoadingMore.setVisibility(View.VISIBLE);
          pbLoadNextResults.setVisibility(View.GONE);
          tvLoadingMore.setText(NO_MORE_RESULTS);
        }

        // With a custom locality, the saved placemark's location text is cleared after an error.
        if (DeviceLocation.isCustomLocality()) {
          Placemark p = DeviceLocation.getPlacemark(getActivity());
          p.setWhere("");
          DeviceLocation.savePlacemark(getActivity(), p);
        }

        break;

      case TIMEOUT:
        if (type.getError() != null && !TextUtils.isEmpty(type.getError())) {
          tvNoResults.setText(type.getError());
        } else {

          tvNoResults.setText(MSG_TIMEOUT);
        }

        if (listings == null) {
          tvLoadingMessages.setVisibility(View.GONE);
          tvLoadingMessagesTitle.setVisibility(View.GONE);
          pbListingsProgress.setVisibility(View.GONE);
          lvListings.setVisibility(View.GONE);
          tvNoResults.setVisibility(View.VISIBLE);
          tvStatus.setText("No results for " + what);
        } else {
          rlLoadingMore.setVisibility(View.VISIBLE);
          pbLoadNextResults.setVisibility(View.GONE);
          tvLoadingMore.setText(NO_MORE_RESULTS);
        }

        if (DeviceLocation.isCustomLocality()) {
          Placemark p = DeviceLocation.getPlacemark(getActivity());
          p.setWhere("");
          DeviceLocation.savePlacemark(getActivity(), p);
        }

        break;

      case GOOD_TO_GO:
        // A new search replaces the list. Otherwise the page is sorted and appended to the rows
        // already shown.
        if (ProductSearchQuery.isNewSearch) {
          ProductSearchActivity.LISTINGS = null;
          listings = new ArrayList<ProductSearchListItem>();
          listings.addAll(result.getProducts());
          setUpList(result);

        } else {
          newListings = result.getProducts();

          getOriginalListings().addAll(newListings);

          sortNewListings(newListings);

          if (listings != null) {
            listings.addAll(newListings);
          } else {
            listings = newListings;
          }
          // Written back so ProductSearchActivity keeps the grown list for later re-creation.
          ProductSearchActivity.LISTINGS = listings;
          // Returns to the position saved when the next-page search started.
          lvListings.setSelection(ProductSearchActivity.getCurrentListingPosition());
          mAdapter.notifyDataSetChanged();
          tvStatus.setText(listings.size() + " results for '" + what + "'");
          sendImpressions();
        }

        break;
      // Rebinds the listings already held and shows the list again.
      case ROTATION:
        tvNoResults.setVisibility(View.GONE);
        pbListingsProgress.setVisibility(View.GONE);
        setUpList(result);
        lvListings.setVisibility(View.VISIBLE);
        Dlog.d("DEVICE ROTATED", "The device has been rotated.");
        break;
      // Any other response type shows the same no-results layout plus a toast.
      default:
        if (listings == null) {
          tvLoadingMessages.setVisibility(View.GONE);
          tvLoadingMessagesTitle.setVisibility(View.GONE);
          pbListingsProgress.setVisibility(View.GONE);
          lvListings.setVisibility(View.GONE);
          tvNoResults.setVisibility(View.VISIBLE);
          tvStatus.setText("No results for " + what);
        } else {
          rlLoadingMore.setVisibility(View.VISIBLE);
          pbLoadNextResults.setVisibility(View.GONE);
          tvLoadingMore.setText(NO_MORE_RESULTS);
        }

        String toastMessage;
        if (TextUtils.isEmpty(type.getError())) {
          toastMessage = "We're sorry. Something went wrong.";
        } else {
          toastMessage = type.getError();
        }

        Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
        break;
      }
    } else {
      // With no result, existing listings stay on screen. An empty screen shows MSG_ERROR instead.
      pbListingsProgress.setVisibility(View.GONE);
      tvLoadingMessages.setVisibility(View.GONE);
      tvLoadingMessagesTitle.setVisibility(View.GONE);

      if (listings == null) {
        tvNoResults.setText(MSG_ERROR);
        tvStatus.setText("No results for " + what);
        tvNoResults.setVisibility(View.VISIBLE);
      }
      Dlog.d("RESULT_NULL", "The ProductSearchResult was null.");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // These keys are read back in onCreateView.
    outState.putString("psWhat", what);
    outState.putString("psWhere", where);
    outState.putInt("psRadius", radius);
    outState.putSerializable("psListings", listings);
    outState.putInt("psListviewPosition", lvListings.getSelectedItemPosition());
    super.onSaveInstanceState(outState);
  }

  public void setLoadingMessage(String message) {
    tvLoadingMessages.setText(message);
  }

  public String getWhat() {
    return what;
  }

  /**
   * Writes the static field, so the new value is shared by every instance and by sortList.
   */
  public void setWhat(String what) {
    ProductSearchFragment.what = what;
  }

  public String getWhere() {
    return where;
  }

  public void setWhere(String where) {
    ProductSearchFragment.where = where;
  }

  public int getRadius() {
    return radius;
  }

  public void setRadius(int radius) {
    ProductSearchFragment.radius = radius;
  }

  /**
   * Scrolling is handled by the listener installed in setupScrollHandler. These two interface
   * methods do nothing.
   */
  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

  }

  private static ArrayList<ProductSearchListItem> getOriginalListings() {
    return originalListings;
  }

  private static void setOriginalListings(ArrayList<ProductSearchListItem> mListings) {
    originalListings = mListings;
  }
}
