/*
 * Callback pair through which a request reports its reply or failure.
 */
package com.welrenex.molpaysdk.net;

public interface ResultCallback<T> {

    void onSuccess(T response);
    void onFail(T response);

}
