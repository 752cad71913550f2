/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk.c;

/** Offerwall closing listener. */
public interface b {
    void closed(boolean rewardFound);
}
