/*
 * Empties a text field on click, opens the keyboard on it, and overwrites a named stored
 * preference with an empty string when a preference name was given.
 */
package utilities.listeners;

import android.view.View;
import android.widget.EditText;

import utilities.PrefsManager;
import utilities.UIUtils;

public class OnClickClearTextListener implements View.OnClickListener {
	private EditText mEt;
	private String mPrefName;

	public OnClickClearTextListener() {
		super();
	}

	public OnClickClearTextListener(EditText et) {
		super();
		mEt = et;
	}

	public OnClickClearTextListener(EditText et, String prefName) {
		super();
		mEt = et;
		mPrefName = prefName;
	}

	@Override
	public void onClick(View v) {

		// Without a target field, the clicked view itself is cleared, so the no-argument form must
		// be attached to an EditText.
		if (mEt == null) {
			((EditText) v).setText("");
			UIUtils.openKeyboard(((EditText) v));
		} else {
			mEt.setText("");
			mEt.requestFocus();
			UIUtils.openKeyboard(mEt);
		}

		if ( !(mPrefName == null) ) {
			PrefsManager.savePreferences(v.getContext(), mPrefName, "");
		}
		
	}	

}
