/*
 * setTrackerService registers this instance for each enabled provider among GPS and network, first
 * unregistering whatever instance the static sActive holds from an earlier call. Each fix then
 * arrives in onLocationChanged, which moves the previous newLocation into MyApplication's old
 * location and stores the new fix with its latitude and longitude. setTrackerService has to run
 * before any update arrives, because it is what sets myApp.
 */
package com.priletor.roaderappdriver.tracker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.priletor.roaderappdriver.MyApplication;

/**
 * Asks the GPS and network providers for location updates at the app's update time and moving
 * distance, and keeps the latest fix in MyApplication.
 */
public class LocationFunction implements LocationListener {
    private static final String TAG = "LocationFunction";
    /**
     * Static, so a later instance can unregister the listener an earlier instance registered.
     */
    private static LocationFunction sActive;
    private MyApplication myApp;

    public void setTrackerService(Context context) {
        myApp = (MyApplication) context.getApplicationContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // One listener for the app: a later call replaces the earlier one.
        if (sActive != null) {
            locationManager.removeUpdates(sActive);
        }
        sActive = this;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // A provider that is off at this call is never registered; only a later call to
                // setTrackerService picks it up.
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, myApp.getTrackerUpdateTime(),
                            myApp.getMovingDistanceMeter(), this);
                    Location last = locationManager.getLastKnownLocation(provider);
                    // A cached fix is used only while no latitude is known yet. With both
                    // providers on, the GPS fix is checked first and wins, because the network
                    // provider then finds a latitude already set.
                    if (last != null && myApp.getLatitude() == null) {
                        onLocationChanged(last);
                    }
                }
            }
        } catch (SecurityException e) {
            // The loop is inside the try, so a SecurityException on one provider also skips the
            // providers after it.
            Log.e(TAG, "Location permission not granted", e);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Keeps one step of history: the old location is always the fix just before the current
        // one.
        if (myApp.newLocation != null) {
            myApp.setOldLocation(myApp.newLocation);
        }
        myApp.newLocation = location;
        myApp.setLatitude(location.getLatitude());
        myApp.setLongitude(location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
