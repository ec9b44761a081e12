package com.cysalor.internal.ad;

/**
 * Ad listener with additional pause and resume events.
 */
public interface PausableAdListener extends AdListener {

    /**
     * AdListenerBridge passes these on only when the public listener is an ExtendedAdListener.
     */
    void onPause();

    void onResume();
}
