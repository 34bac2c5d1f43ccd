package com.zalrera.yp.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrera.yp.vaults.SV;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import utilities.PrefsManager;
import utilities.log.Dlog;

/**
 * Registers the device for push notifications. MainActivity starts it with "register" under the
 * "key" extra; the token is saved under "deviceToken", where UserQuery reads it, and sent back in a
 * local "registrationComplete" broadcast with the "token" extra.
 */
public class GcmIntentService extends IntentService {

    private static final String CLASS_NAME = GcmIntentService.class.getName();

    public static final String KEY = "key";
    public static final String REGISTER = "register";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String TOKEN = "token";

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    public GcmIntentService() {
        super(GcmIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any other instruction, or none, is ignored.
        if (intent != null && REGISTER.equals(intent.getStringExtra(KEY))) {
            registerGCM();
        }
    }

    private void registerGCM() {
        String token = null;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Dlog.d(CLASS_NAME, "GCM Registration Token: " + token);

            PrefsManager.savePreferences(getApplicationContext(), SV.DEVICE_TOKEN, token);
        } catch (Exception e) {
            // The broadcast still goes out, with a null token.
            Dlog.d(CLASS_NAME, "Failed to complete token refresh: " + e.getMessage());
        }

        Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);
        registrationComplete.putExtra(TOKEN, token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
