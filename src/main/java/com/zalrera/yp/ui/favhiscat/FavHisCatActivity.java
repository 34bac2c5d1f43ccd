/*
 * Shows one stored listing group (history, favorites or categories) inside a navigation-drawer
 * screen, choosing the group from which extra the launching intent carries and letting the drawer
 * switch it in place. The chosen group lives in the static TYPE: it sets the toolbar title, is
 * passed to a StorageTask that loads that group, decides whether the clear menu item exists, and
 * is saved across recreation. A loaded list reaches the screen through setCurrentListings, which
 * keeps it in static listings, refreshes the single FavHisCatFragment and shows or hides the clear
 * item; onCreateOptionsMenu makes the same visibility decision whenever the menu is rebuilt.
 * Clearing asks for confirmation, removes the group through ListingsStorage and starts another
 * load. The drawer header shows the signed-in user's name and photo and routes taps to login or
 * the account screen, while static flags on this and other activities record which drawer item to
 * check on arrival.
 */
package com.zalrera.yp.ui.favhiscat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.BusinessListing;
import com.zalrera.yp.model.UserInfo;
import com.zalrera.yp.model.enums.ApplicationType;
import com.zalrera.yp.storage.ListingsStorage;
import com.zalrera.yp.tasks.StorageTask;
import com.zalrera.yp.ui.helper.RoundedTransformation;
import com.zalrera.yp.ui.main.MainActivity;
import com.zalrera.yp.ui.settings.SettingsAboutActivity;
import com.zalrera.yp.ui.user.UserAccountActivity;
import com.zalrera.yp.ui.user.loginCreate.LoginCreateAccountActivity;
import com.zalrera.yp.utils.UserUtils;
import com.zalrera.yp.utils.YPUtils;
import com.flurry.android.FlurryAgent;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import utilities.PrefsManager;
import utilities.log.Dlog;

public class FavHisCatActivity extends AppCompatActivity
{
	private static final String CLASS_NAME = FavHisCatActivity.class.getName();
	/**
	 * Both flags are true, so every guarded Dlog call below runs; DEBUG_THIS is also passed as
	 * Dlog's last argument.
	 */
	private static final boolean DEBUG_THIS = true;
	private static final boolean DEBUG_METHOD_CALLS = true;

	/**
	 * Only the presence of these extras is tested with hasExtra, never their values; history is
	 * tested first, so an intent carrying several extras shows history.
	 */
	public static final String EXTRA_HISTORY = "history";
	public static final String EXTRA_FAVORITES = "favorites";
	public static final String EXTRA_CATEGORIES = "categories";

	/**
	 * Bundle key under which TYPE survives recreation, including a group picked from the drawer
	 * after launch.
	 */
	private static final String TYPE_OUTSTATE = "type";

	/**
	 * Tag used to find the restored fragment after recreation and given to each replacement
	 * fragment added on a drawer switch.
	 */
	private static final String FRAGMENT_TAG = "favhiscatfrag";

	/**
	 * Application context stored in onCreate and handed to the StorageTask instances started from
	 * the drawer; being static, it is shared by every instance of this activity.
	 */
	private static Context mCtx;

	/**
	 * Holds "history", "favorite" or "category" as assigned in this class. If the intent has none
	 * of the three extras and there is no saved state, TYPE keeps whatever it last held in the
	 * process, which is null before any assignment.
	 */
	public static String TYPE;

	/**
	 * Set only in onCreateOptionsMenu and only for non-category groups, so it is null until the
	 * menu is first built and still points at the last inflated item after a switch to categories.
	 */
	private static MenuItem menuClearHistoryItem;
	private Toolbar toolbar;

	/**
	 * Shared list for whichever group is showing; null means no list has been supplied since the
	 * last load started.
	 */
	private static ArrayList<BusinessListing> listings = null;
	/**
	 * Replaced by a new fragment on every drawer switch; setCurrentListings refreshes it only
	 * while it is added.
	 */
	private static FavHisCatFragment fragment;
	private DrawerLayout mDrawerLayout;

	public static NavigationView navigationView;
	private ImageView imgUserPhoto;
	private TextView txtUserName;
	private View navHeader;

	/**
	 * Set to true just before this activity finishes toward SettingsAboutActivity; nothing in this
	 * class resets them.
	 */
	public static boolean NAVSET = false;
	public static boolean NAVABT = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		//DEBUG:
		if (DEBUG_METHOD_CALLS)
		{
			Dlog.d(CLASS_NAME + ".onCreate()", "CALLED", DEBUG_THIS);
		}

