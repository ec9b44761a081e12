package com.cysalor.internal.ad;

/**
 * An interface for callback that can be passed to the {@link AdLoader#start(AdCallback) AdLoader}
 */
public interface AdCallback {
    /**
     * Called on successful ad load.
     *
     * @param ad Loaded creative.
     */
    void onCreative(AdCreative ad);

    /**
     * Called when error occurs while loading the ad.
     *
     * @param e Ad error.
     */
    void onError(Exception e);
}
