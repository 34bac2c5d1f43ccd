/*
 * Click listener that launches the platform speech recognizer in free-form mode with an example
 * prompt, using request code 1234, so the result comes back through onActivityResult of whichever
 * fragment started it. For the WP application type the parent fragment starts the activity. If
 * that throws NullPointerException, for example when there is no parent fragment, the request is
 * rebuilt and started from the wrapped fragment itself. Any other failure, such as no activity
 * handling the recognition intent, is printed and shown to the user as an alert dialog.
 */
package com.zalrera.yp.listeners;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zalrera.movies.view.alerts.Alerts;
import com.zalrera.yp.Directory;
import com.zalrera.yp.model.enums.ApplicationType;

/**
 * Listening for a click on the voice button and starting an activity for 
 * results
 */
public class FragmentVoiceListener implements View.OnClickListener {

	/** Debug flag */
    public static final boolean DEBUG_THIS = false;
    /**
     * Tied to DEBUG_THIS, so turning that flag on enables both.
     */
    public static final boolean DEBUG_METHOD_CALLS = DEBUG_THIS;

    public static final String CLASS_NAME = FragmentVoiceListener.class.getName();

	private final Fragment fragment;

	public FragmentVoiceListener(Fragment act) {
		this.fragment = act;
	}

	@Override
	public void onClick(View v) {
		try {
			// The inner try catches only NullPointerException for the retry; an exception thrown
			// during the retry falls through to the outer catch and its alert.
			try {

				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Example:\nTaxi in San Francisco California\nOr just:\nTaxi");

                if (Directory.APPLICATION_TYPE == ApplicationType.WP) {
                    // The result is delivered to the parent fragment, so that fragment's
                    // onActivityResult must check request code 1234.
                    fragment.getParentFragment().startActivityForResult(intent, 1234);
                } else {
                    fragment.startActivityForResult(intent, 1234);
                }

            } catch (NullPointerException n) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Example:\nTaxi in San Francisco California\nOr just:\nTaxi");
				fragment.startActivityForResult(intent, 1234);
			}			
		} catch (Exception e1) {
			e1.printStackTrace();
			Alerts.generalDialogAlert("Sorry", "Voice search could not be launched at this time. Please" +
					"try again.\nYou might want to update your Google voice support libraries.",
					fragment.getActivity());
		}
	}
}
