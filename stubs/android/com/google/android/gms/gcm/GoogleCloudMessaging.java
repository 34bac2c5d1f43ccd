/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which no registry serves. Only the
 * scope constant used when asking InstanceID for a token is kept.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
