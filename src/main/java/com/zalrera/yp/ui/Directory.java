/*
 * Search screen of a directory app that collects a what/where query, or first and last names in WP
 * builds, and hands it to SearchManager. Field text is restored from YpSettings in onCreate and
 * saved in onPause. The location label is kept current by DeviceLocation and a receiver registered
 * in onResume and unregistered in onPause. The chosen search mode lives in searchType and
 * currentSearch. Voice results come back through onActivityResult, which fills the fields and runs
 * the same checkConstraints path as the search button.
 */
package com.zalrera.yp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalrera.wny.R;
import com.zalrera.yp.LocalConfig;
import com.zalrera.yp.LocalConfig.ApplicationType;
import com.zalrera.movies.model.factory.PhoneStats;
import com.zalrera.yp.YpSettings;
import com.zalrera.yp.location.DeviceLocation;
import com.zalrera.yp.location.LocationService;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.yp.search.SearchManager;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

/**
 * Handles the search, speech and info buttons through its own onClick; the custom-location toggle
 * and the WP radio group get their own listeners.
 */
public class Directory extends YpActivity implements OnClickListener
{
	/**
	 * onActivityResult treats this code and the two below identically, so a result under any of
	 * them can start a search.
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;
	public static final int APPEND_DICTATION_REQUEST_CODE = 1500;
	public static final int SAVED_DICTATION_REQUEST_CODE = 1450;

	/**
	 * Matching against this pool is exact and case-sensitive, word by word, so only lowercase
	 * whole words trigger the movie tab.
	 */
	public static List<String> movieKeywordPool = Arrays.asList(new String[] { "movie", "movies", "theatre", "theater", "cinema", "cinemark", "fandango" });

	/**
	 * Optional extra compared against the string "true"; onResume clears the what field once and
	 * resets it to "false".
	 */
	@InjectExtra(optional = true, value = "isNewSearch")
	private String isNewSearch = "false";
	/** Views **/
	@InjectView(R.id.btnSearch)
	Button btnSearch;
	@InjectView(R.id.btnSpeech)
	View btnSpeech;
	@InjectView(R.id.etWhere)
	EditText etWhere;
	@InjectView(R.id.tvLocation)
	TextView tvLocation;
	@InjectView(R.id.tvCustom)
	private ToggleButton tvCustom;
	@InjectView(R.id.etWhat)
	EditText etWhat;
	@InjectView(R.id.tvIn)
	TextView tvIn;
	@InjectView(R.id.infoButton)
	private ImageView iconButton;
	@InjectView(R.id.etFirstName)
	EditText etFirstName;
	@InjectView(R.id.etLastName)
	EditText etLastName;
	@InjectView(R.id.rbPhone)
	RadioButton rbPhone;
	@InjectView(R.id.rbBusiness)
	RadioButton rbBusiness;
	@InjectView(R.id.rbPeople)
	RadioButton rbPeople;
	@InjectView(R.id.whatBusiness)
	RelativeLayout whatBusiness;
	@InjectView(R.id.whatPeople)
	RelativeLayout whatPeople;
	@InjectView(R.id.selector)
	RelativeLayout selector;
	@InjectView(R.id.searchType)
	RadioGroup typeOfSearch;
	@Inject
	private Context context;
	@InjectView(R.id.finding_location_progress_spinner)
	private ProgressBar findingLocationSpinner;

	/**
	 * Replaced with a new receiver on every onResume and unregistered in onPause, so the two calls
	 * must stay paired.
	 */
	private BroadcastListener bListener = null;

	/**
	 * Set in onActivityResult, which runs before onResume, and cleared in onResume; it picks the
	 * "Voice" analytics label.
	 */
	private boolean fromVoice;

	/**
	 * Static, so it outlives any single activity instance.
	 */
	private static Bitmap searchContainerBackground;
	/**
	 * Loaded only while null and then reused by later instances, which is why onDestroy detaches
	 * its callback.
	 */
	private static Drawable appBackground;

	/**
	 * Holds the checked radio button id as a decimal string; it is persisted under "currentSearch"
	 * and parsed back in onResume.
	 */
	private String currentSearch;

