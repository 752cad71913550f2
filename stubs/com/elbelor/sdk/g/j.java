/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk.g;

import android.util.Log;

/** The SDK log: a(tag, msg) logs at DEBUG, b(tag, msg) at VERBOSE, each only from the set level up. */
public class j {
    private static int level = Log.INFO;

    public static void a(int logLevel) {
        level = logLevel;
    }

    public static void a(String tag, String msg) {
        if (level <= Log.DEBUG)
            Log.d(tag, msg);
    }

    public static void b(String tag, String msg) {
        if (level <= Log.VERBOSE)
            Log.v(tag, msg);
    }
}
