/*
 * Holds the app's package-scoped GCM C2D_MESSAGE permission name as a constant.
 */
package com.priletor.roaderappdriver;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.priletor.roaderappdriver.gcm.permission.C2D_MESSAGE";
    }
}
