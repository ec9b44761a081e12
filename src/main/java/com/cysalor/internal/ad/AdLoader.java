package com.cysalor.internal.ad;

import android.content.Context;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

/**
 * Base class for all ad loaders.
 * {@link com.cysalor.internal.ad.AdLoader AdLoader} knows how to initiate
 * ad request and wrap the response by listener.
 */
public abstract class AdLoader {

    /**
     * Reference to the running fetcher that can be cancelled.
     */
    private AdFetcher fetcher;

    /**
     * Context used for loading.
     */
    protected Context context;

    /**
     * Package-private, so only loaders in this package can extend it.
     */
    AdLoader(@NonNull Context context) {
        this.context = context;
    }

    /**
     * @return Ad container id.
     */
    @IdRes
    protected abstract int getContainerId();

    /**
     * Builds the network request for the ad.
     */
    protected abstract NetworkRequest buildRequest();

    /**
     * Start processing of the server response data.
     * This call is always asynchronous.
     *
     * @param callback Results callback.
     */
    public final void start(@NonNull AdCallback callback) {
        // Cancelling first stops any earlier fetcher from delivering to its callback; a new
        // AdFetcher is needed because each fetcher serves only one request.
        cancel();
        this.fetcher = new AdFetcher(context);
        fetcher.request(buildRequest(), getCreativeClasses(), new AdCallbackWrapper(this, callback));
    }

    /**
     * Returns list of supported creative classes.
     */
    protected abstract Class<? extends AdCreative>[] getCreativeClasses();

    protected Context getContext() {
        return context;
    }

    /**
     * Marks the fetcher cancelled and drops its posted deliveries; a fetch already running still
     * finishes its network work.
     */
    public boolean cancel() {
        if (fetcher != null) {
            fetcher.cancelled.set(true);
            fetcher.handler.removeCallbacksAndMessages(null);
        }
        return false;
    }
}
