package com.zalrera.yp.events;

/**
 * Empty marker event. It is package-private, so only this package can create it.
 */
class RefreshFilterEvent {

}
