/*
 * Loads payment channels through APIDelegate.getChannelList, records the user's choice into the
 * shared bundle, and on continue routes by channel mask name. Credit channels go through a token
 * check that opens either the saved-card or the no-token card view. "pointbcard" opens the card
 * view directly, and other channels go through APIDelegate.B3 to a web view. setView rejects null
 * and must come first, since every step calls into the stored view.
 */
package com.welrenex.molpaysdk.presenter;

import android.os.Bundle;

import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.net.APIDelegate;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.view.ChannelView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPresenter implements Presenter {

    APIDelegate apiDelegate = new APIDelegate();

    final Bundle args;
    ChannelView channelView;

    public ChannelPresenter(Bundle args) {
        this.args = args;
    }

    public void setView(ChannelView view) {
        if (view == null) {
            throw new NullPointerException("ChannelView cannot be null");
        }
        this.channelView = view;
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

        loadChannels();
    }

    private void loadChannels() {

        hideViewRetry();
        showViewLoading();
        apiDelegate.getChannelList(channelView, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {

                hideViewLoading();
                // The result is cast to List<ChannelModel> without a type check, so this callback
                // depends on the delegate returning a list.
                showChannelListInView( (List<ChannelModel>) result);
            }

            @Override
            public void onFail(Object result) {
                // These defaults stay when the failure payload is not JSON or has a true "status".
                // For example, {"status":false,"result":{"code":"E1","message":"Bad"}} shows
                // "Error E1" with "Bad".
                String title = "Error";
                String message = "Something went wrong, Please try again later";
                try{
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (!jsonObject.getBoolean("status")) {                                                                                                 //check if error
                        jsonObject = jsonObject.getJSONObject("result");
                        title+=" "+jsonObject.getString("code");
                        message = jsonObject.getString("message");

                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                }finally {

                    // Running in finally means a failed load always ends with loading hidden,
                    // retry offered and an error shown, even if parsing threw.
                    hideViewLoading();
                    showViewRetry();
                    showErrorMessage(title,message);
                }

            }
        });

    }

    /**
     * Stores the whole model under "mp_sr_channel" and its mask name under "mp_channel", so later
     * screens reading either key see the same selection. A null model throws here.
     */
    public void onChannelSelected(ChannelModel channelModel) {
        args.putSerializable("mp_sr_channel",channelModel);
        args.putString("mp_channel", channelModel.getMaskName());
    }

    public void onContinueClicked(ChannelModel selectedChannelModel) {
        

        // The checks run in order: no selection, then amount below the channel minimum, and only
        // then routing with loading shown.
        if(selectedChannelModel == null) {
            showErrorMessage("Error", "Please choose channel to proceed");
            return;
        }else if(Float.valueOf(args.getString("mp_amount")) < selectedChannelModel.getMinAmount()) {
            // "mp_amount" is parsed as a float, so a missing or non-numeric amount throws instead
            // of showing this message. For example, amount "5.00" with a minimum of 10 shows
            // "Minimum amount must be above 10.00", while an amount equal to the minimum passes.
            showErrorMessage("Error", String.format("Minimum amount must be above %.2f", selectedChannelModel.getMinAmount() ));
        }else{
            showViewLoading();

            // The mask name is written again so that args matches the model passed in here, even
            // if onChannelSelected was not called with it.
            args.putString("mp_channel",selectedChannelModel.getMaskName() );

            // "jscf" is copied only when it is non-empty. Otherwise any value already in args is
            // left as it was.
            if (selectedChannelModel.getJscf() != null
                    && !selectedChannelModel.getJscf().isEmpty())

                args.putString("jscf",selectedChannelModel.getJscf() );



            // Both credit names are compared case-sensitively, whereas "pointbcard" below is
            // matched ignoring case.
            if ("credit".equals(selectedChannelModel.getMaskName()) || "credit3".equals(selectedChannelModel.getMaskName())) {//credit card


                // Both callbacks receive a Bundle: success opens the saved-card view and failure
                // opens the no-token card view. This presenter does not hide loading in either
                // path.
                apiDelegate.checkToken(channelView, args, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        channelView.viewCreditCard((Bundle) result);
                    }


                    @Override
                    public void onFail(Object result) {
                        channelView.viewNoTokenCreditCard((Bundle) result);
                    }
                });



            }else if("pointbcard".equalsIgnoreCase(selectedChannelModel.getMaskName())){

                channelView.viewBCard(args);

            }else{

                // Success opens a web view with the Bundle the delegate returned. Failure only
                // hides loading, so the channel list stays usable.
                apiDelegate.B3(channelView, args, new ResultCallback<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        channelView.viewWebView((Bundle) result);
                    }

                    @Override
                    public void onFail(Object result) {
                        hideViewLoading();
                    }
                });

            }


        }

    }


    private void showViewLoading() {

        channelView.showLoading();

    }


    private void hideViewLoading() {

        channelView.hideLoading();

    }

    private void showViewRetry() {

        channelView.showRetry();
    }


    private void hideViewRetry() {

        channelView.hideRetry();
    }


    private void showErrorMessage(String title, String message) {

        channelView.showError(title, message);

    }


    private void showChannelListInView(List<ChannelModel> channelModelList) {

        channelView.renderChannels(channelModelList);
    }
}
