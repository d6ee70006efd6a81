/*
 * Robolectric tests that drive the tabbed driver home from launch through its tab lists, menu and
 * online toggle, checking the screen text, the intents started, the notifications and the booking
 * records held by the test backend. home() builds LaunchActivity, waits for it to finish, then
 * hands the intent it started to open(), which builds NewMainActivity and waits for the static tab
 * layout to be set; every test needs this before it reads tab titles. list, refresh and row find a
 * tab's fragment and scroll a row into view until it is bound, so rows off screen can still be
 * read. booking and takenByAnother read and change the backend state under a lock on that state
 * object.
 */
package com.priletor.roaderappdriver.newmain;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priletor.roaderappdriver.AppTestBase;
import com.priletor.roaderappdriver.LaunchActivity;
import com.priletor.roaderappdriver.R;
import com.priletor.roaderappdriver.WelreNex.WelrenexActivity;
import com.priletor.roaderappdriver.income.IncomeActivity;
import com.priletor.roaderappdriver.job.rider.RiderJobDetailsActivity;
import com.priletor.roaderappdriver.job.taxi.Job;
import com.priletor.roaderappdriver.job.taxi.JobAdapter;
import com.priletor.roaderappdriver.job.taxi.JobDetailsActivity;
import com.priletor.roaderappdriver.referral.ReferralActivity;
import com.priletor.roaderappdriver.utils.AboutActivity;
import com.priletor.roaderappdriver.utils.NewsFeedActivity;
import com.priletor.roaderappdriver.utils.SupportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Fixes the screen at 360 by 720 dp so the same layout resources are picked on every run.
 */
@Config(qualifiers = "w360dp-h720dp")
public class HomeTest extends AppTestBase {

