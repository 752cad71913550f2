/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

/** The video screen; here only its opening and closing callbacks. */
public class VPVideoActivity {
    /** Closing callback: a() closes. */
    public interface a_2 {
        void a();
    }

    /** Opening callback: a() opens, b() cancels. */
    public interface b {
        void a();

        void b();
    }
}
