/*
 * Asks the payment server for a transaction record, by order id or by transaction id. Each lookup
 * builds a Bundle of PConstants-keyed parameters and passes it to RestApiImpl.callToApi with a
 * request type and the URL. A successful reply goes through filter, which drops four JSON fields.
 * Failures reach the caller's onFail as text.
 */
package com.welrenex.molpaysdk;

import android.os.Bundle;

import com.welrenex.molpaysdk.net.RestApiImpl;
import com.welrenex.molpaysdk.net.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * call to server to retrieve WelreNex's transaction record
 * **/
public class RequestTransaction {

	/**
	 * On success the callback receives the filtered JSON string. On failure it receives the
	 * reply's toString text.
	 */
	public static void getDetailsByOrderId(Boolean secureMode,String merchantID,String orderId,String amount,String vkey, final ResultCallback resultCallback){

		RestApiImpl restApi = new RestApiImpl(null, secureMode);
		String url = "https://www.onlinepayment.com.my/WelreNex/API/mobile_new/index.php";
		Bundle parameter = new Bundle();
    	parameter.putString(PConstants.MP_MERCHANT_ID, merchantID);
    	parameter.putString(PConstants.MP_ORDER_ID, orderId);
    	parameter.putString(PConstants.MP_AMOUNT, amount);
    	parameter.putString(PConstants.MP_VERIFICATION_KEY, vkey);

    	//request type 4: look up by order id
    	restApi.callToApi(4, url, parameter, new ResultCallback<Object>() {

			@Override
			public void onSuccess(Object result) {
				passOnFiltered(result, resultCallback);
			}

			@Override
			public void onFail(Object result) {
				resultCallback.onFail(result.toString());
			}
		});
	}

	public static void getDetailsByTransactionId(Boolean secureMode,String merchantID,String txnId,String amount,String vkey, final ResultCallback resultCallback){

		RestApiImpl restApi = new RestApiImpl(null, secureMode);
		String url = "https://www.onlinepayment.com.my/WelreNex/API/mobile_new/index.php";
		Bundle parameter = new Bundle();
		parameter.putString(PConstants.MP_MERCHANT_ID, merchantID);
		// This lookup sends MP_TRANSACTION_ID where getDetailsByOrderId sends MP_ORDER_ID. The
		// other parameters are the same.
		parameter.putString(PConstants.MP_TRANSACTION_ID, txnId);
		parameter.putString(PConstants.MP_AMOUNT, amount);
		parameter.putString(PConstants.MP_VERIFICATION_KEY, vkey);

		//request type 3: look up by transaction id
		restApi.callToApi(3, url, parameter, new ResultCallback<Object>() {
			@Override
			public void onSuccess(Object result) {
				passOnFiltered(result, resultCallback);
			}

			@Override
			public void onFail(Object result) {
				resultCallback.onFail(result.toString());
			}
		});
	}

	/**
	 * Hands the filtered details to the caller; a reply that is not valid JSON goes to onFail.
	 */
	private static void passOnFiltered(Object result, ResultCallback resultCallback){
		// filter returns "" only when parsing throws, because a parsed object always serializes to
		// at least "{}". An emptiness test is therefore enough to detect a bad reply.
		String details = filter(result.toString());
		if (details.isEmpty()) resultCallback.onFail(result.toString());
		else resultCallback.onSuccess(details);
	}

	private static String filter(String jsonString){
		String jsonResult = "";
		JSONObject jsonObject;
		try{
			jsonObject = new JSONObject(jsonString);

			// isNull is true both for a missing key and for a JSON null. A key present as
			// "chksum": null is therefore not removed and stays in the output.
			if(!jsonObject.isNull(Constants.JSON.CHKSUM)){
				jsonObject.remove(Constants.JSON.CHKSUM);
			}
			if(!jsonObject.isNull(Constants.JSON.MSG_TYPE)){
				jsonObject.remove(Constants.JSON.MSG_TYPE);
			}
			if(!jsonObject.isNull(Constants.JSON.NOTES)){
				jsonObject.remove(Constants.JSON.NOTES);
			}
			if(!jsonObject.isNull(Constants.JSON.PAYABLE_AMT)){
				jsonObject.remove(Constants.JSON.PAYABLE_AMT);
			}
			jsonResult = jsonObject.toString();
		}catch (JSONException e) {
			// unparsable response yields an empty string
		}

		return jsonResult;
	}
}
