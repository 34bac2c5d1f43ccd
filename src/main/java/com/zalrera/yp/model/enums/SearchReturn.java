/*
 * Enumerates four result codes a search can report, with no data attached to any of them.
 */
package com.zalrera.yp.model.enums;

public enum SearchReturn
{
	GOOD_TO_GO, WIFI_DOWN, BAD_CUSTOM, NEED_LOCATION
}
