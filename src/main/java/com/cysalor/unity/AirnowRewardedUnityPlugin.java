/*
 * Connects Unity calls to one rewarded ad: a request creates and loads it on the UI thread with
 * the stored placement and an optional user id, show plays it once it is loaded, and
 * getAvailableReward reports its reward. SDK callbacks, including reward grants and ad start, go
 * to Unity as events keyed by the ad unit id, with each reward sent as a label string and an
 * amount string.
 */
package com.cysalor.unity;

import android.text.TextUtils;

import com.cysalor.AirnowRewarded;
import com.cysalor.AirnowRewardedAdListener;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;

public class AirnowRewardedUnityPlugin extends AirnowUnityPlugin implements AirnowRewardedAdListener {

    private final String mPlacementName;
    private AirnowRewarded mAirnowRewarded;
    private final String mUserId;

    public AirnowRewardedUnityPlugin(String adUnitId, String placementName, String userId) {
        super(adUnitId);
        mPlacementName = placementName;
        mUserId = userId;
    }

    @Override
    public boolean isPluginReady() {
        return mAirnowRewarded != null;
    }

    public void requestRewarded() {
        runSafelyOnUiThread(() -> {
            // Each request replaces any earlier instance; the placement name is passed as given,
            // while the user id is set only when it is non-empty.
            mAirnowRewarded = new AirnowRewarded(getActivity(), mPlacementName);
            if (!TextUtils.isEmpty(mUserId)) {
                mAirnowRewarded.setUserId(mUserId);
            }
            mAirnowRewarded.setRewardedAdListener(AirnowRewardedUnityPlugin.this);
            mAirnowRewarded.load();
        });
    }

    public boolean isRewardedReady() {
        return isPluginReady() && mAirnowRewarded.isLoaded();
    }

    public void showRewarded() {
        if (!isPluginReady()) {
            return;
        }

        runSafelyOnUiThread(() -> {
            // Checked again on the UI thread, so an ad that is not loaded sends Unity a
            // show-failure event.
            if (!isRewardedReady()) {
                UnityEvent.RewardedShowFailure.Emit(mAdUnitId, "No rewarded ad is available at this time.");
            } else {
                mAirnowRewarded.show();
            }
        });
    }

    public AirnowReward getAvailableReward() {
        // With no instance, or before loading completes, this returns AirnowReward.failure()
        // instead of asking the ad.
        if (!isRewardedReady()) {
            return AirnowReward.failure();
        }

        return mAirnowRewarded.getReward();
    }

    public void destroyRewarded() {
        if (!isPluginReady()) {
            return;
        }

        runSafelyOnUiThread(() -> {
            // The reference stays set after destroy, so isPluginReady remains true until the next
            // request.
            mAirnowRewarded.destroy();
        });
    }

    @Override
    public void onAdLoadSuccess() {
        // The loaded ad's reward is sent as its label and its amount, with the amount turned into
        // a string.
        AirnowReward reward = mAirnowRewarded.getReward();
        UnityEvent.RewardedLoaded.Emit(mAdUnitId, reward.getLabel(), String.valueOf(reward.getAmount()));
    }

    @Override
    public void onAdLoadFailure(final String message) {
        UnityEvent.RewardedLoadFailure.Emit(mAdUnitId, message);
    }

    @Override
    public void onAdClicked() {
        UnityEvent.RewardedClicked.Emit(mAdUnitId);
    }

    @Override
    public void onAdOpened() {
        UnityEvent.RewardedOpened.Emit(mAdUnitId);
    }

    @Override
    public void onAdClosed() {
        UnityEvent.RewardedClosed.Emit(mAdUnitId);
    }

    @Override
    public void onAdLeaveApplication() {
        UnityEvent.RewardedLeaveApplication.Emit(mAdUnitId);
    }

    @Override
    public void onAdCompleted() {
        UnityEvent.RewardedCompleted.Emit(mAdUnitId);
    }

    @Override
    public void onAdShowFailure(String error) {
        UnityEvent.RewardedShowFailure.Emit(mAdUnitId, error);
    }

    @Override
    public void onReceivedReward(AirnowReward reward) {
        UnityEvent.RewardedReceivedReward.Emit(mAdUnitId, reward.getLabel(), String.valueOf(reward.getAmount()));
    }

    @Override
    public void onRewardedAdStarted() {
        UnityEvent.RewardedStarted.Emit(mAdUnitId);
    }

}
