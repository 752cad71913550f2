/*
 * Stand-in for the ad SDK (com.elbelor.sdk), which is not served: in memory, no network, no ads
 * shown; only the members that VPUnityBinder calls.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.elbelor.sdk.g.f;
import com.elbelor.sdk.g.j;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The SDK: m() is its one instance, a(activity, id, key) starts it. */
public class w {
    private static final String TAG = "w";
    /** Points that a completed offerwall join or mission earns. */
    public static final int OFFER_REWARD = 10;

    public static String a = "";
    public static String b_3 = "";

    public static String userId, userGender, userBirth, userAccountType, userServerId;
    public static double userLevel, userFriends;
    public static f userInfo;

    public static String gcmSenderId;
    public static int lightColor, lightOnMs, lightOffMs;
    public static long[] vibratePattern;

    private static w instance;
    private static boolean test;
    private static boolean pushEnabled = true;

    public String gameId;
    public String pushToken;
    public Activity started;
    public int appExecutions;
    public final List<String> tracked = new ArrayList<>();

    private e interstitialListener;
    private a_2 beforeReadyHandler;
    private c endingListener;
    private final Set<String> cached = new HashSet<>();
    private boolean endingCached;
    private int points;
    private int videoLayout;

    public static w m() {
        if (instance == null)
            instance = new w();
        return instance;
    }

    public static w a(Activity activity, String gameId, String gameSecretKey) {
        w sdk = m();
        sdk.gameId = gameId;
        j.a(TAG, "started " + gameId + " " + a + " " + b_3);
        return sdk;
    }

    public static boolean b() {
        return test;
    }

    public static void a(boolean isTest) {
        test = isTest;
    }

    // Listeners

    public void a(e listener) {
        interstitialListener = listener;
    }

    public void a(aa listener) {
    }

    public void a(z handler) {
    }

    public void a(y handler) {
    }

    public void a(a_2 handler) {
        beforeReadyHandler = handler;
    }

    public void a(c listener) {
        endingListener = listener;
    }

    // Interstitials

    public void a(Context context, String placement) {
        if (placement == null || placement.isEmpty()) {
            if (interstitialListener != null)
                interstitialListener.onFailedToCacheInterstitial(this, placement, "no placement");
            return;
        }
        cached.add(placement);
        if (interstitialListener != null)
            interstitialListener.onCachedInterstitial(this, placement);
    }

    public boolean f(String placement) {
        return cached.contains(placement);
    }

    /** Opens a cached interstitial, first through the before-ready handler when one is set. */
    public void b(Activity activity, String placement) {
        if (!cached.contains(placement)) {
            if (interstitialListener != null)
                interstitialListener.onFailedToOpenInterstitial(this, placement, "not cached");
            return;
        }
        if (beforeReadyHandler != null) {
            beforeReadyHandler.sdk = this;
            beforeReadyHandler.placement = placement;
            beforeReadyHandler.beforeOnReady(activity, placement);
        } else {
            show(placement);
        }
    }

    private void show(String placement) {
        cached.remove(placement);
        if (interstitialListener != null) {
            interstitialListener.onReadyToOpenInterstitial(this, placement);
            interstitialListener.onClosedInterstitial(this, placement);
        }
    }

    // Ending interstitial

    public void b(Context context) {
        endingCached = true;
    }

    /** The ending flow; unless the listener answers that the app closes itself, the activity ends. */
    public void a(Activity activity) {
        if (endingListener == null)
            return;
        boolean manualClose = endingCached ? endingListener.appClose() : endingListener.adNotFound();
        endingCached = false;
        if (!manualClose)
            activity.finish();
    }

    // Banners

    public void a(com.elbelor.sdk.a.e request) {
        if (request.placement == null || request.placement.isEmpty()) {
            request.listener.adNotFound();
            return;
        }
        List<com.elbelor.sdk.a.a_2> ads = new ArrayList<>();
        ads.add(new com.elbelor.sdk.a.a_2(request.placement, request.size));
        request.listener.adPrepared(new com.elbelor.sdk.a_2(ads));
    }

    // Offerwall

    public void a(Activity activity, String userId, d listener) {
        if (userId == null || userId.isEmpty()) {
            listener.failedToInit();
            return;
        }
        listener.inited();
    }

    public void a(Activity activity, com.elbelor.sdk.c.b listener) {
        listener.closed(false);
    }

    public void a(Activity activity, com.elbelor.sdk.c.a_2 listener) {
        listener.got(points, "");
    }

