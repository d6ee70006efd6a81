/*
 * Checks the taxi job screen when it is started with the extras the job list adapter would pass.
 * Tapping the pickup address opens a maps intent, and tapping the phone asks for confirmation,
 * then dials. btnCompleted acts as Arrived: the backend either completes the booking or the screen
 * shows a not-nearby dialog. btnOTW acts as cancel: a confirmation shows the stored cancel count,
 * then the booking is cancelled and the launcher opens. Other tests check the failure toasts and
 * retries against a closed port, and that the phone stops blinking once the screen is destroyed.
 */
package com.priletor.roaderappdriver.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.priletor.roaderappdriver.AppTestBase;
import com.priletor.roaderappdriver.LaunchActivity;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.job.taxi.JobDetailsActivity;
import com.priletor.roaderappdriver.newmain.NewMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taxi job details, started with the extras JobAdapter puts. */
public class TaxiJobDetailsTest extends AppTestBase {

    private JobDetailsActivity open(String ref, String from, String note, String phone) {
        return start(ref, from, note, phone).get();
    }

    /**
     * Returns the controller so a test can drive the lifecycle after setup.
     */
    private ActivityController<JobDetailsActivity> start(String ref, String from, String note, String phone) {
        Intent i = new Intent(app, JobDetailsActivity.class)
                .putExtra("bookingRef", ref).putExtra("pickupAddress", from).putExtra("dropOff", "Subang Airport")
                .putExtra("deliveryDate", "01 Jun 2030").putExtra("deliveryTime", "08:00 AM")
                .putExtra("serviceType", "101").putExtra("note", note).putExtra("phone", phone)
                .putExtra("tips", "3.00").putExtra("timetag", "AM").putExtra("status", "confirmed")
                .putExtra("picklat", "3.0730").putExtra("picklong", "101.6070").putExtra("bookingTag", "0");
        return Robolectric.buildActivity(JobDetailsActivity.class, i).setup();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String status(String ref) {
        synchronized (backend.state()) {
            return backend.state().getAsJsonObject("bookings").getAsJsonObject(ref).get("status").getAsString();
        }
    }

    /**
     * Null when the newest dialog is not an AlertDialog, for example a progress dialog.
     */
    private AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    @Test
    public void detailsShowTheJobAndArrivedCompletesIt() {
        JobDetailsActivity a = open("BK0902", "KLCC", "", "0175555555");
        assertEquals("BK0902", text(a, R.id.tvBookingRef));
        assertEquals("KLCC", text(a, R.id.tvPickupAddress));
        // The note is shown in tvTotalPrice; with no note, a call prompt appears there instead.
        assertEquals("Please call me", text(a, R.id.tvTotalPrice));
        assertEquals("RM 3.00", text(a, R.id.tvTips));
        a.findViewById(R.id.tvPickupAddress).performClick();
        // The maps intent targets the pickup coordinates given in the extras.
        assertEquals(Uri.parse("http://maps.google.com/maps?daddr=3.0730,101.6070"), shadowOf(a).getNextStartedActivity().getData());
        a.findViewById(R.id.tvPhone).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the confirmation's work, so the dial intent has been started before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0175555555", call.getDataString());

        a.findViewById(R.id.btnCompleted).performClick();
        idleUntil(a::isFinishing);
        assertEquals(NewMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Arrival sets the home tab preference to "2".
        assertEquals("2", app.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).getString("tab", ""));
        assertEquals("completed", status("BK0902"));
    }

    @Test
    public void arrivedBeforeReachingTheCustomerShowsNotNearbyDialog() {
        JobDetailsActivity a = open("BK0901", "Sunway Pyramid", "Gate B", "0174444444");
        assertEquals("Gate B", text(a, R.id.tvTotalPrice));
        // For BK0901 the screen reports that the driver is not near the customer, and the booking
        // stays confirmed.
        a.findViewById(R.id.btnCompleted).performClick();
        idleUntil(() -> dialog() != null && dialog().isShowing());
        assertEquals("We detect your location is not nearby to customer",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("confirmed", status("BK0901"));
    }

    @Test
    public void cancelAfterConfirmingIsRecordedAndGoesBackToLaunch() {
        // The stored cancel count appears in the confirmation text.
        app.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).edit().putString("cancel", "1").commit();
        JobDetailsActivity a = open("BK0901", "Sunway Pyramid", "", "0174444444");
        a.findViewById(R.id.btnOTW).performClick();
        AlertDialog confirm = dialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith("You already cancel 1 times"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(a::isFinishing);
        assertEquals(LaunchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("canceled", status("BK0901"));
    }

    /** The requests go to a closed port (stopping the backend frees the shared port to other runs). */
    @Test
    public void arrivedAndCancelFailingOnTheNetworkAreShownAndCanBeSentAgain() {
        // Nothing listens on port 1 of the loopback, so every request fails at once.
        app.mainURL = "http://127.0.0.1:1/";
        JobDetailsActivity a = open("BK0901", "Sunway Pyramid", "", "0174444444");
        a.findViewById(R.id.btnCompleted).performClick();
        ProgressDialog completing = (ProgressDialog) ShadowDialog.getLatestDialog();
        idleUntil(() -> !completing.isShowing());
        // A failed arrival closes its progress dialog and shows a connection toast.
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btnCompleted).performClick();
        // A second tap opens a new progress dialog, so the request can be sent again.
        assertTrue(ShadowDialog.getLatestDialog() != completing && ShadowDialog.getLatestDialog().isShowing());
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

        for (int attempt = 0; attempt < 2; attempt++) {
            a.findViewById(R.id.btnOTW).performClick();
            // Each cancel attempt is confirmed first; idling then lets the confirmation start the
            // request with its progress dialog.
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog canceling = ShadowDialog.getLatestDialog();
            assertTrue(canceling instanceof ProgressDialog);
            idleUntil(() -> !canceling.isShowing());
        }
        // Robolectric resets the toast count for each test, so these are the four toasts for the
        // four failed requests.
        assertEquals(4, ShadowToast.shownToastCount());
    }

    @Test
    public void phoneStopsBlinkingWhenTheScreenIsDestroyed() throws InterruptedException {
        ActivityController<JobDetailsActivity> c = start("BK0901", "Sunway Pyramid", "", "0174444444");
        View phone = c.get().findViewById(R.id.tvPhone);
        // The screen is paused, stopped and destroyed before any sampling.
        c.pause().stop().destroy();
        // Real sleeps let a timer on wall-clock time fire, and each idle runs whatever it posted
        // to the main looper.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        // The visibility after the first pass is the one expected to last.
        int shown = phone.getVisibility();
        // Twenty-five samples taken 100 ms apart cover 2.5 seconds with no change in visibility.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown, phone.getVisibility());
        }
    }
}
