/*
 * Shows a bank virtual-account payment receipt and closes the payment screen with a result.
 * onActivityCreated builds a CashPresenter from the fragment arguments and asks it to initialize;
 * the presenter then calls renderReceiptInfo, closeAlert, returnResults and the loading and error
 * methods. The labels and amounts are read from the fragment arguments, not from the bundle the
 * presenter passes in.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.presenter.CashPresenter;
import com.welrenex.molpaysdk.view.ReceiptView;
import com.welrenex.molpaysdk.view.generator.PermataBankView;

import org.json.JSONArray;

public class PermataBankFragment extends BaseFragment implements ReceiptView {

    public static PermataBankFragment Instance(Bundle extras) {
        PermataBankFragment instance = new PermataBankFragment();
        instance.setArguments(extras);
        return instance;
    }

    /**
     * Created in onActivityCreated. pause, resume and destroy depend on that having run first.
     */
    CashPresenter permataBankPresenter;

    PermataBankView fragmentView;

    public PermataBankFragment() {
        fragmentView = new PermataBankView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = fragmentView.generatePermataBankView(container.getContext());

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        this.initialize();
        this.loadReceiptInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        permataBankPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        permataBankPresenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        permataBankPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The data parameter is ignored; every value comes from getArguments().
     */
    @Override
    public void renderReceiptInfo(Bundle data) {
        fragmentView.tvVirtualAccountLabel.setText(getArguments().getString("PCODE_LBL"));
        fragmentView.tvVirtualAccount.setText(getArguments().getString("PCODE"));
        fragmentView.tvTransactionId.setText(getArguments().getString("mp_transaction_id"));

        try {
            // Currency and payable amount are joined with no space and a trailing asterisk, so
            // "IDR" and "10000" show as "IDR10000*".
            fragmentView.tvAmount.setText(String.format("%s%s*", getArguments().getString("mp_currency"), getArguments().getString("PAYABLE_AMOUNT")));
            // NOTES must be a JSON array: entry 0 fills the description and entry 1 the pay-before
            // date. If parsing fails or entry 1 is missing, the exception is only printed, and the
            // amount and any earlier entry stay set.
            JSONArray notes = new JSONArray(getArguments().getString("NOTES"));
            fragmentView.tvDescription.setText(notes.getString(0));
            fragmentView.tvPayBefore.setText(notes.getString(1));
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void closeAlert() {
        // Only the confirming button triggers collectResult; any other way of closing the dialog
        // leaves the page open.
        Utils.getInstance().showAlert(getActivity(), "Close Payment Page", "Please take a screenshot of receipt before closing the page. Are you sure?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                permataBankPresenter.collectResult();
            }
        });
    }

    @Override
    public void returnResults(Intent data) {
        if(data != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }

    @Override
    public void showLoading() {
        fragmentView.rlProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        fragmentView.rlProgress.setVisibility(View.GONE);
    }

    @Override
    public void showRetry() {

    }

    @Override
    public void hideRetry() {

    }

    /**
     * Passes no click listener, so unlike the alert in the main fragment, dismissing this one does
     * not end the activity.
     */
    @Override
    public void showError(String title, String message) {
        Utils.getInstance().showAlert(getActivity(), title, message, null);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    private void initialize() {
        permataBankPresenter = new CashPresenter(getArguments());
        permataBankPresenter.setView(this);
    }

    void loadReceiptInfo() {
        permataBankPresenter.initialize();
    }
}
