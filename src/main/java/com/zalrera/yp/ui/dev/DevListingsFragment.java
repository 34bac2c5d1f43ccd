/*
 * Lists the query URLs kept in the shared static ListingsFinder.URLS and lets a developer send any
 * of them by email through a share chooser. The list starts with the current query's URL. While
 * the view exists, the fragment listens on the app event bus for each ListingsResult and appends
 * its next-page URL if it is not already there. Registering in onCreateView is paired with
 * unregistering in onDestroyView.
 */
package com.zalrera.yp.ui.dev;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.listings.ListingsFinder;
import com.zalrera.yp.model.results.ListingsResult;
import com.zalrera.yp.ui.adapters.DevListingAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DevListingsFragment extends ListFragment {

	private DevListingAdapter adapter;
	private String NAME = "devListing";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		view = inflater.inflate(R.layout.fragment_dev_listings, null);
		bindView(view);
		Directory.getEventBus().register(this);

		setupView(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		Directory.getEventBus().unregister(this);
		super.onDestroyView();
	}

	private void bindView(View v) {

	}

	private void setupView(View v) {

	}

	/**
	 * Creates the shared list on first use, seeded with one entry, the URL of
	 * ListingsFinder.query; later calls return that same list, so every caller sees the same
	 * entries.
	 */
	private List<String> getUrls() {
		if (ListingsFinder.URLS == null) {
			ListingsFinder.URLS = new ArrayList<String>();
			ListingsFinder.URLS.add(ListingsFinder.query
					.getUrlString(getActivity()));
		}

		return ListingsFinder.URLS;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//set up the listener
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// arg2 is the tapped row's position, used as an index into the same list the adapter
			// was built from.
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				String url = getUrls().get(arg2);
				
				  // Create the message with a string
			      Intent sendIntent = new Intent(Intent.ACTION_SEND);
			      // Type is html
			      sendIntent.setType("text/html");
			      // recipient and body of the email message
			      sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"devtest@mail.example"});
			      sendIntent.putExtra(Intent.EXTRA_TEXT, getUrls().get(arg2));

			      // Show the chooser
			      startActivity(Intent.createChooser(sendIntent, "idk"));
			}
		});
		
		if (adapter == null) {
			adapter = new DevListingAdapter(getActivity(),
					android.R.layout.simple_list_item_1, getUrls());
		setListAdapter(adapter);
		}
	}

	@Subscribe
	public void onReceived(ListingsResult result) {
		if (adapter == null) {
			adapter = new DevListingAdapter(getActivity(),
					android.R.layout.simple_list_item_1, getUrls());
		}
		// Skips a next URL that is already in the shared list, so repeated results for the same
		// page add only one row.
		if (!ListingsFinder.URLS.contains(result.getQueryInfo().getNext())) {
			if (adapter != null) {
				adapter.add(result.getQueryInfo().getNext());
			}
		}
		setListAdapter(adapter);
	}
}
