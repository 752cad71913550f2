/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), whose served versions (2.14+) have
 * another API: only the members that the ad screen calls.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        // Ignores both arguments, unlike ExoPlayer, which uses them.
        return new SimpleExoPlayer();
    }
}
