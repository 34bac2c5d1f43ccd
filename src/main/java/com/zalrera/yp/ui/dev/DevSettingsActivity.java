/*
 * Developer screen that edits the global endpoint setting held by Directory.getURL_TYPE(). The
 * fields are filled from the current setting. Apply switches the setting to HitPoint.TEST, copies
 * the URL, the extra and optional coordinates into it, hides the keyboard and closes the screen.
 * Two helper buttons only rewrite the URL text before Apply is pressed.
 */
package com.zalrera.yp.ui.dev;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrera.wny.R;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.HitPoint;
import com.zalrera.yp.utils.YPUtils;

import utilities.UIUtils;
import utilities.location.LatLng;

public class DevSettingsActivity extends ActionBarActivity {

	private EditText etUrl;
	private EditText etExtra;
	private EditText etLat;
	private EditText etLong;
	private Button bApply;
	private Button bTesting;
	private Button bMTTesting;


	private String MT_TESTING = "&MT_TESTING=1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dev_settings);

		// action bar customize
		YPUtils.setUpActionBar(getSupportActionBar());

		// bindView must run before setupView, which reads the bound fields.
		bindView();
		setupView();

	}

	private void bindView() {
		etUrl = (EditText) findViewById(R.id.dev_activity_url);
		etExtra = (EditText) findViewById(R.id.dev_activity_extra);
		bApply = (Button) findViewById(R.id.dev_activity_apply);
		bTesting = (Button) findViewById(R.id.dev_activity_testing);
		bMTTesting = (Button) findViewById(R.id.dev_activity_mt_testing);
		etLat = (EditText) findViewById(R.id.dev_activity_lat);
		etLong = (EditText) findViewById(R.id.dev_activity_long);
	}

	public void setupView() {
		etUrl.setText(Directory.getURL_TYPE().getUrl());
		etExtra.setText(Directory.getURL_TYPE().getExtra());

		// With no coordinates stored, the latitude and longitude fields keep their layout
		// contents.
		if (Directory.getURL_TYPE().getLatLng() != null) {
			etLat.setText(Directory.getURL_TYPE().getLatLng().getLat() + "");
			etLong.setText(Directory.getURL_TYPE().getLatLng().getLng() + "");
		}

		bApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switching to TEST first makes the setters below change the TEST entry rather
				// than whichever endpoint was active.
				Directory.setURL_TYPE(HitPoint.TEST);
				Directory.getURL_TYPE().setUrl(etUrl.getText().toString());
				Directory.getURL_TYPE().setExtras(etExtra.getText().toString());

				// Coordinates change only when both fields are filled and parse; if either is
				// empty or holds text such as "abc", the previously stored LatLng stays.
				if (!TextUtils.isEmpty(etLat.getText())
						&& !TextUtils.isEmpty(etLong.getText())) {
					try {

						double lat = Double.parseDouble(etLat.getText()
								.toString());
						double lng = Double.parseDouble(etLong.getText()
								.toString());

						LatLng latlng = new LatLng();
						latlng.setLat(lat);
						latlng.setLng(lng);
						Directory.getURL_TYPE().setLatLng(latlng);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				UIUtils.closeKeyboard(etUrl);

				finish();

			}
		});
		bTesting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String urlString = etUrl.getText().toString();
				// Replaces every ".us/", so "x.us/a" becomes "x.us/testing/a", and pressing twice
				// gives "x.us/testing/testing/a".
				urlString = urlString.replace(".us/", ".us/testing/");
				etUrl.setText(urlString);
			}
		});
		
		bMTTesting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String urlString = etUrl.getText().toString();
				// Appends on each press, so "x.us/a?q=1" becomes "x.us/a?q=1&MT_TESTING=1", and a
				// second press adds the flag again.
				urlString = urlString + MT_TESTING;
				etUrl.setText(urlString);
			}
		});

	}
}
