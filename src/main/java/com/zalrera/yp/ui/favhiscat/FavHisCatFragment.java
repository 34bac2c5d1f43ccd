/*
 * Shows one of three lists in a single fragment, picked by FavHisCatActivity.TYPE: saved favorite
 * listings, history listings, or a fixed category list read from a string array. onCreateView
 * inflates the layout, bindView finds the views and requests a banner ad that stays hidden until
 * it loads, setupView clears old adapter rows and prepares title and spinner, and setUpList fills
 * and wires the list. The static fields mFragment, listAdapter and mActionMode are shared with the
 * static onListItemSelect, setupConfirmationDialogs and ActionModeCallback, which therefore need a
 * live fragment and a non-null listAdapter. A long press starts multi-select, and delete asks for
 * confirmation, removes the selected rows and asks the activity to reload its listings.
 */
package com.zalrera.yp.ui.favhiscat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.yp.search.adapters.SearchAdapter;
import com.zalrera.movies.history.HistoryUtils;
import com.zalrera.movies.modelcore.listModel.SearchListItem;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.listeners.ListingOnItemClickListener;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.model.enums.SearchReturn;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.ui.adapters.ListingAdapter;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.YPUtils;
import com.zalrera.yp.vaults.SV;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utilities.log.Dlog;

public class FavHisCatFragment extends ListFragment {

	private static final String CLASS_NAME = FavHisCatFragment.class.getName();
	private static final String CATEGORIES = "Categories";
	private static final String HISTORY = "History";
	private static final String FAVORITES = "Favorites";

	private static final boolean DEBUG_THIS = false;
	private static final boolean DEBUG_METHOD_CALLS = false;

	/**
	 * Non-null only while multi-select is active: set when the first row is selected in
	 * onListItemSelect and reset to null in onDestroyActionMode.
	 */
	private static ActionMode mActionMode;
	/**
	 * Lets the static methods and the action mode callback reach getActivity() and getListView();
	 * it holds the instance whose view was created most recently.
	 */
	private static FavHisCatFragment mFragment;
	private ProgressBar progressBar;
	private TextView emptyText;

	/**
	 * Static so the static selection and delete code can use it; stays null until setUpList finds
	 * at least one listing, and outlives a single view, which is why setupView clears it.
	 */
	private static ListingAdapter listAdapter;
	private SearchAdapter searchAdapter;
	private static ArrayList<BusinessListing> listings = null;

	private TextView tvType;
	private static MenuItem menuClearHistoryItem;

	private MoPubView moPubView;

