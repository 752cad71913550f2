/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

/** Video player events. */
public interface aa {
    void onCanceled(String placement, android.app.Activity activity, int position);

    void onCompletedWatching(String placement, String contentSeq);

    void onAborted(String contentSeq, int position, int duration);
}
