/*
 * Forwards rewarded-ad events to a delegate while holding the owning rewarded ad.
 */
package com.cysalor;

final class RewardedListenerWrapper extends ForwardingRewardedAdListener {

    final AirnowRewarded rewarded;

    RewardedListenerWrapper(AirnowRewarded rewarded, AirnowRewardedAdListener listener) {
        super(listener);
        this.rewarded = rewarded;
    }
}
