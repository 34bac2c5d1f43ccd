package com.zalrera.yp.ui.product;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.zalrera.wny.R;
import com.zalrera.yp.model.listModel.ProductSearchListItem;
import com.zalrera.yp.ui.main.MainTabbedFragment;
import com.zalrera.yp.utils.YPUtils;

import java.util.ArrayList;

/**
 * Hosts ProductSearchTabbed. Search inputs arrive as intent extras and are mirrored into public
 * static fields, which clearInfo resets when leaving with back.
 */
public class ProductSearchActivity extends ActionBarActivity
{
	/* static params needed */
	public static final String EXTRA_WHAT = "psWhat";
	public static final String EXTRA_WHERE = "psWhere";
	public static final String EXTRA_IS_CUSTOM = "psCustom";
	public static final String EXTRA_RADIUS = "psRadius";
	public static final String EXTRA_LISTINGS = "psListings";
	public static final String EXTRA_PLACEMARK = "psPlacemark";
	public static final String EXTRA_LISTVIEW_POSITION = "psListviewPosition";
	public static String okGoogleQuery = null;
	public static String countryCode = null;
	public static String postalCode = null;
	public static String locality = null;
	public static String longitude = null;
	public static String latitude = null;
	public static boolean isCurrent = false;
	public static boolean isCustom = false;
	public static String searchType = null;
	public static String WHAT = null;
	public static String WHERE = null;
	public static int RADIUS = 0;
	public static int currentListingPosition = 0;
	public static ArrayList<ProductSearchListItem> LISTINGS = null;
	public static final String EXTRA_PRODUCT_NAME = "psProductName";
	public static final String EXTRA_PRODUCT_URL = "psProductUrl";
	
	/* Data needed */
	private String what;
	private String where;
	private int radius;
	private ArrayList<ProductSearchListItem> listings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_default_frame);
		YPUtils.setUpActionBar(getSupportActionBar());
		YPUtils.setAppBackground((ImageView) findViewById(R.id.background), false);
		YPUtils.removePages(findViewById(R.id.default_frame));
		// Runs before the branch below, so on a fresh start the extras are read twice with the
		// same values. On recreation the statics still come from the intent, while the instance
		// fields and the list position are then overwritten from the bundle.
		initVariables();
		
		// The fragment is added only on first creation. On recreation the FragmentManager restores
		// it, and adding it again would duplicate it.
		if(savedInstanceState == null)
		{
			what = getIntent().getStringExtra(EXTRA_WHAT);
			radius = getIntent().getIntExtra(EXTRA_RADIUS, 0);
			isCustom = getIntent().getBooleanExtra(EXTRA_IS_CUSTOM, false);
			where = getIntent().getStringExtra(EXTRA_WHERE);
			listings = (ArrayList<ProductSearchListItem>) getIntent().getSerializableExtra(EXTRA_LISTINGS);
			setCurrentListingPosition(getIntent().getIntExtra(EXTRA_LISTVIEW_POSITION, 0));
			
			ProductSearchTabbed frag = new ProductSearchTabbed();
			getSupportFragmentManager().beginTransaction().add(R.id.default_frame, frag, ProductSearchTabbed.FRAGMENT_NAME).commit();
		}
		else
		{
			what = savedInstanceState.getString(EXTRA_WHAT);
			where = savedInstanceState.getString(EXTRA_WHERE);
			isCustom = savedInstanceState.getBoolean(EXTRA_IS_CUSTOM, false);
			radius = savedInstanceState.getInt(EXTRA_RADIUS, 0);
			listings = (ArrayList<ProductSearchListItem>) savedInstanceState.getSerializable(EXTRA_LISTINGS);
			
			// The saved position replaces the intent's, which initVariables set above.
			setCurrentListingPosition(savedInstanceState.getInt(EXTRA_LISTVIEW_POSITION, 0));
			
			ProductSearchTabbed frag = (ProductSearchTabbed) getSupportFragmentManager().findFragmentByTag(ProductSearchTabbed.FRAGMENT_NAME);
			getSupportFragmentManager().beginTransaction().attach(frag);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			onBackPressed();
			handled = true;
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	@Override
	public void onBackPressed()
	{
		// The main tabs are set back to the first tab and the statics are cleared after the
		// superclass handles back, and finish() runs last. This activity has no handle on the main
		// pager, so the tab is set through the static that the main tabs restore their page from.
		super.onBackPressed();
		
		MainTabbedFragment.CURRENT_TAB = MainTabbedFragment.BUSINESS_SEARCH_TAB;
		
		// clearInfo leaves okGoogleQuery and isCustom unchanged.
		clearInfo();
		InputMethodManager im = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		finish();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putString(EXTRA_WHAT, what);
		outState.putString(EXTRA_WHERE, where);
		outState.putBoolean(EXTRA_IS_CUSTOM, isCustom);
		outState.putInt(EXTRA_RADIUS, radius);
		outState.putSerializable(EXTRA_LISTINGS, listings);		
		
		// Position 0 is not written, because a restore reads 0 as the default anyway.
		if(getCurrentListingPosition() != 0)
		{
			outState.putInt(EXTRA_LISTVIEW_POSITION, getCurrentListingPosition());
		}

	}
	
	/**
	 * Reads the intent extras and copies them into the static fields.
	 */
	
	private void initVariables()
	{
		// Without extras, both the instance fields and the statics keep their previous values.
		if(getIntent().getExtras() != null)
		{
			where = getIntent().getStringExtra(EXTRA_WHERE);
			what = getIntent().getStringExtra(EXTRA_WHAT);
			isCustom = getIntent().getBooleanExtra(EXTRA_IS_CUSTOM, false);
			radius = getIntent().getIntExtra(EXTRA_RADIUS, 0);
			listings = (ArrayList<ProductSearchListItem>) getIntent().getSerializableExtra(EXTRA_LISTINGS);
			setCurrentListingPosition(getIntent().getIntExtra(EXTRA_LISTVIEW_POSITION, 0));
			
			WHAT = what;
			WHERE = where;
			RADIUS = radius;
			LISTINGS = listings;
		}
	}
	
	public static void clearInfo()
	{
		countryCode = null;
		postalCode = null;
		locality = null;
		longitude = null;
		latitude = null;
		isCurrent = false;
		searchType = null;

		WHERE = null;
		WHAT = null;
		RADIUS = 0;
		LISTINGS = null;
		currentListingPosition = 0;
	}
	
	public static int getCurrentListingPosition()
	{
		return currentListingPosition;
	}

	public static void setCurrentListingPosition(int currentListingPosition)
	{
		ProductSearchActivity.currentListingPosition = currentListingPosition;
	}
}
