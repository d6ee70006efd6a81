/*
 * Shared Robolectric base for the payment tests. The gateway stub is started once per test class,
 * topUp builds the launch extras, and open starts the module inside Hosted and drains the main
 * looper. The remaining helpers find shown views by type and text, click them, and poll with await
 * until the module's asynchronous work lands. Every screen lookup walks the current activity's
 * decor view, so open must run before view, hint, spinner, dialogList or chooseChannel. Hosted
 * keeps the first result the module finishes with, which awaitResult reads; call and into drive
 * RestApiImpl directly and collect its callbacks into an Outcome.
 */
package com.welrenex.molpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.view.fragment.WebViewFragment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.gateway.PaymentGatewayStub;

/**
 * The host's part for the payment module's tests: the gateway stand-in, the module started the way
 * the top-up screen starts it, and helpers that drive its screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GatewayTestBase {

    /**
     * Started by startGateway before the tests of each class and kept across them; the shown tests
     * keep their payments apart with order ids built from System.nanoTime.
     */
    protected static PaymentGatewayStub gateway;
    /**
     * Set by open and read by every screen lookup and by awaitResult, so it is null until a test
     * has opened the module.
     */
    protected Activity activity;

    /**
     * Runs once before the class's tests, so all of them talk to the same gateway instance.
     */
    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = PaymentGatewayStub.start();
    }

    /** the extras the top-up screen (WelrenexActivity) sends */
    protected static Intent topUp(String orderId, String amount, String channel, String vkey) {
        // The intent gets no component here; open sets the target class, so the same extras can be
        // reused or changed by a test before opening.
        Intent intent = new Intent();
        intent.putExtra("mp_merchant_ID", "YOUR_MERCHANT_ID");
        intent.putExtra("mp_app_name", "RoaderCrew");
        intent.putExtra("mp_verification_key", vkey);
        intent.putExtra("mp_username", "YOUR_API_USERNAME");
        intent.putExtra("mp_password", "YOUR_API_PASSWORD");
        intent.putExtra("mp_order_ID", orderId);
        intent.putExtra("mp_country", "MY");
        intent.putExtra("mp_amount", amount);
        // The amount is repeated in the bill name, so an amount of 20.00 ends the bill name with
        // MYR 20.00.
        intent.putExtra("mp_bill_name", "Roader Topup MYR " + amount);
        intent.putExtra("mp_bill_email", "driver@example.com");
        intent.putExtra("mp_bill_mobile", "0123456789");
        intent.putExtra("mp_bill_description", "Purchase Topup for Roader");
        intent.putExtra("mp_currency", "MYR");
        // The shown tests pass multi to reach the order summary and channel list, or a single
        // channel code to skip them.
        intent.putExtra("mp_channel", channel);
        intent.putExtra("mp_editing_enabled", false);
        intent.putExtra("mp_receipt_enabled", true);
        intent.putExtra("mp_secure_mode_enabled", false);
        intent.putExtra("mp_is_escrow", false);
        intent.putExtra("mp_navigation_bar_tint_color", 0xFF212121);
        intent.putExtra("mp_button_pressed_color", 0xFF263238);
        intent.putExtra("mp_button_normal_color", 0xFF37474F);
        return intent;
    }

    protected void open(Intent intent) {
        // setClass is needed because topUp leaves the component empty; the target is Hosted, so
        // the first result the module sets is captured.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), Hosted.class);
        // setup() drives the activity through create, start and resume and makes its window
        // visible; the idle() after it runs work the startup posted, before the test looks for
        // views.
        activity = Robolectric.buildActivity(Hosted.class, intent).setup().get();
        idle();
    }

    /**
     * The module as the platform runs it: the caller gets the result the activity held at its
     * first finish(); later setResult/finish calls no longer reach it (Robolectric keeps the last).
     */
    public static class Hosted extends WelreNexActivity {
        /**
         * Null until the first finish(); awaitResult polls for it to become non-null.
         */
        Integer resultCode;
        Intent result;

        @Override
        public void finish() {
            // The shadow is read before super.finish(), taking the result code and intent as they
            // stand at this first call.
            if (resultCode == null) {
                resultCode = shadowOf(this).getResultCode();
                result = shadowOf(this).getResultIntent();
            }
            super.finish();
        }
    }

    /** summary -> Proceed -> channel list -> the channel -> Continue */
    protected void chooseChannel(String title) throws Exception {
        // A prefix match, because the summary shows the full generated order id and the helper
        // only knows the prefix the tests build it from.
        TextView orderId = view(TextView.class, "Roader-", false);
        assertNotNull("order summary shown", orderId);
        click(view(TextView.class, "Proceed", true));
        // The channel list arrives from the gateway asynchronously; a shown list with an empty
        // adapter means it has not loaded yet, so the poll keeps going.
        ListView channels = await(() -> {
            ListView list = view(ListView.class, null, true);
            return list != null && list.getAdapter().getCount() > 0 ? list : null;
        });
        clickItem(channels, title);
        click(view(TextView.class, "Continue", true));
    }

    // ---- host's part and helpers ----

    protected static class Outcome { Object success; Object fail; }

    protected Outcome call(int type, String url, Bundle params) throws Exception {
        // Only one field of the Outcome is filled, by whichever callback fires; the other stays
        // null.
        Outcome outcome = new Outcome();
        new RestApiImpl(org.robolectric.RuntimeEnvironment.getApplication(), false).callToApi(type, url, params, into(outcome));
        // await idles the main looper on every poll, so a callback posted there is delivered while
        // the test waits, for at most 15 seconds.
        await(() -> outcome.success != null || outcome.fail != null ? outcome : null);
        return outcome;
    }

    /**
     * Each callback writes only its own field, so a test can check both which side fired and what
     * it carried.
     */
    protected static ResultCallback<Object> into(Outcome outcome) {
        return new ResultCallback<Object>() {
            @Override public void onSuccess(Object response) { outcome.success = response; }
            @Override public void onFail(Object response) { outcome.fail = response; }
        };
    }

    /** the link the payment page ends at (the gateway's result page) */
    protected static String resultUrl(String page) {
        // Takes the first href pointing at result.php, with or without a query; passing the page
        // as the assertion message prints the whole page when none is found.
        Matcher m = Pattern.compile("href=\"([^\"]+/result\\.php[^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        // HTML attributes escape & as &amp;; undoing it turns result.php?tranID=5&amp;x=1 into
        // result.php?tranID=5&x=1, a URL tranId and the web client can use.
        return m.group(1).replace("&amp;", "&");
    }

    protected static String tranId(String url) {
        // Only the digits after tranID= are taken, so result.php?tranID=1234&x=y yields 1234; a
        // URL without tranID fails the test.
        Matcher m = Pattern.compile("tranID=(\\d+)").matcher(url);
        assertTrue(m.find());
        return m.group(1);
    }

    /** the page the module handed to the web view (in base64) */
    protected static String page(WebView webView) {
        // The module loads the page as data; Robolectric records the last loadData call, whose
        // data string is Base64 that decodes to UTF-8 HTML.
        return new String(Base64.decode(shadowOf(webView).getLastLoadData().data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    /** a WebView under Robolectric loads nothing: the page finishing is reported to the module's client */
    protected void finishPageAt(WebView webView, String url) {
        // The cast ties the helper to the module's own client class; a web view with any other
        // client fails here with ClassCastException.
        WebViewFragment.MyWebClient client = (WebViewFragment.MyWebClient) shadowOf(webView).getWebViewClient();
        // Started and then finished, the order a real load reports them in.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    protected Intent awaitResult() throws Exception {
        Hosted hosted = (Hosted) activity;
        // resultCode turns non-null at the first finish(); the RESULT_OK check below makes a
        // cancelled finish fail here instead of returning its intent.
        await(() -> hosted.resultCode);
        assertEquals(Activity.RESULT_OK, (int) hosted.resultCode);
        return hosted.result;
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper, including tasks those tasks
        // queue; delayed messages not yet due stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T> T await(Callable<T> condition) throws Exception {
        // The condition can depend on work done off the main thread, so wall-clock time, not a
        // count of looper rounds, bounds the wait.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            T value = condition.call();
            // Any non-null value ends the wait, which is why the Boolean conditions in the tests
            // return true or null rather than false.
            if (value != null) return value;
            // Checked after the condition, so a condition that turns true right at the deadline
            // still passes.
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            // The short sleep gives background threads time to progress between polls.
            Thread.sleep(20);
        }
    }

    protected static void click(View view) {
        // A missing view fails here as an assertion rather than as a NullPointerException inside
        // performClick.
        assertNotNull(view);
        view.performClick();
        idle();
    }

    protected static void clickItem(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built from the adapter, passing the previous row back as the view to reuse,
            // so items the ListView has not laid out are still found.
            row = adapter.getView(i, row, list);
            if (text.equals(label(row))) {
                // The click goes through the list's item-click listener with a null view and both
                // position and id set to the index.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    protected static String label(View row) {
        List<TextView> texts = new ArrayList<>();
        collect(row, TextView.class, texts);
        // The label is the last TextView found depth-first; a row without any TextView gives null,
        // which never equals the searched text.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1).getText().toString();
    }

    protected ListView dialogList(String tag) {
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
        // Returns null until the fragment is added, its view exists and its dialog is showing, so
        // await can poll this until the list is ready.
        if (dialog == null || dialog.getView() == null || !((DialogFragment) dialog).getDialog().isShowing()) return null;
        List<ListView> lists = new ArrayList<>();
        collect(dialog.getView(), ListView.class, lists);
        return lists.isEmpty() ? null : lists.get(0);
    }

    protected EditText hint(String hint) {
        List<EditText> fields = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), EditText.class, fields);
        for (EditText field : fields) {
            // String.valueOf turns a missing hint into the text null, so a field without a hint
            // never matches a real hint.
            if (field.isShown() && hint.equals(String.valueOf(field.getHint()))) return field;
        }
        return null;
    }

    /** the first shown view of that type whose text (or hint) is the given one (or starts with it) */
    protected <T extends View> T view(Class<T> type, String text, boolean exact) {
        List<T> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, views);
        for (T v : views) {
            // isShown needs the view and all its ancestors visible and attached to a window, so
            // views of screens not on display are skipped.
            if (!v.isShown()) continue;
            // With no text the first shown view of the type is returned, which lets the helper
            // find types that are not TextViews.
            if (text == null) return v;
            // A text match needs the type to be a TextView or a subclass such as EditText or
            // Button; any other type throws ClassCastException here.
            TextView tv = (TextView) v;
            // Empty text falls back to the hint, so an empty field is found by its hint; a field
            // with neither gives the text null.
            String shown = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint());
            if (exact ? shown.equals(text) : shown.startsWith(text)) return v;
        }
        return null;
    }

    protected static <T extends View> void collect(View root, Class<T> type, List<T> out) {
        // The root itself is checked first, so collecting from a ListView still adds that
        // ListView.
        if (type.isInstance(root)) out.add(type.cast(root));
        // The children of a ListView are not walked, since its rows come from the adapter;
        // clickItem and label reach rows through the adapter instead.
        if (root instanceof ViewGroup && !(root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, out);
        }
    }

    /** the alert with that message, once it shows */
    protected static Dialog awaitDialog(String text) throws Exception {
        return await(() -> {
            // Only the most recent dialog is checked, so if another dialog opens after the awaited
            // one, the wait times out.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && text.equals(message(dialog)) ? dialog : null;
        });
    }

    /** the progress spinner of the screen shown, or null while none spins */
    protected ProgressBar spinner() {
        // A progress bar that is hidden, gone or detached does not count, so a null result means
        // no shown progress bar.
        return view(ProgressBar.class, null, true);
    }

    protected static String message(Dialog dialog) {
        // The cast assumes an AlertDialog; any other Dialog fails with ClassCastException.
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }
}
