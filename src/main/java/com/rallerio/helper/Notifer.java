/*
 * Schedules local notifications for a Unity game and posts them when they fire. SetNotification
 * packs every notification field into extras of a broadcast aimed at this receiver and sets an
 * exact wake-up alarm keyed by the notification id. When the alarm fires, onReceive rebuilds the
 * channel and notification from those extras, posts it under the same id, passes the data string
 * to the Unity callback and stores it in a file named by the action id. GetNotifiData and
 * DelNotifiData read and remove that file, while CancelNotification and ClearNotifications undo
 * scheduled alarms and shown notifications.
 */
package com.rallerio.helper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.unity3d.player.UnityPlayer;

public class Notifer extends BroadcastReceiver {
    private static final String TAG = "Notifer";
    /**
     * Object and method names for UnitySendMessage; they are static, so a value set through the
     * setters applies to every later notification in the process.
     */
    private static String CALLBACK_OBJECT = "Notifer";
    private static String CALLBACK_METHOD_SUCCESS = "OnReceive";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            String smallIcon = intent.getStringExtra("s_icon");
            String largeIcon = intent.getStringExtra("l_icon");
            String soundName = intent.getStringExtra("soundName");
            String bundle = intent.getStringExtra("bundle");
            // Zero when the extra is absent. The id is both the notification id passed to notify
            // and the request code of the delete intent, so a later notification with the same id
            // replaces this one on screen.
            int id = intent.getIntExtra("id", 0);
            String channelId = intent.getStringExtra("channelId");
            if (channelId == null)
                channelId = "Default";
            String actionId = intent.getStringExtra("actionId");
            String data = intent.getStringExtra("data");
            // Only the value 1 makes the notification ongoing, so it can't be swiped away; any
            // other number, including the default 0, leaves it normal.
            int onGoing = intent.getIntExtra("onGoing", 0);
            int importance = intent.getIntExtra("importance", NotificationManager.IMPORTANCE_DEFAULT);
            // Clamps to IMPORTANCE_HIGH, so IMPORTANCE_MAX (5) is posted as HIGH (4); lower values
            // pass through unchanged.
            if (importance > NotificationManager.IMPORTANCE_HIGH)
                importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Settings made on this object before createNotificationChannel below take effect only
            // when the channel id is new; the platform keeps the lights, vibration and sound of a
            // channel that already exists.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Rallerio Studio", importance);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            // Looked up for the package named in the "bundle" extra; this is null when that
            // package has no launcher activity or no package is named, and the notification then
            // opens nothing when tapped.
            Intent launch = bundle == null ? null : context.getPackageManager().getLaunchIntentForPackage(bundle);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            if (launch != null)
                stackBuilder.addNextIntent(launch);
            // Request code 0 is the same for every notification, so those opening the same package
            // share one PendingIntent, whose launch intent FLAG_UPDATE_CURRENT refreshes each
            // time.
            PendingIntent pendingIntent = launch == null ? null : PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
            Resources resources = context.getResources();
            Notification.Builder builder = new Notification.Builder(context, channelId);
            builder.setChannelId(channelId);
            // getIdentifier looks the icon name up among this app's drawables and yields 0 when no
            // such name exists; auto-cancel removes the notification once it is tapped.
            builder.setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(resources.getIdentifier(smallIcon, "drawable", context.getPackageName()))
                    .setOngoing(onGoing == 1)
                    .setAutoCancel(true)
                    .setDeleteIntent(CreateOnDismissedIntent(context, id, actionId)); //Sent the PendingIntent 🡲 the system will fire the intent when the notification is swiped off and cleared by the user
            if (largeIcon != null && largeIcon.length() > 0) {
                // The large icon is looked up in this app's own package, like the small icon.
                Bitmap bitmap = BitmapFactory.decodeResource(resources, resources.getIdentifier(largeIcon, "drawable", context.getPackageName()));
                builder.setLargeIcon(bitmap);
            }
            // The channel plays the sound; the builder's sound is ignored where channels are used.
            if (soundName != null && soundName.length() > 0) {
                if (soundName.equals("default")) {
                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    builder.setSound(defaultSoundUri);
                    notificationChannel.setSound(defaultSoundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                } else {
                    Uri uri = Uri.parse("android.resource://" + bundle + "/" + resources.getIdentifier("raw/" + soundName, null, context.getPackageName()));
                    if (uri != null) {
                        builder.setSound(uri);
                        notificationChannel.setSound(uri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    }
                }
            }
            notificationManager.createNotificationChannel(notificationChannel);
            // notify follows createNotificationChannel because a notification posted to a channel
            // id that does not exist yet is not shown.
            notificationManager.notify(id, builder.build());
            // The Unity message goes out only while a Unity activity exists; the file write below
            // keeps the data for a later GetNotifiData call either way.
            if (UnityPlayer.currentActivity != null) {
                UnityPlayer.UnitySendMessage(CALLBACK_OBJECT, CALLBACK_METHOD_SUCCESS, data);
            }
            if (actionId != null && actionId.length() > 0) {
                Utils.SaveFile(context, actionId, data);
            }
        } catch (Exception ex) {
            // Any exception thrown above ends the receive with only this log line, and the steps
            // after it are skipped.
            Log.e(TAG, "onReceive " + ex.getMessage());
        }
    }

