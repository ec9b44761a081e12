package com.cysalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Detects when the screen turns on and off.
 */
final class AppBannerScreenReceiver extends BroadcastReceiver
{
    /** The parent ad view. */
    final AirnowAppBanner banner;


    /**
     * Sets the parent ad view.
     *
     * @param bannerParent The parent ad view.
     */
    AppBannerScreenReceiver(final AirnowAppBanner bannerParent)
    {
        super();

        this.banner = bannerParent;
    }


    /**
     * Receives screen state notifications from the system.
     *
     * @param context The context.
     * @param intent The event intent.
     */
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // Screen events are ignored while the banner is hidden, so unlocking does not start the
        // timer for an ad nobody sees.
        if (banner.visibility != View.VISIBLE || intent == null)
        {
            return;
        }


        final String action = intent.getAction();

        // The timer resumes on USER_PRESENT rather than screen-on, so it waits until the lock
        // screen is dismissed.
        if (Intent.ACTION_USER_PRESENT.equals(action))
        {
            // Resume the visibility timer.
            AirnowAppBanner.setAdVisibility(banner, View.VISIBLE);
        }
        else if (Intent.ACTION_SCREEN_OFF.equals(action))
        {
            // Pause the visibility timer.
            AirnowAppBanner.setAdVisibility(banner, View.GONE);
        }
    }
}
