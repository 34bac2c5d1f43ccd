/*
 * Keeps the app's current location and refreshes it by sending a geo query built from stored and
 * device-provided positions, then publishing the answer to shared Directory fields, a
 * CurrentLocationDB table and the search fragments. Callers start with updateCurrentLocation,
 * which also registers a GPS and network listener once, or with setCustomLocation for typed text;
 * both go through hitGeo into performGeoSearch. Only one geo search runs at a time, guarded by
 * static flags. onReceived, the @Subscribe handler, takes the answer, and a ten-second timeout
 * also calls it with null. Nearly all state is static and shared by every instance, while
 * instances also serve as plain location records with accessors.
 */
package com.zalrera.yp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalrera.movies.modelcore.enums.ResponseType;
import com.zalrera.movies.modelcore.search.YPSearch;
import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.UserActions;
import com.zalrera.yp.model.queries.BusinessLaunchQuery;
import com.zalrera.yp.model.queries.GeoQuery;
import com.zalrera.yp.model.results.BusinessLaunchResult;
import com.zalrera.yp.model.results.GeoResult;
import com.zalrera.yp.search.YPUserManager;
import com.zalrera.yp.search.clients.BusinessLaunchClient;
import com.zalrera.yp.search.clients.GeoClient;
import com.zalrera.yp.storage.CurrentLocationDB;
import com.zalrera.yp.ui.main.BusinessSearchFragment;
import com.zalrera.yp.ui.main.PeopleSearchFragment;
import com.zalrera.yp.ui.main.PhoneSearchFragment;
import com.zalrera.yp.ui.main.ShowtimesFragment;
import com.zalrera.yp.ui.search.SearchFragment;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.io.Serializable;

import utilities.Utils;
import utilities.location.LatLng;
import utilities.location.Placemark;
import utilities.log.Dlog;

/**
 * Each instance is a location record, and the static members run one shared location refresh for
 * the whole process.
 */
public class UserLocation implements Serializable {
	private static final long serialVersionUID = 6182715997481333675L;
	private static final String CLASS_NAME = UserLocation.class.getName();
	private static final boolean DEBUG_METHOD_CALLS = false;
	
	/**
	 * Passed to Dlog calls as their third argument; while false, those debug lines are switched
	 * off by that flag.
	 */
	public static final boolean DEBUG_THIS = false;

	private String canonicalFor = null;
	private String address1 = null;
	private String address2 = null;
	private String thoroughfare = null;
	private String locality = null;
	private String subLocality = null;
	private String postalCode = null;
	private String subAdministrativeArea = null;
	private String administrativeArea = null;
	private String administrativeAreaCode = null;
	private String country = null;
	private String countryCode = null;
	private String where = null;
	private String ip = null;
	private String distance = null;
	/**
	 * Numeric companion to the distance string; it is copied to and from GeoResult and GeoQuery as
	 * is.
	 */
	private double fineDistance = 0;
	/**
	 * Both coordinates default to 0 until a constructor or setter fills them; performGeoSearch
	 * compares latitudes to decide which query to send.
	 */
	private double latitude = 0;
	private double longitude = 0;

	/**
	 * Shared by every instance and used only to post and cancel geoTimeout; it is created by the
	 * first constructor that runs.
	 */
	private static Handler geoHandler = null;
	/**
	 * Milliseconds before a geo search is treated as timed out; 10000 ms is 10 seconds, as logged
	 * by the timeout runnable.
	 */
	private static final int GEO_TIMEOUT = 10000;
	/**
	 * Set false when a search is launched and true by the first onReceived call for it, so a real
	 * result and the later timeout do not both handle the same search.
	 */
	private static boolean onReceivedThisSearch = false;
	/**
	 * Set by setLocationListener before it asks for updates, so updateCurrentLocation registers
	 * the listener at most once per process even if that request fails.
	 */
	private static boolean locationListenerEnabled = false;

	/**
	 * Minimum time in milliseconds and distance in metres between updates, passed to
	 * requestLocationUpdates for both providers.
	 */
	private static final long MIN_TIME_SINCE_LAST_CHECK = 5000;
	private static final long MIN_DISTANCE_SINCE_LAST_CHECK = 500;

	/**
	 * Fetched lazily from the Context by hitGeo or setLocationListener and then reused for both
	 * the last-known lookups and the listener.
	 */
	private static LocationManager lm = null;
	private static Toast updatedToast = null;
	/**
	 * Non-null once the no-GPS dialog has been built, which stops hitGeo from building another;
	 * onReceived clears it after a good result that has a where.
	 */
	private static AlertDialog noGpsAlert = null;
	/**
	 * Context of the latest performGeoSearch call; onReceived and the timeout need it because they
	 * receive no Context of their own.
	 */
	private static Context mCtx = null;
	/**
	 * Built during class initialization, before the fields declared below it are set; inside its
	 * constructor sInstance is still null, so registerBus creates a Bus but registers nothing, and
	 * the initializers below then reset bus to null and busRegistered to false, so the first later
	 * registerBus call creates the bus that is actually used.
	 */
	private static final UserLocation sInstance = new UserLocation();

