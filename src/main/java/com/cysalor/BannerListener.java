/*
 * Turns one creative's controller callbacks into calls on the banner's public listener, skipping
 * them when the listener is null. The banner's container is reset once a creative is dismissed,
 * clicked or failed. A failure also restarts the visible time and posts a reload after 45 s that
 * passes this same listener back to the ad controller, so retries go on until the banner is
 * destroyed.
 */
package com.cysalor;

import android.os.SystemClock;

import com.cysalor.internal.ad.AdCreative;

/**
 * Forwards the events of one AirnowBanner creative to the banner's listener and retries a failed
 * load after 45 seconds.
 */
final class BannerListener implements ResettableAdListener {

    final AirnowBanner banner;
    final AdCreative creative;

    BannerListener(AirnowBanner bannerView, AdCreative creative) {
        this.banner = bannerView;
        this.creative = creative;
    }

    @Override
    public final boolean isRetryable() {
        // Always true for this listener.
        return true;
    }

    @Override
    public final void onAdReady() {
        // A ready creative counts as both loaded and opened.
        if (this.banner.listener != null) {
            this.banner.listener.onAdLoadSuccess();
            this.banner.listener.onAdOpened();
        }
    }

    @Override
    public final void onAdFailed(Exception ex) {
        // After destroy, a failure neither resets the container nor schedules a retry.
        if (this.banner.destroyed.get()) {
            return;
        }
        // The container is reset before the listener is told of the failure.
        this.banner.resetContainer(creative);

        if (this.banner.listener != null) {
            this.banner.listener.onAdLoadFailure(ex.getMessage());
        }
        // uptimeMillis stops during deep sleep, so the time stamp follows the device's awake time.
        this.banner.visibleSince = SystemClock.uptimeMillis();
        // cancelTimeout runs before timeoutTask is replaced with the reload task.
        this.banner.cancelTimeout();
        // try loading again after 45 seconds
        banner.timeoutTask = () -> reload(this);
        banner.handler.postDelayed(this.banner.timeoutTask, 45000L);
    }

    private void reload(ResettableAdListener timeoutListener) {
        // Cleared before loading, so a new failure can post a fresh task.
        this.banner.timeoutTask = null;
        // The same listener is passed on, so a failed retry posts another one, 45 s each time.
        banner.adController.load(timeoutListener);
    }

    @Override
    public final void onAdDismissed() {
        if (this.banner.listener != null) {
            this.banner.listener.onAdClosed();
            this.banner.listener.onAdCompleted();
        }
        // The container is reset after the listener hears of the dismissal, the reverse of
        // onAdFailed's order.
        this.banner.resetContainer(creative);
    }

    @Override
    public final void onAdClick() {
        // Clicked, leave-application and completed are sent in that order, then the container is
        // reset.
        if (this.banner.listener != null) {
            this.banner.listener.onAdClicked();
            this.banner.listener.onAdLeaveApplication();
            this.banner.listener.onAdCompleted();
        }
        this.banner.resetContainer(creative);
    }
}
