/*
 * Robolectric tests of the drawer home: its header, toolbar button, news list, online switch and
 * the screen each drawer entry leads to, then a driver with no photo whose network fails. select
 * runs a navigation entry's action, count reads a tab's item count from the child fragments of the
 * fragment in R.id.frame, and dialogButton clicks a button of the latest dialog. The offline test
 * stops Volley's request queue so a request is held while the driver switches screens, then starts
 * it again, so the error arrives after the driver has left Account.
 */
package com.priletor.roaderappdriver.unused;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.priletor.roaderappdriver.AppTestBase;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.WelreNex.WelrenexActivity;
import com.priletor.roaderappdriver.claim.ClaimActivity;
import com.priletor.roaderappdriver.newmain.NewMainActivity;
import com.priletor.roaderappdriver.newmain.TabActive;
import com.priletor.roaderappdriver.referral.ReferralActivity;
import com.priletor.roaderappdriver.utils.AboutActivity;
import com.priletor.roaderappdriver.utils.VolleySingleton;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /** The drawer home reached after a claim, with its header, switch and every drawer entry. */
    @Test
    public void drawerHomeHeaderSwitchAndEntries() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The header is the first header view of the navigation view.
        android.view.View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // The profile loads asynchronously, so the test waits for the name to fill.
        idleUntil(() -> text(header, R.id.taxi_name).length() > 0);
        assertEquals("Ahmad Bin Ali", text(header, R.id.taxi_name));
        assertEquals("WXY1234", text(header, R.id.no_plate));
        // This header shows the prepaid amount with an RM prefix, where the tabbed home uses MYR.
        assertEquals("RM 25.00", text(header, R.id.prepaid));
        assertEquals("Points : 10", text(header, R.id.points));

        // the menu button is dark on the light toolbar, and tapping it opens the drawer
        Toolbar bar = (Toolbar) home.findViewById(R.id.toolbar);
        // The icon is expected as a BitmapDrawable, and its middle pixel is sampled.
        Bitmap icon = ((BitmapDrawable) bar.getNavigationIcon()).getBitmap();
        int px = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        // Fully opaque with a luminance under 0.3 counts as dark.
        assertTrue(Color.alpha(px) == 255 && Color.luminance(px) < 0.3f);
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.nav_drawer);
        // Closed without animation so that the open asserted below comes from the click.
        drawer.closeDrawer(GravityCompat.START, false);
        // The navigation button is an ImageButton child of the toolbar, so clicking each
        // ImageButton child reaches it.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        // Thirty frames of 16 ms, about 480 ms, with computeScroll advancing the drawer's slide on
        // each frame.
        for (int frame = 0; frame < 30; frame++) { // the drawer slides open, a frame at a time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        // News: the announcements
        ListView news = (ListView) home.findViewById(R.id.listNews);
        // The news list on the first screen loads asynchronously; the fixture has two items.
        idleUntil(() -> news.getCount() == 2);

        // online/offline switch in the menu's action view
        TextView sw = (TextView) home.findViewById(R.id.tvSwitch);
        // Each tap asks first: positive goes ONLINE and posts one notification, negative goes
        // OFFLINE and clears them.
        sw.performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("ONLINE", sw.getText().toString());
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        sw.performClick();
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("OFFLINE", sw.getText().toString());
        assertEquals(0, shadowOf(nm).size());

        // My Job: confirmed and completed tabs
        select(home, R.id.navigation_item_2);
        // count gives 0 until a tab's view and adapter exist, so the wait tolerates either tab
        // loading late.
        idleUntil(() -> count(home, TabConfirmedFragment.class) == 2 && count(home, TabCompletedFragment.class) == 1);

        // Find Job: the waiting bookings, accept one
        select(home, R.id.navigation_item_3);
        Intent find = shadowOf(home).getNextStartedActivity();
        assertEquals(NewBookingActivity.class.getName(), find.getComponent().getClassName());
        // the vehicle type registration stored on this device
        home.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).edit().putString("VehicleType", "Taxi").commit();
        NewMainActivity.tabLayout = null; // the tabbed home has not run in this process
        NewBookingActivity booking = Robolectric.buildActivity(NewBookingActivity.class, find).setup().get();
        RecyclerView pending = (RecyclerView) booking.findViewById(R.id.recyclerview);
        // Waits for both the item count and laid-out children, so row 0 exists to be clicked.
        idleUntil(() -> pending.getAdapter().getItemCount() == 3 && pending.getChildCount() > 0);
        ((TabActive) booking.getSupportFragmentManager().findFragmentById(R.id.frame)).onRefresh(); // pull to refresh
        idleUntil(() -> pending.getAdapter().getItemCount() == 3 && pending.getChildCount() > 0);
        pending.getChildAt(0).findViewById(R.id.btnAccept).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the accept, the booking screen starts NewMainActivity.
        idleUntil(() -> shadowOf(booking).peekNextStartedActivity() != null);
        assertEquals(NewMainActivity.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
        assertEquals("D001", backend.state().getAsJsonObject("bookings").getAsJsonObject("BK1001").get("driver").getAsString());

        // Account: downline, referral and claim
        select(home, R.id.navigation_item_4);
        // textOrNull returns null until the Account layout is inflated, so the wait can poll
        // before the view exists.
        idleUntil(() -> "RM 60.50".equals(textOrNull(home, R.id.tvGrandTotal)));
        assertEquals("Ahmad Bin Ali", text(home.getWindow().getDecorView(), R.id.tvName));
        home.findViewById(R.id.btnReferal).performClick();
        assertEquals(ReferralActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Claim asks first; after the positive button the claim screen gets the total as "60.5"
        // and the profile's email.
        home.findViewById(R.id.btnClaim).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent claim = shadowOf(home).getNextStartedActivity();
        assertEquals(ClaimActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals("60.5", claim.getStringExtra("claim"));
        assertEquals("ahmad@example.com", claim.getStringExtra("email"));

        // Top-up and About
        select(home, R.id.navigation_item_5);
        // Top-up opens WelrenexActivity, and the About menu item opens AboutActivity.
        home.findViewById(R.id.btnTopup).performClick();
        assertEquals(WelrenexActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.menu_about);
        assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The drawer home for a driver without a photo, then without network: the header fills, Account neither fails late nor on Claim. */
    @Test
    public void driverWithoutPhotoThenOffline() throws Exception {
        synchronized (backend.state()) {
            backend.state().getAsJsonObject("drivers").getAsJsonObject("D001").addProperty("Image_Profile", "");
        }
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.view.View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        idleUntil(() -> text(header, R.id.taxi_name).length() > 0);
        assertEquals("WXY1234", text(header, R.id.no_plate));
        // With no photo, the stored "profile" setting is an empty string, not absent.
        assertEquals("", home.getSharedPreferences("RoaderDriver", Context.MODE_PRIVATE).getString("profile", null));

        // the backend can't be reached, and the error is slow to come: the driver opens Account and leaves first
        app.mainURL = "http://127.0.0.1:9/";
        RequestQueue volley = VolleySingleton.getInstance().getRequestQueue();
        // Stopping the queue holds the Account request, so its failure comes only after the driver
        // has moved on.
        volley.stop();
        select(home, R.id.navigation_item_4);
        select(home, R.id.navigation_item_1);
        // Restarting lets the held requests run and fail; the news screen then shows its empty
        // text.
        volley.start();
        TextView newsEmpty = (TextView) home.findViewById(R.id.tvEmpty);
        idleUntil(() -> newsEmpty.getText().length() > 0);
        // The real sleep gives the network threads time to deliver their errors, and the next wait
        // lets their main-thread callbacks run.
        Thread.sleep(300);
        idleUntil(() -> true);

        // Account again: the error shows, and Claim has nothing to claim
        select(home, R.id.navigation_item_4);
        // On the second Account visit the connection error shows in an alert dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Check your internet connection",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // With no total loaded, Claim refuses with a toast after the confirmation.
        home.findViewById(R.id.btnClaim).performClick();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sorry, insufficient amount to claim", ShadowToast.getTextOfLatestToast());
    }

    private void select(MainActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idleUntil(() -> true);
    }

    private static int count(MainActivity home, Class<?> tab) {
        // The fragment in R.id.frame holds the job tabs in its child fragment manager.
        Fragment jobs = home.getSupportFragmentManager().findFragmentById(R.id.frame);
        for (Fragment f : jobs.getChildFragmentManager().getFragments()) {
            // Tabs whose view is not yet created are skipped, so the result falls through to 0.
            if (tab.isInstance(f) && f.getView() != null) {
                RecyclerView.Adapter a = ((RecyclerView) f.getView().findViewById(R.id.recyclerview)).getAdapter();
                return a == null ? 0 : a.getItemCount();
            }
        }
        return 0;
    }

    private void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idleUntil(() -> true);
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String textOrNull(Activity a, int id) {
        TextView t = (TextView) a.findViewById(id);
        return t == null ? null : t.getText().toString();
    }
}
