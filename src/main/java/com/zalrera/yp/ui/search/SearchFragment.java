package com.zalrera.yp.ui.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalrera.yp.search.adapters.SearchAdapter;
import com.zalrera.movies.events.LocationFiredEvent;
import com.zalrera.movies.history.HistoryUtils;
import com.zalrera.movies.modelcore.listModel.SearchListItem;
import com.zalrera.movies.utils.ListHelper;
import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.SearchReturn;
import com.zalrera.yp.model.enums.SearchType;
import com.zalrera.yp.search.YPSearchManager;
import com.zalrera.yp.ui.main.BusinessSearchFragment;
import com.zalrera.yp.ui.main.ShowtimesFragment;
import com.zalrera.yp.utils.UserLocation;
import com.zalrera.yp.utils.YPUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utilities.PrefsManager;
import utilities.UIUtils;
import utilities.listeners.OnClickClearTextListener;
import utilities.listeners.ShowClearButtonTextListener;
import utilities.log.Dlog;

public class SearchFragment extends ListFragment implements AdapterView.OnItemClickListener {

	/**
	 * Passed to the debug log calls to switch their output on or off.
	 */
	private static final boolean DEBUG_METHOD_CALL = false;

	private static final String TEMP_SEARCH_LOCATION = "temp_search_location";
	private static final String TEMP_LOCATION_LOCATION = "temp_location_location";
	private final static String USE_CURRENT_LOCATION = "Use Current Location";

	/*
	 * View Declarations
	 */
	private static EditText etSearchBox;
	/**
	 * These views are static so that the static onLocationUpdate can reach the search box. They
	 * hold the views of the most recently created fragment.
	 */
	private static ToggleButton tbLocation;
	/** Area holding the location toggle, hidden when searching */
	private static LinearLayout llLocationArea;
	/** The clear location box button */
	private static LinearLayout bClearLocationButton;

	/*
	 * State
	 */
	public static boolean isSearch = true;

	private static boolean isFromHere;
	/**
	 * Set by search(). Once set, onPause stops saving the typed text.
	 */
	private boolean isStopping;
	private static Activity mActivity;
	private static Context mCtx = null;

	private SearchAdapter adapter;
	private boolean hiddenListAdded = false;

	/**
	 * Called once an activity is attached to the given fragment. Used to get
	 * the activity instance when in a fragment.
	 * 
	 * @param activity
	 *            instance of the activity
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
	}

	/**
	 * Called once the fragment is detached from its activity. Drops the stored
	 * activity instance.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		mActivity = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_search, container, false);
		bindView(view);

		// Keep the activity and application context
		mCtx = getActivity().getApplicationContext();
		mActivity = getActivity();

		return view;
	}

	@Override
	public void onDestroyView() {
		// A newer search screen may already hold the static views; only this one's are cleared.
		if (getView() != null && etSearchBox == getView().findViewById(R.id.search_et)) {
			etSearchBox = null;
			tbLocation = null;
			llLocationArea = null;
			bClearLocationButton = null;
		}
		super.onDestroyView();
	}

	private void bindView(View view) {
		etSearchBox = (EditText) view.findViewById(R.id.search_et);
		tbLocation = (ToggleButton) view.findViewById(R.id.search_location_tb);
		llLocationArea = (LinearLayout) view
				.findViewById(R.id.search_location_tb_area);
		bClearLocationButton = (LinearLayout) view
				.findViewById(R.id.search_location_clear_btn);

		tbLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (mCtx != null) {
						UserLocation.updateCurrentLocation(mActivity, false);
						if (etSearchBox != null) {
							UIUtils.closeKeyboard(etSearchBox);
							etSearchBox
									.setText(Directory.CURRENT_LOCATION_WHERE);
						}
						getActivity().finish();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		// A pending voice query runs a search while the view is still being created, before
		// onResume.
		if (isSearch) {
			llLocationArea.setVisibility(View.GONE);

			// A search via voice command was made. Pass along the query and go
			// to results.
			String s1 = null;
			if (SearchActivity.OK_GOOGLE_WHAT != null) {
				s1 = SearchActivity.OK_GOOGLE_WHAT;
			}
			if (s1 != null) {
				search(s1);
			}

		} else {
			llLocationArea.setVisibility(View.VISIBLE);
		}

		YPUtils.removePadding(view);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered here and unregistered in onPause, so location events arrive only while the
		// fragment is resumed.
		Directory.getEventBus().register(this);
		mActivity = getActivity();

		// Location mode shows the current location, fully selected so typing replaces it. Search
		// mode restores the text saved in onPause.
		if (!isSearch) {
			String text = Directory.CURRENT_LOCATION_WHERE;
			if (!TextUtils.isEmpty(text)) {
				text = text.trim();
				etSearchBox.setText(text);
				etSearchBox.setSelection(0, text.length());
				bClearLocationButton.setVisibility(View.VISIBLE);
			} else {
				// Clear the box
				etSearchBox.setText(null);
			}
		} else {
			// Restore the text saved during onPause
			String text = PrefsManager.readPreferences(mActivity,
					TEMP_SEARCH_LOCATION);
			if (!TextUtils.isEmpty(text)) {
				etSearchBox.setText(text);
			}
		}

		setupView();

		getListView().setOnItemClickListener(this);
	}

	/**
	 * Unregister for the bus and save the typed text
	 */
	@Override
	public void onPause() {
		super.onPause();
		Directory.getEventBus().unregister(this);

		// After a search has started, the typed text is not kept. An empty box saves "" so an
		// older value is overwritten.
		if (!isStopping) {

			if (mActivity == null) {
				mActivity = getActivity();
			}

			String searchText = etSearchBox.getText().toString().trim();

			if (!TextUtils.isEmpty(searchText)) {
				PrefsManager.savePreferences(mActivity, TEMP_SEARCH_LOCATION,
						searchText);
			} else {
				PrefsManager.savePreferences(mActivity, TEMP_SEARCH_LOCATION,
						"");
			}
		}

	}

