package com.welrenex.molpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrenex.molpaysdk.presenter.Luhn;
import com.welrenex.molpaysdk.view.generator.MainActivityView;

import org.json.JSONObject;
import org.junit.Test;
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
}
