package com.welrenex.molpaysdk.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.welrenex.molpaysdk.Constants;
import com.welrenex.molpaysdk.PConstants;
import com.welrenex.molpaysdk.model.ChannelModel;
import com.welrenex.molpaysdk.view.LoadDataView;
import com.welrenex.molpaysdk.view.MainView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the gateway calls for the presenters and turns the replies into what each one reads:
 * channels as ChannelModel objects, the B3 page and the saved cards in the shared args Bundle,
 * bank names as strings.
 */
public class APIDelegate {

    private static final String TAG = "APIDelegate";

    static final String CHANNEL_URL = "https://api.payment-gateway.example/API/mobile_new/channels.php";
    static final String TOKEN_URL = "https://api.payment-gateway.example/API/mobile_new/token.php";
    static final String PAYMENT_URL = "https://api.payment-gateway.example/API/mobile_new/index.php";
    static final String BANK_LIST_URL = "https://api.payment-gateway.example/API/mobile_new/banks.php";
    static final String DEBUG_URL = "https://api.payment-gateway.example/API/mobile_new/debug.php";

    private RestApiImpl restApi(LoadDataView view, Bundle args) {
        return new RestApiImpl(view.getContext(), args.getBoolean(PConstants.MP_SECURE_MODE_ENABLED, false));
    }

    /**
     * The summary screen gets the one channel named by mp_channel, the channel screen the whole
     * list.
     */
    public void getChannelList(final LoadDataView view, final Bundle args, final ResultCallback<Object> callback) {
        restApi(view, args).callToApi(1, CHANNEL_URL, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                List<ChannelModel> channels;
                try {
                    channels = parseChannels(((JSONObject) response).getJSONArray(Constants.JSON.RESULT));
                } catch (JSONException | ClassCastException e) {
                    callback.onFail(response);
                    return;
                }
                if (view instanceof MainView) {
                    String maskName = args.getString(PConstants.MP_CHANNEL);
                    for (ChannelModel channel : channels) {
                        if (channel.getMaskName().equalsIgnoreCase(maskName)) {
                            callback.onSuccess(channel);
                            return;
                        }
                    }
                    callback.onFail("");
                } else {
                    callback.onSuccess(channels);
                }
            }

            @Override
            public void onFail(Object response) {
                callback.onFail(response);
            }
        });
    }

    private List<ChannelModel> parseChannels(JSONArray array) throws JSONException {
        List<ChannelModel> channels = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            JSONArray jscf = item.optJSONArray(Constants.JSON.JSCF);
            channels.add(new ChannelModel(
                    item.getString(Constants.JSON.TITLE),
                    item.getString(Constants.JSON.MASK_NAME),
                    item.optString(Constants.JSON.LOGO_URL, null),
                    (float) item.optDouble(Constants.JSON.MIN_AMOUNT, 0),
                    jscf == null ? null : jscf.toString()));
        }
        return channels;
    }

    /**
     * Asks for the cards saved for the bill's name, email and mobile. With saved cards their list
     * goes into args under CC_LIST and onSuccess runs; otherwise CC_LIST is cleared and onFail
     * runs. Both hand back args.
     */
    public void checkToken(LoadDataView view, final Bundle args, final ResultCallback<Object> callback) {
        restApi(view, args).callToApi(5, TOKEN_URL, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                JSONArray cards = response instanceof JSONObject ? ((JSONObject) response).optJSONArray(Constants.JSON.CCLIST) : null;
                if (cards != null && cards.length() > 0) {
                    args.putString(Constants.Params.CC_LIST, cards.toString());
                    callback.onSuccess(args);
                } else {
                    args.remove(Constants.Params.CC_LIST);
                    callback.onFail(args);
                }
            }

            @Override
            public void onFail(Object response) {
                args.remove(Constants.Params.CC_LIST);
                callback.onFail(args);
            }
        });
    }

    /**
     * Starts the payment: the gateway answers with the page the web view shows, kept in args
     * under WEB_CONTENT. A refusal is shown to the user.
     */
    public void B3(final LoadDataView view, final Bundle args, final ResultCallback<Object> callback) {
        restApi(view, args).callToApi(2, PAYMENT_URL, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                args.putString(Constants.Params.WEB_CONTENT, response.toString());
                callback.onSuccess(args);
            }

            @Override
            public void onFail(Object response) {
                String message = "Something went wrong, Please try again later";
                if (response instanceof JSONObject) {
                    JSONObject reply = (JSONObject) response;
                    message = reply.optString(Constants.JSON.ERROR_MESSAGE, reply.optString(Constants.JSON.ERROR_DESC, message));
                }
                view.showError("Error", message);
                callback.onFail(response);
            }
        });
    }

    /**
     * Bank names for the card form; the gateway answers a JSON array of banks.
     */
    public void getBankList(LoadDataView view, Bundle args, final ResultCallback<Object> callback) {
        restApi(view, args).callToApi(6, BANK_LIST_URL, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONArray array = new JSONArray(response.toString());
                    List<String> banks = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        banks.add(array.getJSONObject(i).getString(Constants.JSON.BANK_NAME));
                    }
                    callback.onSuccess(banks);
                } catch (JSONException e) {
                    callback.onFail(response);
                }
            }

            @Override
            public void onFail(Object response) {
                callback.onFail(response);
            }
        });
    }

    /**
     * Sends the merchant's settings and the device to the gateway's debug log.
     */
    public void debugMode(Context context, Bundle args) {
        new RestApiImpl(context, false).callToApi(7, DEBUG_URL, args, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                Log.d(TAG, "debug: " + response);
            }

            @Override
            public void onFail(Object response) {
                Log.d(TAG, "debug failed: " + response);
            }
        });
    }
}
