/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk.a;

import com.elbelor.sdk.b_2;

/** One banner ad of a container. */
public class a_2 {
    public final String placement;
    public final b_2 size;

    public a_2(String placement, b_2 size) {
        this.placement = placement;
        this.size = size;
    }
}
