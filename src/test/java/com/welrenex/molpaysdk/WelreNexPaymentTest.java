/*
 * End-to-end tests of the payment module against the gateway stub, opened with the same launch
 * extras throughout. The screen tests follow GatewayTestBase's flow of open, chooseChannel, form
 * input, Pay and awaitResult, and cover a typed-card payment to its result, the web view's
 * resubmission, popup and close confirmations, a payment marked paid, a refused checksum, the
 * minimum-amount and gateway-down errors, a result page that is not JSON, and the bank field
 * outside Malaysia. Two tests skip the screens: one checks Luhn.Check on its own, and one calls
 * RestApiImpl directly to see how replies are sorted into success and failure.
 */
package com.welrenex.molpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenex.molpaysdk.component.AutoLoadImageView;
import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.presenter.Luhn;
import com.welrenex.molpaysdk.view.generator.MainActivityView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/**
 * The payment module against the gateway stand-in, started the way the top-up screen starts it.
 */
public class WelreNexPaymentTest extends GatewayTestBase {

    @Test
    public void cardTopUpGoesThroughB3AndWebViewAndReturnsTheUnpaidStatus() throws Exception {
        open(topUp("Roader-" + System.nanoTime(), "20.00", "multi", "YOUR_VERIFICATION_KEY"));
        chooseChannel("Credit / Debit Card");
        EditText number = await(() -> hint("CARD NUMBER"));
        // A 16-digit number whose last digit breaks the Luhn sum, so the module refuses it before
        // sending anything.
        number.setText("4111111111111112");
        hint("CVV").setText("123");
        click(hint("MONTH"));
        // Picks the items at index 11 and, below, index 3 of the month and year pickers' lists.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(11);
        click(hint("YEAR"));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        // The country selector shows the country code; tapping it opens the country list dialog.
        click(view(TextView.class, "MY", true));
        ListView countries = await(() -> dialogList("CountryListFragment"));
        clickItem(countries, "Malaysia");
        click(view(TextView.class, "SELECT BANK NAME", false));
        // The bank list loads after the country is chosen, so the wait is for rows, not just for
        // the dialog.
        ListView banks = await(() -> { ListView l = dialogList("BankListFragment"); return l != null && l.getCount() > 0 ? l : null; });
        clickItem(banks, "Maybank");
        // Lets work posted by the bank selection finish before Pay reads the form.
        idle();

        click(view(TextView.class, "Pay", true));
        // Read without await, because the Luhn refusal shows its alert during the click itself.
        assertEquals("Invalid credit card number", message(ShadowDialog.getLatestDialog()));
        ShadowDialog.getLatestDialog().dismiss();

        // the gateway refuses a two-digit CVV: its error shows, the spinner goes and Pay works again
        number.setText("4111111111111111");
        hint("CVV").setText("12");
        click(view(TextView.class, "Pay", true));
        awaitDialog("Invalid CVV").dismiss();
        assertNull(spinner());
        hint("CVV").setText("123");
        click(view(TextView.class, "Pay", true));
        WebView webView = await(() -> view(WebView.class, null, true));
        // Kept as the assertion message, so a mismatch prints the page.
        String page = page(webView);
        assertTrue(page, page.contains("Card ending 1111"));

        // Reaching the result link makes the module fetch the payment status and finish with it.
        finishPageAt(webView, resultUrl(page));
        Intent result = awaitResult();
        assertEquals("11", result.getStringExtra("mp_status_code"));
        assertEquals("credit", result.getStringExtra("mp_channel"));
        assertEquals("20.00", result.getStringExtra("mp_amount"));
        // The returned order id must be the one the gateway holds for the returned transaction id,
        // tying the result to the stub's record.
        assertEquals(gateway.payment(result.getStringExtra("mp_transaction_id")).get("order_id").getAsString(),
                result.getStringExtra("mp_order_ID"));
    }

