/*
 * Translates lifecycle events from an ad controller into calls on the owning app banner's
 * listener, and resets the banner's container after a failure, dismissal or click. On failure it
 * also stamps the visible time, cancels the pending refresh and posts a reload through the
 * banner's handler. That reload reuses this same listener, so each further failure schedules
 * another attempt until the banner's destroyed flag is set.
 */
package com.cysalor;

import android.os.SystemClock;

import com.cysalor.internal.ad.AdCreative;

final class AppBannerListener implements ResettableAdListener {
    final AirnowAppBanner banner;
    final AdCreative creative;

    AppBannerListener(AirnowAppBanner banner, AdCreative creative) {
        this.banner = banner;
        this.creative = creative;
    }

    @Override
    public final boolean isRetryable() {
        // Always reports true, whatever state the banner is in.
        return true;
    }

    @Override
    public final void onAdReady() {
        if (this.banner.listener != null) {
            this.banner.listener.onAdLoadSuccess();
            this.banner.listener.onAdOpened();
        }
    }

    @Override
    public final void onAdFailed(Exception ex) {
        // Once the banner is destroyed, failures are ignored, so no reload is scheduled against a
        // torn-down banner.
        if (this.banner.destroyed.get()) {
            return;
        }
        if (this.banner.listener != null) {
            this.banner.listener.onAdLoadFailure(ex.getMessage());
        }
        this.banner.bannerView.resetContainer(creative);
        this.banner.lastVisibleTime = SystemClock.uptimeMillis();
        // Called while the previous timeoutTask reference is still held, before it is overwritten
        // below.
        this.banner.cancelRefresh();
        // try loading again after 45 seconds
        banner.timeoutTask = () -> reload(this);
        // 45000 ms is 45 s. Handler delays run on the uptime clock, the same clock used for
        // lastVisibleTime above.
        banner.handler.postDelayed(this.banner.timeoutTask, 45000L);
    }

    /**
     * Clears timeoutTask because the posted task has now fired, then loads again with the listener
     * passed back in.
     */
    private void reload(ResettableAdListener listener) {
        banner.timeoutTask = null;
        this.banner.adController.load(listener);
    }

    /**
     * Reports close and then completion, and resets the container even when no listener is set.
     */
    @Override
    public final void onAdDismissed() {
        if (this.banner.listener != null) {
            this.banner.listener.onAdClosed();
            this.banner.listener.onAdCompleted();
        }
        this.banner.bannerView.resetContainer(creative);
    }

    /**
     * A click is reported as click, leave-application and completion, in that order, and then the
     * container is reset.
     */
    @Override
    public final void onAdClick() {
        if (this.banner.listener != null) {
            this.banner.listener.onAdClicked();
            this.banner.listener.onAdLeaveApplication();
            this.banner.listener.onAdCompleted();
        }
        this.banner.bannerView.resetContainer(creative);
    }
}
