/*
 * Told when a proxy load ends, with its list, offset and success flag.
 */
package com.zalrera.movies.interfaces;

import java.util.List;

@SuppressWarnings("rawtypes")
public interface OnProxyUpdatesListener {
	
	void onProxyUpdated(List theList, int offset, boolean status);
}
