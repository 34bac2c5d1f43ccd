/*
 * Stand-in for Google Maps API v1 (the Google APIs add-on) Overlay, which no registry serves. It
 * draws nothing.
 */
package com.google.android.maps;

public abstract class Overlay {
}
