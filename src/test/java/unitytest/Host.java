/*
 * Test helpers that play the Unity side. startGame() builds the activity and publishes it as
 * UnityPlayer.currentActivity. install() adds packages to the shadow package manager, unity()
 * reads what was sent to Unity from Robolectric's log, and settle() waits out background work.
 * Call startGame() in setUp, before code that reads the current activity runs.
 */
package unitytest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Plays Unity's part: the game's activity, and what reaches Unity through UnitySendMessage. */
public final class Host {
    /** The game's activity, also registered as its launcher, which a notification opens. */
    public static Activity startGame() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Plugin code that reaches for Unity's current activity finds this one.
        UnityPlayer.currentActivity = game;
        ComponentName launcher = new ComponentName(game, Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a MAIN/LAUNCHER filter lets a launch intent for this package resolve to the
        // activity.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return game;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Only the package name is set, which is enough for checks that ask whether a package is
        // installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Every message sent to Unity, as "object.method: message". */
    public static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Only log entries tagged Unity count, returned in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        return messages;
    }

    /** Runs the main looper until it and the AsyncTask threads have nothing left to do. */
    public static void settle() throws InterruptedException {
        // The pool's active count and queue show whether AsyncTask work is still running or
        // waiting.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        // Needs three idle rounds in a row, 10 ms apart, because a finished task may post to the
        // looper and start more work; it gives up silently after 1000 rounds, about ten seconds.
        for (int i = 0; i < 1000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            // Any busy round resets the count to zero.
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }
}
