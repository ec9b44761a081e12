package com.cysalor.internal.ads.types.rewarded;

import android.app.Activity;

import com.cysalor.internal.ExtendedAdListener;

/**
 * Receives the ad's outcome events and passes them to the activity handler's notify methods. On
 * failure, dismissal or click it also restores the orientation the handler saved and finishes the
 * activity.
 */
final class RewardedCloseCallback implements ExtendedAdListener
{
    final Activity activity;
    final RewardedActivityHandler activityHandler;

    RewardedCloseCallback(RewardedActivityHandler activityHandler, Activity activity)
    {
        this.activityHandler = activityHandler;
        this.activity = activity;
    }

    @Override
    public final void onAdReady()
    {
        // Nothing to do.
    }

    @Override
    public final void onAdFailed(Exception e)
    {
        activityHandler.notifyShowFailed();
        // The orientation is restored before finish, so the screen goes back to how it was before
        // the ad forced landscape.
        activity.setRequestedOrientation(activityHandler.originalOrientation);
        activity.finish();
    }

    @Override
    public final void onAdDismissed()
    {
        activityHandler.notifyClosed();
        activity.setRequestedOrientation(activityHandler.originalOrientation);
        activity.finish();
    }

    @Override
    public final void onAdClick()
    {
        activityHandler.notifyClicked();
        activity.setRequestedOrientation(activityHandler.originalOrientation);
        activity.finish();
    }

    @Override
    public final boolean isRetryable()
    {
        // Reports the ad as stopped every time retry is asked about; a VPAID creative is never
        // retryable.
        activityHandler.notifyStopped();
        return !activityHandler.rewardedAd.isVpaidCreative();
    }

    @Override
    public final void onRewardEarned()
    {
        activityHandler.notifyRewardEarned();
    }

    @Override
    public final void onRewardedAdStarted()
    {
        activityHandler.notifyRewardedAdStarted();
    }
}
