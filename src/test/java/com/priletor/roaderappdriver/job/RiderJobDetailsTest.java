/*
 * Checks the delivery order screen when it is started with the extras the list adapter would pass.
 * The screen loads the order's kitchens and meals from the test backend into nested RecyclerViews.
 * Its On the way and Completed buttons update the order's status there, show a toast, finish the
 * screen and return home. The status extra picks the button: with "confirmed" Completed is hidden,
 * and with "otw" On the way is hidden and Completed shown. The last test sends both requests to a
 * closed port to check that a failed request leaves the button usable.
 */
package com.priletor.roaderappdriver.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priletor.roaderappdriver.AppTestBase;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.job.rider.RiderJobDetailsActivity;
import com.priletor.roaderappdriver.newmain.NewMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Delivery order details, started with the extras RiderJobAdapter puts (a tall screen shows every kitchen). */
@Config(qualifiers = "h800dp")
public class RiderJobDetailsTest extends AppTestBase {

    private RiderJobDetailsActivity open(String ref, String status) {
        // open stores an IMEI before building; build alone is used where the IMEI was already set.
        setImei("352099001761481");
        return build(ref, status);
    }

    private RiderJobDetailsActivity build(String ref, String status) {
        Intent i = new Intent(app, RiderJobDetailsActivity.class)
                .putExtra("bookingRef", ref).putExtra("deliveryDate", "02 Jun 2030").putExtra("deliveryTime", "12:30 PM")
                .putExtra("status", status).putExtra("totalPrice", "31.50").putExtra("addressCustomer", "12 Jalan Ampang")
                .putExtra("custName", "Nurul Huda").putExtra("custPhone", "0181111111").putExtra("custLat", "3.1600")
                .putExtra("custLong", "101.7150").putExtra("promo", "").putExtra("orderTag", "1");
        return Robolectric.buildActivity(RiderJobDetailsActivity.class, i).setup().get();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String status(String ref) {
        synchronized (backend.state()) {
            return backend.state().getAsJsonObject("orders").getAsJsonObject(ref).get("status").getAsString();
        }
    }

    /** "name: meal x qty MYR price, ..." for each kitchen row on screen. */
    private String kitchens(Activity a) {
        // Only attached rows are read, so every kitchen must fit on screen, hence the tall-screen
        // qualifier.
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_list_kitchen);
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < rv.getChildCount(); k++) {
            View row = rv.getChildAt(k);
            sb.append(text(row, R.id.kitchenName)).append(":");
            RecyclerView meals = (RecyclerView) row.findViewById(R.id.rv_meal_item);
            for (int m = 0; m < meals.getChildCount(); m++) {
                View meal = meals.getChildAt(m);
                sb.append(" ").append(text(meal, R.id.tvMealName)).append(" ").append(text(meal, R.id.tvMealQty))
                        .append(" ").append(text(meal, R.id.tvMealPrice)).append(",");
            }
            sb.append("\n");
        }
        return sb.toString();
    }

    @Test
    public void detailsShowKitchensWithMealsAndOnTheWayThenOffersCompleted() {
        RiderJobDetailsActivity a = open("OD2001", "confirmed");
        View root = a.getWindow().getDecorView();
        assertEquals("Nurul Huda", text(root, R.id.tvCustomerName));
        assertEquals("02 Jun 2030", text(root, R.id.tvPickupDate));
        assertEquals("12:30 PM", text(root, R.id.tvPickupTime));
        assertEquals("MYR 31.50", text(root, R.id.tvTotalPrice));
        assertEquals(View.GONE, a.findViewById(R.id.btnCompleted).getVisibility());
        // Both kitchens have arrived once the list holds two rows.
        idleUntil(() -> ((RecyclerView) a.findViewById(R.id.rv_list_kitchen)).getChildCount() == 2);
        assertEquals("Dapur Mak Cik: Nasi Lemak x 2 MYR 6.50, Teh Tarik x 2 MYR 2.50,\n"
                + "Kedai Roti Canai: Roti Canai x 3 MYR 1.50, Mee Goreng x 1 MYR 7.00,\n", kitchens(a));
        // With CALL_PHONE denied, tapping a kitchen's phone is expected to open the dialer rather
        // than place a call.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        ((RecyclerView) a.findViewById(R.id.rv_list_kitchen)).getChildAt(0).findViewById(R.id.kitchenPhone).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0321111111", call.getDataString());

        // On the way sets the status to "otw" in the backend, shows a toast and returns home.
        a.findViewById(R.id.btnOTW).performClick();
        idleUntil(a::isFinishing);
        assertEquals("otw", status("OD2001"));
        assertEquals("Safe ride", ShadowToast.getTextOfLatestToast());
        assertEquals(NewMainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Reopened with status "otw", the screen offers Completed in place of On the way.
        RiderJobDetailsActivity again = open("OD2001", "otw");
        assertEquals(View.GONE, again.findViewById(R.id.btnOTW).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnCompleted).getVisibility());
        again.findViewById(R.id.btnCompleted).performClick();
        idleUntil(again::isFinishing);
        assertEquals("completed", status("OD2001"));
        assertEquals("Completed, thanks", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverRefusalShowsItsReason() {
        // The extra says "otw" but the backend still holds "confirmed", so the server refuses
        // Completed; its reason is shown as a toast and the status stays as it was.
        RiderJobDetailsActivity a = open("OD2001", "otw");
        a.findViewById(R.id.btnCompleted).performClick();
        idleUntil(a::isFinishing);
        assertEquals("Order is not on the way", ShadowToast.getTextOfLatestToast());
        assertEquals("confirmed", status("OD2001"));
    }

    /** The requests go to a closed port (stopping the backend frees the shared port to other runs). */
    @Test
    public void onTheWayAndCompletedFailingOnTheNetworkCanBeSentAgain() {
        setImei("352099001761481");
        // Nothing listens on port 1 of the loopback, so every request fails at once.
        app.mainURL = "http://127.0.0.1:1/";
        RiderJobDetailsActivity a = build("OD2001", "confirmed");
        // Waits for the initial load's spinner to go away before any button is pressed.
        idleUntil(() -> a.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        for (int attempt = 0; attempt < 2; attempt++) {
            a.findViewById(R.id.btnOTW).performClick();
            // The bottom spinner shows as soon as the request is sent; after the failure it is
            // gone and On the way is still offered, on both attempts.
            assertEquals(View.VISIBLE, a.findViewById(R.id.progBottom).getVisibility());
            idleUntil(() -> a.findViewById(R.id.progBottom).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, a.findViewById(R.id.btnOTW).getVisibility());
        }

        RiderJobDetailsActivity otw = build("OD2002", "otw");
        idleUntil(() -> otw.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        int toasts = ShadowToast.shownToastCount();
        otw.findViewById(R.id.btnCompleted).performClick();
        // Each failed Completed request adds exactly one toast, and the button still works for a
        // second try.
        idleUntil(() -> ShadowToast.shownToastCount() == toasts + 1);
        otw.findViewById(R.id.btnCompleted).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
    }
}
