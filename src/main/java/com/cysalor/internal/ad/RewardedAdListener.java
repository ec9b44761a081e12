/*
 * Adds two reward events, earned and started, to the base ad listener for rewarded ads.
 */
package com.cysalor.internal.ad;

/**
 * Ad listener with additional reward events.
 */
public interface RewardedAdListener extends AdListener {

    /**
     * AdListenerBridge passes these on only when the public listener is an ExtendedAdListener.
     */
    void onRewardEarned();

    void onRewardedAdStarted();
}
