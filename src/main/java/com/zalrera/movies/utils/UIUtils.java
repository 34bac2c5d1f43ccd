/*
 * Makes a non-null view clickable and attaches the listener; a null view is ignored.
 */
package com.zalrera.movies.utils;

import android.view.View;

public class UIUtils {
	
	public static void setActionToView(View view, View.OnClickListener l) {
		if (view != null) {
			view.setClickable(true);
			view.setOnClickListener(l);
		}
	}

}
