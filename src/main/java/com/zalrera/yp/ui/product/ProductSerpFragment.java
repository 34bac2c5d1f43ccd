/*
 * Shows product search results in a list, taking search parameters and any earlier listings from
 * static fields on ProductSerpActivity. onCreateView copies that state, onViewCreated binds views
 * and starts rotating loading messages, and onResume registers on the event bus and either
 * re-renders existing listings through sortList or runs a YPSearch whose result comes back to
 * onReceived. Scrolling to rest at the bottom requests the next page, which onReceived sorts and
 * appends, while timeout runnables cancel stalled searches and pass null to onReceived. Most
 * fields are static so the static sortList can reach them, and onPause unregisters and cancels
 * pending work.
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
import android.widget.AbsListView.OnScrollListener;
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
import com.zalrera.yp.model.results.ProductSearchFilterOptions;
import com.zalrera.yp.model.results.ProductSearchResult;
import com.zalrera.yp.search.clients.ProductSearchClient;
import com.zalrera.yp.tracker.TrackerManager;
import com.zalrera.yp.ui.adapters.ProductSearchAdapter;
import com.zalrera.yp.ui.web.WebActivity;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.YPUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import utilities.Utils;
import utilities.log.Dlog;

/**
 * The lint suppression covers the HashMap keyed by Integer in the listeners field.
 */
@SuppressLint("UseSparseArrays")
public class ProductSerpFragment extends ListFragment implements AbsListView.OnScrollListener{

	// Class members
	private final static String CLASS_NAME = ProductSerpFragment.class.getName();
	/**
	 * Rebuilt by sortList and setUpList each time they run; the append branch of onReceived only
	 * notifies it, so it must already wrap the current listings list.
	 */
	private static ProductSearchAdapter mAdapter;
	/**
	 * Set in onCreateView, onAttach and onResume and cleared in onDetach; sortList falls back to
	 * its activity argument while this is null.
	 */
	private static Activity mActivity = null;
	/**
	 * The most recently created instance, which lets the static sortList call setListAdapter.
	 */
	private static ProductSerpFragment mFragment = null;
	/**
	 * Last result from onReceived, null after a timeout; the scroll handler starts or ends paging
	 * only while this is non-null.
	 */
	private static ProductSearchResult mResult;
	/**
	 * A non-null value makes setUpView build the query as a filter search.
	 */
	private static String filterParams;

	//URL Arguments
	private static String radius;
	/**
	 * Used in every status and no-results text shown by this fragment.
	 */
	private static String what;
	private static String where;
	private static boolean isCustom = false;

	// YPSearch
	private YPSearch<ProductSearchQuery, ProductSearchResult> currStaticSearch;
	/**
	 * Cancelled by the paging timeout when set; nothing in this class assigns it.
	 */
	public static YPSearch<ProductSearchQuery, ProductSearchResult> nextSearch;

	// Variables for populating the ListView
	public static ArrayList<ProductSearchListItem> listings;

	// UI Elements
	private static Button btnFilterSort;
	private static TextView tvStatus;
	private static TextView tvLoadingMessagesTitle;
	private static TextView tvLoadingMessages;
	private static TextView tvNoResults;
	private static TextView tvLoadingMore;
	private static ProgressBar pbListingsProgress;
	private static ProgressBar pbLoadNextResults;
	private static LinearLayout rlLoadingMore;
	private static ListView lvListings;
	private static final boolean DEBUG_THIS = false;
	/**
	 * An item at index 0 whose id equals this, ignoring case, stays at the head when sorting and
	 * is left out of the result count.
	 */
	private static final String BAD_BAD_ERROR_ID = "";
	/**
	 * Built once in onCreateView and shown when the filter/sort button is tapped while a search is
	 * still loading.
	 */
	private Toast filterSortLoadingMoreToast;
	private final String MSG_NO_RESULTS = "We're sorry, but we couldn't find any results for '";
	private final String MSG_TRY_AGAIN = "Please try another search.";
	private final String MSG_ERROR = "We're sorry, but something went wrong. Please try another search.";
	private final String MSG_TIMEOUT = "We're sorry. Our servers can't be reached at this time. Please try again later.";
	private final String NO_MORE_RESULTS = "No more results";
	private String LOADING_MORE_RESULTS = "Loading more results";
	private final String PLEASE_WAIT_FOR_RESULTS = "Please wait for the results to finish loading.";

