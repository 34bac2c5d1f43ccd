/*
 * Sets text on a non-null view by casting it to TextView; a view of another type throws
 * ClassCastException.
 */
package com.zalrera.movies.utils;

import android.view.View;
import android.widget.TextView;

public class UIHelper {
	
	public static void setTextToView(View view, String text) {
		if (view != null) {
			TextView textView = (TextView) view;
			textView.setText(text);
		}
	}

}
