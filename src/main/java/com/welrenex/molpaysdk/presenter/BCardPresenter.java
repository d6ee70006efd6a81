/*
 * Drives a card payment screen: initialize shows loading, passes the constructor's bundle to the
 * view for display, then hides loading. onProceedClicked sends the same bundle through
 * APIDelegate.B3 before asking the view to move on. setView must be called before initialize or
 * any click handler, because every step calls into the stored view.
 */
package com.welrenex.molpaysdk.presenter;

import android.os.Bundle;

import com.welrenex.molpaysdk.net.APIDelegate;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.view.BCardView;

public class BCardPresenter implements Presenter {


    APIDelegate apiDelegate = new APIDelegate();

    final Bundle args;

    public BCardPresenter(Bundle args) {
        this.args = args;
    }


    public void setView(BCardView bCardView) {
        this.bCardView = bCardView;
    }

    private BCardView bCardView;


    @Override
    public void resume() {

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

        // On success the view proceeds with the same args bundle the request was built from. On
        // failure only the loading indicator is cleared, so the user stays on this screen.
        apiDelegate.B3(bCardView, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {

                bCardView.proceed(args);
            }

            @Override
            public void onFail(Object result) {

                hideViewLoading();
            }
        });
    }




    private void showViewLoading() {

        bCardView.showLoading();

    }



    private void hideViewLoading() {

        bCardView.hideLoading();

    }


    private void showErrorMessage(String title, String message) {

        bCardView.showError(title, message);

    }

    private void showPaymentInfoInView(Bundle args) {
        bCardView.renderPaymentInfo(args);
    }

    /**
     * Rendering happens synchronously, so loading can be hidden straight after the bundle is
     * handed to the view.
     */
    private void getPaymentInfo() {

        showPaymentInfoInView(args);
        hideViewLoading();


    }
}
