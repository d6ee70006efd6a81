/*
 * Builds request bodies for a payment gateway, sends them on a background AsyncTask and reports
 * the parsed reply through a ResultCallback. callToApi stores the callback and starts an ApiAsync
 * with the request type, URL and parameter Bundle. doInBackground picks a builder by type and
 * posts or gets through ApiConnection. onPostExecute then runs on the main thread and turns the
 * reply into onSuccess or onFail. Types 1 and 5 send form-encoded Checksum/Params pairs with the
 * Bundle's username and password, types 2, 3, 4 and 7 send with a JSON content type, and types -1
 * and 6 are plain GETs.
 */
package com.welrenex.molpaysdk.net;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.welrenex.molpaysdk.Utils;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RestApiImpl implements RestApi {

    /**
     * Set by each callToApi; ApiAsync copies it when constructed, so a running task keeps the
     * callback that was current when it started even if a later call replaces this field.
     */
    private ResultCallback<Object> resultCallback;
    /**
     * Fixed per instance; when true, the type 2, 3 and 4 builders send mp_verification_key itself
     * as vcode/chksum instead of an MD5 over order data.
     */
    private final boolean isSecureMode;

    public RestApiImpl(Context context, boolean isSecureMode) {
        this.isSecureMode = isSecureMode;
    }

    @Override
    public void callToApi(int type, String url, Bundle params, ResultCallback<Object> callback) {
        // Must run before the ApiAsync constructor below, whose field initializer reads this
        // field; swapping the two lines would hand the task the previous call's callback.
        resultCallback = callback;
        // params must be non-null here because getString is called on it before any builder's null
        // check; missing credential keys give null username or password. execute passes url as
        // values[0] and the Bundle as values[1].
        new ApiAsync(type, params.getString("mp_username"), params.getString("mp_password")).execute(url, params);
    }

    /**
     * Form-encodes a Checksum/Params pair for type 1. Amount and orderid are added only when the
     * Bundle flag mp_secure_mode_enabled is set; the isSecureMode field plays no part here. A null
     * Bundle or a JSON or encoding exception gives "".
     */
    public String buildRequestForGetChannels(Bundle params) {
        if (params == null) {
            return "";
        }

        String resultRequest = "";

        try {
            // create checksum and data params
            JSONObject data = new JSONObject();
            // Bundle.getString yields null for a missing key, and JSONObject.put with a null value
            // drops the key, so absent entries are left out of Params.
            data.put("merchantID", params.getString("mp_merchant_ID"));
            data.put("currency", params.getString("mp_currency"));
            //secure mode
            if (params.getBoolean("mp_secure_mode_enabled", false)) {
                data.put("amount", params.getString("mp_amount"));
                data.put("orderid", params.getString("mp_order_ID"));
            }

            // The checksum covers the string jsonValuesToString derives from data, not the JSON
            // text that is sent as Params below.
            String jsonStr = Utils.getInstance().jsonValuesToString(data);

            String verifykeyMD5 = Utils.getInstance().stringToMD5(params.getString("mp_verification_key"));
            // checkPass is stringToSha1Hash(merchantID + appName + stringToMD5(verification key)),
            // and the checksum is stringToSha1Hash(jsonStr + checkPass).
            String checkPass = Utils.getInstance().stringToSha1Hash(params.getString("mp_merchant_ID") +
                    params.getString("mp_app_name") + verifykeyMD5);
            String checksum = Utils.getInstance().stringToSha1Hash(jsonStr + checkPass);

            // create ContentValues with required params
            ContentValues req = new ContentValues();
            req.put("Checksum", checksum);
            req.put("Params", data.toString());

            StringBuilder result = new StringBuilder();
            boolean first = true;
            // Joins the entries as key=value pairs separated by "&", URL-encoding both sides as
            // UTF-8; the first flag keeps a leading "&" off, and pair order follows valueSet's
            // iteration rather than insertion order.
            for (Map.Entry<String, Object> entry : req.valueSet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }

            resultRequest = result.toString();
        } catch (UnsupportedEncodingException | JSONException e) {
            resultRequest = "";
        }
        return resultRequest;
    }

    /**
     * Builds the type 7 diagnostic body: order and billing fields, only the lengths of the
     * verification key, username and password, plus device and SDK info, all wrapped in the same
     * Checksum/Params form encoding as buildRequestForGetChannels.
     */
    private String buildRequestForDebug(Bundle params) {
        if (params == null) {
            return "";
        }
        try {
            JSONObject Params = new JSONObject();
            Params.put("mp_app_name", params.getString("mp_app_name"));
            // This key, mp_username and mp_password must be present: length() on a null string
            // throws NullPointerException, which is not one of the exceptions caught below.
            Params.put("AP Verify length", params.getString("mp_verification_key").length());
            Params.put("mp_merchant_ID", params.getString("mp_merchant_ID"));
            Params.put("mp_filter_value", params.getString("mp_filter_value"));
            // getBoolean returns false for an absent key.
            Params.put("mp_editing_enabled", params.getBoolean("mp_editing_enabled"));
            Params.put("mp_bill_mobile", params.getString("mp_bill_mobile"));
            Params.put("mp_bill_description", params.getString("mp_bill_description"));
            Params.put("AP username length", params.getString("mp_username").length());
            Params.put("AP password length", params.getString("mp_password").length());
            Params.put("mp_bill_name", params.getString("mp_bill_name"));
            Params.put("mp_bill_email", params.getString("mp_bill_email"));
            Params.put("mp_order_ID", params.getString("mp_order_ID"));
            Params.put("mp_currency", params.getString("mp_currency"));
            Params.put("mp_channel_editing", params.getBoolean("mp_channel_editing"));
            Params.put("mp_molwallet_id", params.getString("mp_molwallet_id"));
            Params.put("mp_amount", params.getString("mp_amount"));
            Params.put("mp_url_scheme", params.getString("mp_url_scheme"));
            Params.put("mp_country", params.getString("mp_country"));
            Params.put("mp_channel", params.getString("mp_channel"));
            Params.put("mp_debug_mode", params.getBoolean("mp_debug_mode"));
            JSONObject Sdk_info = new JSONObject();
            Sdk_info.put("version", "5.1.0");
            JSONObject data = new JSONObject();
            data.put("Params", Params);
            data.put("device_info", Utils.getDeviceInfoAsJson());
            data.put("sdk_info", Sdk_info);
            String jsonStr = Utils.getInstance().jsonValuesToString(data);

            // Same checkPass and checksum derivation as buildRequestForGetChannels, here over the
            // nested data object.
            String verifykeyMD5 = Utils.getInstance().stringToMD5(params.getString("mp_verification_key"));
            String checkPass = Utils.getInstance().stringToSha1Hash(params.getString("mp_merchant_ID") +
                    params.getString("mp_app_name") + verifykeyMD5);
            String checksum = Utils.getInstance().stringToSha1Hash(jsonStr + checkPass);

            // create ContentValues with required params
            ContentValues req = new ContentValues();
            req.put("Checksum", checksum);
            req.put("Params", data.toString());

            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, Object> entry : req.valueSet()) {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }

            return result.toString();
        } catch (JSONException e) {
            // ignored, an empty request is returned
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached after either caught exception.
        return "";
    }

    /**
     * Returns raw JSON rather than form pairs, which doInBackground posts with a JSON content
     * type. Absent optional keys become empty strings and is_escrow defaults to false.
     */
    public String buildRequestForB3(Bundle params) {
        if (params == null) {
            return "";
        }


        JSONObject bodyParams;
        String resultRequest = "";
        String vcode;

        try {
            // create checksum and data params
            if (isSecureMode) {
                vcode = params.getString("mp_verification_key");
            } else {
                // Example: amount "10.00", merchant "M", order "O1" and key "K" give stringToMD5
                // of "10.00MO1KB3".
                vcode = Utils.getInstance().stringToMD5(
                        params.getString("mp_amount") +
                                params.getString("mp_merchant_ID") +
                                params.getString("mp_order_ID") +
                                params.getString("mp_verification_key") +
                                "B3");
            }

            bodyParams = new JSONObject();
            bodyParams.put("bcard_no", params.containsKey("bcard_no") ? params.getString("bcard_no") : "");
            bodyParams.put("bcard_pin", params.containsKey("bcard_pin") ? params.getString("bcard_pin") : "");
            bodyParams.put("cardnumber", params.containsKey("CC_NUMBER") ? params.getString("CC_NUMBER") : "");
            bodyParams.put("cvv", params.containsKey("CC_CVV") ? params.getString("CC_CVV") : "");
            bodyParams.put("month", params.containsKey("CC_MONTH") ? params.getString("CC_MONTH") : "");
            bodyParams.put("year", params.containsKey("CC_YEAR") ? params.getString("CC_YEAR") : "");
            bodyParams.put("bank_name", params.containsKey("CC_BANK_NAME") ? params.getString("CC_BANK_NAME") : "");
            bodyParams.put("app_name", params.containsKey("mp_app_name") ? params.getString("mp_app_name") : "");
            String cc_token = params.containsKey("CC_TOKEN") ? params.getString("CC_TOKEN") : "";
            assert cc_token != null;
            // The token field is left out, not sent empty, when CC_TOKEN is absent or empty.
            if (!cc_token.isEmpty())
                bodyParams.put("token", params.getString("CC_TOKEN"));
            bodyParams.put("amount", params.containsKey("mp_amount") ? params.getString("mp_amount") : "");
            bodyParams.put("orderid", params.containsKey("mp_order_ID") ? params.getString("mp_order_ID") : "");
            bodyParams.put("country", params.containsKey("mp_country") ? params.getString("mp_country") : "");
            bodyParams.put("cur", params.containsKey("mp_currency") ? params.getString("mp_currency") : "");
            bodyParams.put("merchant_id", params.containsKey("mp_merchant_ID") ? params.getString("mp_merchant_ID") : "");
            bodyParams.put("vcode", vcode);
            // Read without a containsKey guard, so a missing channel gives null and put drops the
            // key.
            bodyParams.put("channel", params.getString("mp_channel"));
            bodyParams.put("bill_name", params.containsKey("mp_bill_name") ? params.getString("mp_bill_name") : "");
            bodyParams.put("bill_email", params.containsKey("mp_bill_email") ? params.getString("mp_bill_email") : "");
            bodyParams.put("bill_mobile", params.containsKey("mp_bill_mobile") ? params.getString("mp_bill_mobile") : "");
            bodyParams.put("bill_desc", params.containsKey("mp_bill_description") ? params.getString("mp_bill_description") : "");
            bodyParams.put("l_version", "2");
            bodyParams.put("msgType", "B3");
            bodyParams.put("token_status", "1");
            bodyParams.put("is_escrow", params.containsKey("mp_is_escrow") ? params.getBoolean("mp_is_escrow") : false);

            resultRequest = bodyParams.toString();

        } catch (JSONException e) {
            // ignored, an empty request is returned
        }
        return resultRequest;
    }

    /**
     * Builds the type 3 JSON. Outside secure mode chksum is stringToMD5(merchantID + "C5" +
     * transactionID + amount + key); for example "M", "T9", "5.00", "K" hash "MC5T95.00K".
     */
    private String buildRequestForC5(Bundle params) {
        if (params == null) {
            return "";
        }


        JSONObject Params;
        String vcode;

        try {
            // create checksum and data params
            if (isSecureMode) {
                vcode = params.getString("mp_verification_key");
            } else {
                vcode = Utils.getInstance().stringToMD5(params.getString("mp_merchant_ID") +
                        "C5" + params.getString("mp_transaction_id") +
                        params.getString("mp_amount") + params.getString("mp_verification_key"));
            }

            Params = new JSONObject();
            Params.put("merchant_id", params.getString("mp_merchant_ID"));
            Params.put("txn_ID", params.getString("mp_transaction_id"));
            Params.put("amount", params.getString("mp_amount"));
            Params.put("chksum", vcode);
            Params.put("msgType", "C5");

            return Params.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only reached after a JSONException.
        return "";
    }

    private String buildRequestForToken(Bundle params) {
        if (params == null) {
            return "";
        }

        try {
            //build parameters and body
            JSONObject Params = new JSONObject();
            Params.put("merchant_id", params.getString("mp_merchant_ID"));
            Params.put("bill_name", params.getString("mp_bill_name"));
            Params.put("bill_email", params.getString("mp_bill_email"));
            Params.put("bill_mobile", params.getString("mp_bill_mobile"));
            Params.put("app_name", params.getString("mp_app_name"));
            Params.put("msgType", "T1");
            // Defaults to "0" only when the key is absent.
            String paramFilter = params.containsKey("mp_filter_value") ?
                    params.getString("mp_filter_value") : "0";

            Params.put("filter", paramFilter);
            String paramAmount = params.getString("mp_amount");
            Params.put("amount", paramAmount);
            Params.put("orderid", params.getString("mp_order_ID"));

            String verifykeyMD5 = Utils.getInstance().stringToMD5(params.getString("mp_verification_key"));
            String checkPass = Utils.getInstance().stringToSha1Hash(params.getString("mp_merchant_ID") +
                    params.getString("mp_app_name") + verifykeyMD5);

            String paramsSHAStr = Utils.getInstance().jsonValuesToString(Params);
            String paramsSHA = Utils.getInstance().stringToSha1Hash(paramsSHAStr);

            // Unlike the other form builders, Checksum is not hashed again here: it is the SHA-1
            // of the Params values string followed directly by checkPass.
            String afterSha1StringToHash = paramsSHA + checkPass;

            // create ContentValues with required params
            ContentValues req = new ContentValues();
            req.put("Checksum", afterSha1StringToHash);
            req.put("Params", Params.toString());

            StringBuilder result = new StringBuilder();
            boolean first = true;
            // Same encoding loop as in buildRequestForGetChannels.
            for (Map.Entry<String, Object> entry : req.valueSet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
            }


            return result.toString();

        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the type 4 JSON keyed by order ID; outside secure mode chksum is
     * stringToMD5(merchantID + "D7" + orderID + amount + key).
     */
    private String buildRequestForD7(Bundle params) {
        if (params == null) {
            return "";
        }

        JSONObject Params;
        String vcode;

        try {
            // create checksum and data params
            if (isSecureMode) {
                vcode = params.getString("mp_verification_key");
            } else {
                vcode = Utils.getInstance().stringToMD5(params.getString("mp_merchant_ID") +
                        "D7" + params.getString("mp_order_ID") +
                        params.getString("mp_amount") + params.getString("mp_verification_key"));
            }

            Params = new JSONObject();
            Params.put("merchant_id", params.getString("mp_merchant_ID"));
            Params.put("order_ID", params.getString("mp_order_ID"));
            Params.put("amount", params.getString("mp_amount"));
            Params.put("chksum", vcode);
            Params.put("msgType", "D7");

            return Params.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An AsyncTask can execute only once, so callToApi creates a new instance for every request.
     */
    class ApiAsync extends AsyncTask<Object, Void, String> {
        /**
         * Captured from the outer field at construction and fixed for this task.
         */
        private final ResultCallback<Object> resultCallback = RestApiImpl.this.resultCallback;
        private int apiType;
        private String username;
        private String password;

        public ApiAsync(int apiType, String username, String password) {
            this.apiType = apiType;
            this.username = username;
            this.password = password;
        }

        @Override
        protected String doInBackground(Object... values) {
            // values[0] is the URL and values[1] the Bundle. An apiType with no case leaves this
            // "", which onPostExecute reports as onFail("").
            String resultResponse = "";
            try {
                switch (apiType) {
                    //получение списка платежных каналов
                    case 1: {
                        String request = buildRequestForGetChannels((Bundle) values[1]);
                        // Types 1 and 5 pass the credentials to createPOST in place of a content
                        // type.
                        resultResponse = ApiConnection.createPOST(values[0].toString(),
                                request, username, password).requestSyncCall();
                        break;
                    }
                    // оплата по кредитной карте
                    case 2: {
                        String request = buildRequestForB3((Bundle) values[1]);
                        resultResponse = ApiConnection.createPOST(values[0].toString(), request,
                                "application/json; charset=utf-8").requestSyncCall();
                        break;
                    }
                    case 7: {
                        String request = buildRequestForDebug((Bundle) values[1]);
                        resultResponse = ApiConnection.createPOST(values[0].toString(), request,
                                "application/json; charset=utf-8").requestSyncCall();
                        break;
                    }
                    case 3: {
                        String request = buildRequestForC5((Bundle) values[1]);
                        resultResponse = ApiConnection.createPOST(values[0].toString(), request,
                                "application/json; charset=utf-8").requestSyncCall();
                        break;
                    }
                    case 4: {
                        String request = buildRequestForD7((Bundle) values[1]);
                        resultResponse = ApiConnection.createPOST(values[0].toString(),
                                request, "application/json; charset=utf-8").requestSyncCall();
                        break;
                    }
                    case 5: {
                        String request = buildRequestForToken((Bundle) values[1]);
                        resultResponse = ApiConnection.createPOST(values[0].toString(),
                                request, username, password).requestSyncCall();
                        break;
                    }
                    case -1: {
                        // Types -1 and 6 send no body, so the Bundle is ignored.
                        resultResponse = ApiConnection.createGET(values[0].toString(),
                                "application/json; charset=utf-8").requestSyncCall();
                        break;
                    }
                    case 6: {
                        resultResponse = ApiConnection.createGET(values[0].toString(),
                                "application/json; charset=utf-8").requestSyncCall();
                        break;
                    }
                }
            } catch (MalformedURLException e) {
                // A malformed URL leaves the empty response, which ends in onFail("").
                e.printStackTrace();
            }
            return resultResponse;
        }

        @Override
        protected void onPostExecute(String resultResponse) {
            super.onPostExecute(resultResponse);

            // A null callback makes the task throw on the main thread before the response is
            // examined.
            if (resultCallback == null) {
                throw new ClassCastException("Server returns incorrect json");
            }

            JSONObject resultJSONObject = null;
            try {
                // A reply that is not a JSON object leaves resultJSONObject null and is handled by
                // the type switch further down.
                resultJSONObject = new JSONObject(resultResponse);
            } catch (Exception e) {
                // do nothing
            }

            // обработка
            try {
                // A present status that is false fails whatever error_code says; otherwise an
                // absent or null error_code means success and any other error_code means failure.
                // For example {"status":true,"error_code":"E1"} reaches onFail. A status that
                // getBoolean cannot read throws JSONException and ends in onFail(e).
                if (resultJSONObject != null && !resultJSONObject.isNull("status") &&
                        !resultJSONObject.getBoolean("status")) {
                    resultCallback.onFail(resultJSONObject);
                } else if (resultJSONObject != null && resultJSONObject.isNull("error_code")) {
                    // прошло успешно
                    resultCallback.onSuccess(resultJSONObject);
                } else if (resultJSONObject != null) {
                    // не прошло
                    resultCallback.onFail(resultJSONObject);
                } else {
                    // these request types accept a non-JSON response body as success
                    switch (apiType) {
                        // Types 1 and 5 fall to default and fail on any non-JSON body; the listed
                        // types pass a non-empty raw string to onSuccess.
                        case 7:
                        case 2:
                        case -1:
                        case 6:
                        case 3:
                        case 4:
                            if (resultResponse != null && !resultResponse.isEmpty())
                                resultCallback.onSuccess(resultResponse);
                            else resultCallback.onFail("");
                            break;
                        default:
                            resultCallback.onFail("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // onFail receives the exception itself, so callbacks may be given an Exception as
                // well as a JSONObject or String.
                resultCallback.onFail(e);
            }
        }
    }
}