    @Test
    public void theWebViewAsksBeforeResendingAFormOrClosingThenQueriesD7AndReturnsItsStatus() throws Exception {
        String orderId = "Roader-" + System.nanoTime();
        open(topUp(orderId, "20.00", "multi", "YOUR_VERIFICATION_KEY"));
        chooseChannel("Maybank2u");
        WebView webView = await(() -> view(WebView.class, null, true));

        // a page reached by a form post is posted again only once the user agrees
        boolean[] resent = new boolean[1];
        // Both messages target a handler on the main looper, so sending the resend message runs
        // its callback on the next idle.
        Handler handler = new Handler(Looper.getMainLooper());
        // The first message is the one for not resending; only the second carries a callback the
        // test can observe.
        shadowOf(webView).getWebViewClient().onFormResubmission(webView, Message.obtain(handler), Message.obtain(handler, () -> resent[0] = true));
        idle();
        // Nothing is resent while the confirmation is open; only its positive button sends the
        // resend message.
        assertFalse(resent[0]);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(resent[0]);

        // once a popup the page opened has closed, Back on the page asks to close it
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message popup = Message.obtain(handler);
        popup.obj = transport;
        shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, popup);
        idle();
        shadowOf(webView).getWebChromeClient().onCloseWindow(transport.getWebView());
        // (a WebView under Robolectric hands no key to its listener: the host calls it)
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Dismissed rather than confirmed, so the module stays on the page for the close-button
        // check below.
        awaitDialog("Are you sure?").dismiss();

        click(activity.findViewById(MainActivityView.CLOSE_VIEW_ID));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", message(confirm));
        // Confirming the close ends the payment with the status the gateway holds for it.
        click(((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE));

        Intent result = awaitResult();
        assertEquals("11", result.getStringExtra("mp_status_code"));
        assertEquals("maybank2u", result.getStringExtra("mp_channel"));
        // Matched against the stub's record for the order, since the test never read a result URL
        // here.
        assertEquals(gateway.latestPaymentForOrder(orderId).get("txn_ID").getAsString(), result.getStringExtra("mp_transaction_id"));
    }

    @Test
    public void aPaymentTheTestMarksPaidComesBackSuccessful() throws Exception {
        open(topUp("Roader-" + System.nanoTime(), "10.00", "multi", "YOUR_VERIFICATION_KEY"));
        chooseChannel("Maybank2u");
        WebView webView = await(() -> view(WebView.class, null, true));
        String url = resultUrl(page(webView));
        // Marked paid before the page finishes, so the status lookup the finish triggers sees it
        // paid.
        gateway.markPaid(tranId(url));
        finishPageAt(webView, url);
        assertEquals("00", awaitResult().getStringExtra("mp_status_code"));
    }

