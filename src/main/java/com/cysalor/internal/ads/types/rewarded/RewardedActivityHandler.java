/*
 * Runs the activity that shows a rewarded ad. It forces sensor landscape, builds a full-screen
 * black window that holds the ad, and sends the ad's lifecycle to the message sender's notify
 * methods through a RewardedCloseCallback. On the first creation it may only request the
 * orientation and return. The configuration change that follows posts a second pass through
 * onActivityCreated, and that pass builds the UI. Two atomic flags make the orientation request
 * and the UI setup each run only once. originalOrientation is kept so the callback can restore it
 * when the activity finishes.
 */
package com.cysalor.internal.ads.types.rewarded;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.cysalor.internal.RewardedProvider;
import com.cysalor.internal.activity.ActivityMessageSender;
import com.cysalor.internal.util.CloseButtonView;
import com.cysalor.internal.util2.DisplayInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RewardedActivityHandler extends ActivityMessageSender
{
    final RewardedAd rewardedAd;
    private final AtomicBoolean uiInitialized = new AtomicBoolean(false);
    private final AtomicBoolean orientationRequested = new AtomicBoolean(false);
    /**
     * Holds the screen orientation from before landscape was forced, and RewardedCloseCallback
     * reads it to restore it. It stays UNSPECIFIED if the activity had already requested sensor
     * landscape.
     */
    int originalOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public RewardedActivityHandler(RewardedAd rewardedAd)
    {
        this.rewardedAd = rewardedAd;
    }

    @Override
    public final void onActivityCreated(final Activity activity)
    {
        // Orientation is requested at most once. If the display was not already landscape, UI
        // setup is left to a later call, since onActivityConfigurationChanged re-enters it.
        if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                && orientationRequested.compareAndSet(false, true))
        {
            // Read before setRequestedOrientation so that it reflects the display as it was.
            originalOrientation = DisplayInfo.getScreenOrientation(activity.getWindowManager());
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            if (originalOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    && originalOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
            {
                return;
            }
        }

        // The UI is built at most once, even though every configuration change calls this method
        // again.
        if (uiInitialized.compareAndSet(false, true))
        {
            if (!activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE))
            {
                // Android requires the window feature to be requested before setContentView below.
                activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().getDecorView().setBackgroundResource(android.R.color.black);
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

            RewardedProvider provider = new RewardedProvider(activity, "", "", "");
            // The callback gets both this handler and the activity so that close, click and
            // failure can notify listeners, restore the orientation and finish.
            provider.attach(new CloseButtonView(activity), rewardedAd, new RewardedCloseCallback(this, activity));

            activity.setContentView(provider.getContainer());
            // Sent only once, after the ad's container has become the content view.
            notifyOpened();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity)
    {
        // Passing zero for both animation resources turns off the transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public final void onActivityConfigurationChanged(final Activity activity)
    {
        // Posted to the main looper so the re-entry into onActivityCreated runs after the
        // configuration change callback has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                onActivityReady(activity);
            }
        });
    }

    @Override
    public final void onActivityBackPressed(Activity activity)
    {
    }

    private void onActivityReady(Activity activity)
    {
        onActivityCreated(activity);
    }

}
