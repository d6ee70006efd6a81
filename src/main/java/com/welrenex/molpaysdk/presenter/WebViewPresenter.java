package com.welrenex.molpaysdk.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.welrenex.molpaysdk.net.APIDelegate;
import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.view.WVView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the presenter that controls the web view state and returns the
 * payment results to the view.
 */
public class WebViewPresenter implements Presenter {

    /**
     * Set through setView; every method that reaches the view assumes setView has already been
     * called.
     */
    WVView wvView;
    /**
     * The same Bundle is read for request parameters and written with response fields, so later
     * requests carry those values.
     */
    final Bundle args;
    APIDelegate apiDelegate = new APIDelegate();

    public WebViewPresenter(Bundle args) {
        this.args = args;
    }

    /**
     * Fails fast on null so later callbacks never call into a missing view.
     */
    public void setView(WVView view) {
        if (view == null)
            throw new NullPointerException("WVView cannot be null");
        wvView = view;
    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    /**
     * Tells wvView that the data is still being loaded.
     */
    private void showViewLoading() {
        wvView.showLoading();
    }

    /**
     * Tells wvView that the data has been loaded.
     */
    private void hideViewLoading() {
        wvView.hideLoading();
    }


    /**
     * Show specific error message on screen.
     */
    private void showErrorMessage(String errTitle, String errDesc) {
        wvView.showError(errTitle, errDesc);
    }

    /**
     * Start to execute to process B API with given variables from previous
     * page.
     */
    public void callD7() {
        // No path here calls hideViewLoading; the view has to clear its loading state when it
        // receives results.
        showViewLoading();

        RestApiImpl restApi = new RestApiImpl(wvView.getContext(), false);
        // Request type 4 sends the Bundle from the previous page; any failure returns null results
        // to the caller.
        restApi.callToApi(4, "https://api.payment-gateway.example/API/mobile_new/index.php", args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                passResults(result.toString());
            }

            @Override
            public void onFail(Object result) {
                // A null Intent tells the view that no payment result is available.
                wvView.returnResults(null);
            }
        });
    }

    /**
     * Return back the results to merchant application
     *
     * @param result The string values received from B API.
     */
    void passResults(String result) {
        // A JSONException anywhere in the outer block, including a missing "channel" key, ends in
        // null results.
        try {
            JSONObject jsonObject = new JSONObject(result);
            Intent data = new Intent();

            // These three cash channels are shown on a receipt screen in the SDK rather than
            // returned at once to the merchant.
            if (jsonObject.getString("channel").equals("Cash-711") || jsonObject.getString("channel").equals("Cash-PermataBank") || jsonObject.getString("channel").equals("Cash-epay")) {
                // getString throws if a key is missing, so all eleven fields must be present or
                // the receipt is skipped and null results are returned.
                args.putString("EXPIRED_AT", jsonObject.getString("expired_at"));
                args.putString("mp_transaction_id", jsonObject.getString("txn_ID"));
                args.putString("PAYABLE_AMOUNT", jsonObject.getString("payable_amt"));
                args.putString("mp_channel", jsonObject.getString("channel"));
                args.putString("mp_status_code", jsonObject.getString("status_code"));
                args.putString("NOTES", jsonObject.getString("notes"));
                args.putString("mp_currency", jsonObject.getString("cur"));
                args.putString("PCODE", jsonObject.getString("pcode"));
                args.putString("PCODE_LBL", jsonObject.getString("pcode_lbl"));
                args.putString("mp_error_desc", jsonObject.getString("err_desc"));
                args.putString("APP_CODE", jsonObject.getString("app_code")); // Cash-Epay app code
                wvView.viewReceipt(args);
            } else {
                // This inner catch takes any failure, so whatever extras were set before it are
                // still returned by the finally block.
                try {
                    data.putExtra("mp_transaction_id", jsonObject.getString("txn_ID"));
                    data.putExtra("mp_order_ID", jsonObject.getString("order_id"));
                    data.putExtra("mp_amount", jsonObject.getString("amount"));
                    data.putExtra("mp_status_code", jsonObject.getString("status_code"));
                    // Only the Bundle's channel is rewritten; the returned extra comes from the
                    // response's "channel".
                    if ("credit3".equals(args.getString("mp_channel")))
                        args.putString("mp_channel", "credit");
                    data.putExtra("mp_channel", jsonObject.getString("channel"));
                    // Billing and currency values come from the caller's Bundle, not the response,
                    // and may be null if they were never set.
                    data.putExtra("mp_bill_name", args.getString("mp_bill_name"));
                    data.putExtra("mp_bill_email", args.getString("mp_bill_email"));
                    data.putExtra("mp_bill_mobile", args.getString("mp_bill_mobile"));
                    data.putExtra("mp_bill_description", args.getString("mp_bill_description"));
                    data.putExtra("mp_currency", args.getString("mp_currency"));
                    data.putExtra("mp_error_desc", jsonObject.getString("err_desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    wvView.returnResults(data);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            wvView.returnResults(null);
        }
    }

    /**
     * Load the result page with given url and fetch the payment info for
     * the returned transaction id.
     *
     * @param url The result page url.
     */
    public void decodeResultPage(String url) {
        showViewLoading();

        RestApiImpl restApi = new RestApiImpl(wvView.getContext(), false);
        // Request type -1 fetches the result page URL, whose JSON must contain "tranID".
        restApi.callToApi(-1, url, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());

                    String tranID = jsonObject.getString("tranID");

                    // The transaction lookup only runs after the result page has parsed; a page
                    // that does not parse returns null results.
                    getPaymentInfo(tranID);
                } catch (JSONException e) {
                    e.printStackTrace();
                    wvView.returnResults(null);
                }
            }

            @Override
            public void onFail(Object result) {
                wvView.returnResults(null);
            }
        });
    }

    /**
     * Execute B API to retrieve the results of the given transaction.
     *
     * @param tranID The transaction id.
     */
    private void getPaymentInfo(String tranID) {
        showViewLoading();

        RestApiImpl restApi = new RestApiImpl(wvView.getContext(), false);
        // The transaction id is stored in the shared Bundle so the type 3 request sends it.
        args.putString("mp_transaction_id", tranID);
        restApi.callToApi(3, "https://api.payment-gateway.example/API/mobile_new/index.php", args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                passResults(result.toString());
            }

            @Override
            public void onFail(Object result) {
                wvView.returnResults(null);
            }
        });
    }

    /**
     * Runs the debug mode of the API delegate when mp_debug_mode is set to
     * true.
     */
    public void debugMode() {
        // Defaults to false when "mp_debug_mode" is absent.
        if (args.getBoolean("mp_debug_mode", false)) {
            apiDelegate.debugMode(wvView.getContext(), args);
        }
    }
}
