/*
 * A VideoView that keeps a play-state flag. start and resume set it, and pause and stopPlayback
 * clear it. Each override updates the flag before passing the call to VideoView.
 */
package com.cysalor.internal.ads.types.vast.video;

import android.content.Context;
import android.widget.VideoView;

public final class TrackedVideoView extends VideoView {
    /**
     * Changes only through the four overrides below, so it records the last control call made
     * through this class.
     */
    boolean playing = false;

    public TrackedVideoView(Context context) {
        super(context);
    }

    @Override
    public final void pause() {
        this.playing = false;
        super.pause();
    }

    @Override
    public final void resume() {
        this.playing = true;
        super.resume();
    }

    @Override
    public final void start() {
        this.playing = true;
        super.start();
    }

    @Override
    public final void stopPlayback() {
        this.playing = false;
        super.stopPlayback();
    }
}
