package com.zalrera.movies.location;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ToggleButton;

import utilities.UIUtils;
import utilities.location.DeviceLocation;
import utilities.location.Placemark;
import utilities.location.ReverseGeocoderResponse;

/**
 * Keeps the location text field, its toggle and the DeviceLocation custom-locality flag
 * consistent.
 */
public class LocationUtils {

    /**
     * Set while the GPS dialog is up, or after the user chose to enable location. It is cleared
     * only by declining or cancelling.
     */
    public static boolean hasShownDialog = false;

    /**
     * Called whenever the location is updated to make sure display logic is up
     * to date.
     *
     * @param ctx
     * @param response
     * @param etLocation
     * @param tbToggleButton
     */
    public static void locationUpdated(Context ctx,
            ReverseGeocoderResponse response, EditText etLocation,
            ToggleButton tbToggleButton) {
        // With GPS off, the field switches to custom entry and is cleared so the user can type a
        // place.
        if (response == ReverseGeocoderResponse.REVERSE_GEOCODED_FAILED_GPS_NOT_ON) {
            if (!hasShownDialog) {
                generalGPSDialogAlert(ctx);
            }
            DeviceLocation.setCustomLocality(true);
            tbToggleButton.setChecked(true);
            etLocation.setHint("Enter a location");
            etLocation.setText("");
        } else if (response == ReverseGeocoderResponse.REVERSE_GEOCODING_FAILED
                || response == ReverseGeocoderResponse.REVERSE_GEOCODING_FAILED_WITH_ERROR) {
            // geocoding failed, leave the display as it is
        } else {
            // A successful result ends custom mode, and the field shows the newly geocoded place.
            DeviceLocation.setCustomLocality(false);
            // update location text to what is known
            syncLocationTextAndToggleButton(etLocation, tbToggleButton, true);
        }

        // The keyboard is closed for every response, failures included.
        UIUtils.closeKeyboard(etLocation);
    }

    /**
     * This should be the only place to control location display.
     *
     * @param etLocation
     * @param tbToggleButton
     * @param enforceCurrent
     */
    public static void syncLocationTextAndToggleButton(
            final EditText etLocation, final ToggleButton tbToggleButton,
            final boolean enforceCurrent) {

        // get state from device
        final boolean isCustom = DeviceLocation.isCustomLocality();

        // get location from device
        final Placemark placemark = DeviceLocation.getPlacemark(etLocation
                .getContext());

        // if custom then
        if (isCustom) {
            // if display is same as displayed on phone
            if (etLocation.getText().toString().equals(placemark.getWhere())) {
                // The field still shows the saved place, so it is refreshed in case that place
                // changed since.
                String where = placemark.getWhere() != null ? placemark
                        .getWhere() : "";

                // get the current info check in case the last known location
                // has changed
                etLocation.setText(where);
            } else {
                // they typed something in
                if (!TextUtils.isEmpty(etLocation.getText().toString())) {
                    // do nothing just save it to disk
                    placemark.setWhere(etLocation
                            .getText()
                            .toString()
                            .trim());
                    // Typed text becomes the saved place name while custom mode stays on.
                    DeviceLocation.savePlacemark(etLocation.getContext(), placemark);
                } else {
                    // reset back to non custom
                    if (enforceCurrent) {
                        // An empty custom field falls back to the current location only when
                        // enforceCurrent is true. Otherwise it stays empty for typing.
                        DeviceLocation.setCustomLocality(false);

                        etLocation.setText(placemark.getWhere());
                    }
                }
            }
        } else {
            // display whatever the last known location is
            etLocation.setText(placemark.getWhere());
        }

        // Posted rather than called directly so it runs after the current event handling, leaving
        // the toggle unchecked whatever was set earlier.
        tbToggleButton.post(new Runnable() {
            @Override
            public void run() {
                // force disable toggle button
                tbToggleButton.setChecked(false);
            }
        });
    }

