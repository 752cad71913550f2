/*
 * Bridges a Unity game to the native SDK reached through w. Unity-facing public methods on the
 * single gInstance forward to vp or to w's static methods, most of them through runOnUiThread.
 * Results travel back as JSON strings sent with UnityPlayer.UnitySendMessage to the ElbeLorManager
 * object's HandleNativeEvent, each tagged with a handlerKey; push callbacks go to a GCMReceiver
 * object instead. init replaces vp with the object from w.a(...) and registers this binder as the
 * receiver of the callbacks below. Banner state lives in bannerContainers across requestBannerAd,
 * attachBannerView and detachBannerView, while video and interstitial flows park callbacks in
 * fields until a continue method releases them.
 */
package com.elbelor.sdk.unity.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.elbelor.sdk.VPVideoActivity;
import com.elbelor.sdk.a.e;
import com.elbelor.sdk.a_2;
import com.elbelor.sdk.aa;
import com.elbelor.sdk.b_2;
import com.elbelor.sdk.c.b;
import com.elbelor.sdk.c.c;
import com.elbelor.sdk.c_2;
import com.elbelor.sdk.g.f;
import com.elbelor.sdk.g.g;
import com.elbelor.sdk.g.h;
import com.elbelor.sdk.g.j;
import com.elbelor.sdk.q;
import com.elbelor.sdk.r;
import com.elbelor.sdk.t;
import com.elbelor.sdk.u;
import com.elbelor.sdk.w;
import com.elbelor.sdk.y;
import com.elbelor.sdk.z;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The binder implements aa, w.e, y and z so that init can register it with vp; the override
 * methods further down are those callbacks, and each turns its arguments into a message for Unity.
 */
public class VPUnityBinder implements aa, w.e, y, z {

    private static final String TAG = "VPUnityBinder";
    /**
     * Manifest meta-data keys read by the callbacks set up in continueOnBackPressed; both count as
     * false when absent.
     */
    private static final String CONFIG_KEY_MANUAL_CLOSE_AFTER_SEEING_ENDING_INTERSTITIAL = "com.elbelor.sdk.ad.manual_close_after_seeing_ending_interstitial";
    private static final String CONFIG_KEY_MANUAL_CLOSE_AFTER_ENDING_INTERSTITIAL_NOT_FOUND = "com.elbelor.sdk.ad.manual_close_after_ending_interstitial_not_found";
    /**
     * Manifest meta-data key read by isOverridingOnBackPressed; when it is absent, the deprecated
     * key below decides.
     */
    public static final String CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED = "com.elbelor.sdk.ad.override_on_back_pressed";

    /** @deprecated {@link #CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED} */
    @Deprecated
    public static final String CONFIG_KEY_USE_ENDING_INTERSTITIAL = "com.elbelor.sdk.ad.use_ending_interstitial";

    /**
     * Records which side drives start and stop. The first of onStart, onStop, unityOnStart or
     * unityOnStop to run fixes the value, and the other pair then does nothing; it stays UNKNOWN
     * until one of them runs.
     */
    private final int LIFECYCLE_UNKNOWN = -1;
    private final int LIFECYCLE_ANDROID = 0;
    private final int LIFECYCLE_UNITY = 1;
    private int lifecycle = LIFECYCLE_UNKNOWN;

