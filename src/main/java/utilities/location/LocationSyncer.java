/*
 * Refreshes a location text field from the stored placemark's display text and unchecks its paired
 * toggle.
 */
package utilities.location;

import android.widget.EditText;
import android.widget.ToggleButton;

public class LocationSyncer {
	public static void syncLocationTextAndButton(EditText et, ToggleButton tb) {
		et.setText(DeviceLocation.getWhereString(et.getContext()));
		tb.setChecked(false);
	}
}
