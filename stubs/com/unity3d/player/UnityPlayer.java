/*
 * Stand-in for Unity's engine view (com.unity3d.player.UnityPlayer), which is not served. It keeps
 * the game's activity and logs every message sent to Unity under the tag "Unity", so a run can
 * read what reached the game.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs; Unity calls the named method on the GameObject.
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
