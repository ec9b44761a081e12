package com.cysalor.internal.ad;

import androidx.annotation.NonNull;

/**
 * Callback wrapper that sets the loader's container id on the creative
 * before passing it on.
 */
final class AdCallbackWrapper implements AdCallback {

    final AdLoader loader;
    final AdCallback callback;

    AdCallbackWrapper(@NonNull AdLoader loader, @NonNull AdCallback callback) {
        this.loader = loader;
        this.callback = callback;
    }

    @Override
    public final void onCreative(AdCreative adResponse) {
        // Runs on the main thread via the fetcher's handler; the container id is set before
        // forwarding so the callback already sees it.
        adResponse.setContainerId(loader.getContainerId());
        callback.onCreative(adResponse);
    }

    @Override
    public final void onError(Exception error) {
        callback.onError(error);
    }
}
