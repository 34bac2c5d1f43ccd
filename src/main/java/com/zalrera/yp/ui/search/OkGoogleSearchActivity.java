package com.zalrera.yp.ui.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;

import com.zalrera.wny.R;
import com.zalrera.yp.ui.main.MainActivity;

import utilities.log.Dlog;

/**
 * Entry point for the Google search voice action; it only reroutes to MainActivity and does not
 * finish itself.
 */
public class OkGoogleSearchActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_default_frame);

		Dlog.d("OkGoogleActivity.onCreate()",
				"Called");
		Intent intent = getIntent();
		if (intent != null) {
			// Only this action string carries a spoken query; any other action is treated like a
			// plain launch.
			if ("com.google.android.gms.actions.SEARCH_ACTION".equals(intent.getAction())) {
				Dlog.d("OkGoogleSearch",
						"Called");
				// Capture extras from the intent.
				String query = intent.getStringExtra(SearchManager.QUERY);
				// The query extra may be null, and it is forwarded unchanged.
				okGoogleSearch(query);
			} else {
				// All other actions go to the landing screen.
				goToLanding();
			}
		} else {
			// Calls with a null Intent go to the landing screen.
			goToLanding();
		}
	}

	void okGoogleSearch(String query) {
		Dlog.d("OkGoogleSearch QUERY", query);

		// Pass the spoken query on to the main screen.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("query", query);

		// Verify that the intent will resolve to an activity.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	void goToLanding() {
		// Open the main screen without a query.
		Intent intent = new Intent(this, MainActivity.class);
		
		// Verify that the intent will resolve to an activity.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}
}
