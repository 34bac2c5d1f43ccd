/*
 * Event with no fields; its type alone is the signal observers receive.
 */
package com.zalrera.yp.events;

public class ScrollViewDisableEvent {

    public ScrollViewDisableEvent() {	}

}
