/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

import android.util.Log;

/** Error reporter. */
public class r {
    public static void a(Exception e) {
        Log.e("r", "error", e);
    }
}