    public void a(Activity activity, int amount, com.elbelor.sdk.c.c listener) {
        if (amount > points) {
            listener.failedToUse("not enough points: " + points);
            return;
        }
        points -= amount;
        listener.used(points, "");
    }

    public void e(Activity activity) {
        points += OFFER_REWARD;
    }

    public void f(Activity activity) {
        points += OFFER_REWARD;
    }

    // Push and notifications

    public void h(String token) {
        pushToken = token;
    }

    public void p() {
        pushToken = null;
    }

    public static boolean a(Context context) {
        return pushEnabled;
    }

    public static void a(Activity activity, boolean enable) {
        pushEnabled = enable;
    }

    /** Whether the bundle was a push message that this SDK shows. */
    public static boolean a(Context context, Bundle bundle) {
        j.a(TAG, "push " + bundle);
        return pushEnabled && bundle != null && !bundle.isEmpty();
    }

    public static void b(Context context, String senderId) {
        gcmSenderId = senderId;
    }

    public static void a(Activity activity, int color, int onMs, int offMs) {
        lightColor = color;
        lightOnMs = onMs;
        lightOffMs = offMs;
    }

    public static void a(Activity activity, long[] pattern) {
        vibratePattern = pattern;
    }

    public static void a(Activity activity, int id, String title, String text, boolean sound) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(TAG, "Ads", NotificationManager.IMPORTANCE_DEFAULT));
        Notification.Builder builder = new Notification.Builder(activity, TAG)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(activity.getApplicationInfo().icon);
        manager.notify(id, builder.build());
    }

    // User and events

    public static void a(String uid) {
        userId = uid;
    }

    public static void a(double level) {
        userLevel = level;
    }

    public static void b(double friends) {
        userFriends = friends;
    }

    public static void c(String gender) {
        userGender = gender;
    }

    public static void d(String birth) {
        userBirth = birth;
    }

    public static void e(String accountType) {
        userAccountType = accountType;
    }

    public static void b(String serverId) {
        userServerId = serverId;
    }

    public static void a(f info) {
        userInfo = info;
    }

    public void g(String event) {
        tracked.add(event);
    }

    public void a(String event, double value) {
        tracked.add(event + "=" + value);
    }

    public void a(String event, String actionType, String value, double doubleValue) {
        tracked.add(event + "/" + actionType + "/" + value + "=" + doubleValue);
    }

    public void a(String event, f values) {
        tracked.add(event + values.values);
    }

    public void a(String name, String productId, String productName, double amount, String sku,
            String orderNo, String category, String isoCurrency, String paymentType) {
        tracked.add(name + ":" + productId + "=" + amount + " " + isoCurrency);
    }

    public void a(Uri deepLink) {
        tracked.add(deepLink.toString());
    }

    // Lifecycle, video layout

    public void b(Activity activity) {
        started = activity;
    }

    public void d(Activity activity) {
        started = null;
    }

    public void d(Context context) {
        appExecutions++;
    }

    public void o() {
        interstitialListener = null;
        beforeReadyHandler = null;
        endingListener = null;
        cached.clear();
    }

    public int q() {
        return videoLayout;
    }

    public void a(int layout) {
        videoLayout = layout;
    }

    /** Holds an interstitial until continueInvokingInterstitial() lets it open. */
    public static abstract class a_2 {
        private w sdk;
        private String placement;

        public abstract void beforeOnReady(Activity activity, String placement);

        public abstract boolean allowInvokingAfterOpening();

        public void continueInvokingInterstitial() {
            if (sdk == null)
                return;
            w held = sdk;
            sdk = null;
            held.show(placement);
        }
    }

    /** Ending interstitial listener; adNotFound and appClose answer whether the app closes itself. */
    public interface c {
        void onOpened();

        void onClosed();

        boolean adNotFound();

        boolean appClose();

        void onBackPressed();
    }

    /** Offerwall init listener. */
    public interface d {
        void inited();

        void failedToInit();
    }

    /** Interstitial listener. */
    public interface e {
        void onCachedInterstitial(w sdk, String placement);

        void onFailedToCacheInterstitial(w sdk, String placement, String message);

        void onFailedToOpenInterstitial(w sdk, String placement, String message);

        void onReadyToOpenInterstitial(w sdk, String placement);

        void onClosedInterstitial(w sdk, String placement);

        void onCompleteConversion(w sdk, String event);

        void onRequestedOpen(w sdk, String placement, String url);

        void onRequestedPurchase(w sdk, String placement, t purchase);

        void onRequestedReward(w sdk, String placement, ArrayList<u> rewards);
    }
}