    /**
     * Builds the delete intent that fires when the user dismisses the notification, carrying its
     * id and action id. The request code is the notification id, so each id gets its own
     * PendingIntent; with flags 0, an existing one for the same id is returned as it was, with the
     * extras it was first created with.
     */
    private PendingIntent CreateOnDismissedIntent(Context context, int pIntentId, String actionId) {
        Intent intent = new Intent();
        intent.putExtra("id", pIntentId);
        intent.putExtra("actionId", actionId);
        return PendingIntent.getBroadcast(context.getApplicationContext(), pIntentId, intent, 0);
    }

    public static String Validate() {
        return "Hi! I'm Notifer!";
    }

    public static void SetCallbackObject(String objectName) {
        CALLBACK_OBJECT = objectName;
    }

    public static void SetCallbackMethodSuccess(String methodName) {
        CALLBACK_METHOD_SUCCESS = methodName;
    }

    /**
     * Schedules the notification timeUntilTaskInMs from now on the wall clock, waking the device.
     * The request code is the id, so a second call with the same id replaces the pending alarm
     * and, through FLAG_UPDATE_CURRENT, its extras. A zero or negative delay sets a time already
     * past, which the alarm manager delivers right away.
     */
    public static void SetNotification(Activity activity, int id, int timeUntilTaskInMs, String title, String message, String smallIcon, String largeIcon, String soundName, String bundle, String channelId, String actionId, String data, int importance, int onGoing) {
        try {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, Notifer.class);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("id", id);
            intent.putExtra("s_icon", smallIcon);
            intent.putExtra("l_icon", largeIcon);
            intent.putExtra("soundName", soundName);
            intent.putExtra("bundle", bundle);
            intent.putExtra("channelId", channelId);
            intent.putExtra("actionId", actionId);
            intent.putExtra("onGoing", onGoing);
            intent.putExtra("importance", importance);
            intent.putExtra("data", data);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeUntilTaskInMs, PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * Cancels the alarm that SetNotification scheduled under this id. The intent needs no extras
     * because PendingIntent matching ignores extras and compares the target class and request
     * code. A notification already on screen stays; ClearNotifications removes those.
     */
    public static void CancelNotification(Activity activity, int id) {
        if (activity != null) {
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(activity, Notifer.class);
            alarmManager.cancel(PendingIntent.getBroadcast(activity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Returns the data that onReceive stored under this action id, an empty string when no such
     * file exists, or null when the activity is null.
     */
    public static String GetNotifiData(Activity activity, String keyName) {
        String data = null;
        if (activity != null) {
            data = Utils.LoadFile(activity, keyName);
        }
        return data;
    }

    public static void DelNotifiData(Activity activity, String keyName) {
        if (activity != null) {
            Utils.DeleteFile(activity, keyName);
        }
    }

    /**
     * Removes every notification this app has posted, whatever code posted it; scheduled alarms
     * stay in place.
     */
    public static void ClearNotifications(Activity activity) {
        if (activity != null) {
            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
    }
}
