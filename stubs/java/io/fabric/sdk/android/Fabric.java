/* Stand-in for Fabric (not served by any registry): records the kits the app starts. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(kits);
            Log.i("Fabric", kits.length + " kit(s) started");
        }
        return singleton;
    }
}
