/*
 * Drives the app from the launcher to the top-up screen and checks a top-up end to end against the
 * test backend and a payment gateway stub. topUpScreen builds the launcher, then the home screen
 * from the intent the launcher started, taps the Top-up menu item and builds the top-up screen
 * from the intent that tap produced. A top-up tap records an order in backend state and starts the
 * payment module for a result. The test steps through the module's screens, drives its WebView
 * client to the gateway's result URL and hands the module's result back to the top-up screen.
 * topup reads the recorded order, and find searches the visible view tree.
 */
package com.priletor.roaderappdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priletor.roaderappdriver.WelreNex.WelrenexActivity;
import com.priletor.roaderappdriver.newmain.NewMainActivity;
import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.view.fragment.WebViewFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.gateway.PaymentGatewayStub;

/** Home menu Top-up -> order recorded -> payment module -> its result reported to the backend. */
public class TopupTest extends AppTestBase {

    /**
     * Runs once before the tests of this class, so they share one running gateway stub.
     */
    @BeforeClass
    public static void startGateway() throws Exception {
        PaymentGatewayStub.start();
    }

    /** From the launcher to the home screen (profile loaded), then its Top-up menu. */
    private WelrenexActivity topUpScreen() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Each poll idles the main looper for up to a second, so the launcher's delayed work can
        // run until the launcher finishes itself.
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return launch.isFinishing();
        });
        // Clearing the static field makes the wait below see the value set by this home screen
        // rather than one left by an earlier test.
        NewMainActivity.tabLayout = null;
        // Built from the launcher's own started intent, so the home screen gets whatever extras
        // the launcher passed.
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        idleUntil(() -> NewMainActivity.tabLayout != null);
        shadowOf(home).clickMenuItem(R.id.menu_topup);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(WelrenexActivity.class.getName(), next.getComponent().getClassName());
        while (shadowOf(home).getNextStartedActivityForResult() != null) ; // the screens started so far
        return Robolectric.buildActivity(WelrenexActivity.class, next).setup().get();
    }

    /**
     * Reads the top-up record for an order id from backend state while holding the backend's lock.
     */
    private JsonObject topup(String orderId) {
        synchronized (backend) {
            return backend.state().getAsJsonObject("topups").getAsJsonObject(orderId);
        }
    }

    @Test
    public void topUp20GoesThroughThePaymentModuleAndReportsTheUnpaidResult() {
        WelrenexActivity screen = topUpScreen();
        // the title is light on the dark toolbar
        TextView title = find(screen.findViewById(R.id.toolbar), TextView.class, v -> v.getText().length() > 0);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        screen.findViewById(R.id.btn20).performClick();
        Intent[] module = new Intent[1];
        // The array holds the intent because a lambda can only write into an effectively final
        // holder; peek leaves the queue alone until an entry exists, and only then is the entry
        // taken.
        idleUntil(() -> (module[0] = shadowOf(screen).peekNextStartedActivityForResult() == null ? null
                : shadowOf(screen).getNextStartedActivityForResult().intent) != null);
        String orderId = module[0].getStringExtra("mp_order_ID");
        // The record exists before any payment, with the tapped amount, the driver id and the
        // status "process".
        assertEquals("20.00", topup(orderId).get("amount").getAsString());
        assertEquals("D001", topup(orderId).get("driver_id").getAsString());
        assertEquals("process", topup(orderId).get("status").getAsString());

        WelreNexActivity pay = Robolectric.buildActivity(WelreNexActivity.class, module[0]).setup().get();
        // The module has shown this order id once a visible TextView contains it.
        idleUntil(() -> find(pay, TextView.class, v -> v.getText().toString().contains(orderId)) != null);
        find(pay, TextView.class, v -> v.getText().toString().equals("Proceed")).performClick();
        idleUntil(() -> find(pay, ListView.class, v -> v.getCount() > 0) != null);
        ListView channels = find(pay, ListView.class, v -> true);
        for (int i = 0; i < channels.getCount(); i++) {
            // Rows are built through the adapter because find does not descend into a ListView;
            // the matching row is clicked with its index as both position and id.
            View row = channels.getAdapter().getView(i, null, channels);
            if (find(row, TextView.class, v -> v.getText().toString().equals("Maybank2u")) != null) channels.performItemClick(row, i, i);
        }
        idleUntil(() -> find(pay, TextView.class, v -> v.getText().toString().equals("Continue")) != null);
        find(pay, TextView.class, v -> v.getText().toString().equals("Continue")).performClick();
        idleUntil(() -> find(pay, WebView.class, v -> shadowOf(v).getLastLoadData() != null) != null);

        // the host's part: the payment page finishes at the gateway's result URL
        WebView web = find(pay, WebView.class, v -> true);
        // The page is loaded as Base64 data, so it is decoded and the first link to result.php,
        // with its query, is taken.
        Matcher url = Pattern.compile("href=\"([^\"]+/result\\.php[^\"]*)\"").matcher(new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT)));
        assertTrue(url.find());
        // The shadow WebView loads no pages, so the client's start and finish callbacks are called
        // by hand with the result URL; "&amp;" becomes "&" because the HTML escapes it.
        WebViewFragment.MyWebClient client = (WebViewFragment.MyWebClient) shadowOf(web).getWebViewClient();
        client.onPageStarted(web, url.group(1).replace("&amp;", "&"), null);
        client.onPageFinished(web, url.group(1).replace("&amp;", "&"));
        idleUntil(pay::isFinishing);

        // The module was built on its own, so its result code and intent are passed to the top-up
        // screen as if they came back from startActivityForResult.
        shadowOf(screen).receiveResult(module[0], shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // The report is complete once the record says "failed" and carries a non-empty transaction
        // id.
        idleUntil(() -> "failed".equals(topup(orderId).get("status").getAsString()) && !topup(orderId).get("trans_id").getAsString().isEmpty());
        assertEquals("maybank2u", topup(orderId).get("channel").getAsString());
        String shown = ((TextView) screen.findViewById(R.id.result)).getText().toString();
        // The screen text is the assertion message, so a mismatch shows what was displayed.
        assertTrue(shown, shown.contains("Payment status: failed") && shown.contains("Amount: 20.00 MYR"));
        assertTrue(shown, shown.contains("Transaction ID: " + topup(orderId).get("trans_id").getAsString()));
    }

    @Test
    public void aRefusedTopUpRequestShowsTheReasonAndOpensNoPayment() {
        WelrenexActivity screen = topUpScreen();
        // The first amount opens the module and records its order id.
        screen.findViewById(R.id.btn10).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        String orderId = shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("mp_order_ID");
        // back on the same screen, another amount goes out under the order id already recorded
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.btn50).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("WelrenexActivity\nInvalid order id", ShadowToast.getTextOfLatestToast());
        // No module is started for the refused request, and the first order keeps its amount.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("10.00", topup(orderId).get("amount").getAsString());
    }

    /**
     * Searches the activity's whole window, starting at the decor view.
     */
    private static <T extends View> T find(Activity activity, Class<T> type, Predicate<T> test) {
        return find(activity.getWindow().getDecorView(), type, test);
    }

    /**
     * Depth-first search that returns the first view of the given type passing the test, or null
     * when none does. A view that is not VISIBLE is skipped along with all its children, and
     * ListView children are never searched, so list rows must be read through the adapter.
     */
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup && !(root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }
}
