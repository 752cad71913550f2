/*
 * Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), whose served versions (2.14+) have
 * another API: only the members that the ad screen calls.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class ExtractorMediaSource {
    /**
     * Ignores all arguments, unlike ExoPlayer, which loads the Uri.
     */
    public ExtractorMediaSource(Uri uri, DefaultDataSourceFactory dataSourceFactory,
            DefaultExtractorsFactory extractorsFactory, Handler eventHandler, Object eventListener) {
    }
}
