package com.cysalor;

import android.os.SystemClock;

import com.cysalor.internal.ad.AdCallback;
import com.cysalor.internal.ad.AdCreative;

/**
 * Provides a way to monitor events from the ad fetcher.
 */
final class AppBannerAdListener implements AdCallback
{
    /** The parent ad view. */
    final AirnowAppBanner banner;


    /**
     * Initializes the ad listener with the specified parent.
     *
     * @param bannerParent The parent ad view.
     */
    AppBannerAdListener(final AirnowAppBanner bannerParent)
    {
        this.banner = bannerParent;
    }


    /**
     * Reloads the ad using the specified listener.
     *
     * @param listener The ad callback.
     */
    private void reloadWith(final AdCallback listener)
    {
        // The task is cleared before reloading, so visibility changes during the reload do not
        // repost the old retry.
        banner.timeoutTask = null;
        banner.adController.start(listener);
    }


    /**
     * Receives a fresh creative.
     *
     * @param creative The ad creative.
     */
    @Override
    public final void onCreative(final AdCreative creative)
    {
        // Results that arrive after destroy() are dropped.
        if (banner.destroyed.get())
        {
            return;
        }

        if (banner.listener != null)
        {
            banner.listener.onAdLoadSuccess();
        }

        AirnowAppBanner.showAd(banner, creative);
    }


    /**
     * Receives load error notifications.
     *
     * @param error The error.
     */
    @Override
    public final void onError(final Exception error)
    {
        if (banner.destroyed.get())
        {
            return;
        }

        if (banner.listener != null)
        {
            banner.listener.onAdLoadFailure(error.getMessage());
        }

        // Start the timer.
        banner.lastVisibleTime = SystemClock.uptimeMillis();
        AirnowAppBanner.resetVisibleDuration(banner);

        // The retry reuses this listener, so each later error schedules another 45-second retry.
        banner.timeoutTask = () -> reloadWith(this);

        banner.handler.postDelayed(banner.timeoutTask, 45000L);
    }
}
