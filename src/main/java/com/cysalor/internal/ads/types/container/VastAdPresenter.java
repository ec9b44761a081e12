/*
 * Presents an InlineVastAd in a VastAdView inside an AdContainer. isLoaded adds the view, connects
 * a VastEventListener to VastVideoView or VideoAdView players, and starts the ProgressTicker on
 * the main-thread handler. The listener later reads and updates the completed and pendingClose
 * flags, and calls refresh to stop the ticker and tear everything down.
 */
package com.cysalor.internal.ads.types.container;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cysalor.internal.ad.AdListener;
import com.cysalor.internal.ad.AdViewHolder;
import com.cysalor.internal.ads.types.vast.video.VastVideoView;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;
import com.cysalor.internal.stats.StatisticsManager;
import com.cysalor.internal.util.AdContainer;

public final class VastAdPresenter extends AdViewHolder<VastAdView, InlineVastAd> {
    final Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the event listener when playback completes on a view that has an end card; an
     * end-card error is then treated as final.
     */
    boolean completed = false;
    /**
     * Set when an end-card error arrives before playback completes. On completion the error is
     * handled instead of showing the end card.
     */
    boolean pendingClose = false;
    final Runnable progressRunnable;

    public VastAdPresenter(AdContainer container, VastAdView view, InlineVastAd creative, AdListener listener) {
        super(container, view, creative, listener);
        this.context = view.getContext().getApplicationContext();

        this.progressRunnable = new ProgressTicker(this);
    }

    @Override
    public final boolean isLoaded() {
        // The view is added on each call, so isLoaded is expected to be called once per
        // presentation.
        this.container.addView(this.view);
        VastEventListener listener = new VastEventListener(this);
        if (this.view instanceof VastVideoView) {
            ((VastVideoView) this.view).setVastEventsListener(listener);
        }

        if (this.view instanceof VideoAdView) {
            ((VideoAdView) this.view).setVastEventsListener(listener);
        }

        // Progress ticks start at once and go on every 500 ms until the handler is cleared.
        this.handler.post(this.progressRunnable);
        // Start tracking URLs are logged here only when the outer listener's isLoaded returns
        // true.
        if (this.listener.isLoaded()) {
            StatisticsManager.getInstance().logEvent(this.creative.getEvents().getStartUrls());
        }

        return true;
    }

    @Override
    public final boolean isVisible() {
        return true;
    }

    @Override
    public final void refresh() {
        // Removing every callback stops the progress ticker before the view is released and the
        // container destroyed.
        this.handler.removeCallbacksAndMessages(null);
        this.view.release();
        this.container.destroyContainer();
    }
}
