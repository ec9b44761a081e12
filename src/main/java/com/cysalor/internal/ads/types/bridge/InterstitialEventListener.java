/*
 * Callbacks that the interstitial web view and its clients raise toward the controller: page
 * loaded, link clicked, tracking event, close request and back press.
 */
package com.cysalor.internal.ads.types.bridge;

import com.cysalor.internal.ads.payload.Payload;
import com.cysalor.internal.stats.StatisticsEvent;

/**
 * onBackPressed returns whether the press was consumed. InterstitialListener returns true only
 * after the close delay has elapsed.
 */
public interface InterstitialEventListener {

    /**
     * Invokes when the creative page has finished loading
     */
    void onImpression();

    /**
     * Invokes when ViewController is clicked
     *
     * @param payload transferred data
     */
    void onClick(Payload payload);

    /**
     * Send statistics.
     *
     * @param type       Event to log.
     */
    void onTrackingEvent(final StatisticsEvent type);

    /**
     * Invokes when the ad should be closed
     */
    void onClose();

    /**
     * Invokes when user press BackButton
     */
    boolean onBackPressed();
}