	/**
	 * True from the moment performGeoSearch launches a query until onReceived runs; while true,
	 * any further search request is dropped.
	 */
	private static boolean currentlySearching = false;
	/**
	 * Tracks whether sInstance is on the bus; onReceived unregisters it and any later registerBus
	 * call, including those made by constructors, registers it again.
	 */
	private static boolean busRegistered = false;

	private static Bus bus = null;

	// Used for timeout on a geo search
	private static Runnable geoTimeout;

	/**
	 * new Handler() throws on a thread with no Looper; the catch keeps that from escaping, which
	 * matters because this constructor also runs during class initialization for sInstance.
	 */
	public UserLocation() {
		try {
			if (geoHandler == null) {
				geoHandler = new Handler();
			}
			registerBus();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public UserLocation(double latitude, double longitude) {
		this.setLatitude(latitude);
		this.setLongitude(longitude);
		if (geoHandler == null) {
			geoHandler = new Handler();
		}
		registerBus();
	}

	/**
	 * A null GeoResult gives an empty record with zero coordinates; subAdministrativeArea is not
	 * copied from the result.
	 */
	public UserLocation(GeoResult gr) {
		if (gr != null) {
			this.setCanonicalFor(gr.getCanonicalFor());
			this.setAddress1(gr.getAddress1());
			this.setAddress2(gr.getAddress2());
			this.setThoroughfare(gr.getThoroughfare());
			this.setLocality(gr.getLocality());
			this.setSubLocality(gr.getSubLocality());
			this.setPostalCode(gr.getPostalCode());
			this.setAdministrativeArea(gr.getAdministrativeArea());
			this.setAdministrativeAreaCode(gr.getAdministrativeAreaCode());
			this.setCountry(gr.getCountry());
			this.setCountryCode(gr.getCountryCode());
			this.setWhere(gr.getWhere());
			this.setIp(gr.getIp());
			this.setDistance(gr.getDistance());
			this.setFineDistance(gr.getFineDistance());
			this.setLatitude(gr.getLatitude());
			this.setLongitude(gr.getLongitude());
		}
		if (geoHandler == null) {
			geoHandler = new Handler();
		}
		registerBus();
	}

	/**
	 * Only the where text is set; an empty or null argument leaves where as null.
	 */
	public UserLocation(String where) {
		if (where != null && !TextUtils.isEmpty(where)) {
			this.setWhere(where);
		}
		if (geoHandler == null) {
			geoHandler = new Handler();
		}
		registerBus();
	}

	public UserLocation(LatLng point) {
		if (point != null) {
			this.setLatitude(point.getLat());
			this.setLongitude(point.getLng());
		}
		if (geoHandler == null) {
			geoHandler = new Handler();
		}
		registerBus();
	}

	/**
	 * Coordinates are taken only when the placemark has them, otherwise they stay 0; the
	 * administrative area code comes from getAaCode.
	 */
	public UserLocation(Placemark placemark) {
		if (placemark != null) {
			this.setAddress1(placemark.getAddress1());
			this.setAddress2(placemark.getAddress2());
			this.setThoroughfare(placemark.getThoroughfare());
			this.setLocality(placemark.getLocality());
			this.setSubLocality(placemark.getSubLocality());
			this.setPostalCode(placemark.getPostalCode());
			this.setAdministrativeArea(placemark.getAdministrativeArea());
			this.setAdministrativeAreaCode(placemark.getAaCode());
			this.setCountry(placemark.getCountry());
			this.setCountryCode(placemark.getCountryCode());
			this.setWhere(placemark.getWhere());
			this.setIp(placemark.getIp());
			this.setDistance(placemark.getDistance());
			if (placemark.getCoordinates() != null) {
				this.setLatitude(placemark.getCoordinates().getLat());
				this.setLongitude(placemark.getCoordinates().getLng());
			}
		}
		if (geoHandler == null) {
			geoHandler = new Handler();
		}
		registerBus();
	}

	/**
	 * Sets the current location based off what's passed in
	 * 
	 * @param ctx
	 *            - the Context for the DB access
	 * @param ul
	 *            - the new current location
	 */
	private static void setNewCurrentLocation(Context ctx, UserLocation ul) {
		// Persists the location, mirrors it into the Directory fields that getCurrentLocation and
		// getCurrentLocationWhere read first, marks it as non-custom, and then notifies the
		// fragments; a null argument does nothing.
		Dlog.d(CLASS_NAME + ".setNewCurrentLocation()", "Called");
		if (ul != null) {
			CurrentLocationDB tbl = CurrentLocationDB.getInstance(ctx);
			tbl.addCurrentLocation(ul);

			Directory.CURRENT_LOCATION_WHERE = ul.getWhere();
			Directory.CURRENT_COORDINATES = new LatLng(ul.getLatitude(), ul.getLongitude());
			Directory.CURRENT_LOCATION = ul;
			Directory.IS_CUSTOM_LOCATION = false;

			callOnLocationUpdateMethods(ul, false);
		}

	}

	/**
	 * Sets the current location based off of the custom location
	 * 
	 * @param ctx
	 *            - the Context for DB access
	 * @param ul
	 *            - the custom location
	 */
	private static void setNewCustomLocation(Context ctx, UserLocation ul) {
		// Same steps as setNewCurrentLocation except that IS_CUSTOM_LOCATION becomes true and the
		// fragments are told the location is custom.
		Dlog.d(CLASS_NAME + ".setNewCustomLocation()", "Called");
		if (ul != null) {
			CurrentLocationDB tbl = CurrentLocationDB.getInstance(ctx);
			tbl.addCurrentLocation(ul);

			Directory.CURRENT_LOCATION_WHERE = ul.getWhere();
			Directory.CURRENT_COORDINATES = new LatLng(ul.getLatitude(), ul.getLongitude());
			Directory.CURRENT_LOCATION = ul;
			Directory.IS_CUSTOM_LOCATION = true;

			callOnLocationUpdateMethods(ul, true);
		}
	}

	/**
	 * Updates the current location
	 * 
	 * @param ctx
	 *            - the Context for DB access
	 * @param shouldShowLocationDialog
	 *            - TRUE to show a dialog if location services are disabled
	 */
	public static void updateCurrentLocation(Context ctx, boolean shouldShowLocationDialog) {
		// The bus is registered before the search so that onReceived is subscribed when the result
		// is posted.
		Dlog.d(CLASS_NAME + ".updateCurrentLocation()", "Called", DEBUG_THIS);
		registerBus();

		Dlog.d(CLASS_NAME + ".updateCurrentLocation()", "locationListnerEnabled : " + locationListenerEnabled, DEBUG_THIS);
		if (!locationListenerEnabled) {
			setLocationListener(ctx);
		}
		// Cleared before hitGeo, because hitGeo branches on this flag to choose between device
		// location and the stored custom text.
		Directory.IS_CUSTOM_LOCATION = false;
		hitGeo(ctx, shouldShowLocationDialog);

	}

	/**
	 * Gets the users current location, or you know the current location data
	 * 
	 * @param ctx
	 *            - the Context for DB access
	 * @return - the UserLocation object of the current location
	 */
	public static UserLocation getCurrentLocation(Context ctx) {
		// Prefers the in-memory copy and otherwise loads from the database and caches it; if the
		// table yields null, the cache stays null and the next call reads the database again.
		UserLocation ul = null;
		Dlog.d(CLASS_NAME + ".getCurrentLocation()", "Called", DEBUG_THIS);
		if (Directory.CURRENT_LOCATION != null) {
			ul = Directory.CURRENT_LOCATION;
		} else {
			CurrentLocationDB tbl = CurrentLocationDB.getInstance(ctx);
			ul = tbl.getCurrentLocation();
			Directory.CURRENT_LOCATION = ul;
		}
		return ul;
	}

	/**
	 * Run a custom location search
	 * 
	 * @param ctx
	 *            - the context for DB access
	 * @param value
	 *            - the where search
	 */
	public static void setCustomLocation(Context ctx, String value) {
		Dlog.d(CLASS_NAME + ".setCustomLocation()", "Called", DEBUG_THIS);
		Dlog.d(CLASS_NAME + ".setCustomLocation()", "WHERE: " + value, DEBUG_THIS);
		// Coordinates are cleared because the text has not been geocoded yet; hitGeo's custom
		// branch then sends this where text to the geo server.
		Directory.CURRENT_LOCATION = new UserLocation(value);
		Directory.CURRENT_LOCATION_WHERE = value;
		Directory.CURRENT_COORDINATES = null;
		Directory.IS_CUSTOM_LOCATION = true;
		hitGeo(ctx, false);
	}

	/**
	 * Hit the geo server
	 * 
	 * @param ctx
	 *            - the Context for DB and system service access
	 * @param shouldShowDialog
	 *            - TRUE to show a dialog if location services are disabled
	 */
	private static void hitGeo(Context ctx, boolean shouldShowDialog) {
		// Flow: with a data connection, a non-custom refresh pairs the stored location with the
		// device's last known fix, while a custom refresh sends the typed text; with no
		// connection, only a prompt flag or a dialog results.
		Dlog.d(CLASS_NAME + ".hitGeo()", "Called", false);
		UserLocation ul = null;
		UserLocation newGPSLocation = null;
		try {
			boolean isConnected = Utils.getDataConnection(ctx);

			if (isConnected) {
				Dlog.d(CLASS_NAME + ".hitGeo()", "Directory.IS_CUSTOM_LOCATION : " + Directory.IS_CUSTOM_LOCATION, DEBUG_THIS);
				if (!Directory.IS_CUSTOM_LOCATION) {
					if (lm == null) {
						lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
					}
					
					// The check also writes Directory.LOCATION_SERVICES_ENABLED itself; this
					// assignment keeps the same value.
					Directory.LOCATION_SERVICES_ENABLED = isLocationServiceEnabled(ctx);
					
					// The dialog is built only when the caller allows it, and only once while
					// noGpsAlert is still held.
					if (!Directory.LOCATION_SERVICES_ENABLED && shouldShowDialog) {
						if (ctx != null && noGpsAlert == null) {
							noGpsAlert = Alerts.generalGPSDialogAlert(ctx);
						}
					}

					// The stored location becomes the old location that performGeoSearch compares
					// against the device fix.
					ul = getCurrentLocation(ctx);

					Dlog.d(CLASS_NAME + ".hitGeo()", "Directory.LOCATION_SERVICES_ENABLED : " + Directory.LOCATION_SERVICES_ENABLED, DEBUG_THIS);
					if (Directory.LOCATION_SERVICES_ENABLED) {
						// Returns a record built from the GPS or network last-known fix; the
						// lookup is skipped when location services are off.
						newGPSLocation = getCurrentLocationFromLocationServices(lm);
						
					}
					
					Dlog.d(CLASS_NAME + ".hitGeo()", "Directory.CURRENT_LOCATION : " + (Directory.CURRENT_LOCATION != null ? Directory.CURRENT_LOCATION.getLocality() : null), DEBUG_THIS);
					
					
					if(newGPSLocation != null) {
						Dlog.d(CLASS_NAME + ".hitGeo()", "newLocation : " + newGPSLocation.getLocality(), DEBUG_THIS);
					}
					
					// If both arguments end up null, performGeoSearch sends a query with no fields
					// set.
					performGeoSearch(ctx, ul, newGPSLocation);
				} else {
					// This is the record made by setCustomLocation; it is passed as the new
					// location with no old one, so the query carries its where text plus the
					// coordinates set here.
					ul = Directory.CURRENT_LOCATION;
					ul.setLatitude(.001);
					ul.setLongitude(.001);

					performGeoSearch(ctx, null, ul);
				}
			} else {
				// With no data connection, a missing Wi-Fi connection only raises the
				// showWIFIPrompt flag for other code to act on, while an existing Wi-Fi link
				// without data shows the no-internet dialog.
				if (!Utils.isWifiConnection(ctx)) {
					Dlog.d("NO CONNECTION", "NO CONNECTION", DEBUG_THIS);
					Directory.showWIFIPrompt = true;
				} else {
					if (ctx != null) {
						Alerts.generalNoInternetDialogAlert(ctx);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * performs the actual geo search on the passed in new location
	 * 
	 * @param ctx
	 *            - the Context for the search
	 * @param oldLocation
	 *            - the previously known location, may be null
	 * @param newLocation
	 *            - the new location, may be null
	 */
	private static void performGeoSearch(final Context ctx, UserLocation oldLocation, UserLocation newLocation) {
		// Calls made while a search is running are only logged and dropped, including listener
		// updates; the flag is cleared only by onReceived.
		if (!currentlySearching) {
			currentlySearching = true;

			Dlog.d(CLASS_NAME + ".performGeoSearch", "Launching search.", DEBUG_THIS);

			// The search gets this class's own bus, the one sInstance is registered on, rather
			// than Directory.getEventBus().
			final YPSearch<GeoQuery, GeoResult> mGEOSearch = new YPSearch<GeoQuery, GeoResult>(ctx, null, bus);

			mCtx = ctx;

			if (updatedToast == null) {
				updatedToast = Toast.makeText(mCtx, "Your location has been updated...", Toast.LENGTH_SHORT);
			}

			GeoQuery geoQ = new GeoQuery();
			mGEOSearch.setClient(new GeoClient());

			// Query choice: with both locations, latitudes are compared, so old 40.71 and new
			// 40.72 send only the new coordinates, while 40.71 and 40.71 resend every old field;
			// with only the old location, every old field is sent; with only the new one, its
			// coordinates and where are sent.
			if (oldLocation != null) {
				Dlog.d(CLASS_NAME + ".performGeoSearch", "UserLocation :" + oldLocation.getLocality(), DEBUG_THIS);
				if (newLocation != null) {
					Dlog.d(CLASS_NAME + ".performGeoSearch", "newLocation :" + newLocation.getLocality(), DEBUG_THIS);
					Dlog.d(CLASS_NAME + ".performGeoSearch", "newLocation :" + newLocation.getLongitude(), DEBUG_THIS);
					// Only latitude is compared; a fix that moved purely east or west is treated
					// as the same place and the old fields are sent.
					if (newLocation.getLatitude() != oldLocation.getLatitude()) {
						// The new location differs from the previous one, so
						// only its coordinates are sent.
						geoQ.setLatitude(newLocation.getLatitude());
						geoQ.setLongitude(newLocation.getLongitude());
						Dlog.d(CLASS_NAME + ".performGeoSearch()", "newLocation != oldLocation", DEBUG_THIS);

					} else {
						// Otherwise use the old location
						geoQ.setCanonicalFor(oldLocation.getCanonicalFor());
						geoQ.setAddress1(oldLocation.getAddress1());
						geoQ.setAddress2(oldLocation.getAddress2());
						geoQ.setThoroughfare(oldLocation.getThoroughfare());
						geoQ.setLocality(oldLocation.getLocality());
						geoQ.setSubLocality(oldLocation.getSubLocality());
						geoQ.setPostalCode(oldLocation.getPostalCode());
						geoQ.setSubAdministrativeArea(oldLocation.getSubAdministrativeArea());
						geoQ.setAdministrativeArea(oldLocation.getAdministrativeArea());
						geoQ.setAdministrativeAreaCode(oldLocation.getAdministrativeAreaCode());
						geoQ.setCountry(oldLocation.getCountry());
						geoQ.setCountryCode(oldLocation.getCountryCode());
						geoQ.setWhere(oldLocation.getWhere());
						geoQ.setIp(oldLocation.getIp());
						geoQ.setDistance(oldLocation.getDistance());
						geoQ.setLatitude(oldLocation.getLatitude());
						geoQ.setLongitude(oldLocation.getLongitude());
						geoQ.setFineDistance(oldLocation.getFineDistance());
					}
				} else {
					geoQ.setCanonicalFor(oldLocation.getCanonicalFor());
					geoQ.setAddress1(oldLocation.getAddress1());
					geoQ.setAddress2(oldLocation.getAddress2());
					geoQ.setThoroughfare(oldLocation.getThoroughfare());
					geoQ.setLocality(oldLocation.getLocality());
					geoQ.setSubLocality(oldLocation.getSubLocality());
					geoQ.setPostalCode(oldLocation.getPostalCode());
					geoQ.setSubAdministrativeArea(oldLocation.getSubAdministrativeArea());
					geoQ.setAdministrativeArea(oldLocation.getAdministrativeArea());
					geoQ.setAdministrativeAreaCode(oldLocation.getAdministrativeAreaCode());
					geoQ.setCountry(oldLocation.getCountry());
					geoQ.setCountryCode(oldLocation.getCountryCode());
					geoQ.setWhere(oldLocation.getWhere());
					geoQ.setIp(oldLocation.getIp());
					geoQ.setDistance(oldLocation.getDistance());
					geoQ.setLatitude(oldLocation.getLatitude());
					geoQ.setLongitude(oldLocation.getLongitude());
					geoQ.setFineDistance(oldLocation.getFineDistance());
				}
			} else if (newLocation != null) {
				Dlog.d(CLASS_NAME + ".performGeoSearch", "newLocation :" + newLocation.getLocality());
				geoQ.setLatitude(newLocation.getLatitude());
				geoQ.setLongitude(newLocation.getLongitude());

				geoQ.setWhere(newLocation.getWhere());

				Dlog.d(CLASS_NAME + ".performGeoSearch()", "LAT: " + String.valueOf(newLocation.getLatitude()) + ", LONG: " + String.valueOf(newLocation.getLongitude()) + ", WHERE: " + newLocation.getWhere(), DEBUG_THIS);

			}

			// The query starts before the timeout is armed; the runnable below keeps a reference
			// to this search so it can cancel it.
			mGEOSearch.execute(geoQ);

			// A pending timeout from an earlier search is cancelled so that only the newest search
			// can time out.
			if (geoTimeout != null) {
				geoHandler.removeCallbacks(geoTimeout);
			}
			// Reset only after the previous timeout is removed, so a stale timeout cannot mark
			// this new search as handled.
			onReceivedThisSearch = false;

			// 10000 / 1000 = 10; the value is used only in the timeout log message.
			final int mDelay = GEO_TIMEOUT / 1000;
			final YPSearch<GeoQuery, GeoResult> currentSearch = mGEOSearch;

			// On timeout the search is cancelled and onReceived(null) clears the searching flag;
			// the business and user launch searches still start so they do not wait on a location.
			geoTimeout = new Runnable() {
				public void run() {
					Dlog.d(CLASS_NAME + ".geoTimeout", "QUERY TIMEOUT - Query timed out after " + String.valueOf(mDelay) + " seconds.");
					currentSearch.cancel(true);
					UserLocation.onReceived(null);

					if (!Directory.LAUNCHED_BUSINESS_SESSION) {
						BusinessLaunchQuery query = new BusinessLaunchQuery();
						YPSearch<BusinessLaunchQuery, BusinessLaunchResult> searchBusiness = new YPSearch<BusinessLaunchQuery, BusinessLaunchResult>(mCtx, null, Directory.getEventBus());
						searchBusiness.setClient(new BusinessLaunchClient());
						searchBusiness.execute(query);
					}

					// The users launch runs once per session: it is skipped while one is in
					// progress and marked done here.
					if (!YPUserManager.isLaunchSearching && !Directory.LAUNCHED_USERS_THIS_SESSION) {
						YPUserManager uMan = new YPUserManager(ctx);
						uMan.performSearch(ctx, UserActions.LAUNCH);
						Directory.LAUNCHED_USERS_THIS_SESSION = true;
					}
				}
			};
			geoHandler.postDelayed(geoTimeout, GEO_TIMEOUT);
		} else {
			Dlog.d(CLASS_NAME + ".performGeoSearch", "Current search already taking place.", DEBUG_THIS);
		}

	}

	/**
	 * 
	 * After the geo query completes, this handles the result
	 * 
	 * @param result
	 *            - the GeoResult of the geo query
	 */
	@Subscribe
	public static void onReceived(GeoResult result) {
		Dlog.d(CLASS_NAME + ".onReceived()", "CALLED");
		// Cleared before the duplicate check, so even a second call for the same search allows a
		// new search to start.
		currentlySearching = false;

		if (!onReceivedThisSearch) {
			onReceivedThisSearch = true;

			// Constructing the UserLocation below calls registerBus, so a good result puts
			// sInstance back on the bus right after this removal.
			if (busRegistered) {
				bus.unregister(sInstance);
				busRegistered = false;
			}

			if (result != null) {
				Dlog.d(CLASS_NAME + ".onReceived()", "Response: " + result.getResponseType());
				if (result.getResponseType() == ResponseType.GOOD_TO_GO) {
					try {
						// The timeout is cancelled here only for a GOOD_TO_GO result. For any other
						// response type it still fires later unless a new search replaces it; its
						// onReceived(null) then returns at once, but it still starts the business
						// and user launch searches.
						if (geoTimeout != null) {
							geoHandler.removeCallbacks(geoTimeout);
						}

						UserLocation ul = new UserLocation(result);
						// A result without a where is not stored; the current location is instead
						// applied again, which writes it to the table and notifies the fragments
						// once more.
						if (!TextUtils.isEmpty(ul.getWhere())) {
							if (noGpsAlert != null) {
								noGpsAlert = null;
							}
							// mCtx is set by performGeoSearch, which always runs before a result
							// can arrive; the result goes to the current or custom slot according
							// to the flag set when the refresh began.
							if (mCtx != null) {
								if (!Directory.IS_CUSTOM_LOCATION) {

									setNewCurrentLocation(mCtx, ul);
									Dlog.d(CLASS_NAME + ".onReceived()", "Response set new Current location : " + ul.getLocality(), DEBUG_THIS);
								} else {
									setNewCustomLocation(mCtx, ul);
									Dlog.d(CLASS_NAME + ".onReceived()", "Response set new Custom location : " + ul.getLocality(), DEBUG_THIS);
								}

								// The business launch search starts whenever the session flag is
								// unset; this method does not set that flag.
								if (!Directory.LAUNCHED_BUSINESS_SESSION) {
									BusinessLaunchQuery query = new BusinessLaunchQuery();
									YPSearch<BusinessLaunchQuery, BusinessLaunchResult> searchBusiness = new YPSearch<BusinessLaunchQuery, BusinessLaunchResult>(mCtx, null, Directory.getEventBus());
									searchBusiness.setClient(new BusinessLaunchClient());
									searchBusiness.execute(query);
								}

								// Same once-per-session users launch as in the timeout, here using
								// the stored context.
								if (!YPUserManager.isLaunchSearching && !Directory.LAUNCHED_USERS_THIS_SESSION) {
									YPUserManager uMan = new YPUserManager(mCtx);
									uMan.performSearch(mCtx, UserActions.LAUNCH);
									Directory.LAUNCHED_USERS_THIS_SESSION = true;
								}
							}
						} else {
							if (Directory.CURRENT_LOCATION != null) {
								if (!Directory.IS_CUSTOM_LOCATION) {
									setNewCurrentLocation(mCtx, Directory.CURRENT_LOCATION);
								} else {
									setNewCustomLocation(mCtx, Directory.CURRENT_LOCATION);
								}
							}

							Dlog.d(CLASS_NAME + ".onReceived()", "NO WHERE RECEIVED", DEBUG_THIS);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Dlog.d(CLASS_NAME + ".onReceived()", "RESULT IS NULL");
			}

		}
	}
	
	public static boolean isLocationServiceEnabled(Context context) {
        int locationMode = 0;
        String locationProviders;
        boolean isLocationServiceEnabled;

        // From KitKat on, the LOCATION_MODE setting decides; if it cannot be read, locationMode
        // stays 0, which equals LOCATION_MODE_OFF, so services are reported disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            isLocationServiceEnabled = locationMode != Settings.Secure.LOCATION_MODE_OFF;
            Directory.LOCATION_SERVICES_ENABLED = isLocationServiceEnabled;
            return isLocationServiceEnabled;
        } else {
            // Before KitKat, services count as enabled when the allowed-providers list is
            // non-empty.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            isLocationServiceEnabled = !TextUtils.isEmpty(locationProviders);
            Directory.LOCATION_SERVICES_ENABLED = isLocationServiceEnabled;
            return isLocationServiceEnabled;
        }       
    }
	
	/**
	 * Gets the latest location from the location service
	 * 
	 * @param lm
	 *            - the LocationManager object
	 * @return - the UserLocation from the location service if found
	 */
	public static UserLocation getCurrentLocationFromLocationServices(LocationManager lm) {
		Location loc = null;
		boolean isOn = false;

		try {
			// Reads the shared flag that hitGeo sets just before calling this method, rather than
			// checking the settings again.
			if (Directory.LOCATION_SERVICES_ENABLED) {
				if (!isOn) {
					Dlog.d(CLASS_NAME + ".getCurrentLocationFromLocationServices()", "isProviderEnabled(LocationManager.GPS_PROVIDER) : " + lm.isProviderEnabled(LocationManager.GPS_PROVIDER), DEBUG_THIS);
					// GPS is tried first, and its last known fix is used only when that provider
					// is enabled.
					isOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
					if (isOn) {
						Dlog.d(CLASS_NAME + ".getCurrentLocationFromLocationServices()", "getLastKnownLocation(LocationManager.GPS_PROVIDER) : " + lm.getLastKnownLocation(LocationManager.GPS_PROVIDER), DEBUG_THIS);
						loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					}
				}

				// Falls back to the network provider when GPS is off or has no stored fix.
				if (loc == null) {
					Dlog.d(CLASS_NAME + ".getCurrentLocationFromLocationServices()", "isProviderEnabled(LocationManager.NETWORK_PROVIDER) : " + lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER), DEBUG_THIS);
					isOn = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					if (isOn) {
						loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}
				if (loc != null) {
					Dlog.d(CLASS_NAME + ".getCurrentLocationFromLocationServices()", "LATITUDE: " + String.valueOf(loc.getLatitude()) + ", LONGITUDE: " + String.valueOf(loc.getLongitude()), DEBUG_THIS);
					// Finding a real fix marks the location as device-based rather than custom.
					Directory.IS_CUSTOM_LOCATION = false;
				} else {
					Dlog.d(CLASS_NAME + ".getCurrentLocationFromLocationServices()", "LOC IS NULL", DEBUG_THIS);
				}
			} else {
				Dlog.d(CLASS_NAME + ".getCurrentLocationFromLocationServices()", "LOCATION SERVICES DISABLED", DEBUG_THIS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The conversion runs even when no fix was found or an exception was caught, so loc may be
		// null here.
		return UserLocationTools.convertLocationToUserLocation(loc);
	}

	/**
	 * Sets the location listener, whose updates lead into
	 * UserLocationListener.onLocationChanged
	 * 
	 * @param ctx
	 *            - the Context object of the last search
	 */
	private static void setLocationListener(final Context ctx) {
		Dlog.d(CLASS_NAME + ".setLocationListener()", "called", DEBUG_THIS);
		// A null Context registers nothing and leaves locationListenerEnabled false, so the next
		// updateCurrentLocation call tries again.
		if (ctx != null) {
			try {

				locationListenerEnabled = true;

				UserLocationListener ull = new UserLocationListener();
				ull.setContext(ctx);
				if (lm == null) {
					lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
				}

				if (lm != null) {
					// One listener instance receives both GPS and network updates, each limited to
					// one every 5000 ms and 500 m.
					lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_SINCE_LAST_CHECK, MIN_DISTANCE_SINCE_LAST_CHECK, ull);
					lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_SINCE_LAST_CHECK, MIN_DISTANCE_SINCE_LAST_CHECK, ull);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls any method needing an Location Update
	 * 
	 * @param ul
	 *            - the UserLocation that has been updated
	 * @param customLocation
	 *            - TRUE if this is a custom location, FALSE otherwise
	 */
	private static void callOnLocationUpdateMethods(UserLocation ul, boolean customLocation) {
		// The showtimes flag is set before any fragment is notified, and the fragments are called
		// in this fixed order.
		ShowtimesFragment.SHOULD_UPDATE_MOVIES = true;
		BusinessSearchFragment.onLocationUpdate(ul, customLocation);
		PeopleSearchFragment.onLocationUpdate(ul, customLocation);
		PhoneSearchFragment.onLocationUpdate(ul, customLocation);
		ShowtimesFragment.onLocationUpdate(ul, customLocation);

		SearchFragment.onLocationUpdate(ul, customLocation);
	}

	/**
	 * Gets the "where" field of the most recent search
	 * 
	 * @param ctx
	 *            - the Context this was called from, used for accessing the DB
	 * @return - the value of the where for the last most search
	 */
	public static String getCurrentLocationWhere(Context ctx) {
		Dlog.d(CLASS_NAME + ".getCurrentLocationWhere()", "Called", DEBUG_THIS);
		String s = null;
		// The literal text "null" is treated the same as an empty value, in both the Directory
		// field and the stored location.
		if (!TextUtils.isEmpty(Directory.CURRENT_LOCATION_WHERE) && !Directory.CURRENT_LOCATION_WHERE.equals("null")) {
			Dlog.d(CLASS_NAME + ".getCurrentLocationWhere()", "WHERE: " + Directory.CURRENT_LOCATION_WHERE, DEBUG_THIS);
			s = Directory.CURRENT_LOCATION_WHERE;
		} else {
			UserLocation ul = UserLocation.getCurrentLocation(ctx);
			if (ul != null && !TextUtils.isEmpty(ul.getWhere()) && !ul.getWhere().equals("null")) {
				Dlog.d(CLASS_NAME + ".getCurrentLocationWhere()", "WHERE: " + ul.getWhere(), DEBUG_THIS);
				s = ul.getWhere();
			} else {
				// When no where can be found anywhere, the location is flagged as custom, which
				// changes how the next hitGeo builds its query.
				Directory.IS_CUSTOM_LOCATION = true;
				Dlog.d(CLASS_NAME + ".getCurrentLocationWhere()", "WHERE: NULL", DEBUG_THIS);
			}
		}
		return s;
	}

	private static class UserLocationListener implements LocationListener {
		/**
		 * Static, so every listener shares the Context from the latest setContext call.
		 */
		private static Context ctx = null;

		public void setContext(Context c) {
			ctx = c;

			Dlog.d(CLASS_NAME + ".UserLocationListener()", "Class Name :" + ctx.getClass().getSimpleName());
		}

		@Override
		public void onLocationChanged(Location latestlocation) {
			Dlog.d(CLASS_NAME + ".UserLocationListener().onLocationChanged()", "Class Name :" + ctx.getClass().getSimpleName());
			if (ctx != null) {
				Directory.IS_CUSTOM_LOCATION = false;

				boolean isConnected = Utils.getDataConnection(ctx);
				if (isConnected) {
					// The stored location is the old one and the fix is the new one; if a search
					// is already running, performGeoSearch drops this update.
					performGeoSearch(ctx, getCurrentLocation(ctx), UserLocationTools.convertLocationToUserLocation(latestlocation));
				}
			}
		}

		/**
		 * Provider state changes are ignored here; hitGeo checks location services again each time
		 * it runs.
		 */
		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	/**
	 * Creates the bus lazily with ThreadEnforcer.ANY so it accepts calls from any thread, and
	 * registers sInstance only when it is not already registered.
	 */
	private static void registerBus() {
		if (!busRegistered) {
			if (bus == null) {
				bus = new Bus(ThreadEnforcer.ANY);
			}
			if (sInstance != null) {
				bus.register(sInstance);
				busRegistered = true;
			}
		}
	}

	/**
	 * The accessors below read and write single fields with no checks, so nulls and zeros pass
	 * through unchanged.
	 */
	public String getCanonicalFor() {
		return canonicalFor;
	}

	public void setCanonicalFor(String canonicalFor) {
		this.canonicalFor = canonicalFor;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getThoroughfare() {
		return thoroughfare;
	}

	public void setThoroughfare(String thoroughfare) {
		this.thoroughfare = thoroughfare;
	}

	public String getLocality() {
		return locality;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public String getSubLocality() {
		return subLocality;
	}

	public void setSubLocality(String subLocality) {
		this.subLocality = subLocality;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getSubAdministrativeArea() {
		return subAdministrativeArea;
	}

	public void setSubAdministrativeArea(String subAdministrativeArea) {
		this.subAdministrativeArea = subAdministrativeArea;
	}

	public String getAdministrativeArea() {
		return administrativeArea;
	}

	public void setAdministrativeArea(String administrativeArea) {
		this.administrativeArea = administrativeArea;
	}

	public String getAdministrativeAreaCode() {
		return administrativeAreaCode;
	}

	public void setAdministrativeAreaCode(String administrativeAreaCode) {
		this.administrativeAreaCode = administrativeAreaCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	/**
	 * Package-private, unlike the other getters, so only code in this package can read the stored
	 * IP value.
	 */
	String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public double getFineDistance() {
		return fineDistance;
	}

	public void setFineDistance(double fineDistance) {
		this.fineDistance = fineDistance;
	}

	/**
	 * Latitude is the value performGeoSearch compares to tell an old location from a new one.
	 */
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

}