	/**
	 * One of "yp", "wp" or "phone"; it drives validation in checkConstraints and the analytics
	 * label.
	 */
	private String searchType;

	static final int DIALOG_FIRST_TIME = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this must stay first.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Business search is the default until a saved WP radio id is restored in onResume.
		searchType = "yp";

		initControlsSearch();

		setTheme();

		// Created before any YpSettings read or write in this class.
		new YpSettings(getApplicationContext());

		bindGlobalEvents();
		bindLocalEvents();
		// Runs after the listeners are bound, so the restored toggle state goes through
		// setCustomLocationOn like a user click.
		readUserInputs();
	}

	@Override
	protected void onDestroy() {
		// The static drawable would otherwise keep a callback into this destroyed activity's view.
		if (appBackground != null) {
			appBackground.setCallback(null);
		}
		super.onDestroy();
	}

	private void bindLocalEvents() {
		tvCustom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click has already flipped the toggle, so its new state is applied to the
				// field and label visibility.
				setCustomLocationOn(tvCustom.isChecked());
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.menu_button_about:
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Check if gps was previously enabled, if not ask user to enable them
	 */
	public void checkLocationProvidersStatus() {
		// check if the user already knows that the location services are not available
		SharedPreferences settings = this.getSharedPreferences("avPrivateSettings", MODE_PRIVATE);
		// Once the flag is stored the check is skipped for good, whichever button the user picked.
		boolean didAlreadyAsked = settings.getBoolean("didAskToEnableLocationProviders", false);
		if (!didAlreadyAsked) {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			// The alert appears only when both GPS and network providers are off.
			if (!gps_enabled && !network_enabled) {
				// notify user
				createGpsDisabledAlert();
			}
		}
	}

	/**
	 * Pop up information regarding the fact that the gps are disabled on the device Upon user click on the button, user will be forwarded to the settings screen of the device so that he may enable them
	 */
	private void createGpsDisabledAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Enabling sends the user to system location settings, switches back to device location
		// and shows a pending label.
		builder.setMessage(getString(R.string.location_services_disabled)).setCancelable(false).setPositiveButton("Enable now", new DialogInterface.OnClickListener() {
			public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
				setCustomLocationOn(false);

				Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(gpsOptionsIntent);

				tvLocation.setText("Finding location");
			}
		});
		// Declining falls back to a typed location and hides the spinner, because no fix can
		// arrive.
		builder.setNegativeButton(getString(R.string.do_nothing), new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
				dialog.cancel();
				setCustomLocationOn(true);
				tvLocation.setText(getString(R.string.location_services_unavailable));
				findingLocationSpinner.setVisibility(View.GONE);
			}
		});
		final AlertDialog alert = builder.create();
		alert.show();

		// cache the already asked information
		SharedPreferences settings = this.getSharedPreferences("avPrivateSettings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("didAskToEnableLocationProviders", true);
		editor.commit();
	}

	@SuppressWarnings("deprecation")
	private void setTheme() {
		LocalConfig.setAppBarTheme(getWindow().getDecorView());
		// WP builds show the mode selector, hide the name fields at first, and restyle the search
		// button with black text.
		if (LocalConfig.APPLICATION_TYPE == ApplicationType.WP) {
			selector.setVisibility(View.VISIBLE);
			whatPeople.setVisibility(View.GONE);
			LinearLayout appLayout = (LinearLayout) findViewById(R.id.yellowBackground);
			if (appBackground == null) {
				appBackground = getResources().getDrawable(R.drawable.wp_background);
			}
			appLayout.setBackgroundDrawable(appBackground);
			RelativeLayout searchContainer = (RelativeLayout) findViewById(R.id.searchContainer);

			RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, selector.getId());
			searchContainer.setLayoutParams(params);

			searchContainer.setBackgroundDrawable(null);
			Button btnSearch = (Button) findViewById(R.id.btnSearch);
			btnSearch.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_button_wp));
			btnSearch.setTextColor(Color.BLACK);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Landscape height is 41dp in pixels; at density 1.5 that is 61.5, which
				// Math.round makes 62.
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, getResources().getDisplayMetrics());
				btnSearch.setHeight(Math.round(px));
			}
		} else {
			LinearLayout appLayout = (LinearLayout) findViewById(R.id.yellowBackground);
			if (appBackground == null) {
				appBackground = getResources().getDrawable(R.drawable.yp_background);
			}
			appLayout.setBackgroundDrawable(appBackground);

			Button btnSearch = (Button) findViewById(R.id.btnSearch);
			btnSearch.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_button));
			btnSearch.setTextColor(Color.WHITE);

			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Same as the WP branch but 43dp; at density 2.0 the button becomes 86 pixels
				// tall.
				float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 43, getResources().getDisplayMetrics());
				btnSearch.setHeight(Math.round(px));
			}
		}
	}

	/**
	 * Builds a bitmap with a soft outer glow. The blurred alpha mask is larger than the source
	 * image, and offsetXY receives where the mask sits relative to it. The source is then drawn at
	 * the negated offset so it lands inside the glow, for example at (2, 2) when the offset is
	 * (-2, -2).
	 */
	private Bitmap drawContainerShadow() {
		// Create blur mask filter
		BlurMaskFilter blurFilter = new BlurMaskFilter(2, BlurMaskFilter.Blur.OUTER);
		Paint shadowPaint = new Paint();
		shadowPaint.setMaskFilter(blurFilter);

		int[] offsetXY = new int[2];
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.rounded_search_border);
		Bitmap shadowImage = bmp.extractAlpha(shadowPaint, offsetXY);

		// extractAlpha returns an alpha-only bitmap; a mutable ARGB_8888 copy is needed so the
		// canvas can draw the colored source onto it.
		shadowImage = shadowImage.copy(Bitmap.Config.ARGB_8888, true);

		Canvas c = new Canvas(shadowImage);
		c.drawBitmap(bmp, -offsetXY[0], -offsetXY[1], null);

		return shadowImage;
	}

	private void initControlsSearch() {
		// The where field stays hidden until a custom location is chosen; checkConstraints treats
		// a hidden field as empty.
		etWhere.setVisibility(View.INVISIBLE);
		btnSearch.setOnClickListener(this);
		btnSpeech.setOnClickListener(this);
		iconButton.setOnClickListener(this);
		// Only WP builds have a mode selector; inside this branch the inner test is always true,
		// so the selector is shown.
		if (LocalConfig.APPLICATION_TYPE == ApplicationType.WP) {
			typeOfSearch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					toggleSearchMode(checkedId);
				}
			});
			if (LocalConfig.APPLICATION_TYPE == ApplicationType.WP) {
				selector.setVisibility(View.VISIBLE);
			} else {
				selector.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSpeech:
			startVoiceRecognitionActivity();
			break;
		case R.id.btnSearch:
			checkConstraints();
			break;
		case R.id.infoButton:
			Intent aboutIntent = new Intent(this, About.class);
			startActivity(aboutIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the inputs and starts the search. It checks in order: yp or phone modes need a
	 * what term, wp mode needs a last name, and a visible where field must be non-empty. Each
	 * search also requires a data connection. The analytics event at the end fires even when
	 * validation fails or no search starts.
	 */
	private void checkConstraints() {
		String what;
		String where;
		String firstName;
		String lastName;

		what = etWhat.getText().toString();
		where = etWhere.getText().toString();

		// Outside WP builds the name fields are not read and empty strings are sent instead.
		if (LocalConfig.APPLICATION_TYPE == ApplicationType.WP) {
			firstName = etFirstName.getText().toString();
		} else {
			firstName = "";
		}
		if (LocalConfig.APPLICATION_TYPE == ApplicationType.WP) {
			lastName = etLastName.getText().toString();
		} else {
			lastName = "";
		}
		// A hidden where field may still hold saved text; blanking it keeps that stale text out of
		// the search.
		if (etWhere.getVisibility() == View.INVISIBLE)
			where = "";

		// For example, wp mode with an empty what passes this test and is judged only on the last
		// name.
		if ((searchType.equals("yp") || searchType.equals("phone")) && what.equals("")) {
			Toast toast = Toast.makeText(context, getString(R.string.please_type_search_term), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} else if (searchType.equals("wp") && lastName.equals("")) {
			Toast toast = Toast.makeText(context, "Last Name is Required.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		} else if (etWhere.getVisibility() == View.VISIBLE) {
			if (where != null && !where.equals("")) {
				if (PhoneStats.getDataConnection(getApplicationContext())) {
					// A typed location is sent with the final argument 1; device-location searches
					// below pass a null where and 0.
					SearchManager.performSearch(this, what, where, firstName, lastName, searchType, 1);
				} else {
					Alerts.generalDialogAlert("No Network", getString(R.string.no_data_connection), context);
				}

			} else {
				Toast toast = Toast.makeText(context, getString(R.string.please_type_the_zip), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				toast.show();
			}

		} else {
			if (PhoneStats.getDataConnection(getApplicationContext())) {
				SearchManager.performSearch(this, what, null, firstName, lastName, searchType, 0);
			} else {
				Alerts.generalDialogAlert("No Network", getString(R.string.no_data_connection), context);
			}

		}

		// Voice wins over mode; otherwise yp maps to Custom, wp to People, and phone to Reverse.
		String searchkind;
		if (fromVoice) {
			searchkind = "Voice";
		} else if (searchType.equals("yp")) {
			searchkind = "Custom";
		} else if (searchType.equals("wp")) {
			searchkind = "People";
		} else {
			searchkind = "Reverse";
		}
		googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
		googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);
		googleTracker.trackEvent("Search", searchkind, what, 1);
	}

	@Override
	protected void onPause() {

		// A typed locality is pushed to DeviceLocation before the inputs are saved.
		if (tvCustom.isChecked()) {
			DeviceLocation.setCustomLocality(etWhere.getText().toString());
		}
		// Exceptions are swallowed here so the receiver is still unregistered and super.onPause
		// still runs.
		try {
			saveUserInputs();
			YpSettings.savePreferences("currentSearch", currentSearch);
		} catch (Exception e) {
		}

		unregisterReceiver(bListener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		googleTracker.setCustomVar(1, LocalConfig.getApplicationName(), LocalConfig.getApplicationVersion(), 1);
		googleTracker.setCustomVar(2, PhoneStats.getModel(), Build.VERSION.RELEASE, 1);
		googleTracker.trackPageView("/Search");

		// Shows the last known place immediately rather than waiting for the next broadcast.
		if (DeviceLocation.getWhereString() != null)
			tvLocation.setText(DeviceLocation.getWhereString());
		// With no provider on, the screen is forced into custom location mode with the spinner
		// hidden.
		if (!LocationService.areLocationProvidersOn(this)) {
			tvLocation.setText(getString(R.string.location_services_unavailable));
			setCustomLocationOn(true);
			findingLocationSpinner.setVisibility(View.GONE);
		}
		// Create a broadcast receiver and register to receive
		// location updates
		try {
			String action = "com.zalrera.us.UPDATE_LOCATION";
			IntentFilter filter = new IntentFilter(action);
			bListener = new BroadcastListener();
			// Registering comes first in the try block, so a later parse failure cannot leave it
			// unregistered before onPause.
			registerReceiver(bListener, filter);

			if (isNewSearch.equals("true")) {
				etWhat.setText("");
				isNewSearch = "false";
			}

			// A null or non-numeric stored value makes parseInt throw; the catch skips restoring
			// the mode and keeps the current one.
			currentSearch = (String) YpSettings.readPreferences("currentSearch");

			if (LocalConfig.APPLICATION_TYPE == ApplicationType.WP) {
				// Business and phone modes clear the what field, so in WP builds text restored in
				// onCreate is blanked for those modes.
				toggleSearchMode(Integer.parseInt(currentSearch));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		fromVoice = false;

		super.onResume();
	}

	/**
	 * Empty fields are skipped, so the old stored value survives; clearing what and pausing brings
	 * the old text back on the next create.
	 */
	private void saveUserInputs() {
		try {
			if (etWhat != null)
				if (etWhat.getText().toString().length() != 0)
					YpSettings.savePreferences("what", etWhat.getText().toString());
			if (etWhere != null)
				if (etWhere.getText().toString().length() != 0)
					YpSettings.savePreferences("where", etWhere.getText().toString());
			if (etFirstName != null)
				if (etFirstName.getText().toString().length() != 0)
					YpSettings.savePreferences("firstName", etFirstName.getText().toString());
			if (etLastName != null)
				if (etLastName.getText().toString().length() != 0)
					YpSettings.savePreferences("lastName", etLastName.getText().toString());
			// Stored as the string "true" or "false" because readUserInputs compares it against
			// "true".
			YpSettings.savePreferences("tvCustomState", tvCustom.isChecked() ? "true" : "false");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void readUserInputs() {
		try {
			if (etWhat != null)
				etWhat.setText((String) YpSettings.readPreferences("what"));
			if (etWhere != null)
				etWhere.setText((String) YpSettings.readPreferences("where"));
			if (etFirstName != null)
				etFirstName.setText((String) YpSettings.readPreferences("firstName"));
			if (etLastName != null)
				etLastName.setText((String) YpSettings.readPreferences("lastName"));

			// When no state was ever saved the read gives null, equals throws, and the catch
			// leaves the toggle as it was.
			setCustomLocationOn(((String) YpSettings.readPreferences("tvCustomState")).equals("true") ? true : false);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an empty string for every id.
	 */
	public static String getRadioButtonsIds(int id) {
		return "";
	}

	/*
	 * For Custom Radio Button
	 */
	private void setCustomLocationOn(boolean isChecked) {
		// Sets the toggle first so callers that are not clicks, such as the dialog and onResume,
		// update it too.
		tvCustom.setChecked(isChecked);
		// Custom mode shows the where field and hides the location label and spinner. Device mode
		// shows the spinner only while a provider can deliver a fix.
		if (tvCustom.isChecked()) {
			etWhere.setVisibility(View.VISIBLE);
			tvLocation.setVisibility(View.INVISIBLE);
			findingLocationSpinner.setVisibility(View.GONE);
			DeviceLocation.setCustomLocality(true);
		} else {
			etWhere.setVisibility(View.INVISIBLE);
			tvLocation.setVisibility(View.VISIBLE);
			if (LocationService.areLocationProvidersOn(getApplicationContext())) {
				findingLocationSpinner.setVisibility(View.VISIBLE);
			} else {
				findingLocationSpinner.setVisibility(View.GONE);
			}
			DeviceLocation.setCustomLocality(false);
		}
	}

	/**
	 * Toggles search mode, whether search by: yp, phone, wp
	 * 
	 * @param id
	 *            represents the type of search
	 */
	@SuppressWarnings("deprecation")
	private void toggleSearchMode(int id) {
		// The id is recorded even if it matches no button, in which case views and searchType stay
		// unchanged.
		currentSearch = String.valueOf(id);
		if (id == rbBusiness.getId()) {
			rbBusiness.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_left_down));
			rbPeople.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_center_up));
			rbPhone.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_right_up));
			whatBusiness.setVisibility(View.VISIBLE);
			// Business mode uses plain text input and clears any phone number left from phone
			// mode.
			etWhat.setInputType(InputType.TYPE_CLASS_TEXT);
			etWhat.setHint(R.string.empty_what_box);
			etWhat.setText("");
			whatPeople.setVisibility(View.GONE);
			searchType = "yp";
		} else if (id == rbPeople.getId()) {
			rbBusiness.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_left_up));
			rbPeople.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_center_down));
			rbPhone.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_right_up));
			whatBusiness.setVisibility(View.GONE);
			whatPeople.setVisibility(View.VISIBLE);
			// People mode keeps the what text, which checkConstraints ignores in wp mode.
			searchType = "wp";
		} else if (id == rbPhone.getId()) {
			rbBusiness.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_left_up));
			rbPeople.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_center_up));
			rbPhone.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_right_down));
			whatBusiness.setVisibility(View.VISIBLE);
			// Phone mode switches to a phone keypad and clears the field.
			etWhat.setInputType(InputType.TYPE_CLASS_PHONE);
			etWhat.setHint("Ten digits. No extra characters.");
			etWhat.setText("");
			whatPeople.setVisibility(View.GONE);
			searchType = "phone";
		}

	}

	private void startVoiceRecognitionActivity() {
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Example:\nTaxi in San Francisco California\nOr just:\nTaxi");
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
		} catch (Exception e) {
			// Reached when no speech recognizer can be started, for example when no activity
			// handles the intent.
			Alerts.generalDialogAlert("Sorry", "Voice search could not be launched at this time. Please" + "try again.\n" + "You might want to update your Google voice support libraries.", context);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE || requestCode == APPEND_DICTATION_REQUEST_CODE || requestCode == SAVED_DICTATION_REQUEST_CODE) {
			// If Voice recognition is successful then it returns RESULT_OK
			switch (resultCode) {
			case RESULT_OK:
				ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Recognizer results are ordered by confidence, so index 0 is the top guess.
				String bestChoice = results.get(0);

				try {
					fromVoice = true;
					boolean isMovie = false;
					String[] resultArrray = bestChoice.split(" ");
					// Splits on single spaces; "movies near me" matches "movies", switches the
					// parent to tab 2 and runs no search.
					for (String word : resultArrray) {
						if (movieKeywordPool.contains(word)) {
							((MainTabbed) getParent()).changeParentTab(2);
							isMovie = true;
							break;
						}
					}
					if (!isMovie) {
						if (bestChoice.contains(" in ")) {
							// "taxi in boston" gives what "taxi" and where "boston"; with "a in b
							// in c" only "a" and "b" are used.
							String[] info = bestChoice.split(" in ");
							etWhat.setText(info[0]);
							etWhere.setText(info[1]);
							YpSettings.savePreferences("what", info[0]);
							YpSettings.savePreferences("where", info[1]);
							// Custom location is turned on so the where field is visible and
							// checkConstraints uses the spoken place.
							setCustomLocationOn(true);
							checkConstraints();
						} else {
							// Without " in " only the what term is set, and the current location
							// mode decides where to search.
							etWhat.setText(bestChoice);
							YpSettings.savePreferences("what", bestChoice);
							checkConstraints();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Alerts.generalDialogAlert("Sorry", "Voice search could not be completed at this time. Please try again.", context);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On each UPDATE_LOCATION broadcast it refreshes the location label and hides the spinner once
	 * a current location exists.
	 */
	protected class BroadcastListener extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (DeviceLocation.getWhereString() != null)
				tvLocation.setText(DeviceLocation.getWhereString());

			if (DeviceLocation.getCurrentLocation() != null)
				findingLocationSpinner.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks if this is the first time this feature is used.
	 */
	private void checkFirstTimer() {
		// Shows the first-time dialog when the flag is false or absent; nothing in this method
		// writes the flag.
		SharedPreferences savePrefs = getSharedPreferences("avPrivateSettings", MODE_PRIVATE);
		boolean didShowFirstTimePopup = savePrefs.getBoolean("didShowFirstTimePopupDirectory", false);
		if (!didShowFirstTimePopup) {
			showDialog(DIALOG_FIRST_TIME);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_FIRST_TIME: {
			// Built on the injected context, which also serves the toasts and alerts in this
			// class.
			final Dialog firstTimeDialog = new Dialog(context);
			firstTimeDialog.setContentView(R.layout.first_time_directory);
			firstTimeDialog.setTitle("Welcome to the new \n" + LocalConfig.getPublicAppName());
			ImageView coupons = (ImageView) firstTimeDialog.findViewById(R.id.first_time_search_image);
			coupons.setImageResource(R.drawable.moviesbtn2x);

			TextView msg = (TextView) firstTimeDialog.findViewById(R.id.first_time_search_text);
			msg.setText("Access movie info, reviews and trailers!");

			ImageView more = (ImageView) firstTimeDialog.findViewById(R.id.first_time_mosaic_image);
			more.setImageResource(R.drawable.facebook);
			msg = (TextView) firstTimeDialog.findViewById(R.id.first_time_mosaic_text);
			msg.setText("Comment about a business and share with friends.");

			ImageView ypapps = (ImageView) firstTimeDialog.findViewById(R.id.first_time_more_image);
			ypapps.setImageResource(R.drawable.twitter);
			msg = (TextView) firstTimeDialog.findViewById(R.id.first_time_more_text);
			msg.setText("Tweet away about a business and let the world know.");

			Button btn = (Button) firstTimeDialog.findViewById(R.id.first_time_directory_dismiss);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					firstTimeDialog.dismiss();
				}
			});
			dialog = firstTimeDialog;
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

}
