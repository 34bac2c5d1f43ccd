package utilities.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shows the clear button while the EditText holds text and hides it (GONE) once it is empty.
 * It reacts to changes only, so the caller sets the button's first state. Pair it with
 * OnClickClearTextListener on the same button.
 */
public class ShowClearButtonTextListener implements TextWatcher {
	private EditText mEt;
	private View mClearButton;

	public ShowClearButtonTextListener(EditText et, View clearButton) {
		super();
		mEt = et;
		mClearButton = clearButton;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (mEt.getText().length() > 0) {
			mClearButton.setVisibility(View.VISIBLE);
		} else {
			mClearButton.setVisibility(View.GONE);
		}
	}

}