	/**
	 * Posted on loadingMessagesHandler; it reposts itself to step through loadingStores.
	 */
	private Runnable loadMessageRunnable;
	/**
	 * Cancels the first-page search; the paging timeout is kept separately so each can be removed
	 * on its own.
	 */
	private Runnable timeout;
	private Runnable nextTimeout;
	/**
	 * Delay in milliseconds given to postDelayed for both search timeouts.
	 */
	private long SEARCH_TIMEOUT = 20000;

	public Map<Integer, ITabUpdateListener> listeners = new HashMap<Integer, ITabUpdateListener>();

	/**
	 * Set in onReceived; when true every result count is the list size minus one.
	 */
	private static boolean badBadErrorExists;

	/**
	 * Shuffled copy of loadingMessages, walked by loadMessageRunnable using messageCount.
	 */
	private String[] loadingStores;
	/**
	 * Each handler carries a single kind of runnable, so removeCallbacks on one never drops
	 * another's work.
	 */
	private Handler loadingMessagesHandler = new Handler();
	private Handler searchHandler = new Handler();
	private Handler nextSearchHandler = new Handler();

	/**
	 * Next index into loadingStores; reset to 0 each time onViewCreated starts the message cycle.
	 */
	private int messageCount = 0;

	/**
	 * True while a search is outstanding; it stops the scroll handler from requesting another page
	 * and makes the filter/sort button show a toast instead.
	 */
	private static boolean loadingMore = false;
	public static ImageView ivFilterSortCarrot;

	/**
	 * Read once, when the fragment object is constructed.
	 */
	private String[] loadingMessages = Directory.getProductPopularStores();

