/*
 * Tests the payment paths other than the typed-card form: a card saved for the bill email, the
 * points-card form, three cash channels whose receipts appear once the web view reaches the
 * gateway's result page, and the merchant-side transaction lookup. Each test builds a fresh order
 * id, opens the module through GatewayTestBase, steers its screens with the shared helpers, and
 * checks both what is shown and what the gateway stub recorded. payAtTheCounter is the common
 * route to a receipt, and ean13 reads the drawn barcodes back with ZXing so the test checks what a
 * scanner would get.
 */
package com.welrenex.molpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.EAN13Reader;
import com.welrenex.molpaysdk.component.AutoLoadImageView;
import com.welrenex.molpaysdk.net.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The payment module's saved-card, BCard, cash and bank receipt paths and the merchant lookup,
 * against the gateway stand-in.
 */
public class OtherChannelsTest extends GatewayTestBase {

    /**
     * Used as the verification key by every test in this class; WelreNexPaymentTest shows a
     * different key being refused by the checksum, so this value has to be the one the gateway
     * stub accepts.
     */
    private static final String VKEY = "YOUR_VERIFICATION_KEY";

    @Test
    public void aSavedCardForTheBillsEmailIsShownOffersAddCardAndPaysThroughB3AndTheWebView() throws Exception {
        // nanoTime keeps the order id apart from those of other tests sharing the gateway, so
        // latestPaymentForOrder finds this test's payment.
        String orderId = "Roader-" + System.nanoTime();
        Intent intent = topUp(orderId, "20.00", "multi", VKEY);
        // Replaces the default bill email with the one the saved card asserted below belongs to.
        intent.putExtra("mp_bill_email", "saved.card@example.com");
        open(intent);
        chooseChannel("Credit / Debit Card");
        // The saved cards show in a Spinner; awaiting it waits for the card list to load.
        Spinner cards = await(() -> view(Spinner.class, null, true));
        // The saved number comes back masked, with only its first and last four digits visible.
        assertEquals("4111 XXXX XXXX 1111", cards.getSelectedItem());
        assertNotNull(view(TextView.class, "12/30", true));

        // Add Card opens the blank card form on top; popping the back stack below returns to the
        // saved card, where only the CVV is asked for.
        click(view(TextView.class, "Add Card", true));
        assertNotNull(await(() -> hint("CARD NUMBER")));
        // back, as the platform does it (Robolectric's Activity.onBackPressed only finishes)
        activity.getFragmentManager().popBackStackImmediate();

        // the gateway refuses a two-digit CVV: its error shows, the spinner goes and Pay works again
        await(() -> hint("CVV")).setText("12");
        click(view(TextView.class, "Pay", true));
        awaitDialog("Invalid CVV").dismiss();
        assertNull(spinner());
        hint("CVV").setText("123");
        click(view(TextView.class, "Pay", true));
        WebView webView = await(() -> view(WebView.class, null, true));
        // The page the module loads names the saved card instead of a typed number, which is how
        // the saved-card route is told apart.
        assertTrue(page(webView).contains("Saved card"));
        // The gateway records a saved-card payment under the same channel as a typed card.
        assertEquals("credit", gateway.latestPaymentForOrder(orderId).get("channel").getAsString());
    }

    @Test
    public void bCardTakesNumberAndPinAndPaysThroughB3AndTheWebView() throws Exception {
        String orderId = "Roader-" + System.nanoTime();
        open(topUp(orderId, "20.00", "multi", VKEY));
        chooseChannel("BCard Points");
        EditText number = await(() -> hint("Last 10-digit BCARD No."));
        // The fields start empty, so they are found by hint.
        EditText pin = hint("PIN");
        assertTrue(pin.getTransformationMethod() instanceof PasswordTransformationMethod);

        // a half-filled form flags its empty field and sends nothing
        int red = AndroidUtilities.getColor(AndroidUtilities.Colors.RED);
        // Only the number is filled at first: the empty PIN's hint turns red while the filled
        // number's hint keeps its colour.
        number.setText("1234567890");
        click(view(TextView.class, "Proceed", true));
        assertEquals(red, pin.getCurrentHintTextColor());
        assertTrue(number.getCurrentHintTextColor() != red);
        number.setText("");
        pin.setText("654321");
        click(view(TextView.class, "Proceed", true));
        assertEquals(red, number.getCurrentHintTextColor());
        // The sleep and idle give any request the clicks might have sent time to arrive, so the
        // null checks below show nothing was sent rather than that it was slow.
        Thread.sleep(300);
        idle();
        assertNull(view(WebView.class, null, true));
        assertNull(gateway.latestPaymentForOrder(orderId));

        // a number one digit short is refused by the gateway: its error shows and the spinner goes
        number.setText("123456789");
        click(view(TextView.class, "Proceed", true));
        awaitDialog("Invalid BCard number or PIN").dismiss();
        assertNull(spinner());
        // The full ten-digit number with the same PIN is accepted, and the page names the card by
        // its last four digits.
        number.setText("1234567890");
        click(view(TextView.class, "Proceed", true));
        WebView webView = await(() -> view(WebView.class, null, true));
        assertTrue(page(webView).contains("BCard ending 7890"));
    }

