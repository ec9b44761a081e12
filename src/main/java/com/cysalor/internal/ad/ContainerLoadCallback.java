package com.cysalor.internal.ad;

import com.cysalor.ResettableAdListener;

final class ContainerLoadCallback implements AdCallback {

    final ContainerAdLoader presenter;
    final ResettableAdListener callback;

    ContainerLoadCallback(
            ContainerAdLoader presenter,
            ResettableAdListener callback) {
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public final void onCreative(AdCreative creative) {
        // Cancel, resize and the ready call all happen before attach, so the new creative starts
        // in a sized container.
        presenter.cancel();
        presenter.container.resizeContainer(creative);
        callback.onAdReady();
        presenter.attach(presenter.container, creative, callback);
    }

    @Override
    public final void onError(Exception e) {
        callback.onAdFailed(e);
    }


}
