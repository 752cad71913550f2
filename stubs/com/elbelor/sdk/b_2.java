/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

/** Banner size in pixels. */
public class b_2 {
    public final int width;
    public final int height;

    private b_2(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static b_2 a(int width, int height) {
        return new b_2(width, height);
    }
}
