package com.cysalor;

import com.cysalor.internal.ads.types.rewarded.AirnowReward;

/**
 * Listens for rewarded ad notices.
 */
public interface AirnowRewardedAdListener extends AirnowInterstitialAdListener
{
    /**
     * Triggered when an ad qualifies for a reward.
     *
     * @param reward The reward that the user has just earned.
     */
    void onReceivedReward(AirnowReward reward);

    /** Triggered when a user begins watching the rewarded ad. */
    void onRewardedAdStarted();
}
