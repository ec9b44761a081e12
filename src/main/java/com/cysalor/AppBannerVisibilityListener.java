package com.cysalor;

import com.cysalor.internal.util.WindowVisibilityListener;
import com.cysalor.internal.util2.BoolUtils;

/**
 * Tracks a view's visibility (i.e. time on screen).
 */
final class AppBannerVisibilityListener implements WindowVisibilityListener
{
    /** The parent banner. */
    final AirnowAppBanner banner;


    /**
     * Links the parent to this listener.
     *
     * @param parent The active {@link AirnowAppBanner}.
     */
    AppBannerVisibilityListener(final AirnowAppBanner parent)
    {
        this.banner = parent;
    }


    /**
     * Processes a visibility change notification.
     *
     * @param visibility The visibility state.
     */
    @Override
    public final void onVisibilityChanged(final int visibility)
    {
        // Only real changes are forwarded. banner.visibility is updated first, so the screen
        // receiver sees the current state.
        if (BoolUtils.differs(banner.visibility, visibility))
        {
            banner.visibility = visibility;

            AirnowAppBanner.setAdVisibility(banner, banner.visibility);
        }
    }
}
