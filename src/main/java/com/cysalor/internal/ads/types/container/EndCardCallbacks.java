package com.cysalor.internal.ads.types.container;

import com.cysalor.internal.ads.payload.Payload;
import com.cysalor.internal.util.ToastHelper;

final class EndCardCallbacks implements AdListener {

    final VastAdView vastAdView;

    EndCardCallbacks(VastAdView vastView) {
        vastAdView = vastView;
    }

    @Override
    public final void onClose() {
        vastAdView.player.onClose();
    }

    @Override
    public final void onOpen(Payload payload) {
        vastAdView.player.trackEvent("endcardOpen", 1);
        vastAdView.player.onEndCardClick(payload);
    }

    @Override
    public final void onShowCloseButton() {
        vastAdView.showCloseButton();
    }

    @Override
    public final void onError() {
        ToastHelper.getInstance();
        vastAdView.player.onEndCardError();
    }
}
