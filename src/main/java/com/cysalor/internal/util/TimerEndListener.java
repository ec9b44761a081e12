package com.cysalor.internal.util;

/**
 * Listener invoked when an {@link AdContainer}'s timer ends.
 */
public interface TimerEndListener {

    /**
     * Triggered when the view's timer ends
     */
    void onTimerEnd();
}
