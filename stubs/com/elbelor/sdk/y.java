/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

/** Decides whether a video opens. */
public interface y {
    void handleOpening(String placement, VPVideoActivity.b callback);
}
