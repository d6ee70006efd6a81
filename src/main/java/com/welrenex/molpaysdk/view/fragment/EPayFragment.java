/*
 * Shows the receipt for a payment to be settled later and returns the outcome to the calling
 * activity. onActivityCreated creates CashPresenter from the arguments and starts it. The
 * presenter then calls renderReceiptInfo to fill the receipt, closeAlert to confirm closing, and
 * returnResults to finish. Confirming the close alert asks the presenter to collect the result,
 * which is expected to arrive back through returnResults.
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
import com.welrenex.molpaysdk.view.generator.EPayView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EPayFragment extends BaseFragment implements ReceiptView{
    EPayView fragmentView = new EPayView();
    CashPresenter cashPresenter;

    public static EPayFragment Instance(Bundle bundle){
        EPayFragment fragment = new EPayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only builds the layout; no listeners are wired here.
        View view = fragmentView.generateEPayView(container.getContext());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created after the view exists; the lifecycle methods below depend on
        // it.
        initialize();
        loadReceiptInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        cashPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cashPresenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cashPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void renderReceiptInfo(Bundle transactionInfo) {
        try {
            // Values come from the fragment arguments, not from the transactionInfo parameter.
            fragmentView.tvTransactionId.setText(getArguments().getString("mp_transaction_id"));
            // Currency "MYR" and amount "10.00" give "MYR10.00*"; the asterisk matches the "**"
            // note on the pay-before line.
            fragmentView.tvAmount.setText(String.format("%s%s*", getArguments().getString("mp_currency"), getArguments().getString("PAYABLE_AMOUNT")));
            if (getArguments().getString("DESCRIPTION") != null && !getArguments().getString("DESCRIPTION").isEmpty())
                fragmentView.tvDescription.setText(getArguments().getString("DESCRIPTION"));
            // The raw expiry text is shown first, so it stays on screen if parsing below fails.
            fragmentView.tvPayBefore.setText(getArguments().getString("EXPIRED_AT"));

            // Parsing and formatting with the same pattern rewrites the value in that pattern; the
            // default lenient parser may roll out-of-range fields over.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date inputDateTime = df.parse(getArguments().getString("EXPIRED_AT"));
            fragmentView.tvPayBefore.setText(String.format("** Please pay before %s", df.format(inputDateTime)));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void closeAlert() {
        // The listener asks the presenter to collect the result once the user confirms the alert.
        Utils.getInstance().showAlert(getActivity(), "Close Payment Page", "Please take a screenshot of receipt before closing the page. Are you sure?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cashPresenter.collectResult();
            }
        });
    }

    @Override
    public void returnResults(Intent data) {
        // Non-null data reports success, null reports cancellation, and the activity finishes in
        // both cases.
        if(data != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
        }
        else {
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

    /**
     * This screen has no retry panel, so both retry methods do nothing.
     */
    @Override
    public void showRetry() {

    }

    @Override
    public void hideRetry() {

    }

    @Override
    public void showError(String title, String message) {
        Utils.getInstance().showAlert(getActivity(), title, message, null);
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    private void initialize(){
        cashPresenter = new CashPresenter(getArguments());
        cashPresenter.setView(this);
    }

    void loadReceiptInfo(){
        cashPresenter.initialize();
    }
}
