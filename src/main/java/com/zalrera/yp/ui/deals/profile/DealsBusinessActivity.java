package com.zalrera.yp.ui.deals.profile;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.DealListing;
import com.zalrera.yp.ui.profile.BusinessFragment;
import com.zalrera.yp.utils.YPUtils;

/**
 * Shows the business behind a deal: BusinessFragment with the deal listing, which puts a
 * DealsBusinessFragment under its header.
 */
public class DealsBusinessActivity extends ActionBarActivity {

	/**
	 * The value under this key is a Serializable DealListing. Without it the listing saved in
	 * Directory's store is shown.
	 */
	public static final String EXTRA_LISTING = "listing";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_frame);
		YPUtils.setUpActionBar(getSupportActionBar());
		YPUtils.removePagerBackground(findViewById(R.id.default_frame));
		// Only on first creation; on recreation the fragment manager restores BusinessFragment.
		if (savedInstanceState == null) {
			DealListing listing = (DealListing) getIntent().getSerializableExtra(EXTRA_LISTING);
			if (listing == null) {
				listing = Directory.getStore().getDealsListing(getApplicationContext());
			}

			BusinessFragment.clear();
			BusinessFragment frag = new BusinessFragment();
			frag.setDealsListing(listing);
			getSupportFragmentManager().beginTransaction().add(R.id.default_frame, frag).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
