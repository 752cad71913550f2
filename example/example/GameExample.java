/*
 * Drives the in-house ad plug-in, the local notification helper and the ad SDK binding under
 * Robolectric, in the order a game would call them, and prints what each one produced. A stub
 * backend is started first, and its base URL reaches the ad plug-in through system properties that
 * are set before anything in the plug-in runs. The activity from Host.startGame is the context for
 * all three steps. The last block prints every message Host captured on its way to Unity.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elbelor.sdk.unity.android.VPUnityBinder;
import com.rallerio.helper.Notifer;
import com.welvolia.inhouseads.InHouseAdsActivity;
import com.welvolia.inhouseads.InHouseAdsPlugin;
import com.welvolia.inhouseads.R;

import crosspromo.CrossPromoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unitytest.Host;

/**
 * Plays the game's part, as Unity would, under Robolectric and prints what the plug-ins do: an
 * in-house ad from the stub backend, a local notification, and an interstitial through the ad SDK
 * binding. Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        // Serves files from the stubs directory on a fixed local port; received is read at the end
        // to show which requests it got.
        CrossPromoServer backend = new CrossPromoServer(8765, new File("stubs/crosspromo/www"));
        System.setProperty("inhouseads.serverLink", backend.baseUrl());
        System.setProperty("inhouseads.checkIpLink", backend.baseUrl() + "geoip?pass=example");
        Activity game = Host.startGame();

        System.out.println("== In-house ad");
        // One ';'-separated string of six fields; the fifth points the config load at config.json
        // on the stub backend.
        InHouseAdsPlugin.ActiveUnity("a1b2c3d4e5;com.example.game;1.0;Example Game;" + backend.baseUrl() + "config.json;true");
        Host.settle();
        InHouseAdsPlugin.ShowAds();
        Host.settle();
        // Robolectric records started activities instead of launching them, so the ad screen is
        // built here from the intent that ShowAds started.
        InHouseAdsActivity screen = Robolectric.buildActivity(InHouseAdsActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        Host.settle();
        ViewGroup layout = screen.findViewById(R.id.inhouselayout);
        // Only children still visible after setup are printed, each with its resource entry name
        // and, when it has a background, that drawable's class name.
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            if (view.getVisibility() == View.VISIBLE)
                System.out.println("visible: " + screen.getResources().getResourceEntryName(view.getId())
                        + (view.getBackground() == null ? "" : " " + view.getBackground().getClass().getSimpleName()));
        }
        // The close click comes before the backend check, so the printed result covers whatever
        // the ad screen sent up to closing.
        screen.findViewById(R.id.buttonClose1).performClick();
        Host.settle();
        System.out.println("backend recorded addInteraction: " + backend.received("/addInteraction"));

        System.out.println("== Local notification");
        Notifer.SetNotification(game, 1, 5000, "Daily gift", "Your gift is waiting", "close_button", "", "default",
                game.getPackageName(), "daily", "gift", "{\"gift\":1}", 4, 0);
        // Robolectric only records alarms, so the scheduled PendingIntent is sent by hand and the
        // main looper is idled to deliver it before notification 1 is read.
        shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        System.out.println("posted on channel " + posted.getChannelId() + ": " + shadowOf(posted).getContentTitle()
                + " / " + shadowOf(posted).getContentText());
        // Reads back the payload stored under "gift", the eleventh argument of SetNotification.
        System.out.println("saved data: " + Notifer.GetNotifiData(game, "gift"));

        System.out.println("== Ad SDK binding");
        VPUnityBinder.gInstance.init("example-game", "example-secret", "1.0", "2022.3");
        VPUnityBinder.gInstance.cacheInterstitial("main");
        VPUnityBinder.gInstance.openInterstitial("main");
        // The main looper is idled once after the three binding calls, so whatever they queued is
        // in Host's list before it is printed.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== Messages that reached Unity");
        for (String message : Host.unity())
            System.out.println(message);
        backend.stop();
    }
}
