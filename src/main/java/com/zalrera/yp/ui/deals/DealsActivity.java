package com.zalrera.yp.ui.deals;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.zalrera.wny.R;
import com.zalrera.yp.model.enums.DealType;
import com.zalrera.yp.model.results.DealsResult;
import com.zalrera.yp.utils.YPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Hosts DealsTabbedFragment, one tab per DealType. The results of each tab are kept here by type,
 * so they outlive the tab fragments and the activity itself.
 */
public class DealsActivity extends ActionBarActivity {

	private static Map<DealType, DealsResult> deals;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_frame);
		YPUtils.setUpActionBar(getSupportActionBar());
		YPUtils.removePagerBackground(findViewById(R.id.default_frame));
		// On recreation the fragment manager restores the tabs itself, so adding them again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.default_frame, new DealsTabbedFragment()).commit();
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

	/**
	 * Created on the first call and shared by every tab; a type without an entry has no results
	 * loaded yet.
	 */
	public static Map<DealType, DealsResult> getDeals() {
		if (deals == null) {
			deals = new HashMap<DealType, DealsResult>();
		}
		return deals;
	}
}
