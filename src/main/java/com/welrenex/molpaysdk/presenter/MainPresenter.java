/*
 * Coordinates the main payment summary. initialize renders the bundle, then shows the chosen
 * channel, taken from a model already in args or fetched through getChannelList, unless the
 * channel is "multi". onProceedClicked checks the amount against the channel minimum, then sends
 * credit channels through a token check and others through B3. Credit channels proceed whatever
 * the token check returns. With no channel model in args it proceeds straight away. setView
 * rejects null and must be called before these methods.
 */
package com.welrenex.molpaysdk.presenter;

import android.os.Bundle;

import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.net.APIDelegate;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.view.MainView;

import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter implements Presenter {

    APIDelegate apiDelegate = new APIDelegate();

    private MainView mainView;
    private Bundle args;

    public MainPresenter(Bundle args) {
        this.args = args;
    }

    public void setView(MainView view) {
        if (view == null) {
            throw new NullPointerException("MainView cannot be null");
        }
        this.mainView = view;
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


    public void initialize() {

        loadPaymentInfo();
    }

    private void loadPaymentInfo() {

        hideViewRetry();
        showViewLoading();
        getPaymentInfo();
    }

    public void onProceedClicked() {


        showViewLoading();

        // This reads the same "mp_sr_channel" key that ChannelPresenter.onChannelSelected writes.
        ChannelModel selectedChannel = (ChannelModel) args.getSerializable("mp_sr_channel");

        if (selectedChannel != null) {

            // The minimum falls back to 1 when the channel's minimum is zero or negative.
            float minAmount = 1;

            if (selectedChannel.getMinAmount() > 0)
                minAmount = selectedChannel.getMinAmount();


            // The comparison is strict, so an amount equal to the minimum passes. For example, a
            // channel minimum of 0 becomes 1, and an amount of "0.50" then shows "Minimum amount
            // must be above 1.00". A missing or non-numeric "mp_amount" throws during parsing.
            if (minAmount > Float.valueOf(args.getString("mp_amount"))) {
                hideViewLoading();
                showErrorMessage("Error", String.format("Minimum amount must be above %.2f", minAmount));
            } else {

                showViewLoading();

                args.putString("mp_channel", selectedChannel.getMaskName());

                // "jscf" is copied only when it is non-empty. Otherwise any earlier value in args
                // is kept.
                if (selectedChannel.getJscf() != null
                        && !selectedChannel.getJscf().isEmpty())

                    args.putString("jscf", selectedChannel.getJscf());


                // Both credit mask names are matched case-sensitively.
                if ("credit".equals(selectedChannel.getMaskName()) || "credit3".equals(selectedChannel.getMaskName())) {//credit card

                    // Both callbacks proceed with the returned Bundle, so a failed token check
                    // does not stop the flow. The view gets whatever Bundle the delegate
                    // delivered.
                    apiDelegate.checkToken(mainView, args, new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {

                            mainView.proceed((Bundle) result);
                        }


                        @Override
                        public void onFail(Object result) {

                            mainView.proceed((Bundle) result);
                        }
                    });

                } else {

                    // Success proceeds with args as modified above. Failure only hides loading and
                    // keeps the summary on screen.
                    apiDelegate.B3(mainView, args, new ResultCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {

                            mainView.proceed(args);
                        }

                        @Override
                        public void onFail(Object result) {

                            hideViewLoading();
                        }
                    });
                }

            }


        } else {

            // Without a preselected channel model, the minimum check and the request are skipped,
            // and the loading shown at the start of this method is not hidden here.
            mainView.proceed(args);
        }

    }


    public void onChannelClicked() {

        // Bundle.getBoolean returns false for a missing key, so the channel list opens only when
        // "mp_channel_editing" was explicitly set to true.
        if(args.getBoolean("mp_channel_editing"))
            mainView.viewChannel(args);

    }

    private void showViewLoading() {

        mainView.showLoading();

    }


    private void hideViewLoading() {

        mainView.hideLoading();

    }


    private void showViewRetry() {

        mainView.showRetry();
    }


    private void hideViewRetry() {

        mainView.hideRetry();
    }


    private void showErrorMessage(String title, String message) {

        mainView.showError(title, message);

    }


    private void showPaymentInfoInView(Bundle args) {
        mainView.renderPaymentInfo(args);
    }


    private void showChannelInView(ChannelModel channelModel) {

        // Rendering a channel also overwrites "mp_channel" in args with its mask name, so later
        // requests built from args use the channel that was shown.
        args.putString("mp_channel", channelModel.getMaskName());

        mainView.renderChannelInfo(channelModel);
    }


    private void getPaymentInfo() {

        showPaymentInfoInView(args);


        // For "multi", in any case, no channel is shown and loading is just hidden. The first else
        // below belongs to the inner null check, and the final else belongs to this "multi" test.
        if (!"multi".equalsIgnoreCase(args.getString("mp_channel")))
            // if is slideover from Channel view, get channel info
            if (args.getSerializable("mp_sr_channel") != null) {//from channel view fragment

                showChannelInView((ChannelModel) args.getSerializable("mp_sr_channel"));
                hideViewLoading();

            } else {

                // The success result is cast to a single ChannelModel before it is shown.
                apiDelegate.getChannelList(mainView, args, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {

                        hideViewLoading();
                        showChannelInView((ChannelModel) result);
                    }

                    @Override
                    public void onFail(Object result) {

                        // These defaults stay when the failure payload is not JSON or has a true
                        // "status". Otherwise the title gains the error code and the message is
                        // replaced, and the finally block always ends with retry and the error
                        // shown.
                        String title = "Error";
                        String message = "Something went wrong, Please try again later";
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if (!jsonObject.getBoolean("status")) {                                                                                                 //check if error
                                jsonObject = jsonObject.getJSONObject("result");
                                title += " " + jsonObject.getString("code");
                                message = jsonObject.getString("message");

                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        } finally {

                            hideViewLoading();
                            showViewRetry();
                            showErrorMessage(title, message);
                        }
                    }
                });
            }
        else {
            hideViewLoading();
        }
    }
}
