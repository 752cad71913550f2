/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

/** Banner request listener. */
public interface c_2 {
    void adPrepared(a_2 container);

    void adNotFound();
}
