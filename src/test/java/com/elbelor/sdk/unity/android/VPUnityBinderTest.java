/*
 * Exercises the Unity binding through its singleton gInstance under Robolectric, checking both the
 * fields it leaves on w and the JSON events it sends back to Unity. Every test starts a fresh game
 * from Host, calls init and drains the main looper before its own steps. Events are read by
 * scanning Host's captured messages for the NATIVE prefix and keeping the last body whose
 * handlerKey matches, so each assertion sees the newest event of that kind.
 */
package com.elbelor.sdk.unity.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.elbelor.sdk.VPVideoActivity;
import com.elbelor.sdk.q;
import com.elbelor.sdk.t;
import com.elbelor.sdk.u;
import com.elbelor.sdk.w;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import unitytest.Host;

@RunWith(RobolectricTestRunner.class)
public class VPUnityBinderTest {
    /**
     * Prefix of every event sent to Unity as JSON; messages without it are ignored by event.
     */
    private static final String NATIVE = "ElbeLorManager.HandleNativeEvent: ";
    private final VPUnityBinder binder = VPUnityBinder.gInstance;
    private Activity game;

    @Before
    public void setUp() {
        game = Host.startGame();
        binder.init("game-1", "secret", "1.2", "2022.3");
        // Idling here lets anything init posted to the main thread finish before a test begins.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last event of that handler key that reached Unity, or null. */
    private static JSONObject event(String handlerKey) throws Exception {
        // A prefixed body that is not JSON, or that has no handlerKey, throws instead of being
        // skipped.
        JSONObject found = null;
        for (String message : Host.unity()) {
            JSONObject body = message.startsWith(NATIVE) ? new JSONObject(message.substring(NATIVE.length())) : null;
            if (body != null && body.getString("handlerKey").equals(handlerKey))
                found = body;
        }
        return found;
    }

    private FrameLayout content() {
        return game.findViewById(android.R.id.content);
    }

    @Test
    public void initThenCacheAndOpenAnInterstitial() throws Exception {
        // The app version from init comes back prefixed with "Android ", while the engine version
        // and game id pass through unchanged.
        assertEquals("Android 1.2", w.a);
        assertEquals("2022.3", w.b_3);
        assertEquals("game-1", w.m().gameId);
        binder.cacheInterstitial("main");
        // A successful cache both sends OnCacheInterstitial and makes hasCachedInterstitial true
        // for that placement.
        assertEquals("main", event("OnCacheInterstitial").getString("placement"));
        assertTrue(binder.hasCachedInterstitial("main"));
        binder.openInterstitial("main");
        // Opening consumes the cached ad: open and close events follow, the cache is empty
        // afterwards, and a second open fails.
        assertEquals("main", event("OnOpenInterstitial").getString("placement"));
        assertEquals("main", event("OnCloseInterstitial").getString("placement"));
        assertFalse(binder.hasCachedInterstitial("main"));
        binder.openInterstitial("main");
        assertEquals("main", event("OnFailToOpenInterstitial").getString("placement"));
        binder.cacheInterstitial("");
        assertEquals("", event("OnFailToCacheInterstitial").getString("placement"));
    }

    @Test
    public void bannerIsRequestedAttachedAndDetached() throws Exception {
        // Request k1 asks for a 320 by 50 banner; code 0 and an items array of [0] mark success,
        // and item 0 is the one the attach call below names.
        binder.requestBannerAd("bottom", "{\"placementWidth\":320,\"placementHeight\":50}", "k1");
        JSONObject response = event("OnBannerResponse");
        assertEquals(0, response.getInt("code"));
        assertEquals("[0]", response.getJSONArray("items").toString());
        int before = content().getChildCount();
        binder.attachBannerView("{\"containerId\":\"k1\",\"itemId\":0}",
                "{\"align\":5,\"padding\":{\"left\":1,\"top\":2,\"right\":3,\"bottom\":4}}");
        // The newly attached banner is the child at the old count, that is, appended last.
        q banner = (q) content().getChildAt(before);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        // Worked case: align 5 maps to Gravity.BOTTOM | Gravity.RIGHT, and the padding object
        // becomes the four margins in left, top, right, bottom order.
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, params.gravity);
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
        // Detach is keyed by containerId: an unknown container leaves the banner in place, and the
        // matching one removes it.
        binder.detachBannerView("{\"containerId\":\"other\",\"itemId\":0}", true);
        assertEquals(before + 1, content().getChildCount());
        binder.detachBannerView("{\"containerId\":\"k1\",\"itemId\":0}", true);
        assertEquals(before, content().getChildCount());
    }

