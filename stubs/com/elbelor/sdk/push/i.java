/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk.push;

import android.content.Context;

/** Baidu push, started by name through reflection. */
public class i {
    public static String apiKey;

    public static void init(Context context, String key) {
        apiKey = key;
    }
}
