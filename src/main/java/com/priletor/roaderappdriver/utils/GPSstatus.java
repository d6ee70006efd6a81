/*
 * Keeps the system LocationManager from the given context and asks it on every call, so each
 * answer is current at the time of the call, not at construction.
 */
package com.priletor.roaderappdriver.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Reads whether the GPS and the network location providers are switched on.
 */
public class GPSstatus {
    private LocationManager locationManager;

    public GPSstatus(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean getGPSStatus() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean getMobileLocationStatus() {
        return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
