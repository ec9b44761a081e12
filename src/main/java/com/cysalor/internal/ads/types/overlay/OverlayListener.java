package com.cysalor.internal.ads.types.overlay;

import com.cysalor.internal.ads.payload.Payload;

/**
 * Provides notification for ad events.
 */
public interface OverlayListener {

    /**
     * Called when ad is opened by user.
     *
     * @param payload Payload of ad.
     */
    void onClick(final Payload payload);

    /**
     * Called when overlay creative is loaded.
     */
    void onReady();

}
