/*
 * Stand-in for Google Play services' ConnectionResult, which no registry serves. Only the
 * SUCCESS code that the app compares with is kept.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
