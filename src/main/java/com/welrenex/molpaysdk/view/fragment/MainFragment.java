/*
 * Shows an order's details and billing fields, then passes proceed and channel taps from the user
 * to the hosting WelreNexActivity. The fragment's arguments drive everything: onCreateView reads a
 * button colour from them, and onActivityCreated builds a MainPresenter from the same bundle and
 * asks it to load data. The presenter then calls back into the MainView methods here
 * (renderPaymentInfo, renderChannelInfo, proceed, viewChannel, showError) to fill widgets or
 * forward result bundles to the listener. The proceed tap reaches the presenter only after every
 * billing field is non-empty.
 */
package com.welrenex.molpaysdk.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrenex.molpaysdk.AndroidUtilities;
import com.welrenex.molpaysdk.WelreNexActivity;
import com.welrenex.molpaysdk.Utils;
import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.presenter.MainPresenter;
import com.welrenex.molpaysdk.view.MainView;

/**
 * Screen that shows the order, lets the buyer check billing fields and hands proceed or channel
 * taps to the hosting WelreNexActivity through MainViewListener.
 */
public class MainFragment extends BaseFragment implements MainView {

    /**
     * Built in initialize() during onActivityCreated. The resume, pause and destroy callbacks rely
     * on the lifecycle running onActivityCreated before them.
     */
    MainPresenter mainPresenter;

    /**
     * Created in the constructor. Its widget fields (btnProceed, ivChannel, the text fields,
     * rlProgress) become usable only after generateMainFragmentView runs in onCreateView.
     */
    com.welrenex.molpaysdk.view.generator.MainView fragmentView;

    /**
     * The extras become the fragment arguments. They are read both for the button colour and by
     * the presenter, so the same bundle configures the view and the data.
     */
    public static MainFragment Instance(Bundle extras) {
        MainFragment instance = new MainFragment();
        instance.setArguments(extras);
        return instance;
    }

    private MainViewListener mainViewListener;

    public interface MainViewListener {
        void onProceedClicked(Bundle result);
        void onChannelClicked(Bundle result);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a WelreNexActivity host becomes the listener; any other host leaves mainViewListener
        // null, and proceed and viewChannel then do nothing.
        if (context instanceof WelreNexActivity) {
            mainViewListener = (WelreNexActivity) context;
        }
    }

    /**
     * The older Activity overload applies the same WelreNexActivity check, so the listener is set
     * whichever attach callback is delivered.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof WelreNexActivity) {
            mainViewListener = (WelreNexActivity) activity;
        }
    }

    public MainFragment() {
        fragmentView = new com.welrenex.molpaysdk.view.generator.MainView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = fragmentView.generateMainFragmentView(container.getContext(), getArguments().getIntArray("mp_button_normal_color"));
        fragmentView.btnProceed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A failed check only recolours hints; the presenter is not told.
                if (verification()) {
                    mainPresenter.onProceedClicked();
                }
            }
        });

        fragmentView.ivChannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainPresenter.onChannelClicked();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initialize must come first because loadPaymentInfo calls the presenter it creates.
        this.initialize();
        this.loadPaymentInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        mainPresenter.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mainPresenter.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainPresenter.destroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initialize() {
        mainPresenter = new MainPresenter(getArguments());
        mainPresenter.setView(this);
    }

    @Override
    public void renderPaymentInfo(Bundle data) {
        fragmentView.tvOrderId.setText(data.getString("mp_order_ID"));
        fragmentView.tvCurrency.setText(data.getString("mp_currency"));
        fragmentView.tvAmount.setText(data.getString("mp_amount"));
        fragmentView.etName.setText(data.getString("mp_bill_name"));
        fragmentView.etEmail.setText(data.getString("mp_bill_email"));
        fragmentView.etPhoneNumber.setText(data.getString("mp_bill_mobile"));
        fragmentView.etDetails.setText(data.getString("mp_bill_description"));

        // A missing key defaults to false, so the billing fields are locked unless the flag is
        // explicitly true. Nothing here re-enables them once disabled.
        boolean editingEnabled = data.getBoolean("mp_editing_enabled", false);
        if (editingEnabled == false) {
            fragmentView.etName.setEnabled(false);
            fragmentView.etEmail.setEnabled(false);
            fragmentView.etPhoneNumber.setEnabled(false);
            fragmentView.etDetails.setEnabled(false);
        }
    }

    @Override
    public void renderChannelInfo(ChannelModel channel) {
        // A null channel hides the image entirely, so there is nothing to tap for viewChannel.
        if (channel != null) {
            fragmentView.ivChannel.setImageUrl(channel.getUrl());
            fragmentView.ivChannel.setVisibility(View.VISIBLE);
        } else {
            fragmentView.ivChannel.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewChannel(Bundle data) {
        if (this.mainViewListener != null) {
            this.mainViewListener.onChannelClicked(data);
        }
    }

    @Override
    public void proceed(Bundle data) {
        if (this.mainViewListener != null) {
            this.mainViewListener.onProceedClicked(data);
        }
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
        Utils.getInstance().showAlert(getActivity(), title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent data = new Intent();
                // The description is fixed text, whatever title and message were shown. Confirming
                // the alert always cancels and closes the hosting activity.
                data.putExtra("mp_error_desc", "Channel not found / Currently not supported");
                getActivity().setResult(Activity.RESULT_CANCELED, data);
                getActivity().finish();
            }
        });
    }

    /**
     * Returns the hosting activity, which is null once the fragment is detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }

    private void loadPaymentInfo() {
        mainPresenter.initialize();
    }

    /**
     * Checks name, email, phone and details in that order and stops at the first empty one,
     * turning only its hint red. For example, with the name filled and the email empty, the email
     * hint goes red and false is returned. Hints turned red earlier stay red until a later call
     * finds all four filled, which greys every hint and returns true.
     */
    private boolean verification(){
        boolean bResult = false;
        if (TextUtils.isEmpty(fragmentView.etName.getText().toString())) {
            fragmentView.etName.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
        } else if (TextUtils.isEmpty(fragmentView.etEmail.getText().toString())) {
            fragmentView.etEmail.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
        } else if (TextUtils.isEmpty(fragmentView.etPhoneNumber.getText().toString())) {
            fragmentView.etPhoneNumber.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
        } else if (TextUtils.isEmpty(fragmentView.etDetails.getText().toString())) {
            fragmentView.etDetails.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.RED));
        } else {
            fragmentView.etName.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY));
            fragmentView.etEmail.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY));
            fragmentView.etPhoneNumber.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY));
            fragmentView.etDetails.setHintTextColor(AndroidUtilities.getColor(AndroidUtilities.Colors.GREY));
            bResult = true;
        }
        return bResult;
    }
}
