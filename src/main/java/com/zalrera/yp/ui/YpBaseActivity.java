/*
 * Binds a screen's shared title and footer listeners.
 */
package com.zalrera.yp.ui;

public interface YpBaseActivity {
	void bindGlobalEvents();
}
