/*
 * Feeds push messages through the same path a real one takes. A GCM RECEIVE broadcast for the
 * app's package is turned by the receiver into a start of MyGcmListenerService, which the test
 * then runs by hand. In these tests the leading "#NN" of the message selects the outcome: a
 * new-booking alert, an announcement, a cancellation screen or a kitchen-order notification. The
 * online flag in shared preferences decides whether a new-booking alert opens. Accepting or
 * ignoring an alert is checked against booking state in the test backend.
 */
package com.priletor.roaderappdriver.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.priletor.roaderappdriver.AppTestBase;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.announcement.AnnouncementActivity;
import com.priletor.roaderappdriver.job.taxi.JobCancelActivity;
import com.priletor.roaderappdriver.job.taxi.JobNewBookingActivity;
import com.priletor.roaderappdriver.newmain.NewMainActivity;
import com.priletor.roaderappdriver.notification.MyGcmListenerService;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowToast;

/** The new booking alert and push messages. */
public class PushAndNewBookingTest extends AppTestBase {

    /** A push as GCM hands it over: the RECEIVE broadcast with the app's package as its category,
     *  forwarded by GcmReceiver to the listener service. */
    private Intent push(String message) {
        Intent broadcast = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("from", "123456").putExtra("message", message);
        // Idling the main looper delivers the broadcast to the receiver, which starts the service.
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent toService = shadowOf(app).getNextStartedService();
        assertEquals(MyGcmListenerService.class.getName(), toService.getComponent().getClassName());
        // The service is created and given one start command, with start id 1, which handles the
        // message.
        Robolectric.buildService(MyGcmListenerService.class, toService).create().startCommand(0, 1);
        // Null when the message starts no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Stored as the string "true" or "false" under "JobKey", the online state the alert path
     * checks.
     */
    private void setOnline(String flag) {
        app.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).edit().putString("JobKey", flag).commit();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads one field of a booking from backend state under the state's lock.
     */
    private String bookingField(String ref, String key) {
        synchronized (backend.state()) {
            return backend.state().getAsJsonObject("bookings").getAsJsonObject(ref).get(key).getAsString();
        }
    }

    @Test
    public void newBookingPushWhileOnlineShowsBookingAndAcceptConfirmsIt() {
        setOnline("true");
        Intent alert = push("#01 (BK1001)");
        assertEquals(JobNewBookingActivity.class.getName(), alert.getComponent().getClassName());
        JobNewBookingActivity a = Robolectric.buildActivity(JobNewBookingActivity.class, alert).setup().get();
        idleUntil(() -> text(a, R.id.tvBookingRef).equals("BK1001"));
        assertEquals("KL Sentral, Kuala Lumpur", text(a, R.id.tvPickupAddress));
        assertEquals("02 Jun 2030", text(a, R.id.tvPickupDate));
        assertEquals("09:30 AM", text(a, R.id.tvPickupTime));
        assertEquals("MYR (65 - 80)", text(a, R.id.tvEstimate));
        assertEquals("55.2 KM", text(a, R.id.tvDistance));
        // Five seconds of the countdown pass; accepting either 24 or 25 leaves one tick of slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(text(a, R.id.tvTimer).matches("2[45]"));

        a.findViewById(R.id.btnAccept).performClick();
        idleUntil(a::isFinishing);
        assertEquals(NewMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Accepting sets the home tab preference to "1", and the backend records the booking as
        // confirmed for this driver.
        assertEquals("1", app.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).getString("tab", ""));
        assertEquals("confirmed", bookingField("BK1001", "status"));
        assertEquals("D001", bookingField("BK1001", "driver"));
    }

    @Test
    public void newBookingPushWhileOfflineOpensNothing() {
        setOnline("false");
        // While offline, the new-booking push opens no activity.
        assertNull(push("#01 (BK1001)"));
    }

    @Test
    public void alertForMissingBookingClosesAndUnansweredAlertTimesOut() {
        setOnline("true");
        JobNewBookingActivity gone = Robolectric.buildActivity(JobNewBookingActivity.class, push("#01 (BK9999)")).setup().get();
        // A booking reference the backend does not know makes the alert close with a toast.
        idleUntil(gone::isFinishing);
        assertEquals("No booking at current time", ShadowToast.getTextOfLatestToast());

        JobNewBookingActivity waiting = Robolectric.buildActivity(JobNewBookingActivity.class, push("#01 (BK1002)")).setup().get();
        idleUntil(() -> text(waiting, R.id.tvBookingRef).equals("BK1002"));
        // With 31 seconds unanswered the alert closes, and the booking stays pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(waiting.isFinishing());
        assertEquals("pending", bookingField("BK1002", "status"));
    }

    @Test
    public void announcementAndCancelPushesOpenTheirScreensWithTheText() {
        Intent ann = push("#02 (Office closed on Monday)");
        assertEquals(AnnouncementActivity.class.getName(), ann.getComponent().getClassName());
        // recreate rebuilds the screen, and the text must still be shown afterwards.
        Activity a = Robolectric.buildActivity(AnnouncementActivity.class, ann).setup().recreate().get();
        assertEquals("Office closed on Monday", text(a, R.id.tvAnnoucement));
        a.findViewById(R.id.btnClose).performClick();
        assertTrue(a.isFinishing());

        Intent cancel = push("#03 (Booking BK0901 was cancelled by the customer)");
        assertEquals(JobCancelActivity.class.getName(), cancel.getComponent().getClassName());
        Activity c = Robolectric.buildActivity(JobCancelActivity.class, cancel).setup().get();
        assertEquals("Booking BK0901 was cancelled by the customer", text(c, R.id.tvAnnoucement));
    }

    @Test
    public void kitchenOrderPushPostsNotification() {
        // A kitchen-order push starts no activity; it posts a notification with id 2 instead.
        assertNull(push("#04 (OD2001)"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(2);
        assertEquals("Kitchen order", shadowOf(n).getContentTitle().toString());
        assertEquals("You have a new order (OD2001)", shadowOf(n).getContentText().toString());
        // Tapping the notification opens the launcher activity.
        assertEquals("com.priletor.roaderappdriver.LaunchActivity",
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