		super.onCreate(savedInstanceState);

		// The layout must provide toolbar, drawer_layout, nav_view and default_frame, all looked
		// up below and in setUpNavigationView.
		setContentView(R.layout.activity_drawer_frame);

		// Set up Toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The logo is hidden because each group shows a bold white text title in tv_header_title
		// instead.
		ImageView ivLogo = (ImageView) toolbar.findViewById(R.id.iv_header_title);
		ivLogo.setVisibility(View.GONE);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		YPUtils.removePagerBackground(findViewById(R.id.default_frame));

		// Set text for the activity's action bar view.
		String flurryString = "History Viewed";
		// flurryString stays "History Viewed" both for the history extra and when no extra
		// matches.
		if (getIntent().hasExtra(FavHisCatActivity.EXTRA_HISTORY))
		{
			TYPE = "history";
			TextView tvHeaderTitle = (TextView) toolbar.findViewById(R.id.tv_header_title);
			tvHeaderTitle.setVisibility(View.VISIBLE);
			tvHeaderTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
			tvHeaderTitle.setTypeface(Typeface.DEFAULT_BOLD);
			tvHeaderTitle.setTextSize(20);
			tvHeaderTitle.setText("History");
		}
		else if (getIntent().hasExtra(FavHisCatActivity.EXTRA_FAVORITES))
		{
			TYPE = "favorite";
			TextView tvHeaderTitle = (TextView) toolbar.findViewById(R.id.tv_header_title);
			tvHeaderTitle.setVisibility(View.VISIBLE);
			tvHeaderTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
			tvHeaderTitle.setTypeface(Typeface.DEFAULT_BOLD);
			tvHeaderTitle.setTextSize(20);
			tvHeaderTitle.setText("Favorites");
			flurryString = "Favorites List Viewed";
		}
		else if (getIntent().hasExtra(FavHisCatActivity.EXTRA_CATEGORIES))
		{
			TYPE = "category";
			TextView tvHeaderTitle = (TextView) toolbar.findViewById(R.id.tv_header_title);
			tvHeaderTitle.setVisibility(View.VISIBLE);
			tvHeaderTitle.setTextColor(ContextCompat.getColor(this, R.color.white));
			tvHeaderTitle.setTypeface(Typeface.DEFAULT_BOLD);
			tvHeaderTitle.setTextSize(20);
			tvHeaderTitle.setText("Categories");
			flurryString = "Categories Viewed";
		}

		// After recreation, the type chosen in the drawer replaces the one from the intent.
		if (savedInstanceState != null && savedInstanceState.getString(TYPE_OUTSTATE) != null)
		{
			// Any saved value other than "favorite" or "category" is titled "History", e.g.
			// "category" gives "Categories". Only the text changes here; visibility, colour and
			// size come from the intent branch above, which runs again because a recreated
			// activity keeps its intent.
			TYPE = savedInstanceState.getString(TYPE_OUTSTATE);
			TextView tvHeaderTitle = (TextView) toolbar.findViewById(R.id.tv_header_title);
			tvHeaderTitle.setText("favorite".equals(TYPE) ? "Favorites" : ("category".equals(TYPE) ? "Categories" : "History"));
		}

		mCtx = getApplicationContext();

