/*
 * Loads a list of banks through APIDelegate.getBankList and feeds it to a BankListView, moving the
 * view between loading, list, retry and error states. The bundle given to the constructor is
 * passed unchanged as the request arguments. setView rejects null and must be called before
 * initialize, since each step calls into the stored view.
 */
package com.welrenex.molpaysdk.presenter;

import android.os.Bundle;

import com.welrenex.molpaysdk.net.APIDelegate;
import com.welrenex.molpaysdk.net.ResultCallback;
import com.welrenex.molpaysdk.view.BankListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BankListPresenter implements Presenter {
    APIDelegate apiDelegate = new APIDelegate();

    final Bundle args;

    BankListView listView;

    public BankListPresenter(Bundle args) {
        this.args = args;
    }

    public void setView(BankListView view) {
        if (view == null) {
            throw new NullPointerException("ListView cannot be null");
        }
        this.listView = view;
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

        loadBankList();
    }

    private void loadBankList() {

        // Hiding retry first clears any retry control left from an earlier failed attempt while
        // the new request runs.
        hideViewRetry();
        showViewLoading();
        apiDelegate.getBankList(listView, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object result) {

                hideViewLoading();
                // The result is cast to List<String> without a type check, so the delegate must
                // deliver a list to this callback.
                showBankListInView( (List<String>) result);
            }

            @Override
            public void onFail(Object result) {
                // These defaults stay when the failure payload is not JSON or has a true "status".
                // For example, {"status":false,"result":{"code":"E1","message":"Bad"}} gives the
                // title "Error E1" and the message "Bad".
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

                    // The finally block runs whether or not parsing worked, so a failed request
                    // always ends with loading hidden, retry offered and an error shown.
                    hideViewLoading();
                    showViewRetry();
                    showErrorMessage(title,message);
                }

            }
        });

    }


    private void showViewLoading() {

        listView.showLoading();

    }


    private void hideViewLoading() {

        listView.hideLoading();

    }

    private void showViewRetry() {

        listView.showRetry();
    }


    private void hideViewRetry() {

        listView.hideRetry();
    }


    private void showErrorMessage(String title, String message) {

        listView.showError(title, message);

    }


    private void showBankListInView(List<String > bankList) {

        listView.renderBanks(bankList);
    }

}