	/**
	 * Sets up the list adapter and the listeners of the search box.
	 */
	private void setupView() {

		adapter = (SearchAdapter) getListAdapter();

		// The adapter is sometimes null.
		if (adapter == null) {

			Dlog.d("SearchFragment.setupView()",
					"Null Called", DEBUG_METHOD_CALL);

			try {
				List<SearchListItem> items = new ArrayList<SearchListItem>();
				Dlog.d("SearchFragment.setupView()",
						"Search Fragrment.isSearch : " + isSearch,
						DEBUG_METHOD_CALL);

				// Only add the location if it's not in a search
				if (!isSearch) {
					items.add(getCurrentLocationItem());
					Dlog.d("SearchFragment.setupView()",
							"Search Fragrment.getHistoryList : " + getType(),
							DEBUG_METHOD_CALL);
					// Add history to the list
					items.addAll(ListHelper
							.getHistoryList(mActivity, getType()));
					// Get the hidden items list too
					items.addAll(ListHelper.getHiddenList(mActivity, isSearch));
				}

				// Add the categories list when searching
				if (isSearch) {
					items.addAll(ListHelper.getCategories(mActivity));
				}

				adapter = new SearchAdapter(mActivity,
						R.layout.list_search_item, items);
				setListAdapter(adapter);
				adapter.notifyDataSetChanged();

			} catch (Exception e) {

				e.printStackTrace();
			}
		} else {
			Dlog.d("SearchFragment.setupView()",
					"Not Null Called");
		}

		// Posted so that the watcher is attached only after the setText calls below have run.
		// Those calls therefore reach only the clear-button listener, not the filtering code.
		etSearchBox.post(new Runnable() {
			@Override
			public void run() {
				etSearchBox.addTextChangedListener(new TextWatcher() {

					/**
					 * Builds the adapter if it is missing, or adds the hidden
					 * items once only the starting items are shown, then
					 * filters the list by the typed text.
					 */
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						Activity activity = mActivity;

						try {
							if ((activity != null)) {

								// Count of rows shown before any hidden items. With 5 categories,
								// search mode gives 5. Location mode
								// gives history plus 1 for the current-location row.
								int numberOfStart = ListHelper.getHistoryList(
										mActivity, getType()).size();

								if (isSearch) {
									numberOfStart = ListHelper
											.getCategories(mActivity).size();
								} else if (!isSearch) { // Handle the location
														// adapter
									numberOfStart++;
								}

								// If this is the first call...
								if (adapter == null) {

									Dlog.d("SearchFragment.addTextChangedListener()",
											"Null Called");

									List<SearchListItem> items = new ArrayList<SearchListItem>();

									// Add current location list item if it's
									// not a search
										if (!isSearch) {
											items.add(getCurrentLocationItem());
										}

										// Add history
										items.addAll(ListHelper.getHistoryList(
												mActivity, getType()));
										
										// Add the categories
										if (isSearch) {
											items.addAll(ListHelper
													.getCategories(mActivity));
										}

										// Add the hidden custom locations
										if ((BusinessSearchFragment.locationSearchTypeAheadListLatest != null)
												&& (BusinessSearchFragment.locationSearchTypeAheadListLatest.length > 0)) {
											for (String string : BusinessSearchFragment.locationSearchTypeAheadListLatest) {
												items.add(new SearchListItem(
														string, isSearch));
											}
										}
										// Add the hidden list items to the end of the
										// list
										else {
											items.addAll(ListHelper
													.getHiddenList(mActivity,
															isSearch));
										}

										adapter = new SearchAdapter(
												mActivity,
												R.layout.list_search_item,
												items);

										setListAdapter(adapter);
								}
								// Else if only the starting items are shown,
								// add the hidden items too
								else if (adapter.getCount() == numberOfStart
										&& etSearchBox.getText().toString()
												.trim().length() <= 1
										&& !hiddenListAdded) {

									// Add the hidden custom locations
									if ((BusinessSearchFragment.locationSearchTypeAheadListLatest != null)
											&& (BusinessSearchFragment.locationSearchTypeAheadListLatest.length > 0)) {

										Dlog.d("SearchFragment.addTextChangedListener()",
												"Not Null Called");

										List<SearchListItem> items = new ArrayList<SearchListItem>();

										for (String string : BusinessSearchFragment.locationSearchTypeAheadListLatest) {
											items.add(new SearchListItem(
													string, isSearch));
										}

										// Add the hidden list items to the end
										// of the list
										ListHelper.addListToAdapter(adapter,
												items);
									}
									// Add the hidden list items to the end of
									// the list
									else {
										ListHelper
												.addListToAdapter(
														adapter,
														ListHelper
																.getHiddenList(
																		etSearchBox
																				.getContext(),
																		isSearch));
									}

									hiddenListAdded = true;
								}

								// Filtering runs on every text change, whichever branch above was
								// taken.
								adapter.getFilter().filter(s);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						// Removing the text when we got to zero.
						if (after == 0 && count == s.length()) {

							try {
								adapter.clear();
								hiddenListAdded = false;

								// Add the current history back in after deleting
								// everything
								if (!isSearch) {
									adapter.add(getCurrentLocationItem());
									ListHelper.addListToAdapter(adapter,
											ListHelper.getHistoryList(
													mActivity, getType()));
									// Add the hidden list back as well
									ListHelper.addListToAdapter(adapter,
											ListHelper.getHiddenList(mActivity,
													isSearch));
								}
								if (isSearch) {
									// Add the stuff from the categories list
									ListHelper.addListToAdapter(adapter,
											ListHelper.getCategories(mActivity));
								}

								adapter.notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

			}
		});

		bClearLocationButton
				.setOnClickListener(new OnClickClearTextListener(etSearchBox));
		etSearchBox.addTextChangedListener(new ShowClearButtonTextListener(
				etSearchBox, bClearLocationButton));

		if (isSearch) {
			etSearchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			etSearchBox.setHint(R.string.core_search_hint_business);
			etSearchBox.setText("");
		} else {
			etSearchBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
			etSearchBox.setHint(R.string.core_search_hint_location);

			bClearLocationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etSearchBox.setText(null);
				}
			});
		}

		etSearchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// DONE is the location-mode action and SEARCH is the business-search action,
				// matching the IME options set above.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					if (mActivity == null) {
						mActivity = getActivity();
					}

					String where = etSearchBox.getText().toString().trim();

					Dlog.d("SearchFragment", "Where : "
							+ etSearchBox.getText().toString().trim());
					// An empty location name falls back to the current
					// location.
					if (TextUtils.isEmpty(where)) {

						Dlog.d("SearchFragment", "isEmpty Where : "
								+ etSearchBox.getText().toString().trim());

						UserLocation.updateCurrentLocation(mActivity, false);
						ShowtimesFragment.SHOULD_UPDATE_MOVIES = true;
					} else {
						Dlog.d("SearchFragment", "Non Empty Where : "
								+ etSearchBox.getText().toString().trim());
						// If the user typed /my location/ or
						// /current location/, use the current location
						if ((where.toLowerCase(Locale.US).equals("my location"))
								|| (where.toLowerCase()
										.equals("current location"))) {

							Dlog.d("SearchFragment",
									"To Lower case equal Where : "
											+ etSearchBox.getText().toString()
													.trim());

							UserLocation.updateCurrentLocation(mActivity,
									false);
							etSearchBox
									.setText(Directory.CURRENT_LOCATION_WHERE);
							ShowtimesFragment.SHOULD_UPDATE_MOVIES = true;
						} else {

							Dlog.d("SearchFragment",
									"To Lower case not equal Where : "
											+ etSearchBox.getText().toString()
													.trim());

							UserLocation.setCustomLocation(mActivity
									.getApplicationContext(), where);
							ShowtimesFragment.SHOULD_UPDATE_MOVIES = true;
						}
					}
					// Every DONE branch marks the movies for refresh before the screen closes.
					mActivity.finish();
				} else if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String value = v.getText().toString().trim();
					search(value);
				}
				// Returning false leaves the default IME handling in place.
				return false;
			}
		});

	}

	/**
	 * Convenience method for building the current location item.
	 * 
	 * @return A list item typed for entering into the list.
	 */
	private SearchListItem getCurrentLocationItem() {
		SearchListItem item = new SearchListItem(USE_CURRENT_LOCATION, false);
		return item;
	}

	/**
	 * @return the string that should be used for looking up the search or
	 *         location History list
	 */
	private String getType() {
		// The same key that search() uses when saving business history.
		String type = "businessHistory";
		if (!isSearch) {
			type = "locationHistory";
		}

		return type;
	}

	@Subscribe
	public void onLocationFiredEvent(LocationFiredEvent event) {
		// The log line shows the value from before this event sets it to true.
		Dlog.d("onLocationfiredevent", "isFromHere = " + isFromHere);
		isFromHere = true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		try {
			// Each row carries its text as its tag, so the current-location row is recognised by
			// its label.
			String value = (String) arg1.getTag();

			Dlog.d("SearchFragment.onItemClick()", "isSearch " + isSearch);

			if (isSearch) {
				search(value);
			} else {

				Dlog.d("SearchFragment.onItemClick()", "mActivity " + mActivity);

				if (mActivity == null) {
					mActivity = getActivity();
				}

				Dlog.d("SearchFragment.onItemClick()", "USE_CURRENT_LOCATION "
						+ USE_CURRENT_LOCATION);
				Dlog.d("SearchFragment.onItemClick()", "Value " + value);

				if (USE_CURRENT_LOCATION.equals(value)) {
					UserLocation.updateCurrentLocation(mActivity, false);
					ShowtimesFragment.SHOULD_UPDATE_MOVIES = true;
				} else {
					UserLocation.setCustomLocation(getActivity()
							.getApplicationContext(), value);
					ShowtimesFragment.SHOULD_UPDATE_MOVIES = true;
				}
			}

			// Clear the temp stored text when you finally pick an item from the
			// list
			if (mActivity != null) {
				PrefsManager.savePreferences(mActivity, TEMP_LOCATION_LOCATION, "");
				PrefsManager.savePreferences(mActivity, TEMP_SEARCH_LOCATION, "");
			}

			getActivity().finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void search(String value) {
		if (!TextUtils.isEmpty(value)) {
			// Set before the search starts so that the onPause this triggers skips saving the
			// draft.
			isStopping = true;
			SearchReturn type = YPSearchManager.performSearch(
					mActivity,
					value,
					Directory.CURRENT_LOCATION_WHERE,
					null,
					null,
					SearchType.BUSINESS,
					Directory.IS_CUSTOM_LOCATION);

			// Only searches that report GOOD_TO_GO are saved to history.
			if (type == SearchReturn.GOOD_TO_GO) {
				HistoryUtils.saveHistory(mActivity, value, "businessHistory");
			}
		} else {
			Toast.makeText(mActivity, "A search term is required",
					Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean isFromHere() {
		return isFromHere;
	}

	public static void setFromHere(boolean isFromHere) {
		SearchFragment.isFromHere = isFromHere;
	}

	/**
	 * When updating location, be sure to use this update method
	 * 
	 * @param ul
	 *            User location to update with, or null if it could not be set
	 * @param isNewCustom
	 *            If true, the user has requested a custom location
	 */
	public static void onLocationUpdate(UserLocation ul, boolean isNewCustom) {
		// First check if maybe we updated to an invalid location
		if (ul != null) {
			// A null location means the update failed. The box is updated, and a toast shown, only
			// while an activity is attached.
			if (isNewCustom) {
				Directory.IS_CUSTOM_LOCATION = true;
			} else {
				Directory.IS_CUSTOM_LOCATION = false;
			}
			if ((etSearchBox != null) && (mActivity != null)) {
				UIUtils.closeKeyboard(etSearchBox);
				etSearchBox.setText(ul.getWhere());
			}
		} else {
			if ((mActivity != null)) {
				Toast.makeText(mActivity,
						"Unable to set location. Please try again.",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
