/*
 * Forwards overlay view events to a BannerController. Readiness logs impression events. A click
 * opens the payload, logs click events, tears the banner down, restarts the refresh timer from the
 * click refresh time, and then notifies the ad listener.
 */
package com.cysalor.internal.ads.types.overlay;

import com.cysalor.internal.ads.payload.Payload;
import com.cysalor.internal.stats.StatisticsManager;
import com.cysalor.internal.util.IntentLauncher;

final class BannerEventsListener implements OverlayListener {
    final BannerController controller;
    BannerEventsListener(BannerController controller) { this.controller = controller; }

    @Override
    public final void onReady() {
        // Impressions are logged only when the ad listener reports the ad as loaded.
        if (controller.listener.isLoaded())
            StatisticsManager.getInstance().logEvent(controller.creative.getImpressionEvents());
    }

    @Override
    public final void onClick(Payload payload) {
        IntentLauncher.openUrl(controller.container.getContext(), payload);
        StatisticsManager.getInstance().logEvent(controller.creative.getClickEvents());
        controller.refresh();
        // Cleared before scheduleRefresh so the new timer is not removed along with the old
        // callbacks.
        controller.handler.removeCallbacksAndMessages(null);
        controller.scheduleRefresh(controller.creative.getClickRefreshTime());
        controller.listener.onClick();
    }
}
