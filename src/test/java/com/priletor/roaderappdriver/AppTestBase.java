package com.priletor.roaderappdriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.priletor.roaderappdriver.utils.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs each test against a fresh backend stand-in (stubs/server, seeded from seed.json) on the port
 * R.string.mainURL names, on a device with network, both location providers on, the app's
 * permissions granted and the IMEI of the seeded active taxi driver.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String TAXI_IMEI = "356938035643809";
    protected BackendServer backend;
    protected MyApplication app;

    @Before
    public void startBackendAndDevice() {
        backend = startBackend();
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        setImei(TAXI_IMEI);
    }

    @After
    public void stopBackend() throws Exception {
        Field instance = VolleySingleton.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        VolleySingleton volley = (VolleySingleton) instance.get(null);
        if (volley != null) {
            volley.getRequestQueue().stop();
            instance.set(null, null);
        }
        backend.stop();
    }

    /** Waits while another test run on this machine holds the port. */
    private static BackendServer startBackend() {
        long deadline = System.currentTimeMillis() + 300000;
        while (true) {
            try {
                return BackendServer.start(18089, Paths.get("stubs/server/seed.json"));
            } catch (RuntimeException busy) {
                if (System.currentTimeMillis() > deadline) {
                    throw busy;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** The device reports this IMEI; the app reads it again as it does at start. */
    protected void setImei(String imei) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
        app.onCreate();
    }

    /** Runs the main looper (and lets Volley's threads work) until the condition holds, or fails. */
    protected static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