    @Test
    public void aWrongVerificationKeyIsRefusedByTheChecksumAndEndsThePayment() throws Exception {
        // A wrong key with a single card channel: the error arrives before any summary or list
        // screen.
        open(topUp("Roader-" + System.nanoTime(), "20.00", "credit", "NOT_THE_KEY"));
        // Any showing dialog ends the wait; its message is checked next.
        Dialog error = await(ShadowDialog::getLatestDialog);
        assertEquals("Invalid checksum", message(error));
        click(((AlertDialog) error).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
        Hosted hosted = (Hosted) activity;
        assertEquals(Activity.RESULT_CANCELED, (int) hosted.resultCode);
        // The caller's error description is its own text, separate from the alert's message.
        assertEquals("Channel not found / Currently not supported", hosted.result.getStringExtra("mp_error_desc"));
    }

    @Test
    public void backOnTheSummaryBelowTheMinimumOrWithTheGatewayDownTheErrorShowsWithoutTheSpinner() throws Exception {
        // 5.00 is below the minimum the alert later names; channel editing lets the test go back
        // and change the channel.
        Intent intent = topUp("Roader-" + System.nanoTime(), "5.00", "multi", "YOUR_VERIFICATION_KEY");
        intent.putExtra("mp_channel_editing", true);
        open(intent);
        click(view(TextView.class, "Proceed", true));
        clickItem(await(() -> { ListView l = view(ListView.class, null, true); return l != null && l.getCount() > 0 ? l : null; }), "7-Eleven");
        // Back from the chosen channel to the summary, whose Proceed then brings the
        // minimum-amount error.
        activity.getFragmentManager().popBackStackImmediate();
        click(view(TextView.class, "Proceed", true));
        awaitDialog("Minimum amount must be above 10.00").dismiss();
        assertNull(spinner());

        // Tapping the summary's image view reopens the channel list.
        click(view(AutoLoadImageView.class, null, true));
        clickItem(await(() -> { ListView l = view(ListView.class, null, true); return l != null && l.getCount() > 0 ? l : null; }), "Maybank2u");
        // The down flag is reset in finally, because the same gateway serves the class's later
        // tests.
        gateway.setDown(true);
        try {
            click(view(TextView.class, "Continue", true));
            awaitDialog("Something went wrong, Please try again later").dismiss();
            assertNull(spinner());
            activity.getFragmentManager().popBackStackImmediate();
            click(view(TextView.class, "Proceed", true));
            // Proceed on the summary gets the same error while the gateway is down.
            awaitDialog("Something went wrong, Please try again later");
            assertNull(spinner());
        } finally {
            gateway.setDown(false);
        }
    }

    @Test
    public void aResultPageThatIsNotJsonEndsThePaymentWithoutAResult() throws Exception {
        open(topUp("Roader-" + System.nanoTime(), "20.00", "multi", "YOUR_VERIFICATION_KEY"));
        chooseChannel("Maybank2u");
        WebView webView = await(() -> view(WebView.class, null, true));
        // the gateway answers this address with a plain-text page
        finishPageAt(webView, "https://www.gateway.example/main/result.php/");
        Hosted hosted = (Hosted) activity;
        // Awaited because the module finishes only after the result page's reply has come back.
        assertEquals(Activity.RESULT_CANCELED, (int) await(() -> hosted.resultCode));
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
        // More than one row is awaited, so the whole list has loaded before its size is taken.
        ListView countries = await(() -> { ListView l = dialogList("CountryListFragment"); return l != null && l.getCount() > 1 ? l : null; });
        // the search narrows the list; deleting the text brings the whole list back
        int all = countries.getCount();
        List<EditText> search = new ArrayList<>();
        collect(activity.getFragmentManager().findFragmentByTag("CountryListFragment").getView(), EditText.class, search);
        // The search text leaves exactly one country in the list.
        search.get(0).setText("Singa");
        await(() -> countries.getCount() == 1 ? true : null);
        search.get(0).setText("");
        await(() -> countries.getCount() == all ? true : null);
        clickItem(countries, "Singapore");
        // Outside Malaysia the bank picker disappears and a typed bank field takes its place.
        assertNull(view(TextView.class, "SELECT BANK NAME", false));

        click(view(TextView.class, "Pay", true));
        idle();
        // Pay with the typed bank empty opens no web view.
        assertNull(view(WebView.class, null, true));
        hint("TYPE BANK NAME").setText("DBS Bank");
        // With the bank typed in, the same form pays.
        click(view(TextView.class, "Pay", true));
        assertNotNull(await(() -> view(WebView.class, null, true)));
    }

    @Test
    public void luhnAcceptsOnlyNumbersWithTheRightCheckDigit() {
        // A known test card number and a known Luhn example pass; the same card with its last
        // digit changed fails.
        assertTrue(Luhn.Check("4111111111111111"));
        assertTrue(Luhn.Check("79927398713"));
        assertFalse(Luhn.Check("4111111111111112"));
        // Spaces are not stripped, so a grouped number fails; the empty string fails too.
        assertFalse(Luhn.Check("4111 1111 1111 1111"));
        assertFalse(Luhn.Check(""));
    }

    @Test
    public void repliesAreClassifiedByStatusErrorCodeAndRequestType() throws Exception {
        // No order is created here, so the fixed order id matters to no assertion.
        Bundle merchant = topUp("Roader-x", "20.00", "multi", "YOUR_VERIFICATION_KEY").getExtras();
        // a JSON error_code fails; a reply that is not a JSON object passes for GETs, not for the channel list
        assertTrue(call(-1, "https://www.gateway.example/main/result.php?tranID=1", merchant).fail instanceof JSONObject);
        assertTrue(call(6, "https://api.payment-gateway.example/API/mobile_new/banks.php", merchant).success instanceof String);
        // The same banks reply fails for request type 1, and the failure carries an empty string.
        assertEquals("", call(1, "https://api.payment-gateway.example/API/mobile_new/banks.php", merchant).fail);
        // one RestApiImpl with two calls under way answers each to its own callback
        RestApiImpl api = new RestApiImpl(RuntimeEnvironment.getApplication(), false);
        Outcome result = new Outcome(), banks = new Outcome();
        api.callToApi(-1, "https://www.gateway.example/main/result.php?tranID=1", merchant, into(result));
        api.callToApi(6, "https://api.payment-gateway.example/API/mobile_new/banks.php", merchant, into(banks));
        // Each outcome must hold the kind of reply its own call got; crossed callbacks would fail
        // this.
        await(() -> result.fail instanceof JSONObject && banks.success instanceof String ? true : null);
        // "status": false fails with the reply
        merchant.putString("mp_password", "wrong");
        // Only the password differs from the extras used above, and the gateway stub refuses the
        // channel request with an Unauthorised merchant message.
        JSONObject refused = (JSONObject) call(1, "https://api.payment-gateway.example/API/mobile_new/channels.php", merchant).fail;
        assertEquals("Unauthorised merchant", refused.getJSONObject("result").getString("message"));
    }
}
