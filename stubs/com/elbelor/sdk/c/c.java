/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk.c;

/** Points spending listener. */
public interface c {
    void used(int point, String msg);

    void failedToUse(String msg);
}
