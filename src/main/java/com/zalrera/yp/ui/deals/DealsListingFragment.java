/*
 * Shows one deal category as a paged list. Results are cached per DealType in the shared map
 * returned by DealsActivity.getDeals(). searchDeal either starts a YPSearch or reuses the cached
 * entry, and onReceived appends each returned page to that entry, then refreshes the adapter and
 * the footer. onScroll requests the stored next-page URL once the end of the list is visible, and
 * fetchingMoreListings blocks overlapping requests until a good response clears it. setSearchTerm
 * must run before the fragment is used, unless the value is restored from saved state.
 */
package com.zalrera.yp.ui.deals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.movies.Utilities;
import com.zalrera.movies.interfaces.IYPResponse;
import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.interfaces.IFragmentChange;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.model.enums.DealType;
import com.zalrera.yp.model.queries.DealsQuery;
import com.zalrera.yp.model.results.DealsResult;
import com.zalrera.yp.search.clients.DealsClient;
import com.zalrera.yp.ui.adapters.DealsAdapter;
import com.zalrera.yp.ui.deals.profile.DealsBusinessActivity;
import com.zalrera.yp.ui.deals.profile.DealsBusinessFragment;
import com.zalrera.yp.utils.UserLocation;

import utilities.log.Dlog;

public class DealsListingFragment extends ListFragment implements IYPResponse<DealsQuery, DealsResult>,
		AdapterView.OnItemClickListener, IFragmentChange, AbsListView.OnScrollListener
{
	private DealType mSearchTerm;
	private static final String ON_SAVE_SEARCH = "search";
	private static final String UNABLE_TO_LOAD_MORE_NO_DATA_CONNECTION = "Unable to load more. No Data Connection.";
	private View mLoading;
	private boolean fetchingMoreListings;
	private TextView mtvNoResults;
	private ProgressBar pbProgress;
	private YPSearch<DealsQuery, DealsResult> search;
	private DealsAdapter mAdapter;
	private int pos;

	public DealsListingFragment()
	{

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
		{
			// The value is saved with toString and parsed back with valueOf, so the saved string
			// must match a constant name.
			mSearchTerm = DealType.valueOf(savedInstanceState.getString(ON_SAVE_SEARCH));
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_deals_list, container, false);
		bindView(v);
		setupView(v);
		return v;
	}

	private void bindView(View v)
	{
		pbProgress = (ProgressBar) v.findViewById(R.id.deals_list_progress);
		mtvNoResults = (TextView) v.findViewById(R.id.deals_no_result);

	}

	private void setupView(View v)
	{
		// Only the ALL tab loads as soon as its view is created; the other tabs load when
		// hasBecomeVisible is called.
		if (mSearchTerm == DealType.ALL)
			searchDeal();
	}

	private void setUpList(DealsResult result)
	{
		if (result != null && result.getDeals() != null)
		{
			// The guard skips the update when a result arrives after the fragment has left its
			// activity, which would make getActivity unusable.
			if (isAdded())
			{
				// The first result creates the adapter, and later results swap the list into it
				// and notify the list view.
				if (mAdapter == null)
				{
					mAdapter = new DealsAdapter(getActivity(), R.layout.list_deals_listing, result.getDeals());
					setListAdapter(mAdapter);
				}
				else
				{
					mAdapter.setDeals(result.getDeals());
					mAdapter.notifyDataSetChanged();
				}
			}
		}
		else
		{
			Dlog.d("DEALS RESULT", "RESULT IS NULL!");
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getListView().setOnItemClickListener(this);
		getListView().setOnScrollListener(this);

	}

	@Override
	public void onReceived(DealsResult result)
	{
		// The spinner is hidden on every callback, including a null result.
		pbProgress.setVisibility(View.GONE);
		if (result != null)
		{
			ResponseType type = result.getResponseType();
			if (type == null)
			{
				mtvNoResults.setVisibility(View.VISIBLE);
				Dlog.d("DEALS - onReceived - resultType", "RESULT TYPE IS NULL");
			}
			else if (type == ResponseType.GOOD_TO_GO || type == ResponseType.ROTATION)
			{
				mtvNoResults.setVisibility(View.GONE);
				// Later pages are merged into the cached entry: the new deals are appended and the
				// query info, which holds the next URL, is replaced. For example, 20 cached deals
				// plus a page of 20 gives 40 rows.
				DealsResult dr = DealsActivity.getDeals().get(mSearchTerm);
				// Clearing the flag lets onScroll request the following page.
				fetchingMoreListings = false;
				if (dr != null)
				{
					dr.getDeals().addAll(result.getDeals());
					dr.setQueryInfo(result.getQueryInfo());
				}
				else
				{
					dr = result;
				}
				DealsActivity.getDeals().put(mSearchTerm, dr);

				if (dr != null)
				{
					// The check is on the merged list, so the alert only appears when this tab has
					// no deals at all.
					if (dr.getDeals().size() == 0)
					{

						Alerts.generalDialogAlert("Error",
								"Oops! No results were returned for " + result.getQuery().getWhat(), getActivity());

					}
					// The footer is chosen from the merged entry's next URL before the list is
					// refreshed.
					addFooterToView(dr);
					setUpList(dr);
				}
			}
			else if (type == ResponseType.NO_RESULTS)
			{
				// The empty message only shows when nothing is cached for this tab, so pages
				// already loaded stay visible.
				if (DealsActivity.getDeals().get(mSearchTerm) == null)
					mtvNoResults.setVisibility(View.VISIBLE);
			}
			else if (type == ResponseType.ERROR)
			{
				if (DealsActivity.getDeals().get(mSearchTerm) == null)
					mtvNoResults.setVisibility(View.VISIBLE);
				try
				{
					// One specific database error about the radians function is replaced with a
					// prompt to enter a valid location.
					if (!TextUtils.isEmpty(type.getError())
							&& type.getError()
									.equals("Database Error: [Incorrect parameter count in the call to native function 'radians']"))
					{
						type.setError("Please enter a valid location");
					}
				}
				catch (Exception e)
				{

				}
				// The footer is refreshed from the error result's own query info.
				addFooterToView(result);

			}
			else
			{
				if (DealsActivity.getDeals().get(mSearchTerm) == null)
					mtvNoResults.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(), "generic error", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Dlog.d("Deals - onReceived", "RESULT WAS NULL!");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id)
	{
		Intent i = new Intent(getActivity(), DealsBusinessActivity.class);
		try
		{
			Directory.getStore().clearDealsListing(getActivity());
			// The clicked position indexes the cached list directly, because the footer sits after
			// the data rows. Any failure is swallowed, so nothing opens.
			DealListing dl = DealsActivity.getDeals().get(mSearchTerm).getDeals().get(pos);
			Directory.getStore().saveDealsListing(getActivity(), dl);
			DealsBusinessFragment.PROFILE_HIT = false;
			i.putExtra("listing", dl);
			getActivity().startActivity(i);
		}
		catch (Exception e)
		{

		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// For example, with row 15 first, 5 rows visible and 20 rows in total, 15 + 5 >= 20 counts
		// as the bottom. The total includes the footer.
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount; // See if we're at the bottom of the
																					// list

		try
		{

			// When nothing is cached for this tab yet, this throws a NullPointerException that the
			// catch below absorbs, so scrolling before the first result does nothing.
			String more = DealsActivity.getDeals().get(mSearchTerm).getQueryInfo().getNext();

			if (loadMore)
			{
				if (!TextUtils.isEmpty(more))
				{

					if (!fetchingMoreListings) // Then load more results
					{

						// When offline, the footer shows a message and the spinner is hidden. The
						// fetch flag is left false, so a later scroll retries.
						if (!Utilities.getDataConnection(getActivity()))
						{
							if (mLoading == null)
								mLoading = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_more_results,
										getListView(), false);

							((TextView) mLoading.findViewById(R.id.loading_more_listings))
									.setText(UNABLE_TO_LOAD_MORE_NO_DATA_CONNECTION);
							mLoading.findViewById(R.id.loading_more_progress_spinner).setVisibility(View.GONE);
							return;
						}
						// A footer still showing the no connection text gets its loading text and spinner back.
						if (mLoading != null)
						{
							((TextView) mLoading.findViewById(R.id.loading_more_listings)).setText(R.string.serp_loading_more);
							mLoading.findViewById(R.id.loading_more_progress_spinner).setVisibility(View.VISIBLE);
						}
						DealsQuery query = new DealsQuery();
						// The next page is fetched by the full URL the server returned, not by
						// rebuilding the query.
						query.setUrl(more);

						search = new YPSearch<DealsQuery, DealsResult>(getActivity(), this, Directory.getEventBus());
						search.setClient(new DealsClient());
						search.execute(query);
						// The flag is set once the request starts, so the scroll callbacks that
						// arrive meanwhile start no second request.
						fetchingMoreListings = true;
					}
				}
			}
		}
		catch (NullPointerException npe)
		{

		}

	}

	public DealType getSearchTerm()
	{
		return mSearchTerm;
	}

	public void setSearchTerm(DealType searchTerm)
	{
		mSearchTerm = searchTerm;
	}

	public int getPos()
	{
		return pos;
	}

	public void setPos(int pos)
	{
		this.pos = pos;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{

		super.onSaveInstanceState(outState);
		// mSearchTerm must be non-null here, or saving the state throws.
		outState.putString(ON_SAVE_SEARCH, mSearchTerm.toString());
	}

	private void searchDeal()
	{
		// A non-null search means a first request is already running, so repeated visibility calls
		// before the result arrives start no duplicate request.
		if (DealsActivity.getDeals().get(mSearchTerm) == null && search == null)
		{
			DealsQuery query = new DealsQuery();

			query.setCustom(Directory.IS_CUSTOM_LOCATION);
			query.setLocation(Directory.CURRENT_LOCATION);

			query.setWhat(mSearchTerm.getType());

			query.setWhere(UserLocation.getCurrentLocationWhere(getActivity()));

			search = new YPSearch<DealsQuery, DealsResult>(getActivity(), this, Directory.getEventBus());
			search.setClient(new DealsClient());
			search.execute(query);
			try
			{
				pbProgress.setVisibility(View.VISIBLE);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (DealsActivity.getDeals().get(mSearchTerm) != null)
		{
			// On the cached path no request runs, and the spinner is hidden after a 100 ms delay.
			Handler h = new Handler();
			h.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						pbProgress.setVisibility(View.GONE);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}, 100);
			DealsResult result = DealsActivity.getDeals().get(mSearchTerm);
			setUpList(result);
		}
	}

	private void addFooterToView(DealsResult result)
	{
		// getListView throws when the content view does not exist yet, and footerCount then stays
		// 0.
		int footerCount = 0;
		try
		{
			footerCount = getListView().getFooterViewsCount();
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		Dlog.d("DealsListing", "footercount = " + footerCount);
		// When a next URL exists, a loading footer is added once and is not selectable. Otherwise
		// an end-of-results footer with its spinner hidden is used.
		if (!TextUtils.isEmpty(result.getQueryInfo().getNext()))
		{
			if (footerCount == 0)
			{
				try
				{
					mLoading = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_more_results, null);
					getListView().addFooterView(mLoading, null, false);
					mAdapter.notifyDataSetChanged();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

		}
		else
		{
			try
			{
				if (mLoading == null)
					mLoading = LayoutInflater.from(getActivity()).inflate(R.layout.list_loading_more_results, null);
				((TextView) mLoading.findViewById(R.id.loading_more_listings))
						.setText("No more listings within your specified search");
				mLoading.findViewById(R.id.loading_more_progress_spinner).setVisibility(View.GONE);

				if (footerCount == 0)
				{
					getListView().addFooterView(mLoading);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Dropping the reference means later code inflates a new footer instead of editing the
			// end-of-results one.
			mLoading = null;
		}
	}

	@Override
	public void hasBecomeVisible()
	{
		// Becoming visible either starts this tab's first search or fills the list from the cache.
		searchDeal();
	}

}
