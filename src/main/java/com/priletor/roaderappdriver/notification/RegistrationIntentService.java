/*
 * Asks InstanceID for a push token for SENDER_ID on the IntentService worker thread, stores it on
 * MyApplication and records in the default preferences whether that worked. The local
 * "registrationComplete" broadcast goes out after either outcome, so a receiver learns which one
 * happened only from the "sentTokenToServer" flag.
 */
package com.priletor.roaderappdriver.notification;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.priletor.roaderappdriver.MyApplication;

/**
 * Gets this device's push token, hands it to MyApplication (the login and registration calls
 * send it) and tells LaunchActivity with the local "registrationComplete" broadcast.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";
    private static final String SENDER_ID = "roader-driver";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // getToken waits on the network, which is why it runs in onHandleIntent, off the main
            // thread.
            String token = InstanceID.getInstance(this).getToken(SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(TAG, "GCM Registration Token: " + token);
            ((MyApplication) getApplicationContext()).setGcmId(token);
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // On failure the gcm id held by MyApplication is left as it was; only the flag is set
            // to false.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
        // Sent after both the success and the failure branch.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }
}