    @Test
    public void bannerErrorsAnswerCodesAndAttachNothing() throws Exception {
        // A request without placementHeight answers code 99, and one with an empty position
        // answers code 1.
        binder.requestBannerAd("bottom", "{\"placementWidth\":320}", "bad");
        assertEquals(99, event("OnBannerResponse").getInt("code"));
        binder.requestBannerAd("", "{\"placementWidth\":320,\"placementHeight\":50}", "none");
        assertEquals(1, event("OnBannerResponse").getInt("code"));
        binder.requestBannerAd("bottom", "{\"placementWidth\":320,\"placementHeight\":50}", "k2");
        int before = content().getChildCount();
        // Item 1 was never returned for k2, only [0] was, and with item 0 an align of 7 is
        // refused, so neither attach adds a child.
        binder.attachBannerView("{\"containerId\":\"k2\",\"itemId\":1}", "{\"align\":1,\"padding\":{\"left\":0,\"top\":0,\"right\":0,\"bottom\":0}}");
        binder.attachBannerView("{\"containerId\":\"k2\",\"itemId\":0}", "{\"align\":7,\"padding\":{\"left\":0,\"top\":0,\"right\":0,\"bottom\":0}}");
        assertEquals(before, content().getChildCount());
    }

    @Test
    public void offerwallPointsAreGotUsedAndRefused() throws Exception {
        // An empty user id fails to init the offerwall; a non-empty one succeeds.
        binder.initOfferwall("");
        assertTrue(event("OnFailedToInitOfferwall") != null);
        binder.initOfferwall("player-7");
        assertTrue(event("OnOfferwallInited") != null);
        binder.getPoint();
        // The starting balance is read rather than assumed, and joinComplete and missionComplete
        // each add w.OFFER_REWARD: if that were 10 and the start 0, getPoint would report 20 and
        // usePoint(5) would leave 15.
        int start = event("OnGetPoint").getInt("point");
        binder.joinComplete();
        binder.missionComplete();
        binder.getPoint();
        assertEquals(start + 2 * w.OFFER_REWARD, event("OnGetPoint").getInt("point"));
        binder.usePoint(5);
        assertEquals(start + 2 * w.OFFER_REWARD - 5, event("OnUsePoint").getInt("point"));
        // Spending more than the balance fails with a message starting "not enough points".
        binder.usePoint(1000);
        assertTrue(event("OnFailedToUsePoint").getString("msg").startsWith("not enough points"));
        binder.openOfferwall();
        assertEquals(0, event("OnOfferwallClosed").getInt("val"));
    }

    @Test
    public void pushCallsReachTheSdk() {
        // A registered token is kept until unregisterPushToken clears it to null.
        binder.registerPushToken("token-1");
        assertEquals("token-1", w.m().pushToken);
        binder.unregisterPushToken();
        assertNull(w.m().pushToken);
        Bundle message = new Bundle();
        message.putString("message", "Come back");
        // While push is disabled, treatPushMessage returns false for a message bundle; once it is
        // re-enabled, the same bundle returns true.
        binder.setPushEnable(false);
        assertFalse(binder.isPushEnabled());
        assertFalse(VPUnityBinder.treatPushMessage(game, message));
        binder.setPushEnable(true);
        assertTrue(VPUnityBinder.treatPushMessage(game, message));
        binder.initGCM("sender-9");
        assertEquals("sender-9", w.gcmSenderId);
        // A message handed straight to that listener reaches Unity as GCMReceiver.OnMessage with
        // the text appended.
        com.elbelor.sdk.push.g.listener.OnMessage("hello");
        assertTrue(Host.unity().contains("GCMReceiver.OnMessage: hello"));
        binder.initBaiduPush("baidu-key");
        assertEquals("baidu-key", com.elbelor.sdk.push.i.apiKey);
        binder.setNotificationsEnabled(false);
        assertFalse(com.elbelor.sdk.push.g.notificationsEnabled);
    }

