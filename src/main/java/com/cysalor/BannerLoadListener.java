/*
 * Receives load results for an inline banner. A creative first resizes the banner, is then
 * announced as a load success, and is then shown. An error is reported, and a new start is posted
 * 45 seconds later with this same callback. Both paths return early once the banner is destroyed.
 */
package com.cysalor;

import android.os.SystemClock;

import com.cysalor.internal.ad.AdCallback;
import com.cysalor.internal.ad.AdCreative;

final class BannerLoadListener implements AdCallback {

    final AirnowBanner banner;

    BannerLoadListener(AirnowBanner banner) {
        this.banner = banner;
    }

    @Override
    public final void onCreative(AdCreative creative) {
        // Late results for a destroyed banner are dropped before any view work.
        if (this.banner.destroyed.get()) {
            return;
        }
        // updateAdSize runs before the listener hears of success.
        AirnowBanner.updateAdSize(this.banner, creative);

        if (this.banner.listener != null) {
            this.banner.listener.onAdLoadSuccess();
        }
        AirnowBanner.showAd(this.banner, creative);
    }

    @Override
    public final void onError(Exception e) {
        if (this.banner.destroyed.get()) {
            return;
        }
        if (this.banner.listener != null) {
            this.banner.listener.onAdLoadFailure(e.getMessage());
        }
        // The uptime stamp and the cancel run before the new retry task is stored below.
        this.banner.visibleSince = SystemClock.uptimeMillis();
        this.banner.cancelTimeout();
        // try loading again after 45 seconds
        banner.timeoutTask = () -> reload(this);
        banner.handler.postDelayed(this.banner.timeoutTask, 45000L);
    }

    /**
     * Clears timeoutTask because the posted retry has fired, then restarts the controller with
     * this callback.
     */
    private void reload(AdCallback loadListener) {
        this.banner.timeoutTask = null;
        this.banner.adController.start(loadListener);
    }
}
