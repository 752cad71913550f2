/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), whose served versions (2.14+) have
 * another API: only the members that the ad screen calls.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.LoopingMediaSource;

import java.util.ArrayList;
import java.util.List;

/** Keeps position and play-when-ready; prepare reports STATE_READY on the main looper. */
public class SimpleExoPlayer {
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LoopingMediaSource source;
    private boolean playWhenReady;
    private long position;

    public void prepare(LoopingMediaSource mediaSource) {
        source = mediaSource;
        position = 0;
        // Unlike ExoPlayer, nothing loads: one STATE_READY is posted, skipped if stop or release
        // comes first.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (source == null)
                    return;
                for (Player.EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(playWhenReady, Player.STATE_READY);
                }
            }
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * Does not advance during playback, unlike ExoPlayer.
     */
    public long getCurrentPosition() {
        return position;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    public void stop() {
        source = null;
    }

    public void release() {
        source = null;
        listeners.clear();
    }
}
