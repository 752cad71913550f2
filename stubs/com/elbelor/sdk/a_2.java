/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

import java.util.List;

/** A prepared banner container: c() lists its ads. */
public class a_2 {
    private final List<com.elbelor.sdk.a.a_2> ads;

    public a_2(List<com.elbelor.sdk.a.a_2> ads) {
        this.ads = ads;
    }

    public List<com.elbelor.sdk.a.a_2> c() {
        return ads;
    }
}
