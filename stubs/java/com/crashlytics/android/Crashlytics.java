/* Stand-in for Crashlytics (not served by any registry): the kit Fabric is started with; crashes are left to the default handler. */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
