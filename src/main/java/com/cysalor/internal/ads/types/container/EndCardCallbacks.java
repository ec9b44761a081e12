/*
 * Relays end-card callbacks to the owning VastAdView: close and error go straight to its
 * eventsListener, and a close-button request goes to the view itself. An open first records an
 * "endcardOpen" event with count 1, then forwards the payload as an end-card click.
 */
package com.cysalor.internal.ads.types.container;

import com.cysalor.internal.ads.payload.Payload;

final class EndCardCallbacks implements AdListener {

    final VastAdView vastAdView;

    EndCardCallbacks(VastAdView vastView) {
        vastAdView = vastView;
    }

    @Override
    public final void onClose() {
        vastAdView.eventsListener.onClose();
    }

    @Override
    public final void onOpen(Payload payload) {
        vastAdView.eventsListener.trackEvent("endcardOpen", 1);
        vastAdView.eventsListener.onEndCardClick(payload);
    }

    @Override
    public final void onShowCloseButton() {
        vastAdView.showCloseButton();
    }

    @Override
    public final void onError() {
        vastAdView.eventsListener.onEndCardError();
    }
}
