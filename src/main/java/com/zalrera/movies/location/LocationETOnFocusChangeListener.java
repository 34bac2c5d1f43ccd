package com.zalrera.movies.location;

import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

/**
 * Listener that controls the location edittext area. It controls the toggler
 * and the text, as determined by device location.
 *
 */
public class LocationETOnFocusChangeListener implements
        View.OnFocusChangeListener, View.OnClickListener {

    private EditText mLocationText;
    private ToggleButton mLocationToggle;

    public LocationETOnFocusChangeListener(EditText locationText,
            ToggleButton locationToggle) {
        mLocationText = locationText;
        mLocationToggle = locationToggle;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus changes are handled as non-clicks.
        LocationUtils.customLocationLogic(mLocationText, mLocationToggle,
                hasFocus, false);
    }

    /**
     * If the user clicks on the edit text with the idea that they want to enter
     * a custom location.
     */
    @Override
    public void onClick(View v) {
        // A click is treated as gaining focus, so the field switches to custom entry and opens the
        // keyboard.
        LocationUtils.customLocationLogic(mLocationText, mLocationToggle,
                true, true);
    }

}
