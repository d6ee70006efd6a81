/* Stand-in for Google Play services GCM: the receiver of a push broadcast; it hands the message on
 * to the app's GcmListenerService (the service whose filter takes the RECEIVE action). */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast's categories (the app's package) match no service filter: only the
        // action and the message go on.
        Intent service = new Intent(intent.getAction());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        service.setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveService(service, 0);
        if (info != null) {
            service.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
        }
        context.startService(service);
    }
}
