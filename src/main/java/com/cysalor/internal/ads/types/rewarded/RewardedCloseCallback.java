package com.cysalor.internal.ads.types.rewarded;

import android.app.Activity;

import com.cysalor.internal.ExtendedAdListener;
import com.cysalor.internal.util.ToastHelper;

/**
 * Closes the rewarded activity on failure, dismissal or click. Each path restores the orientation
 * saved by the handler before finishing, so the previous rotation comes back.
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
        ToastHelper.getInstance();
        activityHandler.notifyShowFailed();
        activity.setRequestedOrientation(activityHandler.originalOrientation);
        activity.finish();
        ToastHelper.getInstance();
    }

    @Override
    public final void onAdDismissed()
    {
        activityHandler.notifyClosed();
        activity.setRequestedOrientation(activityHandler.originalOrientation);
        activity.finish();
        ToastHelper.getInstance();
    }

    @Override
    public final void onAdClick()
    {
        activityHandler.notifyClicked();
        activity.setRequestedOrientation(activityHandler.originalOrientation);
        activity.finish();
        ToastHelper.getInstance();
    }

    @Override
    public final boolean isRetryable()
    {
        ToastHelper.getInstance();
        activityHandler.notifyStopped();
        // Retry is allowed only for non-VPAID creatives. notifyStopped is sent on every query,
        // whatever the answer.
        return !activityHandler.rewardedAd.isVpaidCreative();
    }

    @Override
    public final void onRewardEarned()
    {
        ToastHelper.getInstance();
        activityHandler.notifyRewardEarned();
    }

    @Override
    public final void onRewardedAdStarted()
    {
        ToastHelper.getInstance();
        activityHandler.notifyRewardedAdStarted();
    }
}