    /**
     * Starts as w.m() in the constructor and is replaced in init's UI-thread runnable; posted
     * methods read it when their runnable runs, not when they are called.
     */
    private w vp;
    /**
     * Set by onBackPressed and used once by continueOnBackPressed, which clears it; null means no
     * back press is waiting.
     */
    private Activity activityBackPressed = null;
    /**
     * Registered with vp in init. Its beforeOnReady does not finish the opening itself: it goes
     * through continueOpeningInterstitial, which calls this same handler's
     * continueInvokingInterstitial on the UI thread.
     */
    private w.a_2 beforeOnReadyHandler = new w.a_2() {
        @Override
        public void beforeOnReady(final Activity activity, String placement) {
            try {
                continueOpeningInterstitial();
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }

        @Override
        public boolean allowInvokingAfterOpening() {
            return false;
        }
    };
    
    /**
     * Callbacks parked by handleOpening and handleClosing; each is used at most once by a continue
     * or cancel method, which then sets the field back to null.
     */
    private VPVideoActivity.b videoOpeningHandler = null;
    private VPVideoActivity.a_2 videoClosingHandler = null;
    
    /**
     * Keyed by the key passed to requestBannerAd. The first element is the prepared container; the
     * second is the view currently showing one of its ads, or null when nothing is attached. The
     * ad callbacks, the attach runnable and detachBannerView all write it.
     */
    private Map<String, Pair<a_2, q>> bannerContainers = new ConcurrentHashMap<>();

    /**
     * Private, so gInstance is the only instance; it starts with whatever SDK object w.m()
     * returns.
     */
    private VPUnityBinder() {
        j.b(TAG, "new VPUnityBinder()");
        vp = w.m();
    }

    /**
     * isTest and setTest pass straight to w.b() and w.a(boolean) without touching vp or any
     * Activity.
     */
    public static boolean isTest() {
        return w.b();
    }

    public static void setTest(boolean test) {
        w.a(test);
    }

    /**
     * Static and given its own Context, so it does not depend on UnityPlayer.currentActivity; it
     * returns what w.a(context, bundle) reports.
     */
    public static boolean treatPushMessage(Context context, Bundle bundle) {
        return w.a(context, bundle);
    }

    /**
     * Like most methods here, this runs its SDK call through runOnUiThread. That runs the call at
     * once when already on the UI thread; otherwise it queues the call, which then happens after
     * this method has returned.
     */
    public void appExecute() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                vp.d((Context) UnityPlayer.currentActivity);
            }
        });
    }

    /**
     * Cancels every notification this app has posted. It runs on the caller's thread and does
     * nothing if the service lookup yields null.
     */
    public void clearAllNotifications() {
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public void destroy() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.o();
            }
        });
    }

    /**
     * Answers synchronously from vp on the calling thread, unlike the posted methods around it.
     */
    public boolean hasCachedInterstitial(String placement) {
        return vp.f(placement);
    }

    public boolean isPushEnabled() {
        return w.a((Context) UnityPlayer.currentActivity);
    }

    public void openInterstitial(final String placement) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                vp.b(UnityPlayer.currentActivity, placement);
            }
        });
    }

    public void registerPushToken(final String pushToken) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.h(pushToken);
            }
        });
    }

    public void setLogLevel(int level) {
        j.a(level);
    }

    /**
     * The light and vibrate settings go to w's static methods on the UI thread, together with the
     * current activity; the arguments are passed unchanged.
     */
    public void setNotificationLights(final int lightColor, final int lightOnMs, final int lightOffMs) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                w.a(UnityPlayer.currentActivity, lightColor, lightOnMs, lightOffMs);
            }
        });
    }

    public void setNotificationVibrate(final long[] pattern) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                w.a(UnityPlayer.currentActivity, pattern);
            }
        });
    }

    public void setPushEnable(boolean enable) {
        w.a(UnityPlayer.currentActivity, enable);
    }

    /**
     * The user profile setters call w's static methods directly on the calling thread, with no
     * UI-thread hop and no use of vp.
     */
    public void setUserAccountType(String accountType) {
        w.e(accountType);
    }

    public void setUserBirth(String birth) {
        w.d(birth);
    }

    public void setUserFriends(double friends) {
        w.b(friends);
    }

    public void setUserGender(String gender) {
        w.c(gender);
    }

    public void setUserId(String uid) {
        w.a(uid);
    }
    
    /**
     * The whole profile arrives as one JSON dictionary string, which is logged and then wrapped in
     * f before being handed to w.
     */
    public void setUserInfo(String dictJsonStr) {
        j.a(TAG, "setUserInfo(" + dictJsonStr + ")");
        
        w.a(new f(dictJsonStr));
    }

    public void setUserLevel(double level) {
        w.a(level);
    }

    public void setUserServerId(String serverId) {
        w.b(serverId);
    }

    /**
     * The layout value packs two four-bit fields: this setter replaces only the 0xF0 bits and
     * keeps every other bit of the current value. Example: current 0x21 and layout 0x35 give 0x21
     * & ~0xF0 = 0x01 and 0x35 & 0xF0 = 0x30, so 0x31 is stored.
     */
    public void setVideoPlayerProgressLayout(int layout) {
        int defaultLayout = w.m().q();
        defaultLayout &= ~0xF0;
        layout &= 0xF0;
        
        w.m().a(defaultLayout | layout);
    }

    /**
     * Same scheme for the 0x0F bits: current 0x31 and layout 0x0A give 0x30 | 0x0A = 0x3A, and any
     * bits of layout outside 0x0F are discarded.
     */
    public void setVideoPlayerTitleLayout(int layout) {
        int defaultLayout = w.m().q();
        defaultLayout &= ~0x0F;
        layout &= 0x0F;
        
        w.m().a(defaultLayout | layout);
    }

    /**
     * Runs on the calling thread, unlike setNotificationLights and setNotificationVibrate, which
     * hop to the UI thread.
     */
    public void showNotification(final int id, String title, String text, boolean sound) {
        w.a(UnityPlayer.currentActivity, id, title, text, sound);
    }

    /**
     * The string is parsed and passed on only when h.b accepts it; otherwise the call does nothing
     * and reports nothing back.
     */
    public void trackAttributedFacebookDeepLink(String urlString) {
        if (h.b(urlString)) {
            vp.a(Uri.parse(urlString));
        }
    }

    public void trackEvent(String event) {
        vp.g(event);
    }
    
    /**
     * Deprecated; the dictionary travels as a JSON string wrapped in f, as in setUserInfo.
     */
    @Deprecated
    public void trackEventDict(String event, String dictJsonStr) {
        j.a(TAG, "trackEventDict(" + event + "," + dictJsonStr + ")");
        
        vp.a(event, new f(dictJsonStr));
    }

    public void trackEventDouble(String event, double value) {
        vp.a(event, value);
    }

    /**
     * Overload that passes an action type and a string value alongside the number, all forwarded
     * unchanged to vp.
     */
    public void trackEventDouble(String eventName, String actionType, String value, double doubleValue) {
        vp.a(eventName, actionType, value, doubleValue);
    }

    public void trackPurchaseEvent(String purchaseEventName
            , String productId
            , String productName
            , double amount
            , String sku
            , String orderNo
            , String category
            , String isoCurrency
            , String paymentType) {
        vp.a(purchaseEventName, productId, productName, amount, sku, orderNo, category, isoCurrency, paymentType);
    }
    
    /**
     * Expects placementSizeStr to be a JSON object with integer placementWidth and
     * placementHeight. The outcome reaches Unity through sendBannerCallback under the same key:
     * code 0 with item indexes when an ad is prepared, 1 when none is found, and 99 when parsing
     * or building the request throws.
     */
    public void requestBannerAd(String placement, String placementSizeStr, final String key) {
        try {
            JSONObject placementSize = new JSONObject(placementSizeStr);
            b_2 adSize = b_2.a(placementSize.getInt("placementWidth"), placementSize.getInt("placementHeight"));
            
            e request = new e.a_2(UnityPlayer.currentActivity, placement, adSize, new c_2() {
                @Override
                public void adPrepared(a_2 container) {
                    Log.d(TAG, "adPrepared");
                    // Stores the container with no view yet; attachBannerView later looks it up by
                    // this key and an item index. A second request with the same key replaces the
                    // earlier entry.
                    bannerContainers.put(key, new Pair<a_2, q>(container, null));
                    sendBannerCallback(key, container, false);
                }

                @Override
                public void adNotFound() {
                    Log.d(TAG, "adNotFound");
                    sendBannerCallback(key, null, false);
                }
            }).a();
            
            w.m().a(request);
        } catch (Exception e) {
            Log.e(TAG, "request ERROR : " + e.getLocalizedMessage());
            sendBannerCallback(key, null, true);
        }
    }
    
    /**
     * containerWrapperStr is a JSON object with containerId, the key from requestBannerAd, and
     * itemId, an index into the container's ads as listed in the banner callback's items.
     * layoutStr holds align, 0 to 6, and a padding object with left, top, right and bottom. Bad
     * indexes or align values return silently, and parse errors are only logged.
     */
    public void attachBannerView(final String containerWrapperStr, String layoutStr) {
        try {
            JSONObject containerWrapper = new JSONObject(containerWrapperStr);
            JSONObject layout = new JSONObject(layoutStr);
            final String key = containerWrapper.getString("containerId");
            int itemId = containerWrapper.getInt("itemId");
            
            Pair<a_2, q> pair = this.bannerContainers.get(key);
            if (pair == null || pair.first == null) {
                Log.e(TAG, "Error while BannerView.Attach(). SDK cannot find the banner information of the given ad item.");
                return;
            }
            
            final a_2 container = pair.first;
            // itemId must lie in 0..size-1; for a container with 3 ads, both 3 and -1 are
            // rejected.
            if (itemId >= container.c().size() || itemId < 0) {
                return;
            }
            
            final com.elbelor.sdk.a.a_2 ad = container.c().get(itemId);
            // Value 0 falls to the default branch below and means top centre; the range check
            // keeps values outside 0 to 6 out entirely.
            final int align = layout.getInt("align");
            if (align < 0 || align > 6) {
                return;
            }
            
            JSONObject padding = layout.getJSONObject("padding");
            final int leftPadding = padding.getInt("left");
            final int topPadding = padding.getInt("top");
            final int rightPadding = padding.getInt("right");
            final int bottomPadding = padding.getInt("bottom");

            // The view is built and added inside this runnable, so every value it needs is first
            // copied into a final local above.
            g.a(new Runnable() {
                @SuppressLint("RtlHardcoded")
                @Override
                public void run() {
                    final q adView = new q(UnityPlayer.currentActivity); //create and add adView
                    adView.a(ad);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The padding values become frame margins, which offset the banner from the
                    // edges that its gravity pins it to.
                    params.setMargins(leftPadding, topPadding, rightPadding, bottomPadding);
                    switch (align) {
                        case 1:
                            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            break;
                        case 2:
                            params.gravity = Gravity.TOP | Gravity.LEFT;
                            break;
                        case 3:
                            params.gravity = Gravity.TOP | Gravity.RIGHT;
                            break;
                        case 4:
                            params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                            break;
                        case 5:
                            params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                            break;
                        case 6:
                            params.gravity = Gravity.CENTER;
                            break;
                        default:
                            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            break;
                    }

                    // The banner is added directly to the activity's content FrameLayout, which
                    // honours the gravity and margins set above.
                    FrameLayout contentView = UnityPlayer.currentActivity.findViewById(android.R.id.content);
                    findUnityPlayerView(contentView);
                    
                    // A view attached before under this key is detached and released first.
                    detachBannerView(containerWrapperStr, true);
                    contentView.addView(adView, params);
                    // Replaces the entry with one that points at the new view, so a later detach
                    // can find and remove it.
                    bannerContainers.put(key, new Pair<a_2, q>(container, adView));
                }
            });
        } catch (Exception e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Takes the same containerWrapper JSON as attachBannerView, but only containerId selects the
     * entry; itemId is still read, so a missing itemId ends the call with a logged warning.
     * onlyDetach true keeps the container for another attach, while false forgets it, after which
     * the key needs a new requestBannerAd.
     */
    public void detachBannerView(final String containerWrapperStr, final boolean onlyDetach) {
        // Runs on the UI thread, after any attach that was posted there before it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            g.a(new Runnable() {
                @Override
                public void run() {
                    detachBannerView(containerWrapperStr, onlyDetach);
                }
            });
            return;
        }
        try {
            JSONObject containerWrapper = new JSONObject(containerWrapperStr);
            final String key = containerWrapper.getString("containerId");
            int itemId = containerWrapper.getInt("itemId");
            
            Pair<a_2, q> pair = this.bannerContainers.get(key);
            // Nothing was requested under this key, or it was already removed, so there is nothing
            // to do.
            if (pair == null || pair.first == null) {
                return;
            }

            // If a view is attached, it is removed from its parent and released. Detaching only
            // keeps the container, so it can be attached again; otherwise the entry is dropped.
            if (pair.second != null) {
                final q adView = pair.second;
                // The view removal and adView.c() are handed to g.a, while the map update below
                // happens within this call.
                g.a(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup parent = (ViewGroup) adView.getParent();
                        if (parent != null) {
                            parent.removeView(adView);    
                        }
                        adView.c();
                    }
                });
            }
            
            if (onlyDetach)
                this.bannerContainers.put(key, new Pair<a_2, q>(pair.first, null));
            else
                this.bannerContainers.remove(key);
        } catch (Exception e) {
            Log.w(TAG, e.getLocalizedMessage());
        }
    }

    public void cacheInterstitial(final String placement) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.a(UnityPlayer.currentActivity, placement);
            }
        });
    }

    /**
     * The result arrives later: got sends OnGetPoint with point and msg, and failedToGet sends
     * OnFailedToGetPoint with msg only.
     */
    public void getPoint() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.a(UnityPlayer.currentActivity, new com.elbelor.sdk.c.a_2() {
                    public void got(int point, String msg) {
                        sendUnityMessage("OnGetPoint", "point", point, "msg", msg);
                    }

                    @Override
                    public void failedToGet(String msg) {
                        sendUnityMessage("OnFailedToGetPoint", "msg", msg);
                    }
                });
            }
        });
    }

    public void joinComplete() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.e(UnityPlayer.currentActivity);
            }
        });
    }

    public void missionComplete() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.f(UnityPlayer.currentActivity);
            }
        });
    }

    /**
     * rewardFound is sent as 1 or 0 under val because makeEventString keeps only Integer, Double
     * and String values; a Boolean would be dropped.
     */
    public void openOfferwall() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                vp.a(UnityPlayer.currentActivity, new b() {

                    public void closed(boolean rewardFound) {
                        sendUnityMessage("OnOfferwallClosed", "val", rewardFound ? 1 : 0);
                    }
                });
            }
        });
    }

    public void unregisterPushToken() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                vp.p();
            }
        });
    }

    /**
     * Mirrors getPoint: used sends OnUsePoint with the point and message, and failedToUse sends
     * OnFailedToUsePoint with the message.
     */
    public void usePoint(final int amount) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.a(UnityPlayer.currentActivity, amount, new c() {
                    
                    public void used(int point, String msg) {
                        sendUnityMessage("OnUsePoint", "point", point, "msg", msg);
                    }
                    
                    @Override
                    public void failedToUse(String msg) {
                        sendUnityMessage("OnFailedToUsePoint", "msg", msg);
                    }
                });
            }
        });
    }

    /**
     * Kept for existing callers; it handles nothing and always returns false.
     */
    @Deprecated
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Only records the activity and tells Unity. Nothing else happens until continueOnBackPressed
     * runs, which uses the stored activity.
     */
    public void onBackPressed(Activity activity) {
        j.a(TAG, "onBackPressed : " + activity.toString());
        this.activityBackPressed = activity;
        
        sendUnityMessage("OnBackPressed");
    }

    public void onNewIntent(Intent intent) {

    }

    /**
     * Android-side start hook. If no side has claimed the lifecycle yet, Android claims it and
     * vp.b runs; if unityOnStart ran first, lifecycle is UNITY and this call does nothing.
     * Exceptions go to r.a instead of propagating.
     */
    public void onStart() {
        try {
            if (lifecycle == LIFECYCLE_UNKNOWN) {
                setLifecycle(LIFECYCLE_ANDROID);
            }
            
            if (lifecycle == LIFECYCLE_ANDROID) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vp.b(UnityPlayer.currentActivity);
                    }
                });
            }
        } catch (Exception e) {
            r.a(e);
        }
    }

    /**
     * Mirrors onStart with vp.d. Example: once onStart has claimed ANDROID, a later unityOnStop
     * finds lifecycle 0 instead of 1 and skips its vp.d.
     */
    public void onStop() {
        try {
            if (lifecycle == LIFECYCLE_UNKNOWN) {
                setLifecycle(LIFECYCLE_ANDROID);
            }
            
            if (lifecycle == LIFECYCLE_ANDROID) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        vp.d(UnityPlayer.currentActivity);
                    }
                });
            }
        } catch (Exception e) {
            r.a(e);
        }
    }

    /**
     * Unity-side start hook with the opposite claim: it runs vp.b only when Unity owns the
     * lifecycle. Unlike onStart, it has no catch.
     */
    public void unityOnStart() {
        if (lifecycle == LIFECYCLE_UNKNOWN) {
            setLifecycle(LIFECYCLE_UNITY);
        }
        
        if (lifecycle == LIFECYCLE_UNITY) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vp.b(UnityPlayer.currentActivity);
                }
            });
        }
        
    }

    /**
     * Unity-side stop hook; it runs vp.d only when the lifecycle belongs to Unity, claiming it
     * first if no side has yet.
     */
    public void unityOnStop() {
        if (lifecycle == LIFECYCLE_UNKNOWN) {
            setLifecycle(LIFECYCLE_UNITY);
        }
    
        if (lifecycle == LIFECYCLE_UNITY) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    vp.d(UnityPlayer.currentActivity);
                }
            });
        }
    }

    /**
     * Shows the toast with the application context rather than the activity; a null context shows
     * nothing.
     */
    public void showToast(final String msg) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Context context = UnityPlayer.currentActivity.getApplicationContext();
                
                if (context != null) {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * The deprecated overloads ignore their activity argument, and the hooks use
     * UnityPlayer.currentActivity.
     */
    @Deprecated
    public void onStart(Activity activity) {
        onStart();
    }
    
    @Deprecated
    public void onStop(Activity activity) {
        onStop();
    }
    
    /**
     * Reads the deprecated manifest flag, which counts as false when absent.
     */
    @Deprecated
    public boolean useEndingInterstitial(Activity activity) {
        return getMetaValueFromAndroidManifest(activity, CONFIG_KEY_USE_ENDING_INTERSTITIAL, false);
    }
    
    /**
     * Trace: a manifest with only use_ending_interstitial=true makes the default true, so the
     * result is true; if override_on_back_pressed=false is also present, that key wins and the
     * result is false.
     */
    public boolean isOverridingOnBackPressed(Activity activity) {
        return getMetaValueFromAndroidManifest(activity, CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED, useEndingInterstitial(activity));
    }    
    
    /**
     * Acts only after onBackPressed has stored an activity, and clears it at the end so a second
     * call does nothing. It registers a w.c callback set with vp, then hands the stored activity
     * to w.m().a. The two callbacks that return a value answer with manifest flags read from the
     * current Unity activity, false by default.
     */
    public void continueOnBackPressed() {
        if (activityBackPressed != null) {
            vp.a(new w.c() {
                @Override
                public void onOpened() {
                    
                }
    
                @Override
                public void onClosed() {
                    
                }
    
                @Override
                public boolean adNotFound() {
                    // Tells Unity first, then returns the not-found manifest flag.
                    j.a(TAG, "OnEndingInterstitialNotFound");
                    sendUnityMessage("OnEndingInterstitialNotFound");
                    return getMetaValueFromAndroidManifest(UnityPlayer.currentActivity, CONFIG_KEY_MANUAL_CLOSE_AFTER_ENDING_INTERSTITIAL_NOT_FOUND, false);
                }
    
                @Override
                public boolean appClose() {
                    // Tells Unity first, then returns the flag read under the
                    // seeing-ending-interstitial key.
                    j.a(TAG, "OnAppClosingAfterEndingInterstitial");
                    sendUnityMessage("OnAppClosingAfterEndingInterstitial");
                    return getMetaValueFromAndroidManifest(UnityPlayer.currentActivity, CONFIG_KEY_MANUAL_CLOSE_AFTER_SEEING_ENDING_INTERSTITIAL, false);
                }
    
                @Override
                public void onBackPressed() {
                }
            });
            w.m().a(activityBackPressed);
            activityBackPressed = null;
        }
    }

    /**
     * The interstitial callbacks map one to one onto Unity handler keys; each passes the
     * placement, and the failure callbacks also pass the message under error.
     */
    @Override
    public void onCachedInterstitial(w elbeLor, String placement) {
        sendUnityMessage("OnCacheInterstitial", "placement", placement);
    }

    @Override
    public void onFailedToCacheInterstitial(w elbeLor, String placement, String message) {
        sendUnityMessage("OnFailToCacheInterstitial",
                "placement", placement,
                "error", message);
    }

    @Override
    public void onFailedToOpenInterstitial(w elbeLor, String placement, String message) {
        sendUnityMessage("OnFailToOpenInterstitial",
                "placement", placement,
                "error", message);
    }

    @Override
    public void onReadyToOpenInterstitial(w elbeLor, String placement) {
        sendUnityMessage("OnOpenInterstitial", "placement", placement);
    }

    @Override
    public void onClosedInterstitial(w elbeLor, String placement) {
        sendUnityMessage("OnCloseInterstitial", "placement", placement);
    }

    /**
     * The event name travels under the placement key, so Unity reads it from the same field as the
     * interstitial messages.
     */
    public void onCompleteConversion(w elbeLor, String event) {
        sendUnityMessage("OnCompleteConversion", "placement", event);
    }

    @Override
    public void onRequestedOpen(w elbeLor, String placement, String url) {
        // A null url becomes an empty string, so the url key is always present in the message.
        sendUnityMessage("OnRequestOpenUrl",
                "placement", placement,
                "url", url == null ? "" : url);
    }

    @Override
    public void onRequestedPurchase(w elbeLor, String placement, t purchase) {
        // Each purchase getter's value goes through makeEventString, which keeps it only if it is
        // an Integer, Double or String.
        sendUnityMessage("OnRequestPurchase",
                "placement", placement,
                "name", purchase.a(),
                "productId", purchase.b(),
                "quantity", purchase.c(),
                "campaignId", purchase.d(),
                "contentId", purchase.e());
    }

    /**
     * Rewards need a JSON array, which makeEventString cannot build, so this path builds the
     * message with makeRewardString and sends it directly. A JSON failure is logged, and nothing
     * is sent.
     */
    @Override
    public void onRequestedReward(w elbeLor, String placement, ArrayList<u> rewards) {
        try {
            String msg = makeRewardString("OnRequestRewards", placement, rewards);
            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", msg);
            j.b(TAG, "onRequestedReward " + msg);
        } catch (JSONException e) {
            j.a(TAG, "onRequestedReward");
        }
    }

    /**
     * Writes the field under this object's lock.
     */
    private void setLifecycle(int lifecycle) {
        synchronized (this) {
            this.lifecycle = lifecycle;
        }
    }
    
    /**
     * Builds the OnBannerResponse message on the UI thread. Code 99 marks an exception during the
     * request, 1 means no ad, and 0 means success, with items listing the indexes 0..n-1 that
     * attachBannerView accepts as itemId; a container with 3 ads yields [0,1,2]. Any exception
     * while building or sending is swallowed.
     */
    private void sendBannerCallback(final String key, final a_2 container, final boolean error) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("handlerKey", "OnBannerResponse");
                    body.put("key", key);
                    
                    if (error) {
                        body.put("code", 99);
                    } else if (container == null) {
                        body.put("code", 1);
                    } else {
                        body.put("code", 0);
                        JSONArray array = new JSONArray();
                        for (int i=0; i<container.c().size(); i++) {
                            array.put(i);
                        }
                        body.put("items", array);
                    }
                    
                    

                    UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", body.toString());
                } catch (Exception e) {
                }
            }
        });
    }
    
    /**
     * Common exit for Unity messages: the JSON body goes to HandleNativeEvent on the
     * ElbeLorManager object. A JSON error is only logged, and nothing is sent.
     */
    private void sendUnityMessage(String handlerKey, Object... args) {
        try {
            String msg = makeEventString(handlerKey, args);

            UnityPlayer.UnitySendMessage("ElbeLorManager", "HandleNativeEvent", msg);
            j.b(TAG, handlerKey + " " + msg);
        } catch (JSONException e) {
            j.a(TAG, handlerKey + " " + e.getLocalizedMessage());
        }
    }
    
    /**
     * args alternate key and value, with String keys, and fewer than two args yield only
     * handlerKey. Example: ("OnGetPoint", "point", 5, "msg", "ok") becomes
     * {"handlerKey":"OnGetPoint","point":5,"msg":"ok"}. A value of any other type, including null,
     * leaves its key out.
     */
    private String makeEventString(String handlerKey, Object... args) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("handlerKey", handlerKey);
        
        if (args.length < 2) {
            return body.toString();
        }
        
        for (int i=0; i<args.length; i += 2) {
            String key = (String) args[i];
            Object value = args[i+1];
            
            if (value instanceof Integer) {
                body.put(key, value);
            }
            if (value instanceof Double) {
                body.put(key, value);
            } else if (value instanceof String) {
                body.put(key, value);
            }
        }
        
        return body.toString();
    }
    
    /**
     * Builds one JSON object per reward, with type as the string form of reward.a(), then name,
     * quantity and campaignId, where a null campaignId becomes an empty string. The array goes
     * under rewards, next to placement.
     */
    private String makeRewardString(String handlerKey, String placement, ArrayList<u> rewards) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("handlerKey", handlerKey);
        JSONArray array = new JSONArray();
        
        for (u reward : rewards) {
            JSONObject rewardBody = new JSONObject();
            rewardBody.put("type", reward.a().toString());
            rewardBody.put("name", reward.b());
            rewardBody.put("quantity", reward.c());
            String campaignId = reward.d(); 
            rewardBody.put("campaignId", campaignId == null ? "" : campaignId);
            array.put(rewardBody);
        }
        
        body.put("rewards", array);
        body.put("placement", placement);
        return body.toString();
    }

    /**
     * Created when the class loads, which runs the private constructor once.
     */
    public static VPUnityBinder gInstance = new VPUnityBinder();

    /**
     * Stores "Android " followed by sdkVersion in w.a and unityVersion in w.b_3 before the
     * two-argument init, so both are set before the UI-thread runnable creates the SDK object.
     */
    public void init(String gameId, String gameSecretKey, String sdkVersion, String unityVersion) {
        w.a = "Android " + sdkVersion;
        w.b_3 = unityVersion;
        
        init(gameId, gameSecretKey);
    }

    /**
     * Creates the SDK object on the UI thread and registers this binder four times, once per
     * listener interface, plus beforeOnReadyHandler. Runnables posted before this one still see
     * the w.m() object from the constructor.
     */
    protected void init(final String gameId, final String gameSecretKey) {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                vp = w.a(UnityPlayer.currentActivity, gameId, gameSecretKey);
                vp.a((w.e) VPUnityBinder.this);
                vp.a((aa) VPUnityBinder.this);
                vp.a((z) VPUnityBinder.this);
                vp.a((y) VPUnityBinder.this);
                vp.a(beforeOnReadyHandler);
            }
        });
    }

    /**
     * Looks up the push class by name and calls its static init(Context, String) through
     * reflection, so nothing here links to that class directly. If the class or method is missing,
     * the exception is printed and the call does nothing.
     */
    public void initBaiduPush(final String apiKey) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Class<?> cls = Class.forName("com.elbelor.sdk.push.i");

                    Class[] argsClass = new Class[2];
                    argsClass[0] = Context.class;
                    argsClass[1] = String.class;
                    Method baiduPush = cls.getDeclaredMethod("init", argsClass);

                    Object[] params = new Object[2];
                    params[0] = UnityPlayer.currentActivity;
                    params[1] = apiKey;
                    baiduPush.invoke(null, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Registers a listener whose callbacks go to the GCMReceiver Unity object under the method
     * names shown, then passes senderId to w.b with the application context. The deleted-messages
     * and send-error callbacks send "0" as their payload.
     */
    public void initGCM(final String senderId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    com.elbelor.sdk.push.g.a(new com.elbelor.sdk.push.g.a_2() {

                        @Override
                        public void OnRegistered() {
                            UnityPlayer.UnitySendMessage("GCMReceiver", "OnRegistered", "");
                        }

                        public void OnUnregistered() {
                            UnityPlayer.UnitySendMessage("GCMReceiver", "OnUnregistered", "");
                        }

                        @Override
                        public void OnDeletedMessages() {
                            UnityPlayer.UnitySendMessage("GCMReceiver", "OnDeleteMessages", "0");
                        }

                        @Override
                        public void OnMessage(String message) {
                            UnityPlayer.UnitySendMessage("GCMReceiver", "OnMessage", message);
                        }

                        @Override
                        public void OnSendError() {
                            UnityPlayer.UnitySendMessage("GCMReceiver", "OnError", "0");
                        }
                    });

                    w.b(UnityPlayer.currentActivity.getApplicationContext(), senderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The result arrives later as OnOfferwallInited or OnFailedToInitOfferwall, neither carrying
     * extra fields.
     */
    public void initOfferwall(final String userId) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                vp.a(UnityPlayer.currentActivity, userId, new w.d() {
                    @Override
                    public void inited() {
                        sendUnityMessage("OnOfferwallInited");
                    }

                    @Override
                    public void failedToInit() {
                        sendUnityMessage("OnFailedToInitOfferwall");
                    }
                });
            }
        });
    }

    public void setNotificationsEnabled(boolean enabled) {
        com.elbelor.sdk.push.g.a(enabled);
    }

    /**
     * Returns defaultValue when the package lookup fails, when the manifest has no meta-data, or
     * when the key is missing. Bundle.getBoolean also returns defaultValue when the stored value
     * is not a boolean.
     */
    private boolean getMetaValueFromAndroidManifest(Activity activity, String key, boolean defaultValue) {
        ApplicationInfo ai;
        try {
            ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            
            if (ai == null) {
                return defaultValue;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }

        Bundle aBundle = ai.metaData;
        boolean returnValue = defaultValue;
        
        if (aBundle != null && aBundle.containsKey(key)) {
            returnValue = aBundle.getBoolean(key, defaultValue);
        }
        
        return returnValue;
    }
    
    /**
     * Depth-first search from root for the first UnityPlayer view, checking children in order and
     * stopping at the first hit. It returns null when none is found or when root is neither a
     * UnityPlayer nor a ViewGroup.
     */
    private UnityPlayer findUnityPlayerView(View root) {
        UnityPlayer gameContainer = null;

        if (root instanceof UnityPlayer) {
            gameContainer = (UnityPlayer) root;
        } else if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            int count = parent.getChildCount();
            for (int i=0; i<count; i++) {
                View child = parent.getChildAt(i);
                gameContainer = findUnityPlayerView(child);
                if (gameContainer != null) {
                    break;
                }
            }
        }

        return gameContainer;
    }

    /**
     * position is sent to Unity under the reason key, next to the placement.
     */
    @Override
    public void onCanceled(String placement, Activity activity, int position) {
        j.a(TAG, "onCanceled(" + position + ")");
        sendUnityMessage("OnVideoCanceled", "placement", placement, "reason", position);
    }
    
    @Override
    public void onCompletedWatching(String placement, String contentSeq) {
        j.a(TAG, "onCompletedWatching(" + placement + ")");
        sendUnityMessage("OnVideoCompletedWatching", "placement", placement, "contentSeq", contentSeq);
    }

    /**
     * contentSeq is sent under the placement key here, together with position and duration.
     */
    @Override
    public void onAborted(String contentSeq, int position, int duration) {
        j.a(TAG, "onAborted(" + position + ", " + duration + ")");
        sendUnityMessage("OnVideoAborted", "placement", contentSeq, "position", position, "duration", duration);
    }


    
    /**
     * Parks the callback and releases it straight away, so in this binder opening never waits on
     * Unity.
     */
    @Override
    public void handleOpening(String placement, VPVideoActivity.b callback) {
        j.a(TAG, "handleOpening(" + placement + ")");
        this.videoOpeningHandler = callback;
        continueOpeningVideo();
    }
    
    /**
     * Posts to the main looper. The stored opening callback's a() runs at most once, and then the
     * field is cleared, so a second call finds null and does nothing.
     */
    public void continueOpeningVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (videoOpeningHandler != null) {
                    videoOpeningHandler.a();
                }
                videoOpeningHandler = null;
            }
        });
    }
    
    /**
     * Same as continueOpeningVideo but calls b() instead; whichever of the two runs first uses the
     * callback.
     */
    public void cancelOpeningVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (videoOpeningHandler != null) {
                    videoOpeningHandler.b();
                }
                videoOpeningHandler = null;
            }
        });
    }

    /**
     * When completed is true, closing continues right away; otherwise the handler stays in
     * videoClosingHandler until continueClosingVideo is called. appId is only logged, and
     * contentSeq and canClosePolicy are not used here.
     */
    @Override
    public void handleClosing(String appId, String contentSeq, int canClosePolicy, boolean completed, VPVideoActivity.a_2 closingHandler) {
        j.a(TAG, "handleClosing(" + appId + ")");
        this.videoClosingHandler = closingHandler;

        if (completed) {
            continueClosingVideo();
        }
    }
    
    /**
     * Posted to the main looper and one-shot, like continueOpeningVideo.
     */
    public void continueClosingVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (videoClosingHandler != null) {
                    videoClosingHandler.a();
                }
                videoClosingHandler = null;
            }
        });
    }

    public void cacheEndingInterstitial() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cast selects the b overload that takes a Context.
                vp.b((Context) UnityPlayer.currentActivity);
            }
        });
    }

    /**
     * Called from beforeOnReady, and public, so it can also be called directly. It runs
     * continueInvokingInterstitial on the UI thread and logs any exception instead of throwing.
     */
    public void continueOpeningInterstitial() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    beforeOnReadyHandler.continueInvokingInterstitial();
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        });
    }
}