	// ============ METHODS ============

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_ps_listings, container, false);

		// Set statics
		mActivity = getActivity();
		mFragment = this;
		what = ProductSerpActivity.what;
		where = ProductSerpActivity.where;
		radius = ProductSerpActivity.radius;
		isCustom = ProductSerpActivity.isCustom;
		listings = ProductSerpActivity.listings;
		filterParams = ProductSerpActivity.filterParameters;

		filterSortLoadingMoreToast = Toast.makeText(getActivity(), PLEASE_WAIT_FOR_RESULTS, Toast.LENGTH_SHORT);

		return view;
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Must run first: the runnable and listeners set up below use the static views it assigns.
		bindView(view);

	    // Shows loadingStores[messageCount], advances the index and reposts itself 750 ms later
	    // while entries remain and the message view is visible. With three entries, messages
	    // appear at 100, 850 and 1600 ms, then the chain ends because 3 is not below 3. Hiding the
	    // view in sortList, setUpList or onReceived ends it early.
	    loadMessageRunnable = new Runnable() {

		    @Override
		    public void run() {

		            if (loadingStores != null) {
						setLoadingMessage(loadingStores[messageCount]);
						messageCount++;

						if (messageCount < loadingStores.length && tvLoadingMessages.getVisibility() == View.VISIBLE) {
							loadingMessagesHandler.postDelayed(this, 750);
						}
		            }



		    }
		};


		ivFilterSortCarrot.setImageDrawable(ProductSearchTabbed.carrot_left);

		// Elements are copied into a list before shuffling, so the array from Directory keeps its
		// order.
		if(loadingMessages != null) {
			ArrayList<String> loadMessages = new ArrayList<String>();

			for(String message: loadingMessages) {
				loadMessages.add(message);
			}

			Collections.shuffle(loadMessages);
			loadingStores = new String[loadMessages.size()];

			int i = 0;
			for(String message: loadMessages) {
				loadingStores[i] = message;
				i++;
			}

			// Restarts from the first shuffled entry, with the first message shown after 100 ms.
			messageCount = 0;
			loadingMessagesHandler.postDelayed(loadMessageRunnable, 100);
		}

		// The list gets its own anonymous scroll listener; the fragment's empty scroll callbacks
		// at the end of the class are not the ones attached here.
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

    	// Runs after all views are found, on the inflated root.
    	YPUtils.removePadding(view);
    }


    /**
     * With no listings, starts a fresh search whose result reaches onReceived through the bus.
     * With existing listings (for example, returning to the fragment), it only re-renders them
     * through sortList without re-sorting and restores the saved scroll position.
     */
    private void setUpView(Context ctx) {
    	if(listings == null) {
    		// Stays true until onReceived runs or the connection check fails, so paging and
    		// filter/sort stay blocked meanwhile.
    		loadingMore = true;
    		boolean isConnected = Utils.getDataConnection(getActivity());

    		// Check Internet Connection and execute the YP Search if appropriate
    		if(isConnected) {
    			// Built with the shared event bus; onResume registers this fragment before calling
    			// setUpView, so the posted result can reach onReceived.
    			YPSearch<ProductSearchQuery, ProductSearchResult> search = new YPSearch<ProductSearchQuery, ProductSearchResult>(getActivity(), null, Directory.getEventBus());
    			boolean filterSearch = false;

    			if(filterParams != null) {
    				filterSearch = true;
    			}

    			UserLocation userLocation = UserLocation.getCurrentLocation(getActivity());

    			ProductSearchQuery query = new ProductSearchQuery(ctx, null, what, where, radius, isCustom, userLocation, filterParams, filterSearch);

    			
    			search.setClient(new ProductSearchClient());
    			query.setRadius(radius);
    			query.setWhat(what);
    			query.setWhere(where);
    			query.setCustom(isCustom);
    			query.setLocation(userLocation);
    			query.setFilterParams(filterParams);
    			search.execute(query);

    			// Final copy so the timeout runnable cancels this particular search.
    			final YPSearch<ProductSearchQuery, ProductSearchResult> currentSearch = search;

    			// Kept so onPause can cancel the search if the fragment is paused before it
    			// finishes.
    			currStaticSearch = search;

    			// After SEARCH_TIMEOUT, cancels the search and calls onReceived(null), which shows
    			// the error state when nothing has loaded yet.
    			timeout = new Runnable() {
    				public void run() {
    					if(currentSearch != null) {
    						currentSearch.cancel(true);
    						onReceived(null);
    					}
    				}
    			};

    			searchHandler.postDelayed(timeout, SEARCH_TIMEOUT);

    		} else {
    			// Listings stay null here, so the next onResume tries the search again.
    			Dlog.d(CLASS_NAME + "NO CONNECTION", "NO CONNECTION", DEBUG_THIS);
    			loadingMore = false;
    			pbListingsProgress.setVisibility(View.GONE);
    			Alerts.generalNoInternetDialogAlert(getActivity());

    		}

    	} else {
    		loadingMore = false;
    		Dlog.d(CLASS_NAME + "LISTINGS NOT NULL", "setUpView with non-null 'listings'", DEBUG_THIS);
    		// scrollTop false keeps any saved position; sortExisting false leaves the current
    		// order.
    		sortList(false, false, mActivity);
    	}
    }

    void setupScrollHandler() {
    	lvListings.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

		        // True once the last row is on screen; for example, with 20 rows, a last visible
		        // position of 19 gives 19 >= 19.
		        final boolean loadMore = view.getLastVisiblePosition() >= view.getCount() - 1;

		        // Before any result, or after a timeout has cleared mResult, only the footer
		        // hiding on touch scroll runs.
		        if(mResult != null) {
				    switch (scrollState) {
				        case OnScrollListener.SCROLL_STATE_IDLE:
				        	// sendImpressions and the loop below cover the same visible rows; each
				        	// hit is cleared after it fires, so no row is tracked twice.
				        	sendImpressions();
				        	
					        int end = view.getLastVisiblePosition();
							int start = view.getFirstVisiblePosition();
								
							for(int i = start; i <= end; i++) {
								String url;
								if(listings != null) {
									url= listings.get(i).getImpressionHit();
									if(url != null && !TextUtils.isEmpty(url)) {
										new TrackerManager().initTrackEvent(url);
										listings.get(i).setImpressionHit(null);
									}
								}
							}
								
							
				            // A NullPointerException anywhere in the paging logic is printed and
				            // swallowed, leaving the footer as it was.
				            try {
				            	
				            	Dlog.d(CLASS_NAME + "PSF - onScroll", "LOAD MORE: " + loadMore, DEBUG_THIS);

				            	// Paging starts only at the bottom, when the result reports more
				            	// pages and no search is already running.
				            	if(loadMore && mResult.hasMore() && !loadingMore) {
				            		rlLoadingMore.setVisibility(View.VISIBLE);
						    		Dlog.d(CLASS_NAME + "Listings Scroll", "Has more and should load.", DEBUG_THIS);

				            		boolean isConnected = Utilities.getDataConnection(getActivity());

				            		if(isConnected) {

					            		// Initialize the Timeout handler for the next search
				            			nextTimeout = new Runnable() {
				            				public void run() {
				            					if(nextSearch != null) {
				            						nextSearch.cancel(true);
				            						onReceived(null);

				            						pbLoadNextResults.setVisibility(View.GONE);
				            						rlLoadingMore.setVisibility(View.VISIBLE);
				            						tvLoadingMore.setText(NO_MORE_RESULTS);
				            					}
				            				}
				            			};

				            			// Set before the request so another idle scroll cannot
				            			// start a second page.
				            			loadingMore = true;
				            			tvLoadingMore.setText(LOADING_MORE_RESULTS);
									    // Saved so the append branch of onReceived can restore
									    // this scroll position after the adapter refreshes.
									    ProductSerpActivity.setCurrentListingPosition(view.getFirstVisiblePosition());
				            			// Requests the page named by the current result's query
				            			// info; the result arrives through the bus and is appended
				            			// by onReceived when ProductSearchQuery.isNewSearch is
				            			// false.
				            			ProductSearchResult.startNextSearch(getActivity(), mResult.getQueryInfo().getNext());
				            			nextSearchHandler.removeCallbacks(nextTimeout);
				    					nextSearchHandler.postDelayed(nextTimeout, SEARCH_TIMEOUT);

				    					Dlog.d(CLASS_NAME + "PSF - onScroll", "Starting next search.", DEBUG_THIS);
				            		} else {
				            			String toastMessage = "Sorry, you seem to have lost your internet connection.";
				            			Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
				            			pbLoadNextResults.setVisibility(View.GONE);
				            			rlLoadingMore.setVisibility(View.GONE);

				            		}

				            	} else {
				            		// At the bottom with no further pages: the footer stays
				            		// visible with its spinner hidden and the end-of-list text.
				            		if(!mResult.hasMore() && loadMore) {
				            			rlLoadingMore.setVisibility(View.VISIBLE);
				            			pbLoadNextResults.setVisibility(View.GONE);
				            			tvLoadingMore.setText(NO_MORE_RESULTS);
				            		}

				            		// Away from the bottom, the footer is hidden and its spinner
				            		// is made visible again for the next load.
				            		if(!loadMore) {
				            			rlLoadingMore.setVisibility(View.GONE);
				            			pbLoadNextResults.setVisibility(View.VISIBLE);
				            		}

				            		Dlog.d(CLASS_NAME + "PRODUCT SEARCH RESULTS: ", "There are no more results to display or should not show more yet.",DEBUG_THIS);
				            	}
				    		} catch (NullPointerException npe) {
				    			npe.printStackTrace();
				    		}

				            break;
				        // While dragging, the footer is hidden unless the last row is in view.
				        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				        	if(!loadMore) {
			            		rlLoadingMore.setVisibility(View.GONE);
			            	}
				            break;
				    }
		        } else {
			    	if(scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
		            	if(!loadMore) {
		            		rlLoadingMore.setVisibility(View.GONE);
		            	}

		            }
		        }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
    }

    void setupClickHandlers() {
    	AdapterView.OnItemClickListener productSearchListViewClicked = new AdapterView.OnItemClickListener(){

    		@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    			// While the filter/sort panel is open, a tap on a row only closes the panel.
    			if(ProductSerpActivity.filterSortOpen) {
    				ProductSearchTabbed.closeFilterSort(getActivity());
    			} else {
	    			// The click position is used directly as the index into listings.
	    			ProductSearchListItem item = listings.get(position);
	    			Uri url = null;

	    			// Only items with an affiliate hit open anything; without one, the tap just
	    			// records the position.
	    			if(item.getAffiliateHit() != null) {
	    				url = Uri.parse(item.getAffiliateHit());
	    			}
	    			
	    			// Recorded before opening the page so returning to the list scrolls back to
	    			// this row.
	    			ProductSerpActivity.setCurrentListingPosition(position);

	    			Dlog.d(CLASS_NAME + "Item Clicked: ", "Item" + position, DEBUG_THIS);
	    			if(url != null) Dlog.d("Item URL: ", url.toString());

					if(url != null) {

						boolean isConnected = Utils.getDataConnection(getActivity());

						if(isConnected) {
							// The affiliate URL becomes the intent data that WebActivity loads.
							final Intent webViewIntent = new Intent(getActivity(), WebActivity.class);
							webViewIntent.setData(url);
							startActivity(webViewIntent);
						} else {
							Alerts.generalNoInternetDialogAlert(getActivity());
						}

					} else {
						Dlog.d(CLASS_NAME + "ITEM CLICKED: ", "URL IS NULL", DEBUG_THIS);
					}
    			}
			}
    	};



    	btnFilterSort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Filter and sort stay unavailable while a search is loading; the prepared toast
				// explains why.
				if(!loadingMore) {
    				Dlog.d(CLASS_NAME + "btnFilterSort", "Clicked", DEBUG_THIS);
					ProductSearchTabbed.toggleFilterSort(getActivity());
				} else {
					filterSortLoadingMoreToast.show();
				}
    		}
		});


    	lvListings.setOnItemClickListener(productSearchListViewClicked);
    }

    @Override
	public void onResume() {
		super.onResume();
		// Registration must come before setUpView so a search result posted on the bus reaches
		// onReceived.
		Directory.getEventBus().register(this);
		mActivity = getActivity();
		setUpView(mActivity);
	}



	@Override
	public void onPause() {
		// Unregistering and removing all three runnables keeps callbacks from touching views while
		// paused; the position is saved for the next setUpView.
		super.onPause();
		Directory.getEventBus().unregister(this);
		nextSearchHandler.removeCallbacks(nextTimeout);
		searchHandler.removeCallbacks(timeout);
		loadingMessagesHandler.removeCallbacks(loadMessageRunnable);

		// If the first-page search is cancelled before it finishes, listings stay null and
		// onResume starts it again.
		if(currStaticSearch != null) currStaticSearch.cancel(true);
	    ProductSerpActivity.setCurrentListingPosition(lvListings.getFirstVisiblePosition());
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
	    // lvListings is static, so it still refers to the last bound list when the fragment
	    // detaches.
	    ProductSerpActivity.setCurrentListingPosition(lvListings.getFirstVisiblePosition());
	}


	// Sorts list and also should set up the list upon finished sorting.
	public static void sortList(boolean scrollTop, boolean sortExisting, Activity activity) {

		// With sortExisting true, the order comes from whichever ProductSearchTabbed button is
		// visible, checked as price low, price high, distance, then relevance; if none is visible
		// the order is kept.
		if(listings != null && sortExisting) {

			if(ProductSearchTabbed.btnPriceLow.getVisibility() == View.VISIBLE) {
				// The head item is taken out, the rest are sorted, and it is put back first in a
				// new list, which replaces the listings reference. Example: [head, c, a, b] in
				// comparator order a<b<c becomes [head, a, b, c].
				if((BAD_BAD_ERROR_ID).equalsIgnoreCase(listings.get(0).getId())) {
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

			} else if(ProductSearchTabbed.btnPriceHigh.getVisibility() == View.VISIBLE) {
				if((BAD_BAD_ERROR_ID).equalsIgnoreCase(listings.get(0).getId())) {
					ProductSearchListItem item = listings.get(0);
					listings.remove(0);
					ArrayList<ProductSearchListItem> newListings = new ArrayList<ProductSearchListItem>();

					Collections.sort(listings, new ProductSearchPriceComparator());
					// The high branch reverses the ascending sort, so [head, c, a, b] becomes
					// [head, c, b, a].
					Collections.reverse(listings);

					newListings.add(item);
					newListings.addAll(listings);
					listings = newListings;
				} else {
					Collections.sort(listings, new ProductSearchPriceComparator());
					Collections.reverse(listings);
				}

			} else if(ProductSearchTabbed.btnDistance.getVisibility() == View.VISIBLE) {

				if((BAD_BAD_ERROR_ID).equalsIgnoreCase(listings.get(0).getId())) {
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

			} else if(ProductSearchTabbed.btnRelevance.getVisibility() == View.VISIBLE) {
				if((BAD_BAD_ERROR_ID).equalsIgnoreCase(listings.get(0).getId())) {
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

			}
		}

		// Hiding the message view also stops the loadMessageRunnable chain, which reposts only
		// while it is visible.
		tvLoadingMessages.setVisibility(View.GONE);
		tvLoadingMessagesTitle.setVisibility(View.GONE);

		int listingsCount;

		// For example, eleven items with the head marker give "10 results for 'what'".
		if(badBadErrorExists) {
			listingsCount = listings.size() -1;
		} else {
			listingsCount = listings.size();
		}

		tvStatus.setText(listingsCount + " results for '" + what + "'");
		tvNoResults.setVisibility(View.GONE);

		// onDetach may have cleared mActivity, so the caller's activity is used to build the
		// adapter.
		if(mActivity == null) {
			mActivity = activity;
		}

		// A new adapter is created on each call and set both through the ListFragment and directly
		// on lvListings.
		mAdapter = new ProductSearchAdapter(mActivity, listings);
		mFragment.setListAdapter(mAdapter);
		lvListings.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		loadingMore = false;
		rlLoadingMore.setVisibility(View.GONE);
		pbListingsProgress.setVisibility(View.GONE);


		// scrollTop jumps to the first row. Otherwise any saved position is applied once and then
		// reset to 0, so later sorts do not jump back to it.
		if(scrollTop) {
			lvListings.setSelection(0);
		} else {
			if(ProductSerpActivity.getCurrentListingPosition() != 0) {
				lvListings.setSelection(ProductSerpActivity.getCurrentListingPosition());
			    ProductSerpActivity.setCurrentListingPosition(0);
			}

		}



		// Runs after the adapter is set, so the first visible rows are tracked right away.
		sendImpressions();
		
	}

	private static void sendImpressions() {
		
		// This is negative before any rows are laid out; the code then assumes the first five rows
		// are visible, or all rows if there are fewer. For example, 3 listings give end 2, and 12
		// listings give end 4.
		int end = lvListings.getLastVisiblePosition();
		
		if(end < 0 && listings.size() >= 1) {
			
			if(listings.size() < 5) {
				end = listings.size() - 1;
			} else {
				end = 4;
			}
		}

		
		// A negative first position is clamped to 0.
		int start = lvListings.getFirstVisiblePosition() < 0? 0 : lvListings.getFirstVisiblePosition();
		Dlog.d("SEND IMPRESSIONS", "START: " + String.valueOf(start) + "END: " + String.valueOf(end));
		
		
		for(int i = start; i <= end; i++) {
			String url;
			if(listings != null) {
				url = listings.get(i).getImpressionHit();
				// Each non-empty impression hit is sent through TrackerManager and then cleared,
				// so a row is tracked at most once.
				if(url != null && !TextUtils.isEmpty(url)) {
					new TrackerManager().initTrackEvent(url);
					listings.get(i).setImpressionHit(null);
				}
			}
				
		}
	}


	// Sorts newly loaded list items by the selected sort order.
	// Used in onReceived when more results are loaded.
	ArrayList<ProductSearchListItem> sortNewListings(ArrayList<ProductSearchListItem> newListings) {

		// Only the incoming page is sorted before it is appended, so rows already shown keep their
		// places. Relevance or no visible button leaves the page as received. The list is sorted
		// in place and the same reference is returned.
		if(ProductSearchTabbed.btnPriceLow.getVisibility() == View.VISIBLE) {
			Collections.sort(newListings, new ProductSearchPriceComparator());
		} else if(ProductSearchTabbed.btnPriceHigh.getVisibility() == View.VISIBLE) {
			Collections.sort(newListings, new ProductSearchPriceComparator());
			Collections.reverse(newListings);

		} else if(ProductSearchTabbed.btnDistance.getVisibility() == View.VISIBLE) {
			Collections.sort(newListings, new ProductSearchDistanceComparator());
		}

		return newListings;

	}



	// Used in OnReceived for setting up list from new Product Search.
	void setUpList(ProductSearchResult result) {

		// Skipped when the fragment is not attached, since getActivity would give no context for
		// the adapter.
		if(isAdded()) {

			// With null listings nothing changes, and the loading views stay as they are.
			if(listings != null) {

				mAdapter = new ProductSearchAdapter(getActivity(), listings);
				setListAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				lvListings.setAdapter(mAdapter);
				
				int listingsCount;

				if(badBadErrorExists) {
					listingsCount = listings.size() -1;
				} else {
					listingsCount = listings.size();
				}
				tvStatus.setText(listingsCount + " results for '" + what + "'");
				tvNoResults.setVisibility(View.GONE);

				pbListingsProgress.setVisibility(View.GONE);
				tvLoadingMessagesTitle.setVisibility(View.GONE);
				tvLoadingMessages.setVisibility(View.GONE);
				
				loadingMore = false;
				
				// The saved position is applied but left stored.
				if(ProductSerpActivity.getCurrentListingPosition() != 0) {
					lvListings.setSelection(ProductSerpActivity.getCurrentListingPosition());
				}
				sendImpressions();
			}

		} else {
			Dlog.d("PROBLEM SETUPLIST: ", "isNotAdded() = true." );
		}
	}



	/**
	 * Otto calls this when a result is posted on the bus; the timeout runnables also call it
	 * directly with null.
	 */
	@Subscribe
	public void onReceived(ProductSearchResult result) {
		// Any result ends waiting, so both pending timeouts are removed.
		searchHandler.removeCallbacks(timeout);
		nextSearchHandler.removeCallbacks(nextTimeout);

		loadingMore = false;
		mResult = result;

		// For a null or incomplete result, the error text appears only if nothing has loaded yet;
		// otherwise the current list stays on screen.
		if(result == null || result.getProducts() == null || result.getResponseType() == null) {
			pbListingsProgress.setVisibility(View.GONE);
			tvLoadingMessages.setVisibility(View.GONE);
			tvLoadingMessagesTitle.setVisibility(View.GONE);

			if(listings == null) {				
				tvNoResults.setText(MSG_ERROR);
				tvStatus.setText("No results for " + what);
				tvNoResults.setVisibility(View.VISIBLE);
			}

			Dlog.d("RESULT_NULL", "The ProductSearchResult was null.");

		} else {

			ProductSearchFilterOptions filterOptions = result.getFilterOptions();

			if(filterOptions != null) {
				// Filter choices from the response are passed to ProductSearchTabbed.
				ProductSearchTabbed.setupFilterOptions(filterOptions);
			}
			
			ResponseType type = result.getResponseType();
			Dlog.d("RESPONSE_TYPE: ", type.toString());
			rlLoadingMore.setVisibility(View.GONE);

			switch(type) {
				case GOOD_TO_GO :
							// If new search the current listings should be set to the new list (does not append)
							if(ProductSearchQuery.isNewSearch) {
								// A fresh list replaces the old one rather than appending to it.
								listings = new ArrayList<ProductSearchListItem>();

								listings.addAll(result.getProducts());
								// The isEmpty check keeps get(0) from failing on an empty page.
								badBadErrorExists = !listings.isEmpty() && (BAD_BAD_ERROR_ID).equalsIgnoreCase(listings.get(0).getId());
								// Shared with the activity so a recreated fragment can re-render
								// these listings without searching again.
								ProductSerpActivity.listings = listings;
								setUpList(result);

							} else {
								// The append path: the sorted page is added to the end of the
								// current listings.
								ArrayList<ProductSearchListItem> newListings = result.getProducts();
								sortNewListings(newListings);

								if(listings != null) {
									listings.addAll(newListings);
								} else {
									listings = newListings;
								}

								ProductSerpActivity.listings = listings;
								// Restores the position the scroll handler saved before requesting
								// this page.
								lvListings.setSelection(ProductSerpActivity.getCurrentListingPosition());
								// Works only because mAdapter already wraps this same listings
								// list.
								mAdapter.notifyDataSetChanged();
								tvNoResults.setVisibility(View.GONE);
								// badBadErrorExists is recomputed from the item at index 0.
								badBadErrorExists = ((BAD_BAD_ERROR_ID).equalsIgnoreCase(listings.get(0).getId()));

								int listingsCount;
								
								if(badBadErrorExists && listings != null) {
									listingsCount = listings.size() -1;
								} else {
									listingsCount = listings.size();
								}
								tvStatus.setText(listingsCount + " results for '" + what + "'");
								sendImpressions();
							}
							
							break;
				// TIMEOUT, NO_RESULTS, ERROR and default share one pattern: with no listings the
				// list is hidden and the message shown; with listings the list stays and the
				// footer reads "No more results". An error text carried by the response type takes
				// priority over the built-in message.
				case TIMEOUT :

							if(type.getError() != null && !TextUtils.isEmpty(type.getError())) {
								tvNoResults.setText(type.getError());
							} else {
								tvNoResults.setText(MSG_TIMEOUT);
							}

							if(listings == null) {								
								tvLoadingMessages.setVisibility(View.GONE);
								tvLoadingMessagesTitle.setVisibility(View.GONE);
								pbListingsProgress.setVisibility(View.GONE);
								lvListings.setVisibility(View.GONE);
								tvNoResults.setVisibility(View.VISIBLE);
								tvStatus.setText("No results for " + what);
							} else {
								tvNoResults.setVisibility(View.GONE);
								rlLoadingMore.setVisibility(View.VISIBLE);
								pbLoadNextResults.setVisibility(View.GONE);
								tvLoadingMore.setText(NO_MORE_RESULTS);
							}

							break;

				case NO_RESULTS :

							if(type.getError() != null && !TextUtils.isEmpty(type.getError())) {
								tvNoResults.setText(type.getError());
							} else {
								// For a search of "shoes" this reads "We're sorry, but we couldn't
								// find any results for 'shoes'." and then "Please try another
								// search." on a new line.
								tvNoResults.setText(MSG_NO_RESULTS + what + "'.\n" + MSG_TRY_AGAIN);
							}

							if(listings == null) {								
								tvLoadingMessages.setVisibility(View.GONE);
								tvLoadingMessagesTitle.setVisibility(View.GONE);
								pbListingsProgress.setVisibility(View.GONE);
								lvListings.setVisibility(View.GONE);
								tvNoResults.setVisibility(View.VISIBLE);
								tvStatus.setText("No results for '" + what + "'");
							} else {
								tvNoResults.setVisibility(View.GONE);
								rlLoadingMore.setVisibility(View.VISIBLE);
								pbLoadNextResults.setVisibility(View.GONE);
								tvLoadingMore.setText(NO_MORE_RESULTS);
							}
							break;

				case ERROR :

							if(type.getError() != null && !TextUtils.isEmpty(type.getError())) {
								tvNoResults.setText(type.getError());
							} else {
								tvNoResults.setText(MSG_ERROR);
							}

							if(listings == null) {
								tvLoadingMessages.setVisibility(View.GONE);
								tvLoadingMessagesTitle.setVisibility(View.GONE);
								pbListingsProgress.setVisibility(View.GONE);
								lvListings.setVisibility(View.GONE);
								tvNoResults.setVisibility(View.VISIBLE);
								tvStatus.setText("No results for " + what);
							} else {
								tvNoResults.setVisibility(View.GONE);
								rlLoadingMore.setVisibility(View.VISIBLE);
								pbLoadNextResults.setVisibility(View.GONE);
								tvLoadingMore.setText(NO_MORE_RESULTS);
							}
							break;

				// Rebuilds the adapter from the current listings and shows the list again, which
				// an earlier error state may have hidden.
				case ROTATION:
							tvNoResults.setVisibility(View.GONE);
							pbListingsProgress.setVisibility(View.GONE);
							setUpList(result);
							lvListings.setVisibility(View.VISIBLE);
							Dlog.d("DEVICE ROTATED", "The device has been rotated.");
							break;

				default :
							if(listings == null) {								
								tvLoadingMessages.setVisibility(View.GONE);
								tvLoadingMessagesTitle.setVisibility(View.GONE);
								pbListingsProgress.setVisibility(View.GONE);
								lvListings.setVisibility(View.GONE);
								tvNoResults.setVisibility(View.VISIBLE);
								tvStatus.setText("No results for " + what);
							} else {
								tvNoResults.setVisibility(View.GONE);
								rlLoadingMore.setVisibility(View.VISIBLE);
								pbLoadNextResults.setVisibility(View.GONE);
								tvLoadingMore.setText(NO_MORE_RESULTS);
							}


							String toastMessage;

							// The response type's error text is shown in the toast when present;
							// otherwise a generic message is used.
							if(TextUtils.isEmpty(type.getError())) {
								toastMessage = "We're sorry. Something went wrong.";
							} else {
								toastMessage = type.getError();
							}

							Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_SHORT).show();
							break;
			}
		}
	}


	void setLoadingMessage(String message) {
		tvLoadingMessages.setText(message);
	}


	public String getWhat() {
		return what;
	}

	public void setWhat(String what) {
		// These setters write static fields shared with sortList, and onCreateView overwrites them
		// from ProductSerpActivity.
		ProductSerpFragment.what = what;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		ProductSerpFragment.where = where;
	}


	public String getRadius() {
		return radius;
	}

	public void setRadius(String radius) {
		ProductSerpFragment.radius = radius;
	}


	/**
	 * These satisfy the interface the class declares; the list uses the listener from
	 * setupScrollHandler instead.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}


}
