/*
 * Made on the first getInstance call and then reused. Its queue is built on
 * MyApplication.getAppContext(), so it lives as long as the application rather than any one
 * screen. That context must already be set before the first call.
 */
package com.priletor.roaderappdriver.utils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.priletor.roaderappdriver.MyApplication;

/**
 * One Volley request queue for the whole app, made on the application context.
 */
public class VolleySingleton {
    private static VolleySingleton sInstance;
    private RequestQueue mRequestQueue;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
    }

    /**
     * synchronized, so two threads calling at once cannot build two queues.
     */
    public static synchronized VolleySingleton getInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }
}
