/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk.a;

import android.app.Activity;

import com.elbelor.sdk.b_2;
import com.elbelor.sdk.c_2;

/** A banner request, made by its builder e.a_2. */
public class e {
    public final String placement;
    public final b_2 size;
    public final c_2 listener;

    private e(String placement, b_2 size, c_2 listener) {
        this.placement = placement;
        this.size = size;
        this.listener = listener;
    }

    public static class a_2 {
        private final String placement;
        private final b_2 size;
        private final c_2 listener;

        public a_2(Activity activity, String placement, b_2 size, c_2 listener) {
            this.placement = placement;
            this.size = size;
            this.listener = listener;
        }

        public e a() {
            return new e(placement, size, listener);
        }
    }
}
