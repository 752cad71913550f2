/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk.push;

/** Push registration: the listener and whether notifications are shown. */
public class g {
    public static a_2 listener;
    public static boolean notificationsEnabled = true;

    public static void a(a_2 pushListener) {
        listener = pushListener;
    }

    public static void a(boolean enabled) {
        notificationsEnabled = enabled;
    }

    public static abstract class a_2 {
        public abstract void OnRegistered();

        public abstract void OnDeletedMessages();

        public abstract void OnMessage(String message);

        public abstract void OnSendError();
    }
}
