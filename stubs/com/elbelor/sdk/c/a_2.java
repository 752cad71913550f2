/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk.c;

/** Points balance listener. */
public interface a_2 {
    void got(int point, String msg);

    void failedToGet(String msg);
}
