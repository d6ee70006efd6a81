/*
 * Prepares a card entry screen. initialize builds month and year choice lists and renders them
 * with the bundle in a CCNoTokenView, and onProceedClicked submits the bundle through
 * APIDelegate.B3. Country and bank clicks hand the same bundle to the view for navigation. setView
 * rejects null and must come before the other calls, since each of them uses the stored view.
 */
package com.welrenex.molpaysdk.presenter;

import android.os.Bundle;

import com.welrenex.molpaysdk.component.Item;
import com.welrenex.molpaysdk.net.APIDelegate;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.view.CCNoTokenView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CCNoTokenPresenter implements Presenter {

    APIDelegate apiDelegate = new APIDelegate();

    final Bundle args;
    CCNoTokenView ccNoTokenView;

    public CCNoTokenPresenter(Bundle args) {
        this.args = args;
    }
    public void setView(CCNoTokenView view) {
        if (view == null) {
            throw new NullPointerException("ChannelView cannot be null");
        }
        this.ccNoTokenView = view;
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

        // Success proceeds with the original args. Failure only hides loading, leaving the entered
        // details on screen.
        apiDelegate.B3(ccNoTokenView, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {

                ccNoTokenView.proceed(args);
            }

            @Override
            public void onFail(Object result) {

                hideViewLoading();
            }
        });

    }


    public void onCountryClicked() {

        ccNoTokenView.viewCountries(args);

    }


    public void onBankClicked() {

        ccNoTokenView.viewBanks(args);
    }

    private void showViewLoading() {

        ccNoTokenView.showLoading();

    }


    private void hideViewLoading() {

        ccNoTokenView.hideLoading();

    }


    private void showErrorMessage(String title, String message) {

        ccNoTokenView.showError(title, message);

    }


    private void showPaymentInfoInView(Bundle args, List<Item> monthItems, List<Item> yearItems) {
        ccNoTokenView.renderPaymentInfo(args, monthItems,yearItems );
    }


    private void getPaymentInfo() {

        // The month list always holds twelve entries in order, "01" through "12".
        List<Item> monthItems = new ArrayList<>();

        for (int i = 1; i <= 12; i++) {
            String month = i+"";
            // Single-digit months are zero-padded: i=7 gives "7", which has length 1 and becomes
            // "07", while i=10 stays "10".
            String twoDigitMonth = month.length() == 1?"0"+month:month;
            monthItems.add(new Item(twoDigitMonth));

        }

        // Years come from the device's current calendar year. If that year is Y, the array holds Y
        // through Y+11, twelve consecutive values.
        int yearStartsFrom = Calendar.getInstance().get(Calendar.YEAR);

        String[] yearArray = new String[12];
        yearArray[0] = String.valueOf(yearStartsFrom);
        yearStartsFrom = yearStartsFrom +1;
        for (int i=1; i< yearArray.length; i++) {

            yearArray[i] = String.valueOf(yearStartsFrom);



            yearStartsFrom = yearStartsFrom +1;
        }


        List<Item> yearItems = new ArrayList<>();
        int i=0;
        // Each year string is wrapped in an Item in the same order, so the first year offered is
        // the current one.
        for (i= 0; i<yearArray.length; i++){

            yearItems.add(new Item( yearArray[i]));

        }

        // Both lists are built synchronously before rendering, so loading is hidden only once the
        // view has everything it needs.
        showPaymentInfoInView(args, monthItems,yearItems );
        hideViewLoading();


    }
}
