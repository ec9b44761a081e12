package com.cysalor.internal.ads.types.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cysalor.internal.ad.AdViewHolder;
import com.cysalor.internal.ad.RewardedAdListener;
import com.cysalor.internal.ads.types.container.VastAdView;
import com.cysalor.internal.ads.types.vast.video.VastVideoView;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;
import com.cysalor.internal.stats.StatisticsManager;
import com.cysalor.internal.util.AdContainer;

/**
 * Holds the rewarded ad's view, container and listener, and the state the VAST listener reads.
 * That state is a main-thread handler that drives the progress poller, plus the completed and
 * pendingClose flags that order end-card errors after playback. isLoaded wires everything up and
 * starts polling, and refresh stops all posted work and tears the view down.
 */
public final class RewardedPresenter extends AdViewHolder<VastAdView, RewardedAd>
{
    final Context appContext;
    final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * completed is set when playback ends with an end card to show; pendingClose records an
     * end-card error that arrived before that point.
     */
    boolean completed = false, pendingClose = false;
    final Runnable progressRunnable;

    public RewardedPresenter(AdContainer adContainer, VastAdView vastAdView, RewardedAd ad,
                             RewardedAdListener listener)
    {
        super(adContainer, vastAdView, ad, listener);
        appContext = vastAdView.getContext().getApplicationContext();
        vastAdView.isReward = true;
        progressRunnable = new ProgressPoller(this);
    }

    @Override
    public final boolean isLoaded()
    {
        container.addView(view);
        RewardedVastListener listener = new RewardedVastListener(this);
        if (view instanceof VastVideoView)
        {
            ((VastVideoView) view).setVastEventsListener(listener);
        }
        if (view instanceof VideoAdView)
        {
            ((VideoAdView) view).setVastEventsListener(listener);
        }
        // Starts the progress poller, which keeps reposting itself until refresh or a pause clears
        // the handler.
        handler.post(progressRunnable);
        // Start tracking URLs are logged only when the listener reports loaded, while this method
        // itself always returns true.
        if (this.listener.isLoaded())
        {
            StatisticsManager.getInstance().logEvent(creative.getEvents().getStartUrls());
        }
        return true;
    }

    @Override
    public final boolean isVisible()
    {
        // rewarded should always be visible.
        return true;
    }

    @Override
    public final void refresh()
    {
        // Cancel handled runnables, release view resources, and clear the container.
        handler.removeCallbacksAndMessages(null);
        view.release();
        container.destroyContainer();
    }
}