    /** From LaunchActivity to the home screen, its tabs built from the profile reply. */
    private NewMainActivity home() {
        // setup() takes the activity through create, start and resume; LaunchActivity is then
        // expected to finish itself and start the home.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Each pass advances the main looper by one second so work posted with a delay gets to
        // run; the loop ends once launch is finishing.
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return launch.isFinishing();
        });
        // getNextStartedActivity returns the intent launch started, and open fails the test unless
        // it targets NewMainActivity.
        return open(shadowOf(launch).getNextStartedActivity());
    }

    private NewMainActivity open(Intent next) {
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        // tabLayout is static and outlives an activity, so clearing it first makes the wait below
        // see the tabs of this new instance, not those left by an earlier one.
        NewMainActivity.tabLayout = null;
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class, next).setup().get();
        // The tabs appear only after an asynchronous load, so setup() returning is not enough;
        // waiting on the field lets callers read titles at once.
        idleUntil(() -> NewMainActivity.tabLayout != null);
        return home;
    }

    private String title(int tab) {
        // Titles carry the list size, for example "ACTIVE (3)", so tests compare the whole string
        // to check a count.
        return String.valueOf(NewMainActivity.tabLayout.getTabAt(tab).getText());
    }

    private RecyclerView list(NewMainActivity home, Class<? extends Fragment> tab) {
        // Matches the exact class, not subclasses, and skips null entries the fragment list may
        // hold; the AssertionError below fires when that tab's fragment is not attached.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f != null && f.getClass() == tab) return (RecyclerView) f.getView().findViewById(R.id.recyclerview);
        throw new AssertionError(tab + " not shown");
    }

    private SwipeRefreshLayout refresh(NewMainActivity home, Class<? extends Fragment> tab) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f != null && f.getClass() == tab) {
                ((SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
                return (SwipeRefreshLayout) f.getView().findViewById(R.id.swipeRefreshLayout);
            }
        throw new AssertionError(tab + " not shown");
    }

    private View row(RecyclerView list, int position) {
        // The holder for a position is null until the RecyclerView lays that row out, so it is
        // scrolled into view first.
        list.scrollToPosition(position);
        // Advances the looper in 100 ms steps until the row at this position is bound.
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String booking(String ref, String key) {
        // Reads under the same lock that the writers in this class take on the state object.
        synchronized (backend.state()) {
            // Throws if the booking or the key is absent, which fails the test rather than
            // returning null.
            return backend.state().getAsJsonObject("bookings").getAsJsonObject(ref).get(key).getAsString();
        }
    }

    @Test
    public void homeShowsTheProfileAndToggleSwitchesOnlineState() {
        NewMainActivity home = home();
        View header = home.findViewById(android.R.id.content);
        assertEquals("Ahmad Bin Ali", text(header, R.id.tvName));
        assertEquals("WXY1234", text(header, R.id.tvPlate));
        assertEquals("Sedan (budget)", text(header, R.id.tvCarType));
        assertEquals("MYR 25.00", text(header, R.id.tvPrepaid));
        assertEquals("Points : 10", text(header, R.id.tvPoints));
        assertEquals("Cancel : 1", text(header, R.id.tvCancelCounter));
        ImageView photo = (ImageView) home.findViewById(R.id.imgProfile);
        // The photo loads asynchronously, so the test waits for a drawable before moving on.
        idleUntil(() -> photo.getDrawable() != null);

        ImageView status = (ImageView) home.findViewById(R.id.imgStatus);
        NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // getCreatedFromResId tells which drawable resource was set on the status image.
        assertEquals(R.drawable.icon_online, shadowOf(status.getDrawable()).getCreatedFromResId());
        // While online, notification 1 is posted as ongoing.
        assertTrue((shadowOf(nm).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // A tap goes offline: the icon changes, JobKey is stored as "false" and notification 1 is
        // removed.
        status.performClick();
        assertEquals(R.drawable.icon_offline, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals("false", home.getSharedPreferences("RoaderDriver", 0).getString("JobKey", ""));
        assertNull(shadowOf(nm).getNotification(1));
        // A second tap reverses all three: icon, "true" and a notification again.
        status.performClick();
        assertEquals(R.drawable.icon_online, shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals("true", home.getSharedPreferences("RoaderDriver", 0).getString("JobKey", ""));
        assertNotNull(shadowOf(nm).getNotification(1));
    }

    /** A driver without a photo (an empty Image_Profile) still gets the profile header. */
    @Test
    public void homeShowsTheProfileOfADriverWithoutPhoto() {
        synchronized (backend.state()) {
            // Emptied before home() so the profile reply the screen gets carries no photo.
            backend.state().getAsJsonObject("drivers").getAsJsonObject("D001").addProperty("Image_Profile", "");
        }
        NewMainActivity home = home();
        // Waits for the name to fill rather than for a photo, since none will load.
        idleUntil(() -> text(home.findViewById(android.R.id.content), R.id.tvName).length() > 0);
        assertEquals("WXY1234", text(home.findViewById(android.R.id.content), R.id.tvPlate));
    }

    @Test
    public void acceptingABookingConfirmsItAndItShowsUnderJobList() {
        NewMainActivity home = home();
        // Both titles are waited on because either list may still be loading; the fixture gives
        // three waiting and two confirmed bookings.
        idleUntil(() -> title(0).equals("ACTIVE (3)") && title(1).equals("JOB LIST (2)"));
        View first = row(list(home, TabActive.class), 0);
        assertEquals("KL Sentral, Kuala Lumpur", text(first, R.id.tvFromPoint));
        // Accept only opens a confirmation; the request goes out on the positive button.
        first.findViewById(R.id.btnAccept).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure want to ACCEPT this job ?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the backend record, since acceptance is proven by the booking turning confirmed
        // with this driver.
        idleUntil(() -> booking("BK1001", "status").equals("confirmed"));
        assertEquals("D001", booking("BK1001", "driver"));
        // A started activity marks the end of the accept flow, and the success toast is shown by
        // then.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Congratulations"));

        // The rebuilt home fetches the counts again: the accepted booking moves, so the job list
        // grows from 2 to 3 and active drops from 3 to 2.
        NewMainActivity again = open(shadowOf(home).getNextStartedActivity());
        idleUntil(() -> title(1).equals("JOB LIST (3)") && title(0).equals("ACTIVE (2)"));
        RecyclerView jobs = list(again, TabJoblist.class);
        boolean found = false;
        // Checks all three rows because the test does not fix where the accepted booking sorts.
        for (int i = 0; i < 3; i++) found |= text(row(jobs, i), R.id.tvFromPoint).equals("KL Sentral, Kuala Lumpur");
        assertTrue(found);
    }

    @Test
    public void aBookingAnotherDriverTookIsRefusedAndPullToRefreshReloads() {
        NewMainActivity home = home();
        idleUntil(() -> title(0).equals("ACTIVE (3)"));
        // Marks BK1002 as confirmed by another driver before the tap, so the accept request for it
        // is refused.
        takenByAnother("BK1002");
        RecyclerView active = list(home, TabActive.class);
        // Row 1 is taken to hold BK1002 in the fixture order.
        row(active, 1).findViewById(R.id.btnAccept).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused booking is dropped from the list, 3 to 2, with a toast, no started activity
        // and the other driver still on the record.
        idleUntil(() -> active.getAdapter().getItemCount() == 2);
        assertEquals("Didnt get the job", ShadowToast.getTextOfLatestToast());
        assertEquals("D002", booking("BK1002", "driver"));
        assertNull(shadowOf(home).peekNextStartedActivity());

        // This booking is taken only in the backend; nothing on screen changes until a refresh.
        takenByAnother("BK1003");
        // Calling onRefresh on the active tab stands for a pull to refresh.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof TabActive) ((TabActive) f).onRefresh();
        // Three bookings less BK1002 and BK1003 leave one, the first booking.
        idleUntil(() -> title(0).equals("ACTIVE (1)"));
        assertEquals("KL Sentral, Kuala Lumpur", text(row(active, 0), R.id.tvFromPoint));
    }

    /**
     * Sets the two fields the refusal path is checked against.
     */
    private void takenByAnother(String ref) {
        synchronized (backend.state()) {
            JsonObject b = backend.state().getAsJsonObject("bookings").getAsJsonObject(ref);
            b.addProperty("status", "confirmed");
            b.addProperty("driver", "D002");
        }
    }

    @Test
    public void jobListRowOpensTheDetailsWithThePickupCoordinates() {
        NewMainActivity home = home();
        idleUntil(() -> title(1).equals("JOB LIST (2)"));
        View first = row(list(home, TabJoblist.class), 0);
        // The job list row shows the status and a pickup date and time formatted for display.
        assertEquals("confirmed", text(first, R.id.tvStatus));
        assertEquals("01 Jun 2030", text(first, R.id.tvPickupDate));
        assertEquals("08:00 AM", text(first, R.id.tvPickupTime));
        // A tap on the row's main layout opens the details screen with the booking reference and
        // the pickup coordinates as string extras.
        first.findViewById(R.id.mainLayout).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("BK0901", details.getStringExtra("bookingRef"));
        // The coordinates arrive as strings keeping four decimals.
        assertEquals("3.0730", details.getStringExtra("picklat"));
        assertEquals("101.6070", details.getStringExtra("picklong"));
    }

    @Test
    public void historyListsTheCompletedJobs() {
        NewMainActivity home = home();
        // The history title counts the completed jobs, one in the fixture.
        idleUntil(() -> title(2).equals("HISTORY (1)"));
        View done = row(list(home, TabHistory.class), 0);
        assertEquals("Bangsar", text(done, R.id.tvFromPoint));
        assertEquals("completed", text(done, R.id.tvStatus));
    }

    /** A pull to refresh that fails leaves no rows of the emptied lists on screen. */
    @Test
    public void failedRefreshLeavesNoStaleRows() {
        NewMainActivity home = home();
        // Waits until both lists hold rows, so there is something that could go stale.
        idleUntil(() -> title(0).equals("ACTIVE (3)") && title(2).equals("HISTORY (1)"));
        RecyclerView active = list(home, TabActive.class), history = list(home, TabHistory.class);
        // Binding a row in each list puts child views on screen before the failure.
        row(active, 0);
        row(history, 0);
        // With the backend stopped, both refreshes fail.
        backend.stop();
        SwipeRefreshLayout a = refresh(home, TabActive.class), h = refresh(home, TabHistory.class);
        // Waits until both spinners stop, which marks each refresh as done.
        idleUntil(() -> !a.isRefreshing() && !h.isRefreshing());
        // One more looper pass lets the pending layout run before the children are counted.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A child count of 0 shows the emptied data was laid out, not just cleared in the adapter.
        assertEquals(0, active.getChildCount());
        assertEquals(0, history.getChildCount());
    }

    /** A history row reused for a kitchen job after a canceled taxi job shows the kitchen job's status. */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aReusedHistoryRowShowsTheKitchenJobsOwnStatus() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A canceled job of service type 101 comes first, then a completed job of service type
        // 201, in a bare host activity without the home.
        RecyclerView.Adapter adapter = new JobAdapter(Arrays.asList(job("101", "canceled"), job("201", "completed")), host);
        // One holder bound to two positions in turn stands for a recycled row.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(host), 0);
        adapter.bindViewHolder(row, 0);
        // Rebinding must overwrite both the status text and the background colour left by the
        // canceled row.
        adapter.bindViewHolder(row, 1);
        TextView status = (TextView) row.itemView.findViewById(R.id.tvStatus);
        assertEquals("completed", status.getText().toString());
        // The background is read as a ColorDrawable to compare its colour with the resource.
        assertEquals(host.getResources().getColor(R.color.blue_grey_500), ((ColorDrawable) status.getBackground()).getColor());
    }

    /**
     * Fills only these fields; promo is empty and taxi type and booking tag are "1" for each job,
     * so two jobs differ only in service type and status.
     */
    private static Job job(String serviceType, String status) {
        Job job = new Job();
        job.setServiceType(serviceType);
        job.setTaxiTypeID("1");
        job.setStatus(status);
        job.setPromo("");
        job.setBookingTag("1");
        return job;
    }

    @Test
    public void savedTabIsSelectedWhenTheTabsAreBuilt() {
        // commit() writes at once, so the saved tab is stored before the home reads it.
        app.getSharedPreferences("RoaderDriver", 0).edit().putString("tab", "2").commit();
        NewMainActivity home = home();
        // Tab 2 is selected both in the pager and in the tab layout.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(2, NewMainActivity.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void aDeliveryDriverSeesTheDeliveryLists() {
        // Sets the device identifier the app sends; with this value the backend answers with the
        // delivery driver's lists.
        setImei("352099001761481");
        NewMainActivity home = home();
        // The delivery driver has no active bookings, two jobs in the list and one in history.
        idleUntil(() -> title(0).equals("ACTIVE (0)") && title(1).equals("JOB LIST (2)") && title(2).equals("HISTORY (1)"));
        RecyclerView jobs = list(home, TabJoblist.class);
        assertEquals("12 Jalan Ampang, Kuala Lumpur", text(row(jobs, 0), R.id.tvCustomerAddress));
        assertEquals("otw", text(row(jobs, 1), R.id.tvStatus));
        assertEquals("completed", text(row(list(home, TabHistory.class), 0), R.id.tvStatus));
        // Delivery rows open RiderJobDetailsActivity instead of the taxi details screen.
        row(jobs, 0).findViewById(R.id.mainLayout).performClick();
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(RiderJobDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("OD2001", details.getStringExtra("bookingRef"));

        // Income is refused for this driver with a toast, and nothing is started.
        shadowOf(home).clickMenuItem(R.id.menu_income);
        assertEquals("Currently not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // a pull on ACTIVE fetches no taxi bookings for a delivery driver
        SwipeRefreshLayout pulled = refresh(home, TabActive.class);
        // The pull ends with the list still empty and the title still at 0.
        idleUntil(() -> !pulled.isRefreshing());
        assertEquals(0, list(home, TabActive.class).getAdapter().getItemCount());
        assertEquals("ACTIVE (0)", title(0));
        RecyclerView history = list(home, TabHistory.class);
        // Stopping the backend makes the history refresh fail, and the emptied list must leave no
        // rows on screen.
        backend.stop();
        SwipeRefreshLayout failed = refresh(home, TabHistory.class);
        idleUntil(() -> !failed.isRefreshing());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, history.getChildCount());
    }

    @Test
    public void eachMenuItemOpensItsScreen() {
        NewMainActivity home = home();
        // Parallel arrays: clicking items[i] is expected to start screens[i].
        int[] items = {R.id.menu_support, R.id.menu_about, R.id.menu_income, R.id.menu_news, R.id.menu_topup, R.id.menu_share};
        Class<?>[] screens = {SupportActivity.class, AboutActivity.class, IncomeActivity.class, NewsFeedActivity.class,
                WelrenexActivity.class, ReferralActivity.class};
        Intent[] started = new Intent[items.length];
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the one
            // from its own click.
            started[i] = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started[i].getComponent().getClassName());
        }
        // The intents started from the menu are reused to build three of the screens.
        Activity about = Robolectric.buildActivity(AboutActivity.class, started[1]).setup().get();
        assertTrue(text(about.findViewById(android.R.id.content), R.id.tvVersion).contains("Version"));
        Activity support = Robolectric.buildActivity(SupportActivity.class, started[0]).setup().get();
        support.findViewById(R.id.btnCall).performClick();
        // Call opens the dialer with ACTION_DIAL rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, shadowOf(support).getNextStartedActivity().getAction());
        Activity news = Robolectric.buildActivity(NewsFeedActivity.class, started[3]).setup().get();
        android.widget.ListView list = (android.widget.ListView) news.findViewById(R.id.listNews);
        // The news list loads asynchronously; the fixture has two items.
        idleUntil(() -> list.getCount() == 2);
        assertTrue(String.valueOf(list.getItemAtPosition(0)).startsWith("Cancel penalty"));
    }
}
