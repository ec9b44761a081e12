package com.cysalor.internal;

import com.cysalor.ResettableAdListener;

/**
 * Adds reward callbacks to the retryable lifecycle listener.
 */
public interface ExtendedAdListener extends ResettableAdListener {
    void onRewardEarned();

    void onRewardedAdStarted();
}
