// Stands in for ExoPlayer 2.10's com.google.android.exoplayer2.ExoPlayerFactory, which the served
// ExoPlayer 2.14.2 no longer has; it hands on to SimpleExoPlayer.Builder. As 2.10's player did, the
// player only logs a warning when it is used from a thread other than its own (2.14's default throws).
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
        player.setThrowsWhenUsingWrongThread(false);
        return player;
    }
}
