/*
 * Builds a dialog listing the Favorites, History and Categories screens; picking one starts that
 * activity from the given activity. The caller shows the returned dialog, and a fresh one is built
 * on each call.
 */
package com.zalrera.yp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalrera.wny.R;
import com.google.inject.Singleton;

/**
 * One shared instance per injector; it holds no state, since the activity is passed to each fetch
 * call.
 */
@Singleton
public class MoreDialog {

	public interface MoreDialogHook {
	}
	

	public MoreDialog() {
		
	}

	public Dialog fetch(final Activity activity) {
		
		
		// Labels come from string resources so they follow the device language.
		final CharSequence[] items = {activity.getString(R.string.favorites), activity.getString(R.string.history), activity.getString(R.string.categories)};

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Select an option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    // The choice is matched by label text rather than index, so if two resources had
		    // identical text the earlier branch would always win.
		    public void onClick(DialogInterface dialog, int item) {
		        // Open the screen for the selected option
		    	if (items[item].equals(activity.getString(R.string.favorites))) {
		    		Intent ii = new Intent(activity, Favorites.class);
		    		activity.startActivity(ii);
		    	} else if (items[item].equals(activity.getString(R.string.history))) {
		    		Intent i = new Intent(activity, History.class);
		    		activity.startActivity(i);
		    	} else if (items[item].equals(activity.getString(R.string.categories))) {
		    		Intent ci = new Intent(activity, Categories.class);
		    		activity.startActivity(ci);
		    	} 
		    }
		});
		// Created but not shown, so the caller decides when to display it.
		AlertDialog alert = builder.create();
		
		return alert;
	}

}
