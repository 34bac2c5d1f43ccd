/*
 * Shows paged search results in a list with a slide-out sort menu. onCreateView binds the views
 * and resets the static sort, page and adapter state. onResume registers on the event bus and
 * replays ListingsFinder's cached result through onReceived, which builds or refills the static
 * adapter and the list footer. Scrolling to the end asks ListingsFinder for the next page unless a
 * fetch is already running. Tapping a sort option slides the main layout back, and when that
 * animation ends performSort reorders the cached listings while keeping featured listings and the
 * claim button row where they were.
 */
package com.zalrera.yp.ui.listing;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrera.movies.Utilities;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.listeners.ListingOnItemClickListener;
import com.zalrera.yp.listings.ListingsFinder;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.model.results.ListingsResult;
import com.zalrera.yp.ui.adapters.ListingAdapter;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import utilities.log.Dlog;

/**
 * The fragment is its own scroll, click and animation listener. Its static fields (mFragment,
 * mListAdapter, menuOut, selectedMenu, pageNumber) hold one shared copy across instances, and each
 * onCreateView resets them.
 */
public class ListingFragment extends ListFragment implements AbsListView.OnScrollListener, View.OnClickListener,
		Animation.AnimationListener {

	/**
	 * This text also acts as a marker: onScroll compares the footer's text against it to find a
	 * footer left in the no-connection state and swap it for a fresh one.
	 */
	private static final String UNABLE_TO_LOAD_MORE_NO_DATA_CONNECTION = "Unable to load more. No Data Connection.";

	// Private variables
	private static ListingAdapter mListAdapter;
	/**
	 * The footer view in use, if any. It is set to null after an end-of-results footer is
	 * attached, so later code inflates a new view instead of changing that final footer.
	 */
	private View mLoading;

	private TextView mTvSearch_text;
	private ProgressBar mPbProgress;
	private TextView mNoResultText;
	private TextView mTvListingCount;
	private TextView mTvSort;
	private ImageView mIvCarrotLeft;

	/**
	 * Set in onCreateView, so it always refers to the most recently created instance.
	 */
	private static ListingFragment mFragment;

	/**
	 * Reset to 1 whenever a new view is created.
	 */
	public static int pageNumber;
	/**
	 * The list scroll state from a saved bundle. It is applied once, when the first non-empty
	 * result arrives, and then cleared so later pages don't jump back.
	 */
	private Parcelable list_state;

	private LinearLayout mRlMain;
	private LinearLayout mRlSort;

	private RadioButton mRbRelevance;
	private RadioButton mRbAlphabetic;
	private RadioButton mRbReverseAlphabetic;
	private RadioButton mRbDistance;
	private RadioButton mRbRatingHtoL;
	private RadioButton mRbRatingLtoH;
	private Button mBtnClear;
	private Button mBtnUpdate;

	/**
	 * True while the sort menu is slid open. It flips only in onAnimationEnd, so during the 400 ms
	 * slide it still holds the state from before the tap.
	 */
	public static boolean menuOut = false;
	/**
	 * 0 means no sort was chosen, as when the sort label or caret only toggles the menu. 1 to 6
	 * are the MENU_ constants below. It is read when the closing animation ends.
	 */
	public static int selectedMenu;
	private static final int MENU_RELEVANCE = 1;
	private static final int MENU_ALPHABETIC = 2;
	private static final int MENU_REVERSE_ALPHABETIC = 3;
	private static final int MENU_DISTANCE = 4;
	private static final int MENU_RATING_HTOL = 5;
	private static final int MENU_RATING_LTOH = 6;

	/**
	 * The sort menu's width as a fraction of the screen width, held as a two-decimal string. It is
	 * null until calculateSortMenuWidth's delayed runnable sets it. startAnimation parses it, and
	 * while it is null the parse throws and that catch drops the tap.
	 */
	private String sortMenuWidth;

	private View separatorRelevance;
	private View separatorAlphabetic;
	private View separatorReverseAlphabetic;
	private View separatorDistance;
	private View separatorRatingHtoL;
	private View separatorRatingLtoH;

	private Resources r;
	/**
	 * 5 dp converted to pixels in setupView, used as padding for the sort radio buttons and for
	 * the measuring copy mRb. For example, at a display density of 2.0 it is 10.
	 */
	private float px;

	/**
	 * Bundle key under which onSaveInstanceState stores the ListView state and onCreateView reads
	 * it back.
	 */
	private static final String LIST_STATE = "listState";

	private LinearLayout mRlSideLayout;
	private RadioGroup mRgSortMenu;
	private FrameLayout mFlParent;

	/**
	 * The framework needs a public no-argument constructor to re-create the fragment after a
	 * configuration change.
	 */
	public ListingFragment() {

	};

	private RelativeLayout mRlListingResult;
	private View mViewDivider;

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		mFragment = this;
		// Uses attachToRoot false because the fragment manager attaches the returned view to the
		// container itself.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_listing, container, false);

		setupView(view);

		if (savedInstanceState != null) {
			// Restore previous state (including selected item index and scroll position)
			list_state = savedInstanceState.getParcelable(LIST_STATE);
		}

		// Each new view starts unsorted and on page 1. Clearing the adapter makes the first result
		// create a fresh adapter for this list view instead of reusing the previous instance's
		// adapter.
		selectedMenu = 0;
		pageNumber = 1;
		mListAdapter = null;
		Dlog.d("ListingFragment.onCreateView()", "Called");
		return view;

	}

	/**
	 * Returns the last fragment that created its view, or null if none has yet.
	 */
	public static ListingFragment getInstance() {
		return mFragment;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register call in onResume, so results posted while paused are not
		// delivered here. onResume's setupListings replays the cached one instead.
		Directory.getEventBus().unregister(this);

	}

	/**
	 * Order matters here: r and px must be set before dynamicRadioButton, which uses both.
	 * dynamicRadioButton must add mRb before calculateSortMenuWidth, whose delayed runnable reads
	 * mRb's laid-out width.
	 */
	private void setupView(View view) {

		mFlParent = (FrameLayout) view.findViewById(R.id.fl_parent);

		mPbProgress = (ProgressBar) view.findViewById(R.id.listings_progress);
		mTvSearch_text = (TextView) view.findViewById(R.id.listings_status_text);
		mNoResultText = (TextView) view.findViewById(R.id.listings_no_results);
		mRlListingResult = (RelativeLayout) view.findViewById(R.id.listings_results);
		mViewDivider = (View) view.findViewById(R.id.listing_main_layout_divider);
		mTvListingCount = (TextView) view.findViewById(R.id.tv_listing_count);
		mTvSort = (TextView) view.findViewById(R.id.tv_listing_sort);
		mIvCarrotLeft = (ImageView) view.findViewById(R.id.iv_carrot_left);
		mRlSideLayout = (LinearLayout) view.findViewById(R.id.ll_side_content);

		mRlMain = (LinearLayout) view.findViewById(R.id.listing_main_layout);
		mRlSort = (LinearLayout) view.findViewById(R.id.sort_menu_layout);

		mBtnClear = (Button) view.findViewById(R.id.btn_clear);
		mBtnUpdate = (Button) view.findViewById(R.id.btn_update);

		mRgSortMenu = (RadioGroup) view.findViewById(R.id.rg_sort_menu);
		mRbRelevance = (RadioButton) view.findViewById(R.id.rb_relevance);
		mRbAlphabetic = (RadioButton) view.findViewById(R.id.rb_alphabetic);
		mRbReverseAlphabetic = (RadioButton) view.findViewById(R.id.rb_reverse_alphabetic);
		mRbDistance = (RadioButton) view.findViewById(R.id.rb_distance);
		mRbRatingHtoL = (RadioButton) view.findViewById(R.id.rb_rating_htol);
		mRbRatingLtoH = (RadioButton) view.findViewById(R.id.rb_rating_ltoh);

		separatorRelevance = (View) view.findViewById(R.id.separator_relevance);
		separatorAlphabetic = (View) view.findViewById(R.id.separator_alphabetic);
		separatorReverseAlphabetic = (View) view.findViewById(R.id.separator_reverse_alphabetic);
		separatorDistance = (View) view.findViewById(R.id.separator_distance);
		separatorRatingHtoL = (View) view.findViewById(R.id.separator_rating_htol);
		separatorRatingLtoH = (View) view.findViewById(R.id.separator_rating_ltoh);

		r = getResources();
		px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());

		mRbRelevance.setCompoundDrawablePadding((int) px);
		mRbRelevance.setPadding(0, 0, (int) px, 0);
		mRbAlphabetic.setCompoundDrawablePadding((int) px);
		mRbAlphabetic.setPadding(0, 0, (int) px, 0);
		mRbReverseAlphabetic.setCompoundDrawablePadding((int) px);
		mRbReverseAlphabetic.setPadding(0, 0, (int) px, 0);
		mRbDistance.setCompoundDrawablePadding((int) px);
		mRbDistance.setPadding(0, 0, (int) px, 0);
		mRbRatingHtoL.setCompoundDrawablePadding((int) px);
		mRbRatingHtoL.setPadding(0, 0, (int) px, 0);
		mRbRatingLtoH.setCompoundDrawablePadding((int) px);
		mRbRatingLtoH.setPadding(0, 0, (int) px, 0);

		dynamicRadioButton();
		calculateSortMenuWidth();

		// BUSINESS searches show the relevance and both rating options. PEOPLE and PHONE searches
		// hide them, which leaves alphabetic, reverse alphabetic and distance. Any other type
		// keeps the layout's own visibility.
		if (SERPActivity.SEARCH_TYPE == SearchType.BUSINESS) {
			mRbRelevance.setVisibility(View.VISIBLE);
			separatorRelevance.setVisibility(View.VISIBLE);
			mRbRatingHtoL.setVisibility(View.VISIBLE);
			separatorRatingHtoL.setVisibility(View.VISIBLE);
			mRbRatingLtoH.setVisibility(View.VISIBLE);
			separatorDistance.setVisibility(View.VISIBLE);
			separatorRatingLtoH.setVisibility(View.GONE);
		} else if (SERPActivity.SEARCH_TYPE == SearchType.PEOPLE || SERPActivity.SEARCH_TYPE == SearchType.PHONE) {
			mRbRelevance.setVisibility(View.GONE);
			separatorRelevance.setVisibility(View.GONE);
			mRbRatingHtoL.setVisibility(View.GONE);
			separatorRatingHtoL.setVisibility(View.GONE);
			mRbRatingLtoH.setVisibility(View.GONE);

			separatorDistance.setVisibility(View.GONE);

			separatorRatingLtoH.setVisibility(View.GONE);

		}

		String resultTerm = SERPActivity.WHAT;

		// Default Menu is Hidden
		menuOut = false;

		// PHONE searches show only the term; every other type adds "in" and the WHERE value.
		if (SERPActivity.SEARCH_TYPE != SearchType.PHONE) {
			mTvSearch_text.setText("Searching for " + resultTerm + " " + "in" + " " + SERPActivity.WHERE);
		} else {
			mTvSearch_text.setText("Searching for " + resultTerm);
		}

		// Every sort control routes to this fragment's onClick. The label and caret toggle the
		// menu, and each option records a choice.
		mTvSort.setOnClickListener(this);
		mIvCarrotLeft.setOnClickListener(this);

		mRbRelevance.setOnClickListener(this);
		mRbAlphabetic.setOnClickListener(this);
		mRbReverseAlphabetic.setOnClickListener(this);
		mRbDistance.setOnClickListener(this);
		mRbRatingHtoL.setOnClickListener(this);
		mRbRatingLtoH.setOnClickListener(this);
		mBtnClear.setOnClickListener(this);
		mBtnUpdate.setOnClickListener(this);
		mRlSort.setOnClickListener(this);
	}

	/**
	 * Registers for search results and replays the last known result (e.g. after
	 * a rotation) so the list is rebuilt.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Dlog.d("ListingFragment.onResume()", "Called");
		Directory.getEventBus().register(this);
		// Replays the cached result by calling onReceived directly, not through the bus. The list
		// is rebuilt even though no new event is posted.
		setupListings();
		// Set after the replay, because onReceived may re-set the adapter and footer first.
		this.getListView().setOnScrollListener(this);
	}

	private void setupListings() {
		ListingsResult lr = ListingsFinder.getListingResult();
		if (lr != null) {
			// Marking the cached result as ROTATION sends it down onReceived's success path. This
			// changes the shared cached object's type, not a copy.
			lr.setResponseType(ResponseType.ROTATION);
			onReceived(lr);
		}
	}

	/**
	 * Adds the "Loading More..." row to the list if there is more data to load,
	 * otherwise an end-of-results footer.
	 *
	 * @param result
	 */
	private void addFooterToView(ListingsResult result) {
		int footerCount = 0;
		try {
			// getListView can throw if the content view isn't ready yet. The count then stays 0
			// and a footer may be added.
			footerCount = getListView().getFooterViewsCount();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// While more pages exist, a loading footer is added only if none is attached. An existing
		// footer, for example a no-connection one, is left as it is.
		if (result.hasMore()) {
			// Load More List, no More List, or no Connection
			if (footerCount == 0) {
				try {
					mLoading = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_more_results, null);
					if (!Utilities.getDataConnection(getActivity())) {
						((TextView) mLoading.findViewById(R.id.loading_more_listings))
								.setText(UNABLE_TO_LOAD_MORE_NO_DATA_CONNECTION);
						mLoading.findViewById(R.id.loading_more_progress_spinner).setVisibility(View.GONE);
						mLoading.findViewById(R.id.rlBusinessOwner).setVisibility(View.GONE);
						mLoading.findViewById(R.id.viewDivider).setVisibility(View.GONE);
					}
					// Passing false for isSelectable keeps the footer from being tapped. Setting
					// the adapter again afterwards makes the ListView wrap it with the new footer,
					// which older Android versions need when a footer is added after setAdapter.
					getListView().addFooterView(mLoading, null, false);
					if (mListAdapter != null) {
						setListAdapter(mListAdapter);

						// refreshing the list
						mListAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// All in the List have been loaded
			// Clean Up the Loading Footer
			try {
				// Reuses the loading footer already attached, if there is one, and turns it into
				// the end-of-results footer in place.
				if (mLoading == null) {
					mLoading = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_more_results, null);
				}
				((TextView) mLoading.findViewById(R.id.loading_more_listings))
						.setText("No more listings within your specified search");
				mLoading.findViewById(R.id.loading_more_progress_spinner).setVisibility(View.GONE);

				Dlog.d("ListingFragment.addFooterToView()",
						"mListAdapter count :" + String.valueOf(mListAdapter.getCount()) + ":"
								+ mListAdapter.getItem(mListAdapter.getCount() - 1).getDetails().getBusinessName()
								+ ":" + mListAdapter.getItem(mListAdapter.getCount() - 1).isShowClaimListingButton());

				// Reads the last adapter item, so mListAdapter must be non-null and non-empty
				// here. Otherwise the exception is caught and no footer is added. If that last
				// item doesn't show the claim button, the footer shows the divider and a
				// business-owner row that opens a web page.
				if (!mListAdapter.getItem(mListAdapter.getCount() - 1).isShowClaimListingButton()) {
					mLoading.findViewById(R.id.viewDivider).setVisibility(View.VISIBLE);
					mLoading.findViewById(R.id.rlBusinessOwner).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// Launch the Browser and load the marketing site
							try {
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.listing-promo.example"));
								// ActivityNotFoundException is caught so a device without a
								// browser ignores the tap.
								startActivity(browserIntent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					});
				}

				// Only adds the footer when none is attached yet. An attached footer was already
				// updated in place above.
				if (footerCount == 0) {
					getListView().addFooterView(mLoading);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Clearing the reference means a later call inflates a new view and leaves this final
			// footer unchanged.
			mLoading = null;

		}
		return;
	}

	/**
	 * Call for Next Page of Results once the user has scrolled to the end of
	 * the list
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		boolean loadMore = false;
		// True once the last visible row reaches the end of the list, and footer rows count toward
		// totalItemCount. Example: first 10, visible 8, total 18 gives 18 >= 18, so more can load.
		loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

		try {
			ListingsResult listingsResult = ListingsFinder.getListingResult();

			// Load More only if hasMore is true from response and if we have the listings result
			// and if user has reached the footer
			// and if not already in the process of fetching more listings
			if ((listingsResult != null) && loadMore && (listingsResult.hasMore())
							&& (!ListingsFinder.isFetchingMoreListings)) {
				Dlog.d("Listings Scroll", "search", false);

				// When connectivity is not available, no need to continue loading more
				// Show "No Data Connection" to the loading more footer
				if (!Utilities.getDataConnection(getActivity())) {
					// Reuses the current footer if there is one. Otherwise it inflates a footer
					// and adds it only when the list has no footer yet, then shows it in the
					// no-connection state.
					if (mLoading == null) {
						mLoading = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_more_results,
										getListView(), false);
						if (getListView().getFooterViewsCount() == 0) {
							getListView().addFooterView(mLoading, null, false);
						}
					}
					((TextView) mLoading.findViewById(R.id.loading_more_listings))
							.setText(UNABLE_TO_LOAD_MORE_NO_DATA_CONNECTION);
					mLoading.findViewById(R.id.loading_more_progress_spinner).setVisibility(View.GONE);
					mLoading.findViewById(R.id.rlBusinessOwner).setVisibility(View.GONE);
					mLoading.findViewById(R.id.viewDivider).setVisibility(View.GONE);

				} else {
					// A footer still showing the no connection text is swapped for a fresh loading footer.
					TextView loadingText = mLoading == null ? null
									: (TextView) mLoading.findViewById(R.id.loading_more_listings);
					if (loadingText != null
									&& UNABLE_TO_LOAD_MORE_NO_DATA_CONNECTION.equals(loadingText.getText().toString())) {
						getListView().removeFooterView(mLoading);
						mLoading = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_more_results,
										getListView(), false);
						getListView().addFooterView(mLoading, null, false);
					}
					Crashlytics.setString("LastProfileHit", null);
					// Requests the next page with the cached query's next value and search type.
					// The result comes back through the event bus to onReceived.
					ListingsFinder.startNextSearch(getActivity(), listingsResult.getQueryInfo().getNext(),
									listingsResult.getQuery().getSearchType());
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save list state
		Parcelable state = this.getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, state);

	}

	/**
	 * Event-bus subscriber, also called directly by setupListings. A null response type counts as
	 * ERROR. GOOD_TO_GO and ROTATION build or refill the list. Every other type shows a message, a
	 * dialog or only a footer update.
	 */
	@Subscribe
	public void onReceived(ListingsResult result) {

		try {

			// if there is a response type that isnt good to go and no listings
			// we have a problem (timed out, error, or no results)
			if (result != null) {

				ResponseType type;

				if (result.getResponseType() != null) {
					type = result.getResponseType();
				} else {
					type = ResponseType.ERROR;
				}
				Dlog.d("ListingFragment.onReceived()", "ResponseType :" + type);

				if ((type != ResponseType.GOOD_TO_GO) && (type != ResponseType.ROTATION)) {
					// A timeout replaces the list with a message and also shows a dialog.
					if (type == ResponseType.TIMEOUT) {

						mNoResultText.setText("The search timed out. Please try again.");

						mNoResultText.setVisibility(View.VISIBLE);
						mRlListingResult.setVisibility(View.GONE);
						mViewDivider.setVisibility(View.GONE);

						// Show a Dialog Alert that the Search Timed Out
						Alerts.generalDialogAlert("Time out", "Your search timed out. Please try again later.",
										getActivity());

					} else if (type == ResponseType.NO_RESULTS) {
						Dlog.d("ListingFragment.onReceived()", "NO_RESULTS CALLED");

						// With no adapter yet, the first page was empty, so a message replaces the
						// list. With an adapter, only the footer is updated, following
						// result.hasMore().
						if (mListAdapter == null) {
							Dlog.d("ListingFragment.onReceived()", "mListAdapter null");
							// Add a section indicating the search is over and no results were found
							if (!TextUtils.isEmpty(type.getError())) {
								mNoResultText.setText(type.getError());
							} else {
								mNoResultText.setText("No results were found.");
							}

							mNoResultText.setVisibility(View.VISIBLE);
							mRlListingResult.setVisibility(View.GONE);
							mViewDivider.setVisibility(View.GONE);
						} else {
							Dlog.d("ListingFragment.onReceived()", "mListAdapter not null");
							addFooterToView(result);
						}

					} else if (type == ResponseType.ERROR) {

						// Error code 4003 skips the dialog and the message and only updates the
						// footer. Any other code shows a dialog with the code and error text. If
						// that dialog throws, a fallback dialog is built from the query, and
						// PEOPLE searches use the first and last name.
						if (type.getErrorCode() != 4003) {
							try {
								Alerts.generalDialogAlert("Error " + type.getErrorCode(), type.getError(),
												getActivity());
							} catch (Exception e) {
								e.printStackTrace();
								String text = "Oops! No results were returned for " + result.getQuery().getWhat();
								if (SearchType.PEOPLE.getStr().equals(result.getQuery().getSearchType())) {
									text = "Oops! No results were returned for " + result.getQuery().getFirstName()
													+ ", " + result.getQuery().getLastName();
								}

								Alerts.generalDialogAlert("Error", text, getActivity());
							}

							// Add a section indicating the error
							if (!TextUtils.isEmpty(type.getError())) {
								mNoResultText.setText(type.getError());
							} else {
								// Set a message showing no results were found
								// (4003 is handled below by only updating the footer)
								mNoResultText.setText("No results were found for [ " + result.getQuery().getWhat()
												+ " ]");
							}

							mNoResultText.setVisibility(View.VISIBLE);
							mRlListingResult.setVisibility(View.GONE);
							mViewDivider.setVisibility(View.GONE);
						} else {
							addFooterToView(result);

						}
					} else {
						// Any other response type only makes the no-results text visible, with
						// whatever text it last held.
						mNoResultText.setVisibility(View.VISIBLE);
					}
				} else {
					try {
						// RESULTS
						final ArrayList<BusinessListing> businesses = result.getListings();

						// Cleared before the list is checked, so onScroll can request another page
						// even when this result has no listings.
						ListingsFinder.isFetchingMoreListings = false;

						if ((businesses != null) && (!businesses.isEmpty())) {

							// The first result creates the adapter over its list. Later results
							// hand their list to the existing adapter and notify it.
							if (mListAdapter == null) {
								Dlog.d("ListingFragment.onReceived()",
												"mListAdapter Null Business Count :"
																+ String.valueOf(businesses.size()) + " "
																+ String.valueOf(ListingsFinder.isFetchingMoreListings));

								mListAdapter = new ListingAdapter(getActivity(), R.layout.list_listing_item, businesses);

								setListAdapter(mListAdapter);

							} else {
								Dlog.d("ListingFragment.onReceived()",
												"mListAdapter Not Null Business Count :"
																+ String.valueOf(businesses.size()) + " "
																+ String.valueOf(ListingsFinder.isFetchingMoreListings));
								mListAdapter.setListings(businesses);

								// UPDATE LIST ADAPTER
								mListAdapter.notifyDataSetChanged();

							}

							// The item click listener is rebuilt on every result so it always
							// wraps the current adapter.
							getListView().setOnItemClickListener(new ListingOnItemClickListener(mListAdapter));

							if (list_state != null) {
								// Restore previous state (including selected item index and scroll position)
								getListView().onRestoreInstanceState(list_state);
								list_state = null;
							}

							// Shows the size of this result's list. For example, 20 listings gives
							// "Top 20 Results".
							mTvListingCount.setText("Top " + String.valueOf(businesses.size()) + " Results");

							// ADD FOOTER VIEW
							addFooterToView(result);

							mNoResultText.setVisibility(View.GONE);
							mRlListingResult.setVisibility(View.VISIBLE);
							mViewDivider.setVisibility(View.VISIBLE);

						} else {
							mNoResultText.setText("No results were found. Please try again.");

							mNoResultText.setVisibility(View.VISIBLE);
							mRlListingResult.setVisibility(View.GONE);
							mViewDivider.setVisibility(View.GONE);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// Hide the progress and searching texts
				mTvSearch_text.setVisibility(View.GONE);
				mPbProgress.setVisibility(View.GONE);
			} else {
				mNoResultText.setText("Something went wrong. Please try again.");
				mNoResultText.setVisibility(View.VISIBLE);
				mRlListingResult.setVisibility(View.GONE);
				mViewDivider.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A sort option is tapped while the menu is open, so its animation closes the menu and
	 * onAnimationEnd performs the sort. The sort label and caret store 0 and only toggle. Clear
	 * unchecks the radio group without sorting.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.rb_relevance:
				selectedMenu = MENU_RELEVANCE;
				startAnimation();
				break;

			case R.id.rb_alphabetic:
				selectedMenu = MENU_ALPHABETIC;
				startAnimation();
				break;

			case R.id.rb_reverse_alphabetic:
				selectedMenu = MENU_REVERSE_ALPHABETIC;
				startAnimation();
				break;

			case R.id.rb_distance:
				selectedMenu = MENU_DISTANCE;
				startAnimation();
				break;

			case R.id.rb_rating_htol:
				selectedMenu = MENU_RATING_HTOL;
				startAnimation();
				break;

			case R.id.rb_rating_ltoh:
				selectedMenu = MENU_RATING_LTOH;
				startAnimation();
				break;

			case R.id.btn_clear:
				mRgSortMenu.clearCheck();
				break;

			case R.id.iv_carrot_left:
			case R.id.tv_listing_sort:
				selectedMenu = 0;
				startAnimation();
				break;
			default:
				break;
		}
	}

	/**
	 * Final bounds for mRlMain after a slide. A TranslateAnimation moves only the drawing, so
	 * layoutApp applies these bounds to move the view itself.
	 */
	class AnimParams {

		int left, top, right, bottom;

		void init(int _l, int _t, int _r, int _b) {
			this.left = _l;
			this.top = _t;
			this.right = _r;
			this.bottom = _b;
		}
	}

	AnimParams animParams = new AnimParams();

	/**
	 * The slide distance is the main layout's width times the sortMenuWidth fraction. Example:
	 * width 1080 and "0.35" give left = 378. Opening translates by -378 and stores bounds (-378,
	 * 0, 702, h). Closing translates by +378 and stores (0, 0, 1080, h).
	 */
	public void startAnimation() {

		try {

			Animation anim;

			int w = mRlMain.getMeasuredWidth();
			int h = mRlMain.getMeasuredHeight();
			int left = (int) (mRlMain.getMeasuredWidth() * Float.parseFloat(sortMenuWidth));

			if (menuOut == false) {
				// TRANSLATE OUT
				anim = new TranslateAnimation(0, -left, 0, 0);
				// The sort menu is made visible before the slide starts so it shows while the main
				// layout moves aside.
				mRlSort.setVisibility(View.VISIBLE);
				mIvCarrotLeft.setImageResource(R.drawable.ic_carrot_right);
				// Make sure menu stays on screen after translate
				animParams.init(-left, 0, -left + w, h);
			} else {
				// TRANSLATE BACK
				anim = new TranslateAnimation(0, left, 0, 0);
				// Make sure menu stays on screen after translate
				animParams.init(0, 0, w, h);
			}

			anim.setDuration(400);
			anim.setAnimationListener(this);

			// Fill-after holds the moved image at its end position until layoutApp moves the real
			// view. Without it, the view would flash back before being re-laid out.
			anim.setFillAfter(true);
			mRlMain.startAnimation(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		System.out.println("onAnimationStart");
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		System.out.println("onAnimationEnd");
		// menuOut flips only here, once the slide finishes. A closing slide hides the menu,
		// restores the caret and, if an option was chosen, reorders the cached result's list in
		// place.
		menuOut = !menuOut;
		if (!menuOut) {
			mRlSort.setVisibility(View.INVISIBLE);
			mIvCarrotLeft.setImageResource(R.drawable.ic_carrot_left);
			Dlog.d("ListingFragment.onAnimationEnd()", "selectedMenu :" + selectedMenu);
			if (selectedMenu != 0) {
				ListingsResult lr = ListingsFinder.getListingResult();

				if (lr != null) {
					ArrayList<BusinessListing> businesses = lr.getListings();
					performSort(selectedMenu, businesses);
				}
			}
		}

		// Runs in both directions so the main layout's real position matches where the animation
		// left it.
		layoutApp(menuOut);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		System.out.println("onAnimationRepeat");
	}

	void layoutApp(boolean menuOut) {
		System.out.println("layout [" + animParams.left + "," + animParams.top + "," + animParams.right + ","
						+ animParams.bottom + "]");
		// The layout is moved first and the animation cleared after, so the fill-after offset
		// isn't added on top of the new position.
		mRlMain.layout(animParams.left, animParams.top, animParams.right, animParams.bottom);
		mRlMain.clearAnimation();
	}

	/**
	 * Scratch lists reused by performSort, cleared at the start of each call. flListingIndex keeps
	 * each featured listing's original position, in the same order as flListing.
	 */
	private ArrayList<BusinessListing> flListing = new ArrayList<BusinessListing>();
	private ArrayList<Integer> flListingIndex = new ArrayList<Integer>();
	private ArrayList<Integer> claimButtonIndex = new ArrayList<Integer>();
	private ArrayList<BusinessListing> organicListing = new ArrayList<BusinessListing>();

	/**
	 * Only non-featured listings are sorted. Featured ones return to their original indices, and
	 * the claim button stays on the same row numbers. Example: [A(f), B, C, D(f)] with organic
	 * sorted to [C, B] gives [C, B], then A at 0 makes [A, C, B], then D at 3 makes [A, C, B, D].
	 */
	public void performSort(int selectedMenu, ArrayList<BusinessListing> businesses) {

		try {

			flListing.clear();
			flListingIndex.clear();
			organicListing.clear();
			claimButtonIndex.clear();

			// SEPERATE THE FEATURED LISTING FROM ORGANIC LISTING FOR SOTING
			for (int i = 0; i < businesses.size(); i++) {

				// REMEMBER THE LAST POSITION OF CLAIM BUSINESS BUTTON
				if (businesses.get(i).isShowClaimListingButton()) {
					Dlog.d("ListingFragment.performSort()",
									"Do You Own A Business button position Before Sort "
													+ businesses.get(i).getDetails().getBusinessName() + ":"
													+ String.valueOf(i));
					claimButtonIndex.add(i);
				}

				if (businesses.get(i).getDetails().isFeatured()) {
					flListing.add(businesses.get(i));
					flListingIndex.add(i);
				} else {
					organicListing.add(businesses.get(i));
				}
			}

			// NOW SORT THE ORGANIC LISTING SEPERATELY
			switch (selectedMenu) {

				case MENU_RELEVANCE:

					Collections.sort(organicListing, sortByRelevance);
					break;

				case MENU_ALPHABETIC:

					Collections.sort(organicListing, sortByAlphabetic);
					break;

				case MENU_REVERSE_ALPHABETIC:

					Collections.sort(organicListing, sortByReverseAlphabetic);
					break;

				case MENU_DISTANCE:

					Collections.sort(organicListing, sortByDistance);
					break;

				case MENU_RATING_HTOL:

					Collections.sort(organicListing, sortByRatingHtoL);
					break;

				case MENU_RATING_LTOH:

					Collections.sort(organicListing, sortByRatingLtoH);
					break;

				default:
					break;
			}

			// Refill the same list instance so the adapter sees the new order
			businesses.clear();

			// Now add the featured list and the organic at their original position
			businesses.addAll(organicListing);

			// Indices are inserted in ascending order, so each earlier insert has already shifted
			// the list into place for the next one.
			for (int i = 0; i < flListing.size(); i++) {
				businesses.add(flListingIndex.get(i), flListing.get(i));
			}

			// SET THE CLAIM LISTING BUTTON

			int j = 0;

			// The claim flag follows the row, not the listing. For example, if row 19 had the
			// button before the sort, whichever listing now sits at row 19 gets it, and every
			// other listing's flag is cleared.
			for (BusinessListing objListing : businesses) {
				objListing.setShowClaimListingButton(false);

				for (int i = 0; i < claimButtonIndex.size(); i++) {

					if (j == claimButtonIndex.get(i)) {
						Dlog.d("ListingFragment.performSort2()", String.valueOf(claimButtonIndex.get(i)) + " j:" + j);
						Dlog.d("ListingFragment.performSort()",
										"Do You Own A Business button position After Sort "
														+ objListing.getDetails().getBusinessName() + ":"
														+ String.valueOf(j));
						objListing.setShowClaimListingButton(true);
					}
				}
				j++;
			}

			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			}
			// Jumps to the top so the user sees the start of the new order.
			this.getListView().setSelection(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// SORT BY RELEVANCE
	static Comparator<BusinessListing> sortByRelevance = new Comparator<BusinessListing>() {
		// Sorts from highest score to lowest, because the arguments to Double.compare are swapped.
		// Featured listings score Double.MAX_VALUE and come first. NaN scores, or a failed lookup,
		// keep Double.MIN_VALUE, the smallest positive double. Example: 0.8 against 0.3 gives
		// compare(0.3, 0.8) < 0, so 0.8 goes first.
		public int compare(BusinessListing item1, BusinessListing item2) {
			double intValues1 = Double.MIN_VALUE;
			double intValues2 = Double.MIN_VALUE;

			try {
				if (item1.getDetails().isFeatured()) {
					intValues1 = Double.MAX_VALUE;
				} else {
					if (!Double.isNaN(item1.getAdditionalInfo().getRelevanceScore())) {
						intValues1 = item1.getAdditionalInfo().getRelevanceScore();
					}
				}

				if (item2.getDetails().isFeatured()) {
					intValues2 = Double.MAX_VALUE;
				} else {
					if (!Double.isNaN(item2.getAdditionalInfo().getRelevanceScore())) {
						intValues2 = item2.getAdditionalInfo().getRelevanceScore();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return Double.compare(intValues2, intValues1);
		}
	};

	// SORT BY ALPHABETIC
	static Comparator<BusinessListing> sortByAlphabetic = new Comparator<BusinessListing>() {
		// Case-insensitive A to Z. Featured listings and empty names compare as an empty string,
		// so they come before every named listing.
		public int compare(BusinessListing item1, BusinessListing item2) {
			String intValue1 = "";
			String intValue2 = "";

			try {
				if (!item1.getDetails().isFeatured()) {
					if (!TextUtils.isEmpty(item1.getDetails().getBusinessName())) {
						intValue1 = item1.getDetails().getBusinessName();
					}
				}

				if (!item2.getDetails().isFeatured()) {
					if (!TextUtils.isEmpty(item2.getDetails().getBusinessName())) {
						intValue2 = item2.getDetails().getBusinessName();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return intValue1.compareToIgnoreCase(intValue2);
		}
	};

	// SORT BY REVERSE ALPHABETIC
	static Comparator<BusinessListing> sortByReverseAlphabetic = new Comparator<BusinessListing>() {
		// Case-insensitive Z to A, because the arguments are swapped. Featured listings and empty
		// names compare as "z", so they fall just after longer names starting with z and before
		// names starting with y.
		public int compare(BusinessListing item1, BusinessListing item2) {
			String intValue1 = "z";
			String intValue2 = "z";

			try {
				if (!item1.getDetails().isFeatured()) {
					if (!TextUtils.isEmpty(item1.getDetails().getBusinessName())) {
						intValue1 = item1.getDetails().getBusinessName();
					}
				}

				if (!item2.getDetails().isFeatured()) {
					if (!TextUtils.isEmpty(item2.getDetails().getBusinessName())) {
						intValue2 = item2.getDetails().getBusinessName();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return intValue2.compareToIgnoreCase(intValue1);
		}
	};

	// SORT BY DISTANCE
	static Comparator<BusinessListing> sortByDistance = new Comparator<BusinessListing>() {
		// Nearest first, by fine distance. Featured listings keep Double.MIN_VALUE, so they come
		// before any listing at a positive distance.
		public int compare(BusinessListing item1, BusinessListing item2) {
			double intValues1 = Double.MIN_VALUE;
			double intValues2 = Double.MIN_VALUE;

			try {
				if (!item1.getDetails().isFeatured()) {
					intValues1 = item1.getPlacemark().getFineDistance();
				}

				if (!item2.getDetails().isFeatured()) {
					intValues2 = item2.getPlacemark().getFineDistance();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return Double.compare(intValues1, intValues2);
		}
	};

	// SORT BY RATING HighTOLow
	static Comparator<BusinessListing> sortByRatingHtoL = new Comparator<BusinessListing>() {
		// Highest rating first. Featured listings take Double.MAX_VALUE and lead, and NaN ratings
		// keep Double.MIN_VALUE.
		public int compare(BusinessListing item1, BusinessListing item2) {
			double intValues1 = Double.MIN_VALUE;
			double intValues2 = Double.MIN_VALUE;

			try {
				if (item1.getDetails().isFeatured()) {
					intValues1 = Double.MAX_VALUE;
				} else {
					if (!Double.isNaN(item1.getDetails().getRating())) {
						intValues1 = item1.getDetails().getRating();
					}
				}

				if (item2.getDetails().isFeatured()) {
					intValues2 = Double.MAX_VALUE;
				} else {
					if (!Double.isNaN(item2.getDetails().getRating())) {
						intValues2 = item2.getDetails().getRating();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return Double.compare(intValues2, intValues1);
		}
	};

	// SORT BY RATING LowTOHigh
	static Comparator<BusinessListing> sortByRatingLtoH = new Comparator<BusinessListing>() {
		// Lowest rating first. Featured listings keep Double.MIN_VALUE, so they come before
		// listings with a positive rating.
		public int compare(BusinessListing item1, BusinessListing item2) {
			double intValues1 = Double.MIN_VALUE;
			double intValues2 = Double.MIN_VALUE;

			try {
				if (!item1.getDetails().isFeatured()) {
					intValues1 = item1.getDetails().getRating();
				}

				if (!item2.getDetails().isFeatured()) {
					intValues2 = item2.getDetails().getRating();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return Double.compare(intValues1, intValues2);
		}
	};

	/** Perform Sort on a newly loaded page of listings */
	public static void performSortOnNewPage(int selectedMenu, ArrayList<BusinessListing> businesses) {

		switch (selectedMenu) {

			case MENU_RELEVANCE:

				Collections.sort(businesses, sortByRelevance);
				break;

			case MENU_ALPHABETIC:

				Collections.sort(businesses, sortByAlphabetic);
				break;

			case MENU_REVERSE_ALPHABETIC:

				Collections.sort(businesses, sortByReverseAlphabetic);
				break;

			case MENU_DISTANCE:

				Collections.sort(businesses, sortByDistance);
				break;

			case MENU_RATING_HTOL:

				Collections.sort(businesses, sortByRatingHtoL);
				break;

			case MENU_RATING_LTOH:

				Collections.sort(businesses, sortByRatingLtoH);
				break;

			default:
				break;
		}

	}

	/**
	 * The measuring copy that calculateSortMenuWidth reads two seconds after setupView.
	 */
	private RadioButton mRb;

	// Invisible copy of the widest sort option, used to measure the sort menu width
	public void dynamicRadioButton() {
		try {

			mRb = new RadioButton(getActivity());
			// Gets the same background, drawable, padding, gravity, bold 14 sp text and 50 dp
			// height as the sort options, so its width matches a real option.
			mRb.setText(getResources().getString(R.string.serp_menu_reverse_alphabetical));

			float pxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
			LinearLayout.LayoutParams mRBParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							(int) pxHeight);
			mRb.setLayoutParams(mRBParam);

			// setBackground exists only from API 16. Earlier versions fall back to
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				mRb.setBackground(getResources().getDrawable(R.drawable.sort_menu_background));
			} else {
				mRb.setBackgroundDrawable(getResources().getDrawable(R.drawable.sort_menu_background));
			}
			mRb.setButtonDrawable(new StateListDrawable());
			mRb.setCompoundDrawablePadding((int) px);
			mRb.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sort_menu_button, 0);
			mRb.setGravity(Gravity.RIGHT | Gravity.CENTER);
			mRb.setPadding(0, 0, (int) px, 0);
			mRb.setTextColor(getResources().getColor(R.color.ps_text_light_color));
			mRb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mRb.setTypeface(Typeface.DEFAULT_BOLD);
			// INVISIBLE, unlike GONE, still takes part in layout, so the view gets a real width
			// without being shown.
			mRb.setVisibility(View.INVISIBLE);

			mFlParent.addView(mRb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The two-second delay gives mRb time to be laid out before its width is read. The fraction is
	 * (mRb width + 10 dp) divided by the screen width. Example: 340 px plus 20 px at density 2,
	 * over 1080, gives "0.33". That becomes the side layout's weight, and the sort menu gets 0.67.
	 */
	public void calculateSortMenuWidth() {

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("ListingFragment", "Screen Width :" + String.valueOf(SERPActivity.width));

					float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
									.getDisplayMetrics());
					// Formatting with Locale.US keeps a dot as the decimal separator.
					// Float.parseFloat, used here and in startAnimation, would reject a comma such
					// as "0,33".
					sortMenuWidth = String.format(Locale.US, "%.2f",
									(((float) (mRb.getWidth() + (int) px) / SERPActivity.width)));

					LinearLayout.LayoutParams sideParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.MATCH_PARENT, Float.parseFloat(sortMenuWidth));
					mRlSideLayout.setLayoutParams(sideParam);

					LinearLayout.LayoutParams sortParam = new LinearLayout.LayoutParams(-1, -1, 1
									- Float.parseFloat(sortMenuWidth));
					mRlSort.setLayoutParams(sortParam);

					Log.d("ListingFragment",
									sortMenuWidth
													+ ":"
													+ String.valueOf(1 - Float.parseFloat(sortMenuWidth) + ":"
																	+ String.valueOf(mRb.getWidth() + (int) px)));

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}, 2 * 1000); // for 2 sec
	}

	/**
	 * Static access to the shared adapter. It is null until the first non-empty result after the
	 * latest onCreateView.
	 */
	public static ListingAdapter getListingAdapter() {
		return mListAdapter;
	}
}
