/*
 * Keeps app-wide device and configuration data in one Application object that Android creates
 * before any activity. onCreate stores the instance in a static field, then fills in the device
 * ID, the server base URL, the model, the OS release, the app version and the location-tracking
 * interval and distance. Other code reads and writes these through getInstance() or a cast of the
 * application context. It also offers a lazily built analytics tracker, network and GPS checks,
 * and plain accessors for the push ID, the last coordinates and a previous Location.
 */
package com.priletor.roaderappdriver;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.priletor.roaderappdriver.utils.GPSstatus;

import io.fabric.sdk.android.Fabric;

public class MyApplication extends Application {

    protected static final String TAG = "MyApplication";
    public String mainURL;
    public String androidVersion;
    public String phoneModel;
    public String versionName;
    public String strIMEI;
    public String gcmId;
    public int updateTimeMillis;
    public int movingDistanceMeter;
    public int versionCode;
    public Double latitude;
    public Double longitude;
    public Location oldLocation, newLocation;


    private static MyApplication sInstance;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance and getAppContext work during the rest of startup; before
        // this line getInstance returns null and getAppContext throws NullPointerException.
        sInstance = this;
        Fabric.with(this, new Crashlytics());

        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        setImei(manager.getDeviceId());

        mainURL = getResources().getString(R.string.mainURL);

        phoneModel = Build.MODEL;
        androidVersion = Build.VERSION.RELEASE;

        PackageInfo pInfo = null;
        try {
            // If the lookup fails, the trace is printed, versionName stays null, versionCode stays
            // 0 and startup carries on.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Defaults come from integer resources; the setters only store the value, so other code
        // can change them at runtime.
        setTrackerUpdateTime(this.getResources().getInteger(R.integer.updateMilliSeconds) );
        setMovingDistanceMeter(this.getResources().getInteger(R.integer.distanceMeter) );
    }

    public static synchronized MyApplication getInstance() {
        return sInstance;
    }

    /**
     * Returns the application context
     *
     * @return application context
     */
    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Built on the first call and reused after that; synchronized stops two threads from each
        // creating a tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }

    public boolean isNetworkAvailable(){
        boolean isNetworkAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) sInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any non-null active network counts, whether or not it is actually connected.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // any active network counts, whatever its type
        if(networkInfo != null)
        {
            isNetworkAvailable = true;
        }
        return isNetworkAvailable;
    }

    public boolean isGPSAvailable(){
        GPSstatus netStat = new GPSstatus(this);
        boolean networkStatus = netStat.getMobileLocationStatus();
        boolean gpsStatus = netStat.getGPSStatus();

        // True only when both GPSstatus checks return true.
        return networkStatus&&gpsStatus;
    }

    public void setImei(String imei) {
        this.strIMEI = imei;
    }

    public String getImei() {
        return this.strIMEI;
    }

    public void setGcmId(String gcm) {
        this.gcmId = gcm;
    }
    public String getGcmId() {
        return this.gcmId;
    }

    public void setTrackerUpdateTime(int millis) {
        this.updateTimeMillis = millis;
    }

    public int getTrackerUpdateTime() {
        return this.updateTimeMillis;
    }

    public void setMovingDistanceMeter(int distanceMeter) {
        this.movingDistanceMeter = distanceMeter;
    }

    public int getMovingDistanceMeter() {
        return this.movingDistanceMeter;
    }

    public void setLatitude(Double Loclatitude){
        this.latitude = Loclatitude;
    }

    public Double getLatitude(){
        return this.latitude;
    }
    public void setLongitude(Double Loclongitude){
        this.longitude = Loclongitude;
    }

    public Double getLongitude(){
        return this.longitude;
    }

    public void setOldLocation(Location oldLoc) { this.oldLocation = oldLoc; }

    public Location getOldLocation() { return this.oldLocation; }
}
