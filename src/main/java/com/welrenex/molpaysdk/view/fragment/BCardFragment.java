/*
 * Shows the order ID, currency, amount and a points figure, then collects a card number and PIN.
 * onCreateView builds the views from the generator and wires the proceed button. onActivityCreated
 * then creates the presenter over the fragment's arguments and asks it to load the payment info,
 * which comes back through renderPaymentInfo. On proceed, the entered values are written into the
 * arguments bundle, which is the same object handed to the presenter's constructor, before the
 * presenter is told to continue. The presenter answers through proceed, the loading callbacks or
 * showError.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.presenter.BCardPresenter;
import com.welrenex.molpaysdk.view.BCardView;

/**
 * Collects a card number and PIN, shows order details, and passes the entered data on to
 * WelreNexActivity through its listener.
 */
public class BCardFragment extends BaseFragment implements BCardView {

    /**
     * Created in initialize during onActivityCreated; the pause, resume and destroy callbacks and
     * the proceed click all expect it to exist by then.
     */
    BCardPresenter bCardPresenter;
    /**
     * Typed as the credit card screen's listener, so the card payment goes through the same
     * onPayClicked path as a credit card payment.
     */
    CreditCardFragment.CCViewListener listener;

    com.welrenex.molpaysdk.view.generator.BCardView fragmentView = new com.welrenex.molpaysdk.view.generator.BCardView();

    /**
     * Public Constructor
     */
    public BCardFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle must carry the "mp_button_normal_color" int array read in onCreateView.
     */
    public static BCardFragment Instance(Bundle bundle) {
        BCardFragment fragment = new BCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WelreNexActivity) {
            listener = (WelreNexActivity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WelreNexActivity) {
            listener = (WelreNexActivity) activity;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The button colour array comes from the arguments; a missing bundle or a null container
        // throws here.
        View rootView = fragmentView.generateBCardView(container.getContext(), getArguments().getIntArray("mp_button_normal_color"));
        // The click handler is installed before the presenter exists, but it reads bCardPresenter
        // only when clicked, after onActivityCreated has set it.
        setupUI();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter must exist before loadPaymentInfo calls its initialize.
        initialize();
        loadPaymentInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        bCardPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bCardPresenter.resume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bCardPresenter.destroy();
    }

    @Override
    public void renderPaymentInfo(Bundle bundle) {
        fragmentView.tvOrderId.setText(bundle.getString("mp_order_ID"));
        fragmentView.tvCurrency.setText(bundle.getString("mp_currency"));
        fragmentView.tvAmount.setText(bundle.getString("mp_amount"));

        // Points are the amount times 100, truncated by intValue; for example "12.50" becomes
        // 1250. A missing or non-numeric amount throws here.
        Float points = Float.valueOf(bundle.getString("mp_amount")) * 100;
        fragmentView.tvPoints.setText(points.intValue() + "");
    }

    @Override
    public void proceed(Bundle bundle) {
        // The listener is set only when attached to WelreNexActivity; any other host leaves it null.
        listener.onPayClicked(bundle);
        // The loading indicator is hidden after the bundle has been handed to the listener.
        hideLoading();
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

    @Override
    public void showError(String title, String message) {
        Utils.getInstance().showAlert(getActivity(), title, message, null);
    }

    /**
     * Returns the activity's static context rather than getActivity(), so presenter calls get a
     * context even while the fragment is detached.
     */
    @Override
    public Context getContext() {
        return WelreNexActivity.getContext();
    }

    void initialize() {
        // The presenter receives the fragment's own arguments bundle, which the proceed click
        // later extends with the card fields.
        this.bCardPresenter = new BCardPresenter(getArguments());
        this.bCardPresenter.setView(this);
    }

    private void setupUI() {
        fragmentView.btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is flagged red and nothing is sent until both are filled.
                if (TextUtils.isEmpty(fragmentView.etBCardNumber.getCreditCardNumber()) || TextUtils.isEmpty(fragmentView.etPin.getText().toString())) {

                    // Each field is checked on its own so that both can be flagged in one click.
                    if (TextUtils.isEmpty(fragmentView.etBCardNumber.getCreditCardNumber())) {
                        fragmentView.etBCardNumber.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
                    }
                    if (TextUtils.isEmpty(fragmentView.etPin.getText().toString())) {
                        fragmentView.etPin.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
                    }
                } else {
                    // The card number and PIN go into the arguments under "bcard_no" and
                    // "bcard_pin" before the presenter is told to proceed.
                    getArguments().putString("bcard_no", fragmentView.etBCardNumber.getCreditCardNumber());
                    getArguments().putString("bcard_pin", fragmentView.etPin.getText().toString());
                    bCardPresenter.onProceedClicked();
                }
            }
        });
    }

    void loadPaymentInfo() {
        // Calls the presenter's initialize, which loads the payment info and reports it through
        // renderPaymentInfo.
        this.bCardPresenter.initialize();
    }

}
