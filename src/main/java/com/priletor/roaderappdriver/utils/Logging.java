package com.priletor.roaderappdriver.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logs a message and shows it as a toast: t briefly, T for longer.
 */
public class Logging {
    private static final String TAG = "Logging";

    public static void t(Context context, String message) {
        Log.i(TAG, String.valueOf(message));
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void T(Context context, String message) {
        Log.i(TAG, String.valueOf(message));
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }
}
