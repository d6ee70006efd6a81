/*
 * Collects card details for a payment made without a saved token and passes them on for payment.
 * onCreateView builds the form and wires its clicks. onActivityCreated then creates the presenter
 * from the arguments, and the presenter fills the form through renderPaymentInfo. On Proceed the
 * fields are checked, the card data is written into the arguments bundle, and the presenter is
 * told to continue. The presenter calls back viewCountries, viewBanks or proceed, and each
 * forwards to the host activity. Picks made in the country or bank dialog come back through
 * onListItemClicked. The bank is chosen from a picker for Malaysia and typed in a text field for
 * any other country.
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
import com.welrenex.molpaysdk.component.Item;
import com.welrenex.molpaysdk.model.CountryModel;
import com.welrenex.molpaysdk.presenter.CCNoTokenPresenter;
import com.welrenex.molpaysdk.presenter.Luhn;
import com.welrenex.molpaysdk.view.CCNoTokenView;
import com.welrenex.molpaysdk.view.generator.CreditCardNoTokenView;

import java.util.List;

public class CreditCardNoTokenFragment extends BaseFragment implements CCNoTokenView, DialogListFragment.OnListItemClickedCallback {
    CreditCardNoTokenView fragmentView = new CreditCardNoTokenView();
    CCNoTokenPresenter ccNoTokenPresenter;
    /**
     * Set in onAttach only when the host is WelreNexActivity; otherwise it stays null.
     */
    CCNoTokenViewListener ccNoTokenViewListener;

    public static CreditCardNoTokenFragment Instance(Bundle bundle){
        CreditCardNoTokenFragment fragment = new CreditCardNoTokenFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onPayClicked, used in proceed, comes from the extended CreditCardFragment.CCViewListener.
     */
    public interface CCNoTokenViewListener extends CreditCardFragment.CCViewListener{
        void onCountryClicked(Bundle bundle, DialogListFragment.OnListItemClickedCallback callback);
        void onBankClicked(Bundle bundle, DialogListFragment.OnListItemClickedCallback callback);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host is WelreNexActivity; with any other host, the
        // country, bank and pay actions do nothing.
        if(context instanceof WelreNexActivity)
            ccNoTokenViewListener = (WelreNexActivity) context;
    }

    /**
     * Does the same host check as onAttach(Context), for the Activity overload.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof WelreNexActivity)
            ccNoTokenViewListener = (WelreNexActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs arguments holding the int array "mp_button_normal_color", and a non-null container
        // to supply the context.
        View view = fragmentView.generateCreditCardView(container.getContext(), getArguments().getIntArray("mp_button_normal_color"));
        setupUI();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is created only here, after the view exists, so renderPaymentInfo has
        // fields to fill; onResume, onPause and onDestroy depend on it.
        initialize();
        loadPaymentInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        ccNoTokenPresenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ccNoTokenPresenter.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ccNoTokenPresenter.destroy();
    }

    @Override
    public void onListItemClicked(Object object) {
        // A country pick shows its code, for example "MY", and switches the bank input. Any other
        // object is taken as a bank name and is applied only while the bank picker is visible.
        if(object instanceof CountryModel){
            fragmentView.tvCountry.setText(((CountryModel) object).getCountryCode());
            handleBankView(((CountryModel) object).getCountryCode());
        }
        else{
            if(fragmentView.tvBank.getVisibility() == View.VISIBLE)
                fragmentView.tvBank.setText(object.toString());
        }
    }

    private void initialize(){
        ccNoTokenPresenter =  new CCNoTokenPresenter(getArguments());
        ccNoTokenPresenter.setView(this);
    }

    void setupUI(){
        fragmentView.btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verification()) {
                    // Card data goes into the fragment's own arguments bundle before the presenter
                    // is told to continue.
                    getArguments().putString("CC_NUMBER", fragmentView.etCreditNumber.getCreditCardNumber());
                    getArguments().putString("CC_CVV", fragmentView.etCVV.getText().toString().trim());
                    getArguments().putString("CC_MONTH", fragmentView.etMonth.getText().toString());
                    // Keeps the year from its third character on, so "2027" becomes "27".
                    getArguments().putString("CC_YEAR", fragmentView.etYear.getText().toString().substring(2));
                    getArguments().putString("mp_country", fragmentView.tvCountry.getText().toString());
                    // Follows the same rule as handleBankView: for "Malaysia" or "MY", in any
                    // case, the bank comes from the picker text; otherwise it comes from the typed
                    // field.
                    if("Malaysia".equalsIgnoreCase(fragmentView.tvCountry.getText().toString()) || "MY".equalsIgnoreCase(fragmentView.tvCountry.getText().toString()))
                        getArguments().putString("CC_BANK_NAME", fragmentView.tvBank.getText().toString());
                    else
                        getArguments().putString("CC_BANK_NAME", fragmentView.etBank.getText().toString());
                    ccNoTokenPresenter.onProceedClicked();
                }
            }
        });

        fragmentView.tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter decides what happens next and calls back viewCountries.
                ccNoTokenPresenter.onCountryClicked();
            }
        });
        fragmentView.tvBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ccNoTokenPresenter.onBankClicked();
            }
        });

    }

    private void loadPaymentInfo(){
        ccNoTokenPresenter.initialize();
    }

    @Override
    public void renderPaymentInfo(Bundle bundle, List<Item> months, List<Item> years) {
        // Order, currency, amount and bill-name values are shown as the strings found under these
        // bundle keys.
        fragmentView.tvOrderId.setText(bundle.getString("mp_order_ID"));
        fragmentView.tvCurrency.setText(bundle.getString("mp_currency"));
        fragmentView.tvAmount.setText(bundle.getString("mp_amount"));
        fragmentView.etName.setText(bundle.getString("mp_bill_name"));
        fragmentView.etMonth.setItems(months);
        fragmentView.etYear.setItems(years);
        // A selected CountryModel takes priority over the plain "mp_country" string. It is matched
        // by its name, while a dialog pick is matched by its code, and handleBankView accepts
        // both. With neither value present, both bank inputs are hidden.
        CountryModel selectedCountry = (CountryModel)bundle.getSerializable("mp_selected_country");
        String defaultCountry = bundle.getString("mp_country");
        if(selectedCountry != null){
            fragmentView.tvCountry.setText(selectedCountry.getCountryName());
            handleBankView(selectedCountry.getCountryName());
        }
        else if(defaultCountry != null && !defaultCountry.isEmpty()) {
            fragmentView.tvCountry.setText(defaultCountry);
            handleBankView(defaultCountry);
        }
        else {
            fragmentView.etBank.setVisibility(View.GONE);
            fragmentView.tvBank.setVisibility(View.GONE);
        }
        // A stored bank name is put back into the picker field even when that field is hidden.
        String bank = bundle.getString("mp_selected_bank");
        if (!TextUtils.isEmpty(bank)) {
            fragmentView.tvBank.setText(bank);
        }
    }

    /**
     * Leaves exactly one bank input visible. "my" or "Malaysia" shows the picker, and a value such
     * as "SG" shows the typed field. country must not be null.
     */
    void handleBankView(String country){
        if(country.equalsIgnoreCase("Malaysia") || country.equalsIgnoreCase("MY")){
            fragmentView.tvBank.setVisibility(View.VISIBLE);
            fragmentView.etBank.setVisibility(View.GONE);
        }
        else{
            fragmentView.etBank.setVisibility(View.VISIBLE);
            fragmentView.tvBank.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewCountries(Bundle bundle) {
        // Passes this fragment as the callback so that the host's dialog returns its choice to
        // onListItemClicked.
        if(ccNoTokenViewListener != null)
            ccNoTokenViewListener.onCountryClicked(bundle, this);
    }

    @Override
    public void viewBanks(Bundle bundle) {
        if(ccNoTokenViewListener != null)
            ccNoTokenViewListener.onBankClicked(bundle, this);
    }

    @Override
    public void proceed(Bundle bundle) {
        // Hands the bundle to the host for payment; nothing happens without a host listener.
        if(ccNoTokenViewListener != null)
            ccNoTokenViewListener.onPayClicked(bundle);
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

    /**
     * Runs every check instead of stopping at the first failure, so every empty field turns red in
     * a single pass. Returns true only if all checks pass.
     */
    private boolean verification() {
        boolean result = true;
        if (TextUtils.isEmpty(fragmentView.etName.getText().toString())) {
            fragmentView.etName.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            result = false;
        }
        if (TextUtils.isEmpty(fragmentView.etCreditNumber.getCreditCardNumber())) {
            fragmentView.etCreditNumber.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            result = false;
        }
        if (TextUtils.isEmpty(fragmentView.etCVV.getText().toString())) {
            fragmentView.etCVV.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            result = false;
        }
        if (TextUtils.isEmpty(fragmentView.etMonth.getText().toString())) {
            fragmentView.etMonth.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            result = false;
        }
        if (TextUtils.isEmpty(fragmentView.etYear.getText().toString())) {
            fragmentView.etYear.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            result = false;
        }
        if (TextUtils.isEmpty(fragmentView.tvCountry.getText().toString())) {
            fragmentView.tvCountry.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            result = false;
        }
        // Reddens the picker's hint when it is shown and empty. The next check covers whichever
        // bank input is showing.
        if (fragmentView.tvBank.getVisibility() == View.VISIBLE && TextUtils.isEmpty(fragmentView.tvBank.getText().toString())) {
            fragmentView.tvBank.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            result = false;
        }
        // Fails when the bank input that is shown (picker or typed field) is empty.
        if (fragmentView.tvBank.getVisibility() == View.VISIBLE ? TextUtils.isEmpty(fragmentView.tvBank.getText().toString()) : TextUtils.isEmpty(fragmentView.etBank.getText().toString())) {
            fragmentView.tvBank.setTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            fragmentView.etBank.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
            result = false;
        }
        // The Luhn check runs only on a non-empty number, since an empty one is already flagged by
        // its hint; a failure also shows an alert.
        if (!TextUtils.isEmpty(fragmentView.etCreditNumber.getCreditCardNumber()) && !Luhn.Check(fragmentView.etCreditNumber.getCreditCardNumber())) {
            Utils.getInstance().showAlert(getActivity(), "Error", "Invalid credit card number", null);
            result = false;
        }
        return result;
    }
}
