/*
 * Shows a receipt from the constructor's bundle and, when collectResult is called, copies selected
 * transaction fields into an Intent handed back to the ReceiptView. No request is made, so the
 * bundle is the only data source. setView rejects null and must be called before initialize or
 * collectResult.
 */
package com.welrenex.molpaysdk.presenter;

import android.content.Intent;
import android.os.Bundle;

import com.welrenex.molpaysdk.view.ReceiptView;

public class CashPresenter implements Presenter {

    ReceiptView receiptView;
    Bundle args;

    public CashPresenter(Bundle args) {
        this.args = args;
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

    public void setView(ReceiptView view) {
        if (view == null) {
            throw new NullPointerException("ReceiptView cannot be null");
        }
        this.receiptView = view;
    }


    public void initialize() {

        loadReceiptInfo();
    }

    private void loadReceiptInfo() {

        // showReceiptInfoInView hides loading itself after rendering, so loading is shown and
        // cleared within this one synchronous call.
        hideViewRetry();
        showViewLoading();
        showReceiptInfoInView(args);
    }


    void showViewLoading() {

        receiptView.showLoading();

    }


    private void hideViewLoading() {

        receiptView.hideLoading();

    }

    private void showViewRetry() {

        receiptView.showRetry();
    }


    private void hideViewRetry() {

        receiptView.hideRetry();
    }


    private void showErrorMessage(String title, String message) {

        receiptView.showError(title, message);

    }


    private void showReceiptInfoInView(Bundle args) {

        receiptView.renderReceiptInfo(args);

        hideViewLoading();
    }

    public void collectResult() {
        passResults();

    }



    /**
     * Each extra is read with Bundle.getString, so a key that is absent from args is stored in the
     * Intent as a null extra rather than being skipped.
     */
    void passResults(){

        try {
            Intent data = new Intent();
            data.putExtra("mp_transaction_id", args.getString("mp_transaction_id"));
            data.putExtra("mp_order_ID", args.getString("mp_order_ID"));
            data.putExtra("mp_amount", args.getString("mp_amount"));
            data.putExtra("mp_currency", args.getString("mp_currency"));
            data.putExtra("mp_status_code",  args.getString("mp_status_code"));
            // "credit3" is rewritten to "credit" in args itself before it is copied, so both the
            // returned Intent and any later reader of this bundle see "credit".
            if ("credit3".equals(args.getString("mp_channel")))
                args.putString("mp_channel","credit");
            data.putExtra("mp_channel", args.getString("mp_channel"));
            data.putExtra("mp_bill_name", args.getString("mp_bill_name"));
            data.putExtra("mp_bill_email", args.getString("mp_bill_email"));
            data.putExtra("mp_bill_mobile", args.getString("mp_bill_mobile"));
            data.putExtra("mp_bill_description", args.getString("mp_bill_description"));

            // Returning right after the hand-off stops the null fallback below from also being
            // delivered.
            receiptView.returnResults(data);
            return;
        }catch (Exception ex){
            // Exceptions are logged and swallowed, so returnResults(null) below runs instead.
            ex.printStackTrace();;
        }

        // return response
        receiptView.returnResults(null);
    }
}
