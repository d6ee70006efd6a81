/*
 * Shows payment details for a saved-card screen and submits the bundle through APIDelegate.B3 on
 * proceed. onAddCardClicked asks the view to open the add-card screen with the same bundle.
 * setView rejects null and must come first, since each method calls into the stored view.
 */
package com.welrenex.molpaysdk.presenter;

import android.os.Bundle;

import com.welrenex.molpaysdk.net.APIDelegate;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.view.CCView;

public class CreditCardPresenter implements Presenter {

    APIDelegate apiDelegate = new APIDelegate();

    final Bundle args;
    CCView ccView;

    public CreditCardPresenter(Bundle args) {
        this.args = args;
    }

    public void setView(CCView view) {
        if (view == null) {
            throw new NullPointerException("CreditCardView cannot be null");
        }
        this.ccView = view;
    }


    @Override
    public void resume() {

        if (args.getSerializable("mp_selected_country") != null) {

        }

    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }


    public void initialize() {

        loadPaymentInfo();
    }

    private void loadPaymentInfo() {

        showViewLoading();
        getPaymentInfo();
    }

    public void onProceedClicked() {

        showViewLoading();

        // Success proceeds with the original args. Failure only hides loading so the user can try
        // again.
        apiDelegate.B3(ccView, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {

                ccView.proceed(args);
            }

            @Override
            public void onFail(Object result) {

                hideViewLoading();
            }
        });

    }


    public void onAddCardClicked() {

        // Loading is shown before the view switches screens, and this presenter does not hide it
        // afterwards.
        showViewLoading();
        ccView.showAddCardView(args);
    }


    private void showViewLoading() {

        ccView.showLoading();

    }


    private void hideViewLoading() {

        ccView.hideLoading();

    }


    private void showErrorMessage(String title, String message) {

        ccView.showError(title, message);

    }


    private void showPaymentInfoInView(Bundle args) {
        ccView.renderPaymentInfo(args);
    }


    private void getPaymentInfo() {

        // Rendering is synchronous, so loading can be hidden immediately after the bundle is
        // handed over.
        showPaymentInfoInView(args);
        hideViewLoading();
    }
}
