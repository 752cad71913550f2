/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk.g;

import android.net.Uri;
import android.text.TextUtils;

/** Text helpers. */
public class h {
    /** Whether the text is a URL: a scheme and a host. */
    public static boolean b(String text) {
        if (text == null)
            return false;
        Uri uri = Uri.parse(text);
        return uri.getScheme() != null && !TextUtils.isEmpty(uri.getHost());
    }
}
