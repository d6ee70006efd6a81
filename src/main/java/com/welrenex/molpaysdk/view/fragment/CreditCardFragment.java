/*
 * Lists the saved cards from the token check and turns the chosen card plus a typed CVV into
 * payment arguments. The presenter is built in onActivityCreated from the fragment's arguments,
 * and it calls renderPaymentInfo to fill the order fields and the card spinner. The cards list and
 * the spinner are filled in the same loop, so spinner positions and card records stay aligned. On
 * Proceed, the chosen card's token, CVV, expiry, bank and country are written into the arguments
 * Bundle before the presenter is told. The presenter's proceed and showAddCardView calls are
 * passed on to the host activity through CCViewListener.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.Constants;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.presenter.CreditCardPresenter;
import com.welrenex.molpaysdk.view.CCView;
import com.welrenex.molpaysdk.view.generator.CreditCardView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay with a card the token check returned (CC_LIST): pick the card, type its CVV, pay; "Add Card"
 * opens the new-card form instead.
 */
public class CreditCardFragment extends BaseFragment implements CCView {
    /**
     * Built together with the fragment, but its widget fields exist only after
     * generateCreditCardView has run in onCreateView.
     */
    CreditCardView fragmentView = new CreditCardView();
    CreditCardPresenter creditCardPresenter;
    CCViewListener ccViewListener;
    /**
     * Parsed card records in spinner order: index i here is spinner position i.
     */
    private final List<JSONObject> cards = new ArrayList<>();

    public static CreditCardFragment Instance(Bundle bundle) {
        CreditCardFragment fragment = new CreditCardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface CCViewListener {
        void onPayClicked(Bundle bundle);

        void onAddCardClicked(Bundle bundle);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WelreNexActivity)
            ccViewListener = (WelreNexActivity) context;
    }

    /**
     * This overload covers platforms without onAttach(Context). In both overloads the listener is
     * set only when the host is a WelreNexActivity; with any other host, pay and add-card requests
     * go nowhere.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof WelreNexActivity)
            ccViewListener = (WelreNexActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = fragmentView.generateCreditCardView(container.getContext(), getArguments().getIntArray("mp_button_normal_color"));
        // Must follow generateCreditCardView, because it wires listeners onto the widget fields
        // that call creates.
        setupUI();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built once the view exists and the activity is created; the resume, pause and destroy
        // callbacks below pass through to it.
        creditCardPresenter = new CreditCardPresenter(getArguments());
        creditCardPresenter.setView(this);
        creditCardPresenter.initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
        creditCardPresenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        creditCardPresenter.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        creditCardPresenter.destroy();
    }

    void setupUI() {
        fragmentView.spinnerCreditNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showCard(cards.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        fragmentView.btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty CVV stops the payment here and only turns the hint red; no message is
                // shown.
                if (TextUtils.isEmpty(fragmentView.etCVV.getText().toString())) {
                    fragmentView.etCVV.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
                    return;
                }
                // The spinner position indexes cards directly, which works because
                // renderPaymentInfo fills both in the same order.
                JSONObject card = cards.get(fragmentView.spinnerCreditNumber.getSelectedItemPosition());
                getArguments().putString("CC_TOKEN", card.optString(Constants.JSON.TOKEN));
                getArguments().putString("CC_CVV", fragmentView.etCVV.getText().toString().trim());
                // expdate is MM/YY
                String[] expiry = card.optString(Constants.JSON.EXPDATE).split("/");
                // Any other shape, such as a missing slash, leaves CC_MONTH and CC_YEAR unset, or
                // keeps the values from an earlier press.
                if (expiry.length == 2) {
                    getArguments().putString("CC_MONTH", expiry[0]);
                    getArguments().putString("CC_YEAR", expiry[1]);
                }
                getArguments().putString("CC_BANK_NAME", card.optString(Constants.JSON.BANK_NAME));
                // The card's country replaces any mp_country already in the arguments.
                getArguments().putString("mp_country", card.optString(Constants.JSON.COUNTRY));
                creditCardPresenter.onProceedClicked();
            }
        });
        fragmentView.tvAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creditCardPresenter.onAddCardClicked();
            }
        });
    }

    private void showCard(JSONObject card) {
        fragmentView.tvExpiryDate.setText(card.optString(Constants.JSON.EXPDATE));
        fragmentView.tvCountry.setText(card.optString(Constants.JSON.COUNTRY));
        fragmentView.tvBank.setText(card.optString(Constants.JSON.BANK_NAME));
    }

    @Override
    public void renderPaymentInfo(Bundle bundle) {
        fragmentView.tvOrderId.setText(bundle.getString("mp_order_ID"));
        fragmentView.tvCurrency.setText(bundle.getString("mp_currency"));
        fragmentView.tvAmount.setText(bundle.getString("mp_amount"));
        cards.clear();
        List<String> numbers = new ArrayList<>();
        try {
            // A JSONException ends the loop, but cards parsed before it stay in both lists, so the
            // spinner still matches cards.
            JSONArray list = new JSONArray(bundle.getString(Constants.Params.CC_LIST));
            for (int i = 0; i < list.length(); i++) {
                cards.add(list.getJSONObject(i));
                // A card without the number key appears as an empty spinner entry, because
                // optString returns "".
                numbers.add(list.getJSONObject(i).optString(Constants.JSON.CARD_NUMBER));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fragmentView.spinnerCreditNumber.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, numbers));
        // Shows the first card's details at once. With no cards, the detail fields keep their
        // previous text.
        if (!cards.isEmpty())
            showCard(cards.get(0));
    }

    @Override
    public void showAddCardView(Bundle bundle) {
        // Without a listener, meaning the host is not a WelreNexActivity, the request is dropped
        // silently.
        if (ccViewListener != null)
            ccViewListener.onAddCardClicked(bundle);
    }

    @Override
    public void proceed(Bundle bundle) {
        if (ccViewListener != null)
            ccViewListener.onPayClicked(bundle);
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
     * Returns the host activity, which is null before the fragment is attached and after it is
     * detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }
}
