/*
 * Lets a screen respond to taps on its title bar search button.
 */
package com.zalrera.yp.ui;

import android.view.View;

public interface TitleBar {
	void searchClicked(View v);
}
