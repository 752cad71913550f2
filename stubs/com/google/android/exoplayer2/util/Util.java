/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), whose served versions (2.14+) have
 * another API: only the members that the ad screen calls.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {
    public static String getUserAgent(Context context, String applicationName) {
        // Omits ExoPlayer's app version and library tag.
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
