/*
 * Turns web view events into statistics logging, URL launching and calls on the controller's ad
 * listener, reading the controller's fields directly.
 */
package com.cysalor.internal.ads.types.bridge;

import com.cysalor.internal.ads.payload.Payload;
import com.cysalor.internal.stats.StatisticsEvent;
import com.cysalor.internal.stats.StatisticsManager;
import com.cysalor.internal.util.IntentLauncher;

final class InterstitialListener implements InterstitialEventListener {
    final InterstitialController controller;

    InterstitialListener(InterstitialController v) {
        controller = v;
    }

    @Override
    public void onImpression() {
        // Impressions are logged only while the ad listener reports loaded. The close button is
        // then shown at once if the countdown has not added it yet.
        if (controller.listener.isLoaded()) {
            StatisticsManager.getInstance().logEvent(controller.creative.getImpressionEvents());
            if (!controller.container.isCloseButtonAdded()) controller.showCloseButton();
        }
    }

    @Override
    public void onClick(Payload payload) {
        StatisticsManager.getInstance().logEvent(controller.creative.getClickEvents());
        IntentLauncher.openUrl(controller.container.getContext(), payload);
        controller.listener.onClick();
    }

    @Override
    public void onTrackingEvent(StatisticsEvent event) {
        StatisticsManager.getInstance().logEvent(event);
    }

    @Override
    public void onClose() {
        // The web view is destroyed before dismissal is reported.
        controller.view.destroyWebView();
        controller.listener.onDismiss();
    }

    @Override
    public boolean onBackPressed() {
        // Back works only once the close delay has passed. With a start of 10,000 ms and a delay
        // of 5,000 ms, presses after 15,000 ms close the ad and earlier ones return false.
        if (controller.startTime + controller.creative.getCloseDelay() < System.currentTimeMillis()) {
            controller.view.destroyWebView();
            controller.listener.onDismiss();
            return true;
        }
        return false;
    }
}
