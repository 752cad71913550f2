/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

/** Decides when a video closes. */
public interface z {
    void handleClosing(String appId, String contentSeq, int canClosePolicy, boolean completed, VPVideoActivity.a_2 closingHandler);
}