		// On first creation the fragment is added under FRAGMENT_TAG; after recreation the
		// fragment manager has already restored it, so adding again would put a second copy into
		// the frame.
		if (savedInstanceState == null)
		{
			fragment = new FavHisCatFragment();

			getSupportFragmentManager().beginTransaction().add(R.id.default_frame, fragment, FRAGMENT_TAG).commit();
		}
		else
		{
			// Grab the fragment if it exists
			fragment = (FavHisCatFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
		}

		// Analytics failures are only printed so they cannot abort creating the screen.
		try
		{
			FlurryAgent.logEvent(flurryString);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Run the async task
		listings = null;
		StorageTask st = new StorageTask(mCtx);
		st.execute(TYPE);

		// Also run in onResume, so the header and the checked drawer item are refreshed on every
		// return to this screen.
		setUpNavigationView();
		loadNavHeader();
	}

	@Override
	protected void onResume()
	{
		//DEBUG:
		if (DEBUG_METHOD_CALLS)
		{
			Dlog.d(CLASS_NAME + ".onResume()", "CALLED", DEBUG_THIS);
		}

		super.onResume();

		// Set preference for background process
		PrefsManager.savePreferences(getApplicationContext(), "isBackground", false);

		// Invalidate the options menu
		supportInvalidateOptionsMenu();

		// Re-running picks up NAV flags set by other activities and a changed user or profile
		// photo; the new drawer toggle replaces the one attached earlier, since setDrawerListener
		// keeps a single listener.
		setUpNavigationView();
		loadNavHeader();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		//DEBUG:
		if (DEBUG_METHOD_CALLS)
		{
			Dlog.d(CLASS_NAME + ".onCreateOptionsMenu", "CALLED", DEBUG_THIS);
		}

		// Inflate the menu; this adds items to the action bar if it is present.
		if (!"category".equals(TYPE))
		{
			getMenuInflater().inflate(R.menu.history_menu, menu);

			// Kept in a static field so setCurrentListings can toggle the item later without
			// rebuilding the menu.
			menuClearHistoryItem = menu.findItem(R.id.menu_clear_history);

			if ("favorite".equals(TYPE))
			{
				// The same item serves favorites with a new title; for history the title from the
				// menu resource is kept.
				menuClearHistoryItem.setTitle("Clear Favorites");
			}

			// If we have no listings
			if (listings == null || listings.size() < 1)
			{
				if (DEBUG_THIS)
				{
					Dlog.d("FavHisActivity.onCreateOptionsMenu()", "Listings Null or Empty", DEBUG_THIS);
				}

				// Hide the clear button
				menuClearHistoryItem.setVisible(false);
			}
			else
			{
				if (DEBUG_THIS)
				{
					Dlog.d("FavHisActivity.onCreateOptionsMenu()", "Listings Size: " + String.valueOf(listings.size()), DEBUG_THIS);
				}
			}
		}

		return (true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.menu_clear_history:
				String msg;
				// Category never reaches this case because its menu has no clear item, so every
				// non-favorite group here is history.
				if ("favorite".equals(TYPE))
				{
					msg = getResources().getString(R.string.msg_clear_all_favorites);
				}
				else
				{
					msg = getResources().getString(R.string.msg_clear_all_history);
				}
				setupConfirmationDialogs(FavHisCatActivity.this, msg);
				return true;
			case android.R.id.home:
				// NavUtils navigates to the parent activity declared for this one.
				NavUtils.navigateUpFromSameTask(this);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy()
	{
		//DEBUG:
		if (DEBUG_METHOD_CALLS)
		{
			Dlog.d(CLASS_NAME + ".onDestroy()", "CALLED", DEBUG_THIS);
		}

		super.onDestroy();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// DEBUG:
		if (DEBUG_METHOD_CALLS)
		{
			Dlog.d(CLASS_NAME + ".onStart()", "CALLED", DEBUG_THIS);
		}

		try
		{
			// A session is started only when a non-empty key is configured; any exception is
			// printed so analytics cannot stop onStart.
			if (!TextUtils.isEmpty(Directory.APPLICATION_TYPE.getFlurryKey()))
			{
				FlurryAgent.onStartSession(this, Directory.APPLICATION_TYPE.getFlurryKey());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop()
	{
		//DEBUG:
		if (DEBUG_METHOD_CALLS)
		{
			Dlog.d(CLASS_NAME + ".onStop()", "CALLED", DEBUG_THIS);
		}

		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		//DEBUG:
		if (DEBUG_METHOD_CALLS)
		{
			Dlog.d(CLASS_NAME + ".onSaveInstanceState()", "CALLED", DEBUG_THIS);
		}

		super.onSaveInstanceState(outState);
		// Stores the current TYPE, which may differ from the launch intent after a drawer switch;
		// onCreate reads it back and lets it override the extra.
		outState.putSerializable(TYPE_OUTSTATE, TYPE);
	}

	/**
	 * Returns the shared list object itself, not a copy, or null while no list has been supplied.
	 */
	public static ArrayList<BusinessListing> getCurrentListings()
	{
		return listings;
	}

	/**
	 * Stores the list, redraws the fragment if it is attached, then reconciles the clear item.
	 * Example: five listings with the fragment attached make the item visible; an empty or null
	 * list hides it. With the fragment detached, a non-empty list leaves the item's visibility
	 * unchanged.
	 */
	public static void setCurrentListings(ArrayList<BusinessListing> currentListings)
	{
		//DEBUG:
		if (DEBUG_METHOD_CALLS)
		{
			Dlog.d(CLASS_NAME + ".setCurrentListings()", "CALLED", DEBUG_THIS);
		}

		// Set the current listings
		listings = currentListings;

		// If the fragment is not null and is currently added to its activity
		if (fragment != null && fragment.isAdded())
		{
			if (DEBUG_THIS)
			{
				Dlog.d(CLASS_NAME + ".setCurrentListings()", "FRAGMENT NOT NULL AND ADDED", DEBUG_THIS);
			}

			// If menuClearHistoryItem is not null and we have data, show the clear button
			if (listings != null && listings.size() > 0 && menuClearHistoryItem != null)
			{
				menuClearHistoryItem.setVisible(true);
			}
			// The fragment builds its list from this class's state, so listings must be assigned
			// before this call.
			fragment.setUpList();
		}
		else
		{
			if (DEBUG_THIS)
			{
				Dlog.d(CLASS_NAME + ".setCurrentListings()", "FRAGMENT NULL || NOT ADDED", DEBUG_THIS);
			}
		}

		// This block only ever hides the item; showing it happens above and only while the
		// fragment is attached.
		if (menuClearHistoryItem != null)
		{
			// If we have listings
			if (listings != null && listings.size() >= 1)
			{
				if (DEBUG_THIS)
				{
					Dlog.d("FavHisActivity.setCurrentListings()", "Listings Size: " + String.valueOf(listings.size()), DEBUG_THIS);
				}
			}
			else
			{
				if (DEBUG_THIS)
				{
					Dlog.d("FavHisActivity.setCurrentListings()", "Listings Null or Empty", DEBUG_THIS);
				}
				// Hide the clear button
				menuClearHistoryItem.setVisible(false);
			}
		}
		else
		{
			if (DEBUG_THIS)
			{
				Dlog.d("FavHisActivity.setCurrentListings()", "menuClearHistoryItem is null", DEBUG_THIS);
			}
		}
	}

	//Call after clear history button
	public static void updateListings(Context ctx)
	{
		StorageTask st = new StorageTask(ctx);
		st.execute(TYPE);
	}

	private void setupConfirmationDialogs(final Context ctx, String message)
	{
		try
		{
			AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(ctx);
			confirmationDialogBuilder.setMessage(message);
			confirmationDialogBuilder.setPositiveButton(ctx.getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();

							// Remove current listings
							boolean listingsRemoved = ListingsStorage.removeBusinessListingsByGroupType(ctx, TYPE);

							// Run the async task again, set up the list again, and hide the clear button if necessary
							if (listingsRemoved)
							{
								String msg;
								if ("favorite".equals(TYPE))
								{
									msg = "Your Favorites have been cleared.";
								}
								else
								{
									msg = "Your History has been cleared.";
								}

								Toast toast = Toast.makeText(ctx, msg, Toast.LENGTH_LONG);
								toast.show();

								// Reset listings and presentations
								updateListings(ctx);

								//DEBUG:
								if (DEBUG_THIS)
								{
									if (listings != null && listings.size() > 0)
									{
										Dlog.d(CLASS_NAME + ".onOptionsItemSelected", "LISTINGS SIZE (after removal): " + String.valueOf(listings.size()), DEBUG_THIS, DEBUG_THIS);
									}
									else
									{
										Dlog.d(CLASS_NAME + ".onOptionsItemSelected", "LISTINGS NULL (after removal)", DEBUG_THIS, DEBUG_THIS);
									}
								}

								if (fragment != null && fragment.isAdded())
								{
									fragment.setUpList();
								}
							}

							// Refresh the menu (hide the Clear button if we don't have listings)
							supportInvalidateOptionsMenu();
						}
					});
			// Cancel only dismisses; nothing is removed and the menu is not rebuilt.
			confirmationDialogBuilder.setNeutralButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			AlertDialog confirmationDialog = confirmationDialogBuilder.create();
			confirmationDialog.show();
		}
		catch (Exception ex)
		{
			// Exceptions while building or showing the dialog are printed and the screen stays as
			// it was.
			ex.printStackTrace();
		}
	}

	private void setUpNavigationView()
	{
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		navigationView = (NavigationView) findViewById(R.id.nav_view);

		// Each group checks the drawer item at position 1, 2 or 3 (favorites, history, categories,
		// the same positions the selection handler uses) and resets the flag on all three
		// activities, so a request is honoured only once.
		if(MainActivity.NAVFAV || SettingsAboutActivity.NAVFAV || UserAccountActivity.NAVFAV)
		{
			navigationView.getMenu().getItem(1).setChecked(true);
			MainActivity.NAVFAV = false;
			SettingsAboutActivity.NAVFAV = false;
			UserAccountActivity.NAVFAV = false;
		}

		if(MainActivity.NAVHIS || SettingsAboutActivity.NAVHIS || UserAccountActivity.NAVHIS)
		{
			navigationView.getMenu().getItem(2).setChecked(true);
			MainActivity.NAVHIS = false;
			SettingsAboutActivity.NAVHIS = false;
			UserAccountActivity.NAVHIS = false;
		}

		if(MainActivity.NAVCAT || SettingsAboutActivity.NAVCAT || UserAccountActivity.NAVCAT)
		{
			navigationView.getMenu().getItem(3).setChecked(true);
			MainActivity.NAVCAT = false;
			SettingsAboutActivity.NAVCAT = false;
			UserAccountActivity.NAVCAT = false;
		}

		navigationView.setNavigationItemSelectedListener
				(
						new NavigationView.OnNavigationItemSelectedListener()
						{
							// This method will trigger on item Click of navigation menu
							@Override
							public boolean onNavigationItemSelected(MenuItem menuItem)
							{
								switch (menuItem.getItemId())
								{
									case R.id.nav_search:
										// Sets MainActivity.NAVFLAG and finishes this activity
										// without starting another one.
										MainActivity.NAVFLAG = true;
										finish();
										break;
									case R.id.nav_favorites:
										// Switches groups in place: retitle, set TYPE, replace the
										// fragment, start a load and rebuild the menu. Unlike
										// onCreate, listings is not reset here, so until the new
										// list arrives the rebuilt menu decides from the previous
										// group's list.
										TextView tvHeaderTitle1 = (TextView) toolbar.findViewById(R.id.tv_header_title);
										tvHeaderTitle1.setVisibility(View.VISIBLE);
										tvHeaderTitle1.setTextColor(ContextCompat.getColor(FavHisCatActivity.this, R.color.white));
										tvHeaderTitle1.setTypeface(Typeface.DEFAULT_BOLD);
										tvHeaderTitle1.setTextSize(20);
										tvHeaderTitle1.setText("Favorites");

										TYPE = "favorite";
										fragment = new FavHisCatFragment();
										// The two commits are queued in order, so the old fragment
										// in default_frame is removed before the new one is added
										// under the same tag.
										getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.default_frame)).commit();
										getSupportFragmentManager().beginTransaction().add(R.id.default_frame, fragment, FRAGMENT_TAG).commit();

										StorageTask st = new StorageTask(mCtx);
										st.execute(TYPE);
										supportInvalidateOptionsMenu();

										if (DEBUG_THIS)
										{
											Dlog.d(CLASS_NAME + ".setUpNavigationView", "Favorites CALLED", DEBUG_THIS);
										}

										navigationView.getMenu().getItem(1).setChecked(true);
										mDrawerLayout.closeDrawers();
										break;
									case R.id.nav_history:
											// Same sequence as favorites, with TYPE "history" and
											// drawer position 2.
											TextView tvHeaderTitle2 = (TextView) toolbar.findViewById(R.id.tv_header_title);
											tvHeaderTitle2.setVisibility(View.VISIBLE);
											tvHeaderTitle2.setTextColor(ContextCompat.getColor(FavHisCatActivity.this, R.color.white));
											tvHeaderTitle2.setTypeface(Typeface.DEFAULT_BOLD);
											tvHeaderTitle2.setTextSize(20);
											tvHeaderTitle2.setText("History");

										TYPE = "history";
										fragment = new FavHisCatFragment();
										getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.default_frame)).commit();
										getSupportFragmentManager().beginTransaction().add(R.id.default_frame, fragment, FRAGMENT_TAG).commit();

										StorageTask storageTask = new StorageTask(mCtx);
										storageTask.execute(TYPE);
										supportInvalidateOptionsMenu();

										if (DEBUG_THIS)
										{
											Dlog.d(CLASS_NAME + ".setUpNavigationView", "History CALLED", DEBUG_THIS);
										}

										navigationView.getMenu().getItem(2).setChecked(true);
										mDrawerLayout.closeDrawers();
										break;
									case R.id.nav_categories:
											// Same sequence as favorites, with TYPE "category" and
											// drawer position 3; the rebuilt menu then has no
											// clear item.
											TextView tvHeaderTitle = (TextView) toolbar.findViewById(R.id.tv_header_title);
											tvHeaderTitle.setVisibility(View.VISIBLE);
											tvHeaderTitle.setTextColor(ContextCompat.getColor(FavHisCatActivity.this, R.color.white));
											tvHeaderTitle.setTypeface(Typeface.DEFAULT_BOLD);
											tvHeaderTitle.setTextSize(20);
											tvHeaderTitle.setText("Categories");

										TYPE = "category";
										fragment = new FavHisCatFragment();
										getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.default_frame)).commit();
										getSupportFragmentManager().beginTransaction().add(R.id.default_frame, fragment, FRAGMENT_TAG).commit();

										StorageTask storageTask1 = new StorageTask(mCtx);
										storageTask1.execute(TYPE);

										// Rebuild the menu so the clear item matches the list shown
										supportInvalidateOptionsMenu();

										if (DEBUG_THIS)
										{
											Dlog.d(CLASS_NAME + ".setUpNavigationView", "Categories CALLED", DEBUG_THIS);
										}

										navigationView.getMenu().getItem(3).setChecked(true);
										mDrawerLayout.closeDrawers();
										break;
									case R.id.nav_settings:

										// Opens SettingsAboutActivity with the "settings" extra,
										// sets NAVSET and finishes this activity.
										Intent set = new Intent(FavHisCatActivity.this, SettingsAboutActivity.class);
										set.putExtra("settings", true);
										mDrawerLayout.getContext().startActivity(set);

										mDrawerLayout.closeDrawers();
										NAVSET = true;
										finish();
										break;
									case R.id.nav_about:

										// Opens SettingsAboutActivity with the "about" extra, sets
										// NAVABT and finishes this activity.
										Intent about = new Intent(FavHisCatActivity.this, SettingsAboutActivity.class);
										about.putExtra("about", true);
										mDrawerLayout.getContext().startActivity(about);

										mDrawerLayout.closeDrawers();
										NAVABT = true;
										finish();
										break;
									default:
										// Whatever the toggle above does, the final
										// setChecked(true) leaves any other item checked.
										if (menuItem.isChecked())
										{
											menuItem.setChecked(false);
										}
										else
										{
											menuItem.setChecked(true);
										}
										menuItem.setChecked(true);
								}
								// Returning true tells NavigationView the selection was handled
								// and the item may be shown as selected.
								return true;
							}
						}
				);

		// Connects the drawer to the toolbar's navigation button; syncState below makes the
		// indicator match the drawer's current open or closed state.
		final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer)
		{
			@Override
			public void onDrawerClosed(View drawerView)
			{
				// Code here will be triggered once the drawer closes as we dont want anything to happen so we leave this blank
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				// Code here will be triggered once the drawer open
				super.onDrawerOpened(drawerView);

				InputMethodManager inputMethodManager = (InputMethodManager) FavHisCatActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				// Hide the keyboard only if a view currently has focus
				View focusedView = getCurrentFocus();
				if (focusedView != null)
				{
					inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
				}
			}
		};

		// Replaces any listener set earlier, so each call to this method leaves exactly one toggle
		// attached.
		mDrawerLayout.setDrawerListener(actionBarDrawerToggle);

		// Call synchronize state
		actionBarDrawerToggle.syncState();
	}

	private void loadNavHeader()
	{
		navHeader = navigationView.getHeaderView(0);
		RelativeLayout rlBackground = (RelativeLayout) navHeader.findViewById(R.id.menu_header_rl_background);
		// For application types other than these two, the background from the layout is kept.
		if (Directory.APPLICATION_TYPE == ApplicationType.WP)
		{
			rlBackground.setBackgroundResource(R.drawable.menu_background_wyp);
		}
		if (Directory.APPLICATION_TYPE == ApplicationType.YP)
		{
			rlBackground.setBackgroundResource(R.drawable.menu_background_yp);
		}
		imgUserPhoto = (ImageView) navHeader.findViewById(R.id.profile_image);
		txtUserName = (TextView) navHeader.findViewById(R.id.name_text);

		// set user name if available for logged in user
		UserInfo user = UserUtils.getUserInfo(this);
		// With no stored user the header shows the default picture and "Sign In" text.
		if (user != null)
		{
			// if user has firstname and lastname available, displayed as firstname + lastname
			// if only firstname is available, display as firstname
			if (!TextUtils.isEmpty(user.getFirstName()))
			{
				String userName = user.getFirstName();
				if (!TextUtils.isEmpty(user.getLastName()))
				{
					// Upper-cases only the first letter of the last name and leaves the first name
					// untouched, e.g. first "ana", last "lopez" gives "ana Lopez". An empty first
					// name leaves the name text at its layout default even for a signed-in user.
					userName += " " + String.valueOf(user.getLastName().charAt(0)).toUpperCase() + user.getLastName()
							.substring(1, user.getLastName().length());
				}
				txtUserName.setText(userName);
			}

			Transformation transformation = new RoundedTransformation(20, 20);
			Log.d(CLASS_NAME + ".setUpDrawer()", "user not null :" + user.getImage300() + " isProfPicUpdated :" + MainActivity.isProfPicUpdated);
			// Without an image URL the photo view keeps its layout default.
			if (!TextUtils.isEmpty(user.getImage300()))
			{
				// When the flag is set, the photo is loaded bypassing Picasso's memory and network
				// caches so a changed picture at the same URL is fetched; the flag is then
				// cleared, so later loads here or in other activities use the cache.
				if (MainActivity.isProfPicUpdated)
				{
					Picasso
							.with(FavHisCatActivity.this)
							.load(user.getImage300())
							.memoryPolicy(MemoryPolicy.NO_CACHE)
							.networkPolicy(NetworkPolicy.NO_CACHE)
							.transform(transformation)
							.placeholder(R.drawable.user_account_default)
							.into(imgUserPhoto, new com.squareup.picasso.Callback()
							{
								// Both callbacks only log; on failure the placeholder stays in the
								// view.
								@Override
								public void onSuccess()
								{
									Log.d(CLASS_NAME + ".setUpDrawer()", "onSuccess");
								}

								@Override
								public void onError()
								{
									Log.d(CLASS_NAME + ".setUpDrawer()", "onError");
								}
							});
					MainActivity.isProfPicUpdated = false;
				}
				else
				{
					Picasso
							.with(FavHisCatActivity.this)
							.load(user.getImage300())
							.transform(transformation)
							.placeholder(R.drawable.user_account_default)
							.into(imgUserPhoto, new com.squareup.picasso.Callback()
							{
								@Override
								public void onSuccess()
								{
									Log.d(CLASS_NAME + ".setUpDrawer()", "onSuccess");
								}

								@Override
								public void onError()
								{
									Log.d(CLASS_NAME + ".setUpDrawer()", "onError");
								}
							});
				}
			}
		}
		else
		{
			Log.d(CLASS_NAME + ".setUpDrawer()", "user null");

			imgUserPhoto.setImageResource(R.drawable.ic_menu_defaultprofile);
			txtUserName.setText("Sign In");
		}

		// onClick : if user is not login then redirect to LoginCreateAccountActivity
		// else redirect to UserAccountActivity
		imgUserPhoto.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				if (UserUtils.getUserInfo(mDrawerLayout.getContext()) == null)
				{
					Intent signIn = new Intent(FavHisCatActivity.this, LoginCreateAccountActivity.class);
					signIn.putExtra("login", true);
					mDrawerLayout.getContext().startActivity(signIn);
				}
				else
				{
					Intent user = new Intent(FavHisCatActivity.this, UserAccountActivity.class);
					mDrawerLayout.getContext().startActivity(user);
				}
				mDrawerLayout.closeDrawers();
				finish();

			}
		});

		// onClick : if user is not login then redirect to LoginCreateAccountActivity
		// else redirect to UserAccountActivity
		txtUserName.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				if (UserUtils.getUserInfo(mDrawerLayout.getContext()) == null)
				{
					Intent signIn = new Intent(FavHisCatActivity.this, LoginCreateAccountActivity.class);
					signIn.putExtra("login", true);
					mDrawerLayout.getContext().startActivity(signIn);
				}
				else
				{
					Intent user = new Intent(FavHisCatActivity.this, UserAccountActivity.class);
					mDrawerLayout.getContext().startActivity(user);
				}
				mDrawerLayout.closeDrawers();
				finish();

			}
		});
	}
}
