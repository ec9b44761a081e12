/*
 * Base rewarded-ad listener that passes each callback, including reward delivery and the
 * rewarded-ad start, straight to a wrapped listener. Subclasses override only what they need.
 * Every forward is guarded by a null check, so with no delegate every event is dropped.
 */
package com.cysalor;

import com.cysalor.internal.ads.types.rewarded.AirnowReward;

public abstract class ForwardingRewardedAdListener implements AirnowRewardedAdListener {
    /**
     * Read at each callback rather than captured, so reassigning it within the package redirects
     * all later events.
     */
    AirnowRewardedAdListener listener;

    public ForwardingRewardedAdListener(AirnowRewardedAdListener listener) {
        this.listener = listener;
    }

    public void onAdShowFailure(String adError) {
        if (this.listener != null) {
            this.listener.onAdShowFailure(adError);
        }
    }

    public void onAdLoadSuccess() {
        if (this.listener != null) {
            this.listener.onAdLoadSuccess();
        }
    }

    public void onAdLoadFailure(String adError) {
        if (this.listener != null) {
            this.listener.onAdLoadFailure(adError);
        }
    }

    public void onAdOpened() {
        if (this.listener != null) {
            this.listener.onAdOpened();
        }
    }

    @Override
    public void onReceivedReward(AirnowReward reward) {
        if (this.listener != null) {
            this.listener.onReceivedReward(reward);
        }
    }

    @Override
    public void onRewardedAdStarted() {
        if (this.listener != null) {
            this.listener.onRewardedAdStarted();
        }
    }

    public void onAdClicked() {
        if (this.listener != null) {
            this.listener.onAdClicked();
        }
    }

    public void onAdCompleted() {
        if (this.listener != null) {
            this.listener.onAdCompleted();
        }
    }

    public void onAdClosed() {
        if (this.listener != null) {
            this.listener.onAdClosed();
        }
    }

    public void onAdLeaveApplication() {
        if (this.listener != null) {
            this.listener.onAdLeaveApplication();
        }
    }
}
