package com.zalrera.yp.events;

/**
 * Empty marker event.
 */
public class RefreshFilterEvent {

}
