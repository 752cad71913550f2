/*
 * Checks the local notification helper under Robolectric: scheduling sets an RTC_WAKEUP alarm, and
 * firing it posts the notification on a channel, sends its payload to Unity and saves it. Cancel,
 * clear and the saved-data calls each undo one part. Shadows of the alarm and notification
 * managers are taken from a fresh game activity before each test.
 */
package com.rallerio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.welvolia.inhouseads.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import unitytest.Host;

@RunWith(RobolectricTestRunner.class)
public class NotiferTest {
    private Activity game;
    private ShadowAlarmManager alarms;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        game = Host.startGame();
        alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
        manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    /**
     * Uses the close_button drawable as small icon, "daily" as the key the payload is saved under,
     * and the given channel id and importance.
     */
    private void schedule(int id, String channelId, int importance) {
        Notifer.SetNotification(game, id, 60000, "Daily gift", "Come back", "close_button", "", "coin",
                game.getPackageName(), channelId, "daily", "{\"gift\":1}", importance, 1);
    }

    /** Schedules the notification, then fires its alarm as Android would. */
    private void fire(int id, String channelId, int importance) throws Exception {
        schedule(id, channelId, importance);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Robolectric never fires alarms by itself, so the PendingIntent is sent here and the main
        // looper idled so the receiver runs.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firedAlarmPostsTheNotificationAndSendsItsData() throws Exception {
        // The callback object and method set here make up the "Game.OnNotification" message that
        // carries the payload.
        Notifer.SetCallbackObject("Game");
        Notifer.SetCallbackMethodSuccess("OnNotification");
        fire(7, "events", 5);
        Notification notification = notifications.getNotification(7);
        assertEquals("Daily gift", shadowOf(notification).getContentTitle());
        assertEquals("Come back", shadowOf(notification).getContentText());
        assertEquals(R.drawable.close_button, notification.getSmallIcon().getResId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("events", notification.getChannelId());
        // Importance 5 was passed, yet the channel is created with IMPORTANCE_HIGH, and the
        // channel's sound is the notification's own.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("events").getImportance());
        assertEquals(notification.sound, manager.getNotificationChannel("events").getSound());
        // The content intent leads back into the game's own package.
        assertEquals(game.getPackageName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getPackageName());
        assertTrue(Host.unity().contains("Game.OnNotification: {\"gift\":1}"));
        assertEquals("{\"gift\":1}", Notifer.GetNotifiData(game, "daily"));
    }

    @Test
    public void lowerImportancePassesAndMissingChannelIsDefault() throws Exception {
        // A null channel id falls back to the channel "Default", and IMPORTANCE_LOW is kept as
        // given.
        fire(3, null, NotificationManager.IMPORTANCE_LOW);
        assertEquals("Default", notifications.getNotification(3).getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("Default").getImportance());
    }

    @Test
    public void cancelRemovesTheAlarmAndClearRemovesShownOnes() throws Exception {
        schedule(8, "events", 3);
        // Cancelling by id removes the pending alarm, while ClearNotifications removes
        // notifications already posted.
        Notifer.CancelNotification(game, 8);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        fire(9, "events", 3);
        assertEquals(1, notifications.size());
        Notifer.ClearNotifications(game);
        assertEquals(0, notifications.size());
    }

    @Test
    public void savedDataIsReadAndDeleted() {
        Utils.SaveFile(game, "daily", "{\"gift\":2}");
        assertEquals("{\"gift\":2}", Notifer.GetNotifiData(game, "daily"));
        Notifer.DelNotifiData(game, "daily");
        // Deleted data reads as "", while a null context gives null.
        assertEquals("", Notifer.GetNotifiData(game, "daily"));
        assertNull(Notifer.GetNotifiData(null, "daily"));
    }
}