    @Test
    public void notificationsAreShownSetAndCleared() {
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 5 is posted without any idle, so the manager already holds it under that
        // id.
        binder.showNotification(5, "Gift", "Your gift is ready", true);
        assertEquals("Gift", shadowOf(shadowOf(manager).getNotification(5)).getContentTitle());
        // The lights call's third argument becomes lightOffMs, and the vibrate array is kept
        // element for element.
        binder.setNotificationLights(0xFF00FF00, 300, 700);
        binder.setNotificationVibrate(new long[]{0, 250});
        assertEquals(700, w.lightOffMs);
        assertArrayEquals(new long[]{0, 250}, w.vibratePattern);
        binder.clearAllNotifications();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void userInfoAndEventsReachTheSdk() {
        binder.setUserId("u-1");
        binder.setUserLevel(12);
        binder.setUserFriends(3);
        binder.setUserGender("f");
        binder.setUserBirth("2000-01-02");
        binder.setUserAccountType("guest");
        binder.setUserServerId("eu-1");
        // User info is passed as a JSON string, and its vip key is read back through
        // userInfo.values.
        binder.setUserInfo("{\"vip\":true}");
        assertEquals(Arrays.asList("u-1", "f", "2000-01-02", "guest", "eu-1"),
                Arrays.asList(w.userId, w.userGender, w.userBirth, w.userAccountType, w.userServerId));
        assertEquals(12.0, w.userLevel, 0);
        assertEquals(3.0, w.userFriends, 0);
        assertTrue(w.userInfo.values.optBoolean("vip"));
        // Cleared first so only the events below are compared.
        w.m().tracked.clear();
        binder.trackEvent("tutorial");
        binder.trackEventDouble("score", 9.5);
        binder.trackEventDouble("shop", "buy", "sword", 2.0);
        binder.trackEventDict("quest", "{\"id\":4}");
        binder.trackPurchaseEvent("purchase", "p1", "Gems", 0.99, "sku", "o1", "gems", "USD", "card");
        // The string "not a link" adds nothing to tracked; only the second, URI-shaped argument
        // shows up.
        binder.trackAttributedFacebookDeepLink("not a link");
        binder.trackAttributedFacebookDeepLink("fb123://open/level?id=2");
        // Formats traced from the calls above: a double event becomes name=value, a three-part
        // event joins with / before =value, a dict event appends its JSON, and a purchase keeps
        // only name, id, price and currency as name:id=price currency.
        assertEquals(Arrays.asList("tutorial", "score=9.5", "shop/buy/sword=2.0", "quest{\"id\":4}",
                "purchase:p1=0.99 USD", "fb123://open/level?id=2"), w.m().tracked);
        int executions = w.m().appExecutions;
        binder.appExecute();
        assertEquals(executions + 1, w.m().appExecutions);
    }

    @Test
    public void sdkEventsReachUnityAsJson() throws Exception {
        w sdk = w.m();
        // A null third argument still yields an OnRequestOpenUrl event, with url "" rather than a
        // missing key.
        binder.onRequestedOpen(sdk, "p", null);
        assertEquals("", event("OnRequestOpenUrl").getString("url"));
        binder.onRequestedPurchase(sdk, "p", new t("Gems", "gem.10", 10, null, "c-1"));
        JSONObject purchase = event("OnRequestPurchase");
        assertEquals(10, purchase.getInt("quantity"));
        // This purchase produces no campaignId key at all, whereas the reward below yields
        // campaignId "", so the two events treat it differently.
        assertFalse(purchase.has("campaignId"));
        ArrayList<u> rewards = new ArrayList<>();
        rewards.add(new u("ITEM", "sword", 1, null));
        binder.onRequestedReward(sdk, "p", rewards);
        JSONObject reward = event("OnRequestRewards").getJSONArray("rewards").getJSONObject(0);
        assertEquals("ITEM", reward.getString("type"));
        assertEquals("", reward.getString("campaignId"));
        binder.onCompleteConversion(sdk, "signup");
        assertEquals("signup", event("OnCompleteConversion").getString("placement"));
        // The cancel reason, the watched content sequence and the aborted placement and duration
        // are copied into their events as given: 7, seq-1, seq-2 and 30.
        binder.onCanceled("v", game, 7);
        assertEquals(7, event("OnVideoCanceled").getInt("reason"));
        binder.onCompletedWatching("v", "seq-1");
        assertEquals("seq-1", event("OnVideoCompletedWatching").getString("contentSeq"));
        binder.onAborted("seq-2", 3, 30);
        JSONObject aborted = event("OnVideoAborted");
        assertEquals("seq-2", aborted.getString("placement"));
        assertEquals(30, aborted.getInt("duration"));
    }

    @Test
    public void videoOpensOnceAndClosesWhenCompletedOrContinued() {
        // Counters for a, b and the two closing callbacks, in that order.
        int[] calls = new int[4];
        binder.handleOpening("v", new VPVideoActivity.b() {
            public void a() { calls[0]++; }
            public void b() { calls[1]++; }
        });
        // After cancel then continue, a has run once and b not at all.
        binder.cancelOpeningVideo();
        binder.continueOpeningVideo();
        idle();
        assertEquals(1, calls[0]);
        assertEquals(0, calls[1]);
        // With true, the closing callback runs after one idle, with no continue needed.
        binder.handleClosing("app", "seq", 0, true, () -> calls[2]++);
        idle();
        assertEquals(1, calls[2]);
        // With false, it waits for continueClosingVideo; the second continue finds nothing
        // pending, so the callback runs only once.
        binder.handleClosing("app", "seq", 0, false, () -> calls[3]++);
        idle();
        assertEquals(0, calls[3]);
        binder.continueClosingVideo();
        binder.continueClosingVideo();
        idle();
        assertEquals(1, calls[3]);
    }

    @Test
    public void backPressRunsTheEndingInterstitialFlow() throws Exception {
        binder.continueOnBackPressed();
        assertNull(event("OnEndingInterstitialNotFound"));
        // A back press only reports OnBackPressed; the closing steps wait for
        // continueOnBackPressed, and calling that before any press sent nothing.
        binder.onBackPressed(game);
        assertTrue(event("OnBackPressed") != null);
        // With no ending interstitial cached, continuing reports OnEndingInterstitialNotFound and
        // finishes the activity.
        binder.continueOnBackPressed();
        assertTrue(event("OnEndingInterstitialNotFound") != null);
        assertTrue(game.isFinishing());
        // Once one is cached, the same two calls report OnAppClosingAfterEndingInterstitial
        // instead.
        binder.cacheEndingInterstitial();
        binder.onBackPressed(game);
        binder.continueOnBackPressed();
        assertTrue(event("OnAppClosingAfterEndingInterstitial") != null);
    }

    @Test
    public void manifestFlagsDecideTheBackPressOverride() throws Exception {
        assertFalse(binder.isOverridingOnBackPressed(game));
        Bundle meta = new Bundle();
        // The Bundle is installed before its keys are set; the later checks see keys added
        // afterwards, as their asserts show.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData = meta;
        meta.putBoolean(VPUnityBinder.CONFIG_KEY_USE_ENDING_INTERSTITIAL, true);
        assertTrue(binder.useEndingInterstitial(game));
        assertTrue(binder.isOverridingOnBackPressed(game));
        // An explicit override of false wins over the ending-interstitial flag.
        meta.putBoolean(VPUnityBinder.CONFIG_KEY_OVERRIDE_ON_BACK_PRESSED, false);
        assertFalse(binder.isOverridingOnBackPressed(game));
    }

    @Test
    public void lifecycleFollowsTheFirstPairUsedAndTheRest() throws Exception {
        // Whichever pair is used first, here unityOnStart and unityOnStop, is the one followed;
        // onStop and onStart then leave started unchanged.
        binder.unityOnStart();
        assertSame(game, w.m().started);
        binder.onStop();
        assertSame(game, w.m().started);
        binder.unityOnStop();
        assertNull(w.m().started);
        binder.onStart();
        assertNull(w.m().started);
        binder.showToast("Saved");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        VPUnityBinder.setTest(true);
        assertTrue(VPUnityBinder.isTest());
        // After destroy the binder sends no events, so the later cache leaves no
        // OnCacheInterstitial.
        binder.destroy();
        binder.cacheInterstitial("after");
        assertNull(event("OnCacheInterstitial"));
    }

    @Test
    public void layoutSettersKeepTheOtherBits() {
        // Worked example: from 0x12, the progress setter with 0x35 gives 0x32, replacing the high
        // four bits and keeping the low ones; the title setter gives 0x15, replacing the low four
        // and keeping the high.
        w.m().a(0x12);
        binder.setVideoPlayerProgressLayout(0x35);
        assertEquals(0x32, w.m().q());
        w.m().a(0x12);
        binder.setVideoPlayerTitleLayout(0x35);
        assertEquals(0x15, w.m().q());
    }
}