	public FavHisCatFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.view_single_topic_list, container, false);

		// Assigned before bindView and setupView so any static callback fired from now on reaches
		// this instance.
		mFragment = this;

		// Bind and setup views
		bindView(view);
		setupView(view);

		return view;
	}

	void bindView(View view) {
		tvType = (TextView) view.findViewById(R.id.single_topic_text);
		emptyText = (TextView) view.findViewById(R.id.list_empty);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

		YPUtils.removePadding(view.findViewById(android.R.id.list));

		moPubView = (MoPubView) view.findViewById(R.id.adview);
		// The ad view starts hidden and is shown only from onBannerLoaded; an ad is requested only
		// when SV.BANNER_ADS equals "1".
		moPubView.setVisibility(View.GONE);
		if (SV.BANNER_ADS.equals("1")) {
			if (Directory.APPLICATION_TYPE == ApplicationType.YP) {
				moPubView.setAdUnitId("YOUR_YP_AD_UNIT_ID");
			} else {
				moPubView.setAdUnitId("YOUR_AD_UNIT_ID");
			}
			moPubView.loadAd();
		}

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

	}

	void setupView(View view) {
		try {
			// An adapter left from an earlier view or earlier call still holds its rows, so they
			// are emptied before the new list is built.
			if (listAdapter != null) {
				listAdapter.clear();
				listAdapter.notifyDataSetChanged();
			}

			if (searchAdapter != null) {
				searchAdapter.clear();
				searchAdapter.notifyDataSetChanged();
			}

			// Set text title depending on the type of list
			switch (FavHisCatActivity.TYPE) {
			case "favorite":
				tvType.setText(FAVORITES.toUpperCase(Locale.ENGLISH));
				tvType.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				moPubView.setVisibility(View.GONE);
				break;
			case "history":
				tvType.setText(HISTORY.toUpperCase(Locale.ENGLISH));
				tvType.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				moPubView.setVisibility(View.GONE);
				break;
			case "category":
				tvType.setText(CATEGORIES.toUpperCase(Locale.ENGLISH));
				tvType.setVisibility(View.GONE);
				moPubView.setVisibility(View.GONE);

				break;
			}

			tvType.setTypeface(null, Typeface.BOLD);

			tvType.setTextColor(getResources().getColor(R.color.tab_color));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Restores the normal listing click behavior
		if (listAdapter != null && !"category".equals(FavHisCatActivity.TYPE)) {
			getListView().setOnItemClickListener(new ListingOnItemClickListener(listAdapter));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Finishing here runs onDestroyActionMode, which clears the selection and restores the
		// normal click handler before the fragment stops.
		if (mActionMode != null) {
			mActionMode.finish();
		}
	}

	@Override
	public void onDestroy() {
		moPubView.destroy();
		// Only the instance that mFragment still points to clears the shared statics, so
		// destroying an older fragment does not null out a newer one's adapter.
		if (mFragment == this) {
			mFragment = null;
			listAdapter = null;
		}
		super.onDestroy();
	}

	/**
	 * Fills in the list with listings from favorites or history, or with the
	 * categories, depending on the current list type
	 */
	public void setUpList() {

		// Updates the list with the latest favorite/history data
		try {
			Dlog.d("FavHisCatFragment.setUpList()", "Called", false);
			Dlog.d("FavHisCatFragment.setUpList()", FavHisCatActivity.TYPE);
			// This local shadows the static listings field; rows come only from the activity.
			ArrayList<BusinessListing> listings = FavHisCatActivity.getCurrentListings();

			if (!"category".equals(FavHisCatActivity.TYPE)) {
				if (listings != null) {
					Dlog.d(CLASS_NAME + ".setUpList()", "LISTINGS NOT NULL", DEBUG_THIS);
					Dlog.d(CLASS_NAME + ".setUpList()", "Listings Count: " + String.valueOf(listings.size()), DEBUG_THIS);

					// A new adapter is built only for a non-empty list. The long press that starts
					// multi-select is only wired on API 11 and up.
					if (listings.size() > 0) {
						listAdapter = new ListingAdapter(getActivity(), R.layout.list_listing_item, listings);
						setListAdapter(listAdapter);
						progressBar.setVisibility(View.GONE);
						getListView().setOnItemClickListener(new ListingOnItemClickListener(listAdapter));
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

								@Override
								public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
									onListItemSelect(position);
									// Returning true consumes the long press, so the list does not
									// also report an item click on release.
									return true;
								}

							});
						}
					}

					// When the list is now empty but an adapter from an earlier call exists, for
					// example after every favorite was deleted, its rows are cleared so stale
					// entries do not stay on screen.
					if (listAdapter != null) {
						if (listings.size() == 0) {
							listAdapter.clear();
							progressBar.setVisibility(View.GONE);
						}
						Dlog.d(CLASS_NAME + ".setUpList()", "notifyDataSetChanged()", DEBUG_THIS);
						listAdapter.notifyDataSetChanged();
						progressBar.setVisibility(View.GONE);
					}
				} else {
					Dlog.d(CLASS_NAME + ".setUpList()", "LISTINGS NULL", DEBUG_THIS);
				}

				// Sets the "No favorites/history" message if the list is empty
				if (getListAdapter() == null || getListAdapter().getCount() == 0) {
					emptyText.setVisibility(View.VISIBLE);

					String text;

					if ("favorite".equals(FavHisCatActivity.TYPE)) {
						text = "No favorites have been added. Add your favorite businesses by viewing them, and then selecting 'Add to Favorites' from the menu.";
					} else {
						text = "No history has been added. You must view a business to add it to your history.";
					}

					emptyText.setText(text);
					progressBar.setVisibility(View.GONE);
					getListView().setVisibility(View.GONE);
				} else {
					emptyText.setVisibility(View.INVISIBLE);
					getListView().setVisibility(View.VISIBLE);
				}
			} else {
				String tempString;
				List<SearchListItem> categoriesItems = new ArrayList<>();
				// Each string in categories_array becomes one SearchListItem built with false as
				// its second argument.
				for (String category : getResources().getStringArray(R.array.categories_array)) {
					tempString = category;
					categoriesItems.add(new SearchListItem(tempString, false));
				}

				searchAdapter = new SearchAdapter(getActivity().getApplicationContext(), R.layout.list_search_item, categoriesItems);
				setListAdapter(searchAdapter);
				progressBar.setVisibility(View.GONE);
				if (searchAdapter != null) {
					Dlog.d("FavHisCatFragment.setUpList()", "notifyDataSetChanged()", false, true);
					searchAdapter.notifyDataSetChanged();
				}

				getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
						// The search term comes from the clicked row view's tag rather than from
						// the adapter item at that position.
						String what = (String) view.getTag();

						String where = UserLocation.getCurrentLocationWhere(getActivity());
						Dlog.d("FavHisCatFragment.setUpList()", "what :" + what + " where :" + where);
						// With no known location, no search runs and a toast asks the user to
						// enter one instead.
						if (!TextUtils.isEmpty(where)) {
							Dlog.d("FavHisCatFragment.setUpList()", "Not Empty where :" + where);
							SearchReturn sr = YPSearchManager.performSearch(getActivity(), what, where, null, null, SearchType.BUSINESS,
									Directory.IS_CUSTOM_LOCATION);
							Dlog.d("FavHisCatFragment.setUpList()", "SearchReturn :" + sr.toString());
							// The category is saved to history only when the search reports
							// GOOD_TO_GO, under the "businessHistory" type.
							if (sr == SearchReturn.GOOD_TO_GO) {
								String type = "businessHistory";
								HistoryUtils.saveHistory(getActivity(), what, type);
							}
						} else {
							Dlog.d("FavHisCatFragment.setUpList()", "Empty where");
							Toast TV = Toast.makeText(getActivity().getApplicationContext(),
									"We don't know where to search for" + " \n'" + what + "'\n"
											+ "Please input a location on the search tab.", Toast.LENGTH_LONG);

							// The toast text is centered only if the toast has a view (a text toast
							// has none from Android 11 on) and its message view can be found.
							TextView v = TV.getView() == null ? null : (TextView) TV.getView().findViewById(android.R.id.message);
							if (v != null) {
								v.setGravity(Gravity.CENTER);
							}

							TV.show();

						}
					}
				});

				// The category list only hides when the string array is empty.
				if (getListAdapter() == null || getListAdapter().getCount() == 0) {
					getListView().setVisibility(View.GONE);
				} else {
					getListView().setVisibility(View.VISIBLE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param position
	 *            - Row in getListAdapter() that was selected
	 *
	 *            Toggles the selection of the row and starts or finishes the
	 *            action mode that holds the delete button
	 */
	public static void onListItemSelect(int position) {
		// Needs listAdapter and mFragment set by setUpList and onCreateView. For example,
		// long-pressing row 2 with nothing selected makes the count 1, starts the action mode and
		// titles it "1 selected"; toggling row 2 again makes the count 0 and finishes the mode.
		listAdapter.toggleSelection(position);
		boolean hasCheckedItems = listAdapter.getSelectedCount() > 0;

		if (hasCheckedItems && mActionMode == null) {

			// The cast needs the hosting activity to be an AppCompatActivity.
			mActionMode = ((AppCompatActivity) mFragment.getActivity()).startSupportActionMode(new ActionModeCallback());
		} else if (!hasCheckedItems && mActionMode != null) {
			mActionMode.finish();
		}

		if (mActionMode != null) {
			mActionMode.setTitle(String.valueOf(listAdapter.getSelectedCount()) + " selected");
		}

	}

	/**
	 * Used in history and favorites to show an alert dialog to make sure a user wants to delete items
	 *
	 * @param ctx
	 *            - context of the listitem
	 * @param message
	 *            - message that determines what appears on the dialog
	 * @param mode
	 */
	public static void setupConfirmationDialogs(Context ctx, String message, final ActionMode mode) {
		// The positive button does the deletion; the neutral button only closes the dialog,
		// leaving the selection and the action mode as they were.
		try {
			AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(ctx);
			confirmationDialogBuilder.setMessage(message);
			confirmationDialogBuilder.setPositiveButton(ctx.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					// deleteItems gets the list type and runs before mode.finish(), whose
					// onDestroyActionMode calls removeSelection on the same adapter.
					listAdapter.deleteItems(FavHisCatActivity.TYPE);

					mode.finish();

					try {
						mFragment.getActivity().supportInvalidateOptionsMenu();
						// Rebuilds the options menu and asks the activity to reload its listings
						// after the deletion; any exception is only printed.
						FavHisCatActivity.updateListings(mFragment.getActivity().getApplicationContext());
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			confirmationDialogBuilder.setNeutralButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});

			AlertDialog confirmationDialog = confirmationDialogBuilder.create();

			confirmationDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Controls the interaction of the details of ActionModeMenu
	 *
	 */
	private static class ActionModeCallback implements ActionMode.Callback {

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Undoes what onCreateActionMode changed: clears selected rows, marks multi-select as
			// over and puts back the normal listing click handler.
			listAdapter.removeSelection();
			mActionMode = null;
			mFragment.getListView().setOnItemClickListener(new ListingOnItemClickListener(listAdapter));
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.context_menu, menu);

			// Overrides the normal onItemClickListener set up above to use a
			// different set of behaviors for multi select mode
			mFragment.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

					// Toggles the selection of the clicked row
					onListItemSelect(position);
				}
			});

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

			// Returning false tells the action mode that nothing in the menu was changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			String message = "";
			boolean result = true;

			switch (item.getItemId()) {
			// The delete action picks the confirmation text from the list type; any type other
			// than favorite gets the history message.
			case R.id.menu_delete:

				// This is the logic to call up the right message
				if ("favorite".equals(FavHisCatActivity.TYPE)) {
					message = mFragment.getResources().getString(R.string.msg_delete_selected_favorites);
				} else {
					message = mFragment.getResources().getString(R.string.msg_delete_selected_history);
				}

				setupConfirmationDialogs(mFragment.getActivity(), message, mode);

				break;

			default:
				// Returning false leaves menu items this callback does not know unhandled.
				result = false;
				break;

			}

			return result;

		}

	}
}