    @Test
    public void sevenElevenShowsTheReceiptWithBothBarcodesAndClosingReturnsTheResult() throws Exception {
        String orderId = "Roader-" + System.nanoTime();
        // The gateway's record of this order holds the txn_ID and pcode the receipt must show.
        JsonObject payment = payAtTheCounter(orderId, "7-Eleven");
        String txnId = payment.get("txn_ID").getAsString();
        String pcode = payment.get("pcode").getAsString();
        assertNotNull(await(() -> view(TextView.class, pcode, true)));
        // For a 20.00 order this channel's receipt shows 21.00.
        assertNotNull(view(TextView.class, "MYR21.00*", true));

        List<AutoLoadImageView> barcodes = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), AutoLoadImageView.class, barcodes);
        // Exactly two barcode images are drawn, one for the transaction id and one for the payment
        // code.
        assertEquals(2, barcodes.size());
        // EAN-13 of the 12-digit numbers: the number and its check digit
        assertTrue(await(() -> ean13(barcodes.get(0))).startsWith(txnId));
        assertTrue(await(() -> ean13(barcodes.get(1))).startsWith(pcode));

        // Back on the receipt asks for confirmation; its positive button ends the module.
        activity.onBackPressed();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent result = awaitResult();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode()); // and not cancelled after
        assertEquals("22", result.getStringExtra("mp_status_code"));
        // The result names the cash channel by the gateway's channel code, not by the title picked
        // from the list.
        assertEquals("Cash-711", result.getStringExtra("mp_channel"));
        assertEquals(txnId, result.getStringExtra("mp_transaction_id"));
        assertEquals(orderId, result.getStringExtra("mp_order_ID"));
    }

    @Test
    public void ePayShowsItsReceiptWithThePayBeforeDate() throws Exception {
        JsonObject payment = payAtTheCounter("Roader-" + System.nanoTime(), "e-pay");
        // The pay-before line is built from the stub's expired_at text, so the receipt has to show
        // that date string unchanged.
        String payBefore = "** Please pay before " + payment.get("expired_at").getAsString();
        assertNotNull(await(() -> view(TextView.class, payBefore, true)));
        assertNotNull(view(TextView.class, payment.get("txn_ID").getAsString(), true));
        // On this channel's receipt the amount equals the order amount.
        assertNotNull(view(TextView.class, "MYR20.00*", true));
    }

    @Test
    public void permataShowsTheVirtualAccountReceipt() throws Exception {
        String orderId = "Roader-" + System.nanoTime();
        JsonObject payment = payAtTheCounter(orderId, "Permata Bank ATM");
        assertNotNull(await(() -> view(TextView.class, payment.get("pcode").getAsString(), true)));
        assertNotNull(view(TextView.class, "Virtual Account", true));
        // The virtual-account receipt repeats amount and order id in one instruction line, with a
        // space after the currency.
        assertNotNull(view(TextView.class, "* Pay MYR 20.00 for order " + orderId, true));
    }

    @Test
    public void aMerchantLooksUpAPaymentByOrderIdAndByTransactionId() throws Exception {
        String orderId = "Roader-" + System.nanoTime();
        // The launch extras double as the merchant's request parameters for the direct API call.
        Bundle merchant = topUp(orderId, "20.00", "maybank2u", VKEY).getExtras();
        // The payment is created through the REST layer, without any screen; its reply is a page
        // whose result link carries the transaction id.
        String txnId = tranId(resultUrl((String) call(2, "https://api.payment-gateway.example/API/mobile_new/index.php", merchant).success));
        // Marked paid before the lookups, so both see the payment completed.
        gateway.markPaid(txnId);

        // as a merchant app calls it
        Lookup byOrder = new Lookup(), byTxn = new Lookup();
        // The two lookups run at the same time, each reporting into its own Lookup.
        RequestTransaction.getDetailsByOrderId(false, "YOUR_MERCHANT_ID", orderId, "20.00", VKEY, byOrder);
        RequestTransaction.getDetailsByTransactionId(false, "YOUR_MERCHANT_ID", txnId, "20.00", VKEY, byTxn);

        // The stored record without merchant_id must equal each lookup's JSON field for field.
        JsonObject record = gateway.payment(txnId);
        record.remove("merchant_id");
        assertEquals("00", record.get("status_code").getAsString());
        assertEquals(record, JsonParser.parseString(await(() -> byOrder.details)));
        assertEquals(record, JsonParser.parseString(await(() -> byTxn.details)));
    }

    // ---- helpers ----

    private static class Lookup implements ResultCallback<Object> {
        String details;
        @Override public void onSuccess(Object response) { details = (String) response; }
        /**
         * A failure is kept as text too, so await ends on either outcome and the JSON comparison
         * then fails on it.
         */
        @Override public void onFail(Object response) { details = "failed: " + response; }
    }

    /** a cash channel through B3 and the web view to its result page, whose status opens the receipt */
    private JsonObject payAtTheCounter(String orderId, String channel) throws Exception {
        // Always opened with multi, so the channel is picked from the list by its title.
        open(topUp(orderId, "20.00", "multi", VKEY));
        chooseChannel(channel);
        WebView webView = await(() -> view(WebView.class, null, true));
        // The URL comes from the HTML the module loaded, so it carries this payment's tranID.
        finishPageAt(webView, resultUrl(page(webView)));
        // Read after the page finish, so the returned record is the one the receipt is built from.
        return gateway.latestPaymentForOrder(orderId);
    }

    /** what a scanner reads from the barcode drawn in the view, or null while none is drawn */
    private static String ean13(AutoLoadImageView view) throws Exception {
        // Null until the image view holds a bitmap, so await keeps polling while the barcode image
        // loads.
        if (!(view.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row with a stride equal to the width, the layout
        // RGBLuminanceSource reads.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // HybridBinarizer thresholds the image and EAN13Reader decodes it; an unreadable image
        // throws NotFoundException, which leaves await with that exception instead of another
        // poll.
        String text = new EAN13Reader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        // A 12-digit number plus its check digit makes 13, so startsWith in the test compares the
        // first twelve.
        assertEquals(13, text.length());
        return text;
    }
}