    /**
     * This should ideally only be called from the specific instances where the
     * user wants to enter in a custom location string whether by a click or
     * when the focus changes.
     *
     * @param etLocation
     * @param tbToggleButton
     * @param hasFocus
     * @param isClick
     */
    public static void customLocationLogic(final EditText etLocation,
            final ToggleButton tbToggleButton, boolean hasFocus, boolean isClick) {
        // is in custom locality
        boolean isCustom = DeviceLocation.isCustomLocality();

        // just gained focus
        if (hasFocus) {
            // Makes the field editable by touch while it has focus. Losing focus turns this off
            // again below.
            etLocation.setFocusableInTouchMode(true);

            // not in custom mode and has focus now
            if (!isCustom) {

                // set to custom and require entry
                DeviceLocation.setCustomLocality(true);
                // Entering custom mode starts from the saved place name, or an empty field if
                // there is none.
                Placemark placemark = DeviceLocation.getPlacemark(etLocation
                        .getContext());
                if (TextUtils.isEmpty(placemark.getWhere())) {
                    etLocation.setText("");
                } else {
                    etLocation.setText(placemark.getWhere());
                }

                // user clicked it so assume they want to use the edit text
                if (isClick) {
                    etLocation.requestFocus();
                    // Posted so the cursor and keyboard are applied after the focus request takes
                    // effect.
                    etLocation.post(new Runnable() {
                        @Override
                        public void run() {
                            etLocation.setSelection(etLocation.getText()
                                    .length());
                            UIUtils.openKeyboard(etLocation);
                        }
                    });
                }

                // update location text
                syncLocationTextAndToggleButton(etLocation, tbToggleButton,
                        false);
            }
        } else {
            // lost focus or the collapsed text was clicked

            // not custom and they clicked the collapsed view
            if (!isCustom) {

                // if there is no text then add
                if (TextUtils.isEmpty(etLocation.getText().toString())) {
                    // update location text but allow the current to take over
                    syncLocationTextAndToggleButton(etLocation, tbToggleButton,
                            true);
                }
            } else {
                // custom locality

                // the edit text is empty
                if (TextUtils.isEmpty(etLocation.getText().toString())) {

                    // we want to go back to non custom now even if clicked on
                    // the field
                    DeviceLocation.setCustomLocality(false);

                    // update location text
                    if (isClick) {
                        // The keyboard is closed first. The re-sync is posted so it runs after
                        // that. On a plain focus loss the field is left empty.
                        UIUtils.closeKeyboard(etLocation);
                        etLocation.post(new Runnable() {
                            @Override
                            public void run() {
                                syncLocationTextAndToggleButton(etLocation,
                                        tbToggleButton, true);
                            }
                        });
                    }
                } else {

                    // we want to to say this is a custom field and do not
                    // automatically add the location text
                    DeviceLocation.setCustomLocality(true);

                    // update location text but allow the custom one to take
                    // over
                    syncLocationTextAndToggleButton(etLocation, tbToggleButton,
                            true);
                }
            }

            // With touch focus off, the next tap arrives as a click and goes through onClick.
            etLocation.setFocusableInTouchMode(false);
        }
    }

    public static AlertDialog generalGPSDialogAlert(final Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Location Services Disabled");
        builder.setMessage("Location Services are not enabled. Please enable them for the best experience.");
        builder.setCancelable(true);

        builder.setPositiveButton("Enable Now",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ctx.startActivity(intent);
                    }
                });
        builder.setNegativeButton("Not Right Now",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        hasShownDialog = false;
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                hasShownDialog = false;
            }
        });

        // Set before showing so repeated GPS-off responses do not stack dialogs.
        hasShownDialog = true;

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
    
    /**
     * Helper method to check if location services is on or not
     * to handle different API versions on android for legacy code
     * 
     * @param context
     * @return true if location is on, false if not
     */
    public static boolean isLocationServiceEnabled(Context context){
        boolean bRet = true;
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //check if location is on
            int locationMode = 0;
            try {
                // A missing setting leaves the mode at 0, the same value as LOCATION_MODE_OFF, so
                // it reads as disabled.
                locationMode = Settings.Secure
                        .getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            bRet = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }else{
            // On older releases, a null or empty list of allowed providers means location is off.
            String locationProviders = Settings.Secure
                    .getString(context.getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if(TextUtils.isEmpty(locationProviders)){
                bRet = false;
            }
        }
        
        return bRet;
    }
}
