/* Stand-in for Google Play services app indexing: start/end of a viewed page, logged while the client is connected. */
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public void start(GoogleApiClient client, Action action) {
            if (client.isConnected()) Log.i("AppIndex", "start " + action.name + " " + action.appUri);
        }

        public void end(GoogleApiClient client, Action action) {
            if (client.isConnected()) Log.i("AppIndex", "end " + action.name + " " + action.appUri);
        }
    }
}
