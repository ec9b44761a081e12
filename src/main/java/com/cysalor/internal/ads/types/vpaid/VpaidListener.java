package com.cysalor.internal.ads.types.vpaid;

import com.cysalor.internal.ads.types.container.VastAd;

public abstract class VpaidListener {
    abstract void onEvent(String eventName);

    abstract void onEventWithData(String eventName, Object data);

    abstract void onPause();

    abstract void onError();

    abstract void onMute();

    abstract void onComplete();

    abstract void onSkip();

    abstract void onDestroy();

    abstract void onResume();

    abstract void onLoad();

    abstract void onAdParams(VastAd vastAd);

    abstract void onTimeout();

    abstract void onTimeUpdate(long remaining);

    abstract void onDurationUpdate(long duration);
}
