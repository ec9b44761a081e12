/*
 * Callback contract through which a VPAID web view reports ad events, clicks, errors and timing to
 * its host. Every method is abstract and package-private, so only subclasses in this package can
 * implement it.
 */
package com.cysalor.internal.ads.types.vpaid;

import com.cysalor.internal.ads.types.container.VastAd;

public abstract class VpaidListener {
    abstract void onClickThrough(String url);

    abstract void onEventWithData(String eventName, Object data);

    abstract void onPause();

    abstract void onUnmute();

    abstract void onComplete();

    abstract void onMute();

    abstract void onClose();

    abstract void onFullscreen();

    abstract void onResume();

    abstract void onImpression();

    abstract void onAdParams(VastAd vastAd);

    abstract void onError();

    abstract void onTimeUpdate(long remaining);

    abstract void onDurationUpdate(long duration);
}
