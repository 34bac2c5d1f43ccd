/*
 * Lets the user choose between the current location and a typed place name, and keeps the choice
 * in DataStore as the where parameter, where null means current location. btnCurrent clears the
 * stored parameter at once. btnOther only reveals the text field. btnDefault and btnChange save
 * the typed text, but first refuse an empty field with an alert. btnDefault, btnChange and
 * btnRefresh all finish with result code 1 and the attr.should.update.proxy extra set to true.
 * btnBack finishes without setting a result.
 */
package com.zalrera.movies.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrera.movies.utils.DataStore;
import com.zalrera.wny.R;

public class LocationActivity extends Activity implements View.OnClickListener {

	private Button btnCurrent;
	private Button btnOther;
	private Button btnDefault;
    private Button btnChange;
	private Button btnRefresh;
	private Button btnBack;
	private Button btnCross;

	SharedPreferences.Editor editor;
	private EditText edtPlace;

	/**
	 * True while current location is selected; btnDefault and btnChange read it to decide whether
	 * the text field matters.
	 */
	boolean usingCurrent;

	final DataStore store = new DataStore(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);

		btnCurrent = (Button) findViewById(R.id.btnCurrent);
		btnOther = (Button) findViewById(R.id.btnOther);
		btnDefault = (Button) findViewById(R.id.btnDefault);
		btnChange = (Button) findViewById(R.id.btnChange);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnCross = (Button) findViewById(R.id.btnCross);

		edtPlace = (EditText) findViewById(R.id.edtPlace);
		edtPlace.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		edtPlace.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edtPlace.setImeActionLabel("Done", 10);

		btnBack.setOnClickListener(this);
		btnCurrent.setOnClickListener(this);
		btnOther.setOnClickListener(this);
		btnDefault.setOnClickListener(this);
		btnChange.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnCross.setOnClickListener(this);
		
		// A stored where parameter selects Other and fills the field with it; null selects current
		// location.
		if ((store.getWhereParam()) == null)
		{
			btnCurrent.setBackgroundResource(R.drawable.current_sel);
			usingCurrent = true;
		}
		else
		{
			btnOther.setBackgroundResource(R.drawable.other_sel);
			edtPlace.setVisibility(View.VISIBLE);
			btnCross.setVisibility(View.VISIBLE);
			edtPlace.setText(store.getWhereParam());
			usingCurrent = false;
		}

		edtPlace.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// The keyboard is hidden only when the action comes with an Enter key event;
				// returning false leaves the action unconsumed, so normal handling still runs.
				if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(edtPlace.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}            
		});
	}
	
	@Override
	public void onClick(View v) { 
		if (v == btnBack) {
			finish();
		}
		else if (v == btnCurrent) {
			usingCurrent = true;
			btnCurrent.setBackgroundResource(R.drawable.current_sel);
			btnOther.setBackgroundResource(R.drawable.other);
			edtPlace.setVisibility(View.INVISIBLE);
			btnCross.setVisibility(View.INVISIBLE);
			// Clearing the stored place here makes the next onCreate select current location
			// again.
			store.saveWhereParam(null);
			edtPlace.setText("");
		}
		else if (v == btnOther) {
			// Only the screen changes here; nothing is stored until btnDefault or btnChange saves
			// the field.
			usingCurrent = false;
			btnCurrent.setBackgroundResource(R.drawable.current);
			btnOther.setBackgroundResource(R.drawable.other_sel);
			edtPlace.setVisibility(View.VISIBLE);
			btnCross.setVisibility(View.VISIBLE);
		}
		else if (v == btnDefault) {	            	
			// With Other selected, an empty field shows an alert and returns without saving or
			// finishing. Otherwise the text becomes both the where parameter and the default where
			// parameter. With current location selected, only the default is cleared.
			if (usingCurrent == false)
			{
				if (TextUtils.isEmpty(edtPlace.getText()))
				{
					AlertDialog alt_bld = new AlertDialog.Builder(this).create();
			        alt_bld.setMessage("Please enter a location.");
			        alt_bld.setCancelable(true);
			        alt_bld.setButton("OK", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.dismiss();
			              } });
			        alt_bld.show(); 
			        return;
				}
				store.saveWhereParam(edtPlace.getText().toString());
				store.saveDefaultWhereParam(edtPlace.getText().toString());
			}
			else
			{
				store.saveDefaultWhereParam(null);
			}

			// Result code 1 with attr.should.update.proxy set to true is what btnChange and
			// btnRefresh return as well.
			Intent intentReturn = new Intent();
            intentReturn.putExtra("attr.should.update.proxy", true);
            setResult(1, intentReturn);

			finish();
		}
		else if(v == btnChange) {
			// This uses the same empty-field check as btnDefault, but saves only the where
			// parameter and leaves the default untouched. With current location selected nothing
			// is saved, because btnCurrent or the null found in onCreate already left the
			// parameter null.
			if (usingCurrent == false)
			{
				if (TextUtils.isEmpty(edtPlace.getText()))
				{
					AlertDialog alt_bld = new AlertDialog.Builder(this).create();
			        alt_bld.setMessage("Please enter a location.");
			        alt_bld.setCancelable(true);
			        alt_bld.setButton("OK", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.dismiss();
			              } });
			        alt_bld.show(); 
			        return;
				}
				store.saveWhereParam(edtPlace.getText().toString());
			}
			
			Intent intentReturn = new Intent();
            intentReturn.putExtra("attr.should.update.proxy", true);
            setResult(1, intentReturn);
			
			finish();
		}
		else if(v == btnRefresh) {
			Intent intentReturn = new Intent();
            intentReturn.putExtra("attr.should.update.proxy", true);
            setResult(1, intentReturn);
            finish();
		}
		else if(v == btnCross) {
			// Only the field is cleared; the stored place stays until another button saves.
			edtPlace.setText("");
		}
	}

}
