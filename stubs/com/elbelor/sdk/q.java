/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** The banner view: a plain coloured block of the ad size. */
public class q extends View {
    private com.elbelor.sdk.a.a_2 ad;

    public q(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    public void a(com.elbelor.sdk.a.a_2 ad) {
        this.ad = ad;
        setMinimumWidth(ad.size.width);
        setMinimumHeight(ad.size.height);
    }

    /** Releases the ad. */
    public void c() {
        ad = null;
    }
}
