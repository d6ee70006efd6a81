package com.welrenex.molpaysdk.net;

import android.os.Bundle;

/**
 * Calls to the payment gateway; the type picks the request body (see RestApiImpl).
 */
public interface RestApi {

    void callToApi(int type, String url, Bundle params, ResultCallback<Object> callback);
}
