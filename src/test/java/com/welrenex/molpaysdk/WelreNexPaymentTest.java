package com.welrenex.molpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.presenter.Luhn;
import com.welrenex.molpaysdk.view.fragment.WebViewFragment;
import com.welrenex.molpaysdk.view.generator.MainActivityView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.gateway.PaymentGatewayStub;

/**
 * The payment module against the gateway stand-in, started the way the top-up screen starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class WelreNexPaymentTest {

    private static PaymentGatewayStub gateway;
    private Activity activity;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = PaymentGatewayStub.start();
    }

    /** the extras the top-up screen (WelrenexActivity) sends */
    private static Intent topUp(String orderId, String amount, String channel, String vkey) {
        Intent intent = new Intent();
        intent.putExtra("mp_merchant_ID", "YOUR_MERCHANT_ID");
        intent.putExtra("mp_app_name", "RoaderCrew");
        intent.putExtra("mp_verification_key", vkey);
        intent.putExtra("mp_username", "YOUR_API_USERNAME");
        intent.putExtra("mp_password", "YOUR_API_PASSWORD");
        intent.putExtra("mp_order_ID", orderId);
        intent.putExtra("mp_country", "MY");
        intent.putExtra("mp_amount", amount);
        intent.putExtra("mp_bill_name", "Roader Topup MYR " + amount);
        intent.putExtra("mp_bill_email", "driver@example.com");
        intent.putExtra("mp_bill_mobile", "0123456789");
        intent.putExtra("mp_bill_description", "Purchase Topup for Roader");
        intent.putExtra("mp_currency", "MYR");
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

    private void open(Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), WelreNexActivity.class);
        activity = Robolectric.buildActivity(WelreNexActivity.class, intent).setup().get();
        idle();
    }

    /** summary -> Proceed -> channel list -> the channel -> Continue */
    private void chooseChannel(String title) throws Exception {
        TextView orderId = view(TextView.class, "Roader-", false);
        assertNotNull("order summary shown", orderId);
        click(view(TextView.class, "Proceed", true));
        ListView channels = await(() -> {
            ListView list = view(ListView.class, null, true);
            return list != null && list.getAdapter().getCount() > 0 ? list : null;
        });
        clickItem(channels, title);
        click(view(TextView.class, "Continue", true));
    }

    @Test
    public void cardTopUpGoesThroughB3AndWebViewAndReturnsTheUnpaidStatus() throws Exception {
        open(topUp("Roader-" + System.nanoTime(), "20.00", "multi", "YOUR_VERIFICATION_KEY"));
        chooseChannel("Credit / Debit Card");
        EditText number = await(() -> hint("CARD NUMBER"));
        number.setText("4111111111111112");
        hint("CVV").setText("123");
        click(hint("MONTH"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(11);
        click(hint("YEAR"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        click(view(TextView.class, "MY", true));
        ListView countries = await(() -> dialogList("CountryListFragment"));
        clickItem(countries, "Malaysia");
        click(view(TextView.class, "SELECT BANK NAME", false));
        ListView banks = await(() -> { ListView l = dialogList("BankListFragment"); return l != null && l.getCount() > 0 ? l : null; });
        clickItem(banks, "Maybank");
        idle();

        click(view(TextView.class, "Pay", true));
        assertEquals("Invalid credit card number", message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        number.setText("4111111111111111");
        click(view(TextView.class, "Pay", true));
        WebView webView = await(() -> view(WebView.class, null, true));
        String page = shadowOf(webView).getLastLoadData().data;
        assertTrue(page, page.contains("Card ending 1111"));

        finishPageAt(webView, resultUrl(page));
        Intent result = awaitResult();
        assertEquals("11", result.getStringExtra("mp_status_code"));
        assertEquals("credit", result.getStringExtra("mp_channel"));
        assertEquals("20.00", result.getStringExtra("mp_amount"));
        assertEquals(gateway.payment(result.getStringExtra("mp_transaction_id")).get("order_id").getAsString(),
                result.getStringExtra("mp_order_ID"));
    }

    @Test
    public void closingTheWebViewAsksThenQueriesD7AndReturnsItsStatus() throws Exception {
        String orderId = "Roader-" + System.nanoTime();
        open(topUp(orderId, "20.00", "multi", "YOUR_VERIFICATION_KEY"));
        chooseChannel("Maybank2u");
        await(() -> view(WebView.class, null, true));

        click(activity.findViewById(MainActivityView.CLOSE_VIEW_ID));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", message(confirm));
        click(((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE));

        Intent result = awaitResult();
        assertEquals("11", result.getStringExtra("mp_status_code"));
        assertEquals("maybank2u", result.getStringExtra("mp_channel"));
        assertEquals(gateway.latestPaymentForOrder(orderId).get("txn_ID").getAsString(), result.getStringExtra("mp_transaction_id"));
    }

    @Test
    public void aPaymentTheTestMarksPaidComesBackSuccessful() throws Exception {
        open(topUp("Roader-" + System.nanoTime(), "10.00", "multi", "YOUR_VERIFICATION_KEY"));
        chooseChannel("Maybank2u");
        WebView webView = await(() -> view(WebView.class, null, true));
        String url = resultUrl(shadowOf(webView).getLastLoadData().data);
        gateway.markPaid(tranId(url));
        finishPageAt(webView, url);
        assertEquals("00", awaitResult().getStringExtra("mp_status_code"));
    }

    @Test
    public void aWrongVerificationKeyIsRefusedByTheChecksumAndEndsThePayment() throws Exception {
        open(topUp("Roader-" + System.nanoTime(), "20.00", "credit", "NOT_THE_KEY"));
        Dialog error = await(ShadowDialog::getLatestDialog);
        assertEquals("Invalid checksum", message(error));
        click(((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        assertEquals("Channel not found / Currently not supported", activity.getIntent().getStringExtra("mp_error_desc"));
    }

    @Test
    public void outsideMalaysiaTheTypedBankIsTheOneRequired() throws Exception {
        open(topUp("Roader-" + System.nanoTime(), "20.00", "multi", "YOUR_VERIFICATION_KEY"));
        chooseChannel("Credit / Debit Card");
        await(() -> hint("CARD NUMBER")).setText("5555555555554444");
        hint("CVV").setText("123");
        click(hint("MONTH"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        click(hint("YEAR"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        click(view(TextView.class, "MY", true));
        clickItem(await(() -> dialogList("CountryListFragment")), "Singapore");
        assertNull(view(TextView.class, "SELECT BANK NAME", false));

        click(view(TextView.class, "Pay", true));
        idle();
        assertNull(view(WebView.class, null, true));
        hint("TYPE BANK NAME").setText("DBS Bank");
        click(view(TextView.class, "Pay", true));
        assertNotNull(await(() -> view(WebView.class, null, true)));
    }

    @Test
    public void luhnAcceptsOnlyNumbersWithTheRightCheckDigit() {
        assertTrue(Luhn.Check("4111111111111111"));
        assertTrue(Luhn.Check("79927398713"));
        assertFalse(Luhn.Check("4111111111111112"));
        assertFalse(Luhn.Check("4111 1111 1111 1111"));
        assertFalse(Luhn.Check(""));
    }

    @Test
    public void repliesAreClassifiedByStatusErrorCodeAndRequestType() throws Exception {
        Bundle merchant = topUp("Roader-x", "20.00", "multi", "YOUR_VERIFICATION_KEY").getExtras();
        // a JSON error_code fails; a reply that is not a JSON object passes for GETs, not for the channel list
        assertTrue(call(-1, "https://www.gateway.example/main/result.php?tranID=1", merchant).fail instanceof JSONObject);
        assertTrue(call(6, "https://api.payment-gateway.example/API/mobile_new/banks.php", merchant).success instanceof String);
        assertEquals("", call(1, "https://api.payment-gateway.example/API/mobile_new/banks.php", merchant).fail);
        // "status": false fails with the reply
        merchant.putString("mp_password", "wrong");
        JSONObject refused = (JSONObject) call(1, "https://api.payment-gateway.example/API/mobile_new/channels.php", merchant).fail;
        assertEquals("Unauthorised merchant", refused.getJSONObject("result").getString("message"));
    }

    // ---- host's part and helpers ----

    private static class Outcome { Object success; Object fail; }

    private Outcome call(int type, String url, Bundle params) throws Exception {
        Outcome outcome = new Outcome();
        new RestApiImpl(org.robolectric.RuntimeEnvironment.getApplication(), false).callToApi(type, url, params, new ResultCallback<Object>() {
            @Override public void onSuccess(Object response) { outcome.success = response; }
            @Override public void onFail(Object response) { outcome.fail = response; }
        });
        await(() -> outcome.success != null || outcome.fail != null ? outcome : null);
        return outcome;
    }

    /** the link the payment page ends at (the gateway's result page) */
    private static String resultUrl(String page) {
        Matcher m = Pattern.compile("href=\"([^\"]+/result\\.php[^\"]*)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    private static String tranId(String url) {
        Matcher m = Pattern.compile("tranID=(\\d+)").matcher(url);
        assertTrue(m.find());
        return m.group(1);
    }

    /** a WebView under Robolectric loads nothing: the page finishing is reported to the module's client */
    private void finishPageAt(WebView webView, String url) {
        WebViewFragment.MyWebClient client = (WebViewFragment.MyWebClient) shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    private Intent awaitResult() throws Exception {
        await(() -> activity.isFinishing() ? activity : null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T> T await(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            T value = condition.call();
            if (value != null) return value;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    private static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    private static void clickItem(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        View row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            row = adapter.getView(i, row, list);
            if (text.equals(label(row))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static String label(View row) {
        List<TextView> texts = new ArrayList<>();
        collect(row, TextView.class, texts);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1).getText().toString();
    }

    private ListView dialogList(String tag) {
        Fragment dialog = activity.getFragmentManager().findFragmentByTag(tag);
        if (dialog == null || dialog.getView() == null || !((DialogFragment) dialog).getDialog().isShowing()) return null;
        List<ListView> lists = new ArrayList<>();
        collect(dialog.getView(), ListView.class, lists);
        return lists.isEmpty() ? null : lists.get(0);
    }

    private EditText hint(String hint) {
        List<EditText> fields = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), EditText.class, fields);
        for (EditText field : fields) {
            if (field.isShown() && hint.equals(String.valueOf(field.getHint()))) return field;
        }
        return null;
    }

    /** the first shown view of that type whose text (or hint) is the given one (or starts with it) */
    private <T extends View> T view(Class<T> type, String text, boolean exact) {
        List<T> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, views);
        for (T v : views) {
            if (!v.isShown()) continue;
            if (text == null) return v;
            TextView tv = (TextView) v;
            String shown = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint());
            if (exact ? shown.equals(text) : shown.startsWith(text)) return v;
        }
        return null;
    }

    private static <T extends View> void collect(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup && !(root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) collect(((ViewGroup) root).getChildAt(i), type, out);
        }
    }

    private static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }
}
