package com.priletor.roaderappdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.priletor.roaderappdriver.newmain.NewMainActivity;
import com.priletor.roaderappdriver.notification.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class LaunchActivityTest extends AppTestBase {

    /**
     * setup takes the activity through its start-up lifecycle, and the extra second of looper time
     * lets work it posts with a short delay run before the test looks at it.
     */
    private LaunchActivity launch() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return activity;
    }

    /**
     * Each call consumes the intent it returns, so a later call gives the next started activity or
     * null.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Returns null only when no dialog was ever created; a dismissed dialog still counts.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void activeDriverReachesHomeAfterTheSplash() {
        launch();
        // JobKey appears once the backend reply has been handled; the active driver's value is
        // "true".
        idleUntil(() -> app.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).contains("JobKey"));
        assertEquals("true", app.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).getString("JobKey", ""));
        // The reply alone starts no screen; the home screen comes only after the two further
        // seconds below.
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(NewMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pushRegistrationGivesTheAppItsToken() {
        launch();
        // Robolectric records started services without running them, so the test runs
        // RegistrationIntentService's handleIntent itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        assertTrue(app.getGcmId().length() > 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
    }

    @Test
    public void locationFixesFeedTheApp() {
        launch();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location first = new Location(LocationManager.GPS_PROVIDER);
        first.setLatitude(3.1390);
        first.setLongitude(101.6869);
        // Each fix is stamped with the shadowed clock's current time.
        first.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(first);
        // Moving the clock by the app's tracker update time between the two fixes is what the
        // asserts rely on: the second fix becomes the current position and the first becomes the
        // old location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.getTrackerUpdateTime()));
        Location second = new Location(LocationManager.GPS_PROVIDER);
        second.setLatitude(3.1500);
        second.setLongitude(101.7000);
        second.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3.1500, app.getLatitude(), 1e-9);
        assertEquals(101.7000, app.getLongitude(), 1e-9);
        assertEquals(3.1390, app.getOldLocation().getLatitude(), 1e-9);
    }

    @Test
    public void unknownDeviceGoesToOnboarding() {
        // setImei re-runs app.onCreate, so the app reads this IMEI before LaunchActivity is built.
        setImei("359000000000001");
        LaunchActivity activity = launch();
        // The activity finishes when it hands over to the next screen, which is read right after.
        idleUntil(activity::isFinishing);
        assertEquals(OnBoardActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void suspendedDriverMayContinueOrCallSupport() {
        setImei("490154203237518");
        LaunchActivity activity = launch();
        idleUntil(() -> "Account been suspended".equals(dialogMessage()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Continue", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Call support", dialog.getButton(Dialog.BUTTON_NEGATIVE).getText().toString());
        // The suspended state is stored under JobKey before the driver chooses, and Continue still
        // leads home.
        assertEquals("SUSPENDED", activity.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).getString("JobKey", ""));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void driverNotYetActivatedIsTold() {
        setImei("353918057329012");
        launch();
        idleUntil(() -> "Thank you for registering with us \n Account not activate".equals(dialogMessage()));
        // the call permission is never asked for at run time: Call support opens the dialer
        shadowOf(app).denyPermissions(android.Manifest.permission.CALL_PHONE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's handler so that the dial intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0300000000", call.getDataString());
    }

    @Test
    public void serverErrorGivesADialog() {
        synchronized (backend.state()) {
            backend.state().getAsJsonObject("drivers").addProperty("broken", "not a driver");
        }
        launch();
        idleUntil(() -> "Something went wrong, please try again".equals(dialogMessage()));
    }

    @Test
    public void noNetworkGivesItsDialog() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the dialog is already showing when launch
        // returns, with no backend wait.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals("Check your internet connection", dialogMessage());
    }

    @Test
    public void gpsOffAsksForTheLocationSettings() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is switched off; the network provider stays on from AppTestBase.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        assertEquals("Enable GPS in your settings for receiving active location details.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens the system location settings.
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }
}
