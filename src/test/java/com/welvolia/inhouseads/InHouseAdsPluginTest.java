/*
 * Drives InHouseAdsPlugin end to end against the local Backend. Each test writes an edited config,
 * starts the plugin through ActiveUnity and settles the background tasks and the main looper. It
 * then checks cached files, the intent that opens InHouseAdsActivity, the posts the server
 * received and the LogEvent messages sent to Unity. setUp clears the static s_instance so each
 * test gets a fresh plugin. InHouseAdsActivity is built from the started intent to check its
 * layout, click and close handling.
 */
package com.welvolia.inhouseads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import unitytest.Host;

@RunWith(RobolectricTestRunner.class)
public class InHouseAdsPluginTest {
    /**
     * Prefix of every event forwarded to Unity; logged() counts exact matches, so the event text
     * and its parameters must match in full.
     */
    private static final String LOG = "InHouseCrossPromotion.LogEvent: ";
    private Activity game;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // The plugin lives in a static, so without clearing it the loaded config and shown index
        // of an earlier test could carry over.
        InHouseAdsPlugin.s_instance = null;
        game = Host.startGame();
    }

    @After
    public void tearDown() throws Exception {
        // Lets background work started by this test finish before the next test's setUp runs.
        Host.settle();
    }

    private void start(String configLink) throws Exception {
        // Semicolon-separated fields, with the config link fifth and true last.
        InHouseAdsPlugin.ActiveUnity("a1b2c3d4e5;com.game.host;1.0;Host;" + configLink + ";true");
        Host.settle();
    }

    private Intent show() throws Exception {
        InHouseAdsPlugin.ShowAds();
        Host.settle();
        // Null when nothing was started, which the tests read as no ad shown.
        return shadowOf(game).getNextStartedActivity();
    }

    private static int logged(String event) {
        return Collections.frequency(Host.unity(), LOG + event);
    }

    private static JSONObject lastPost(String path) throws Exception {
        List<String> posts = Backend.server.received(path);
        // Only the latest body posted to path is parsed; it throws when the server got none.
        return new JSONObject(posts.get(posts.size() - 1));
    }

    private InHouseAdsActivity openScreen(String data) {
        // The screen reads its whole setup from the data extra.
        return Robolectric.buildActivity(InHouseAdsActivity.class, new Intent().putExtra("data", data)).setup().get();
    }

    @Test
    public void startLoadsTheConfigAndCachesTheMedia() throws Exception {
        // The empty edit serves the sample with only the host changed. After settling, the cached
        // image must match the served file byte for byte, and the geoip answer gives country US.
        start(Backend.config("start.json", c -> { }));
        File cache = new File(game.getFilesDir(), "AmaCP");
        assertArrayEquals(Files.readAllBytes(new File(Backend.folder, "puzzle_image.png").toPath()),
                Files.readAllBytes(new File(cache, "puzzle_image.png").toPath()));
        assertTrue(new File(cache, FileUtilities.GetVideoCacheFile()).exists());
        assertTrue(new File(cache, "puzzle_icon.png").exists());
        assertEquals(1, logged("CR_InHouse_CountryCanShow;country@US"));
        assertEquals(1, logged("CRInhouse_Step8_LoadedVideo"));
    }

    @Test
    public void setAdsIdReportsTheInstall() throws Exception {
        InHouseAdsPlugin.SetCurrentBundleId("com.game.host");
        // The install report goes out in the background, so the test settles before reading the
        // server's last post.
        InHouseAdsPlugin.SetAdsId("id-2024-x");
        Host.settle();
        JSONObject report = lastPost("/addInstalled");
        assertEquals("id-2024-x", report.getString("adsID"));
        assertEquals("com.game.host", report.getString("bundleID"));
        assertEquals("android", report.getString("OS"));
    }

    @Test
    public void showOpensTheScreenWithStreamingLinksAndCountsTheImpression() throws Exception {
        // Removing the first cross item leaves the racing item first, so the ad shown is racing
        // with its streaming variant.
        start(Backend.config("streaming.json", c -> c.getJSONArray("cross_items").remove(0)));
        Intent intent = show();
        assertEquals(InHouseAdsActivity.class.getName(), intent.getComponent().getClassName());
        String b = Backend.base;
        // Fields in order: click link, video link (empty here), image, icon, close side, four
        // layout numbers, loading type and a last flag; with streaming, the media fields keep the
        // server links rather than local paths.
        assertArrayEquals(new String[]{b + "click/racing", "", b + "racing_image.png", b + "racing_icon.png",
                "bottom", "0,0,0,0", "streaming", "none"}, intent.getStringExtra("data").split(";"));
        // Showing advances the stored index from 0 to 1, and the impression event carries that new
        // index.
        assertEquals(1, game.getSharedPreferences(InHouseAdsPlugin.PREF_AMA_PREFNAME, 0).getInt(InHouseAdsPlugin.PREF_AMA_INDEX, 0));
        assertEquals(1, logged("CRInhouse_Impression;link@" + b + "click/racing,index_update@1"));
        JSONObject report = lastPost("/addInteraction");
        // Interaction type 0 marks the impression; the click test expects 1.
        assertEquals(0, report.getJSONObject("interact").getInt("type"));
        assertEquals("com.example.racing", report.getJSONObject("to").getString("bundleID"));
    }

    @Test
    public void screenShowsLocalAndDownloadedMediaWithCloseOnTop() throws Exception {
        File image = new File(game.getFilesDir(), "image.png");
        Files.copy(new File(Backend.folder, "puzzle_image.png").toPath(), image.toPath());
        // Mixed sources: the video and icon are server links and the image a local file; cached
        // and loop are set, and a trailing empty field follows.
        InHouseAdsActivity screen = openScreen("market://x;" + Backend.base + "puzzle_video.mp4;" + image.getPath()
                + ";" + Backend.base + "puzzle_icon.png;top;30,200,30,400;cached;loop;");
        Host.settle();
        assertTrue(screen.findViewById(R.id.background).getBackground() instanceof BitmapDrawable);
        View icon = screen.findViewById(R.id.iconarea);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(icon.getBackground() instanceof BitmapDrawable);
        View player = screen.findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, player.getVisibility());
        // Close side top shows buttonClose1 and hides buttonClose2.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonClose1).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.buttonClose2).getVisibility());
        // 320x470 screen: 13 px padding, content 294x478; vtop 200 of 1040 gives 91 px.
        assertEquals(13, ((ViewGroup.MarginLayoutParams) screen.findViewById(R.id.inhouselayout).getLayoutParams()).leftMargin);
        assertEquals(91, ((ViewGroup.MarginLayoutParams) player.getLayoutParams()).topMargin);
    }

    @Test
    public void screenPutsCloseAtBottomAndIgnoresShortData() {
        // Eight fields with empty media: bottom moves the close to buttonClose2, and the icon area
        // stays visible even without an icon link.
        InHouseAdsActivity bottom = openScreen("market://x;;;;bottom;;streaming;none;");
        assertEquals(View.INVISIBLE, bottom.findViewById(R.id.buttonClose1).getVisibility());
        assertEquals(View.VISIBLE, bottom.findViewById(R.id.buttonClose2).getVisibility());
        assertEquals(View.VISIBLE, bottom.findViewById(R.id.iconarea).getVisibility());
        // With only seven fields the data is ignored, and the layout keeps its defaults: close on
        // top, icon area hidden.
        InHouseAdsActivity shortData = openScreen("market://x;;;;bottom;;streaming");
        assertEquals(View.VISIBLE, shortData.findViewById(R.id.buttonClose1).getVisibility());
        assertEquals(View.INVISIBLE, shortData.findViewById(R.id.iconarea).getVisibility());
    }

    @Test
    public void clickOpensTheMarketAndReportsTheClick() throws Exception {
        start(Backend.config("click.json", c -> { }));
        // Built from the intent the plugin started, so the screen gets the same data extra.
        InHouseAdsActivity screen = Robolectric.buildActivity(InHouseAdsActivity.class, show()).setup().get();
        screen.findViewById(R.id.background).performClick();
        Host.settle();
        // The click opens the market page for the item's bundle id, hits the click link once with
        // an empty body, and posts interaction type 1.
        assertEquals("market://details?id=com.example.puzzle", shadowOf(game).getNextStartedActivity().getDataString());
        assertEquals(Collections.singletonList(""), Backend.server.received("/click/puzzle"));
        assertEquals(1, lastPost("/addInteraction").getJSONObject("interact").getInt("type"));
        assertEquals(1, logged("CRInhouse_Click;link@" + Backend.base + "click/puzzle,index_update@1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closeLogsLeavesAndResetsThePlugin() throws Exception {
        start(Backend.config("close.json", c -> { }));
        InHouseAdsActivity screen = Robolectric.buildActivity(InHouseAdsActivity.class, show()).setup().get();
        screen.findViewById(R.id.buttonClose1).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, logged("CRInhouse_Closed;link@" + Backend.base + "click/puzzle,index_update@1"));
        // After the close, ShowAds starts a config load again, so Step1 now appears a second time,
        // which shows the plugin was reset.
        InHouseAdsPlugin.ShowAds();
        assertEquals(2, logged("CRInhouse_Step1_LoadingConfigStart"));
    }

    @Test
    public void showBeforeTheLoadOpensTheStreamingVideoAndIcon() throws Exception {
        // The racing item becomes first, and its variant gets a server video link.
        String link = Backend.config("waiting.json", c -> {
            c.getJSONArray("cross_items").remove(0);
            Backend.variant(c, 0).put("video_link", Backend.base + "puzzle_video.mp4");
        });
        // No settle here, so show() runs while loading is still going on, and the screen gets the
        // video and icon links straight from the server.
        InHouseAdsPlugin.ActiveUnity("a1b2c3d4e5;com.game.host;1.0;Host;" + link + ";true");
        String[] data = show().getStringExtra("data").split(";");
        assertEquals(Backend.base + "puzzle_video.mp4", data[1]);
        assertEquals(Backend.base + "racing_icon.png", data[3]);
        // The interaction report names video as the element shown.
        assertEquals(1, logged("CRInHouse_ShowAdsTypeVideo"));
        assertEquals("video", lastPost("/addInteraction").getJSONObject("interact").getJSONObject("detail").getString("element"));
    }

    @Test
    public void adsAfterACloseCarryOnlyTheirOwnVideoAndIcon() throws Exception {
        // Three items after the edit: puzzle; racing, made cached with no icon; and a copy of the
        // puzzle item as com.example.kart with the racing icon and its own video link.
        start(Backend.config("next.json", c -> {
            Backend.variant(c, 1).put("loading_type", "cached").put("icon_link", "");
            // Copied through its text, so editing the copy leaves the puzzle item untouched.
            JSONObject kart = new JSONObject(c.getJSONArray("cross_items").getJSONObject(0).toString());
            c.getJSONArray("cross_items").put(kart.put("bundle_id", "com.example.kart"));
            Backend.variant(c, 2).put("icon_link", Backend.base + "racing_icon.png")
                    .put("video_link", Backend.base + "puzzle_video.mp4?kart");
        }));
        // Closing the first ad lets the next ShowAds move on to the racing item.
        Robolectric.buildActivity(InHouseAdsActivity.class, show()).setup().get().OnClose();
        InHouseAdsPlugin.ShowAds();
        Host.settle();
        // Runs main thread work posted with a delay of up to two seconds before the started screen
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent racingScreen = shadowOf(game).getNextStartedActivity();
        String[] racing = racingScreen.getStringExtra("data").split(";");
        assertEquals(Backend.base + "click/racing", racing[0]);
        // Racing is cached with no icon, so its video and icon fields are empty rather than
        // keeping the previous ad's values.
        assertEquals("", racing[1]);
        assertEquals("", racing[3]);
        Robolectric.buildActivity(InHouseAdsActivity.class, racingScreen).setup().get().OnClose();
        String[] kart = show().getStringExtra("data").split(";");
        // The kart ad's icon is the local cached copy of racing_icon.png, not the server link.
        assertEquals(FileUtilities.GetFullLocalPathLink(game, "racing_icon.png"), kart[3]);
    }

    @Test
    public void regionWithoutThisCountryShowsNothing() throws Exception {
        // The region list lacks US, the country the geoip answer gives, so nothing is shown and
        // show() returns null.
        start(Backend.config("region.json", c -> c.put("region", "VN,DE")));
        assertEquals(1, logged("CR_InHouse_CountryNotShow;country@US"));
        assertNull(show());
    }

    @Test
    public void userRolledOutGetsNoAds() throws Exception {
        // This roll_out value is expected to exclude the user: CRInHouseNotUse is logged and
        // processing stops before Step5.
        start(Backend.config("rollout.json", c -> c.put("roll_out", 5)));
        assertNull(show());
        assertEquals(1, logged("CRInHouseNotUse"));
        assertEquals(0, logged("CRInhouse_Step5_ProcessInHouseConfigFinish"));
    }

    @Test
    public void shownAdKeepsTheNextStartInsideTheTimeCap() throws Exception {
        // One-hour cap: after one shown ad, a second start processes the config again (Step4
        // twice) but stops before Step5.
        String link = Backend.config("caps.json", c -> c.put("caps_type", "hours").put("caps", 1));
        start(link);
        assertNotNull(show());
        InHouseAdsPlugin.s_instance = null;
        start(link);
        assertEquals(2, logged("CRInhouse_Step4_ProcessInHouseConfig"));
        assertEquals(1, logged("CRInhouse_Step5_ProcessInHouseConfigFinish"));
        // After 1.1 s a one-second cap has passed, so a third start reaches Step5 again.
        Thread.sleep(1100);
        InHouseAdsPlugin.s_instance = null;
        start(Backend.config("caps-second.json", c -> c.put("caps_type", "seconds").put("caps", 1)));
        assertEquals(2, logged("CRInhouse_Step5_ProcessInHouseConfigFinish"));
    }

    @Test
    public void cutDownloadLeavesNoCacheAndNoLoadedImage() throws Exception {
        // A one-shot server on a free loopback port sends a chunked header announcing a 400 hex
        // byte chunk, then only four bytes, and closes, so the image download ends early.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads the request headers up to the blank line before answering.
                    while (!request.readLine().isEmpty()) { }
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\npart".getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
            String image = "http://127.0.0.1:" + cut.getLocalPort() + "/cut.png";
            // start() settles inside the try, so the cut server stays open while the plugin
            // downloads from it.
            start(Backend.config("cut.json", c -> Backend.variant(c, 0).put("image_link", image)));
        }
        // The partial image must not stay in the cache nor count as loaded, while the video from
        // the normal server still loads.
        assertFalse(new File(game.getFilesDir(), "AmaCP/cut.png").exists());
        assertEquals(0, logged("CRInhouse_Step8_LoadedImage"));
        assertEquals(1, logged("CRInhouse_Step8_LoadedVideo"));
    }

    @Test
    public void noAdWhenEveryItemIsInstalledOrThisApp() throws Exception {
        // With puzzle installed and the second item renamed to this app's own bundle id, filtering
        // leaves nothing, so preloading never starts.
        Host.install("com.example.puzzle");
        start(Backend.config("installed.json", c -> c.getJSONArray("cross_items").getJSONObject(1).put("bundle_id", "com.game.host")));
        assertEquals(1, logged("CRInhouse_Step6_FillterAds"));
        assertEquals(0, logged("CRInhouse_Step7_PreloadData"));
    }

    @Test
    public void noAdOnceTimeWaitAdsHasPassed() throws Exception {
        String link = Backend.config("wait.json", c -> c.put("time_wait_ads", 0));
        // The show request comes before any start; after 1.1 s, past the zero wait, the load still
        // completes but no screen opens.
        InHouseAdsPlugin.ShowAds();
        Thread.sleep(1100);
        start(link);
        assertEquals(1, logged("CRInhouse_Step8_LoadedVideo"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void configAnswering404LoadsNothing() throws Exception {
        // The server has no file by this name and answers 404, so loading starts but never
        // succeeds.
        start(Backend.base + "missing.json");
        assertEquals(1, logged("CRInhouse_Step1_LoadingConfigStart"));
        assertEquals(0, logged("CRInhouse_Step2_LoadingConfigSuccess"));
    }

    @Test
    public void hasBundleIdAndOpenUrlForUnity() {
        InHouseAdsPlugin.setContext(game);
        // Installed here means added to the shadow package manager by Host.install().
        Host.install("com.example.puzzle");
        assertTrue(InHouseAdsPlugin.hasBundleID("com.example.puzzle"));
        assertFalse(InHouseAdsPlugin.hasBundleID("com.example.none"));
        assertTrue(InHouseAdsPlugin.openUrl("https://example.com/game"));
        assertEquals("https://example.com/game", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void bridgeCheckCountsInTwos() {
        // Resets the static counter and instance; from zero, each static test() call is expected
        // to add two.
        com.welvolia.inhouseads.Test.test1 = 0;
        com.welvolia.inhouseads.Test.s_instance = null;
        assertEquals(2, com.welvolia.inhouseads.Test.test());
        assertEquals(4, com.welvolia.inhouseads.Test.test());
        assertEquals(6, com.welvolia.inhouseads.Test.test());
        assertEquals(2, com.welvolia.inhouseads.Test.getInstance().test2());
    }
}
