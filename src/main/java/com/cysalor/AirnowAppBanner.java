package com.cysalor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.RelativeLayout;

import com.cysalor.internal.AppBannerProvider;
import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.util.AdContainer;
import com.cysalor.internal.util.CloseButtonView;
import com.cysalor.internal.util.WindowVisibilityListener;
import com.cysalor.internal.util2.DisplayInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Bottom-centred banner laid over an activity's existing content. Each instance loads once. After
 * a load error it retries once 45 seconds of visible time have passed.
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"} )
public class AirnowAppBanner
{
    /** The ad controller. */
    AppBannerProvider adController;

    /** Used to make sure we can't reload more than once. */
    private final AtomicBoolean loaded = new AtomicBoolean(false);

    /** The listener. */
    AirnowBannerAdListener listener;

    /** The activity. */
    private final Activity activity;

    /** The ad container. */
    private final RelativeLayout container;

    /** The ad view. */
    final AdContainer bannerView;

    /** Current visibility of the ad view. */
    int visibility;

    /** Supports stopping/starting the refresh. */
    Runnable timeoutTask;

    /** The placement name. */
    private String placementName;

    /** The request agent to use. */
    private String requestAgent;

    /** Tells us when we can no longer process messages. */
    final AtomicBoolean destroyed = new AtomicBoolean(false);

    /** The requested height. */
    private int height = 0;

    /** The requested width. */
    private int width = 0;

    /** The time at which the ad view last became visible. */
    long lastVisibleTime;

    /** How long the ad view has been visible since the last reset. */
    long visibleDuration;

    /** Private handler that's used to post refresh events. */
    final Handler handler = new Handler(Looper.getMainLooper());

    /** A receiver to detect when the screen is turned on and off. */
    private BroadcastReceiver screenReceiver;

    /** A listener that detects visibility changes. */
    private final WindowVisibilityListener visibilityListener = new AppBannerVisibilityListener(this);


    public AirnowAppBanner(final Activity context)
    {
        this.activity = context;

        // Set up the view.
        final RelativeLayout.LayoutParams bannerParentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The close-button view is the ad container that creatives are resized into and attached
        // to.
        this.bannerView = new CloseButtonView(context);
        this.bannerView.setLayoutParams(bannerParentParams);

        this.container = new RelativeLayout(this.activity);

        final RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        final RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        bannerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        this.container.removeView(this.bannerView);
        this.container.addView(this.bannerView, bannerParams);

        // addContentView adds the container on top of the current content instead of replacing it.
        // The container spans the width and hugs the bottom edge.
        this.activity.addContentView(this.container, containerParams);

        // Get the current visibility so we can detect subsequent changes.
        this.visibility = this.bannerView.getWindowVisibility();

        // Start the visibility duration tracker.
        this.visibleDuration = 0;
        this.bannerView.addOnWindowVisibilityChangedListener(this.visibilityListener);
        // Detaching the view calls destroy(), so removing the banner from the window also releases
        // the receiver and the pending handler tasks.
        this.bannerView.addOnDetachListener(this::destroy);

        // Set up the screen broadcast receiver.
        this.screenReceiver = new AppBannerScreenReceiver(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        filter.addAction(Intent.ACTION_USER_PRESENT);

        // The receiver is registered on the view's context, and destroy() must unregister it on
        // that same context.
        bannerView.getContext().registerReceiver(this.screenReceiver, filter);
    }


    /**
     * Cancels the refresh task.
     */
    final void cancelRefresh()
    {
        // timeoutTask is only set after a load error, so it is null until then.
        if (this.timeoutTask != null)
        {
            this.handler.removeCallbacks(this.timeoutTask);
        }
    }


    /**
     * Resizes the ad view for the creative, attaches the creative and notifies the listener.
     *
     * @param banner The banner.
     * @param creative The ad creative.
     */
    static void showAd(final AirnowAppBanner banner, final AdCreative creative)
    {
        // The container is sized to the creative before the creative is attached.
        banner.bannerView.resizeContainer(creative);
        banner.adController.attach(banner.bannerView, creative, new AppBannerListener(banner, creative));

        if (banner.listener != null)
        {
            banner.listener.onAdOpened();
        }
    }


    /**
     * Resumes the refresh timer when the ad becomes visible and pauses it otherwise.
     *
     * @param banner The banner.
     * @param visibility The visibility state.
     */
    static void setAdVisibility(final AirnowAppBanner banner, final int visibility)
    {
        if (visibility == View.VISIBLE)
        {
            banner.lastVisibleTime = SystemClock.uptimeMillis();

            if (banner.timeoutTask != null)
            {
                banner.cancelRefresh();

                // This is the time left in the 45-second visible budget. For example, 30000 ms
                // already visible leaves 15000 ms. A negative result is clamped to 1 s, while
                // exactly zero posts at once.
                long duration = 45000L - banner.visibleDuration;

                // Make a best effort.
                if (duration < 0)
                {
                    duration = 1000;
                }

                banner.handler.postDelayed(banner.timeoutTask, duration);
            }

            return;
        }

        // Visible time is added only when the banner leaves VISIBLE, measured from the last
        // VISIBLE call; zero marks it hidden, so a second hide adds nothing.
        if (banner.lastVisibleTime != 0)
        {
            banner.visibleDuration += SystemClock.uptimeMillis() - banner.lastVisibleTime;
            banner.lastVisibleTime = 0;
        }
        banner.cancelRefresh();
    }


    /**
     * Resets the visible duration.
     *
     * @param banner The banner.
     * @return Always zero.
     */
    static long resetVisibleDuration(final AirnowAppBanner banner)
    {
        banner.visibleDuration = 0L;

        return 0L;
    }


    /**
     * Destroys the AppBanner and all its contents.
     */
    public void destroy() {
        // Tell the timeout task to stop rescheduling itself.
        this.destroyed.set(true);

        // Unregister the screen state receiver.
        try {
            // unregisterReceiver throws if the receiver is not registered, for example on a second
            // destroy() from both detach and an explicit call.
            bannerView.getContext().unregisterReceiver(this.screenReceiver);
        } catch (final Exception ignored) { }

        // Disable the visibility listener.
        this.bannerView.removeOnWindowVisibilityChangedListener(this.visibilityListener);

        // Clear the handler's message queue.
        handler.removeCallbacksAndMessages(null);

        // Close the ad.
        if (loaded.get() && adController.cancel() && this.listener != null)
        {
            this.listener.onAdClosed();
        }
    }


    /**
     * Requests an ad.<br>
     * <br>
     * <b>NOTE:</b> Subsequent requests to load will be suppressed if an ad view is already active.
     */
    public void load()
    {
        // compareAndSet makes load() one-shot per instance. loaded is never reset, so later calls
        // only report "Ad already active".
        if (! this.loaded.compareAndSet(false, true))
        {
            if (this.listener != null)
            {
                this.listener.onAdLoadFailure("Ad already active");
            }

            return;
        }

        final int windowWidth = DisplayInfo.getScreenWidthDp(this.container.getContext());
        final int windowHeight = DisplayInfo.getScreenHeightDp(this.container.getContext());

        // The requested size is used only when it is at least 300 x 50, and is capped by the
        // screen in dp. For example, setSize(728, 90) on a 411 dp wide screen gives 411 x 90. The
        // provider takes height before width.
        if (this.width > 299 && this.height > 49)
        {
            adController = new AppBannerProvider(activity, requestAgent, placementName, Math.min(windowHeight, this.height), Math.min(windowWidth, this.width));
        }
        else
        {
            // Zero sizes leave the choice of size to the provider.
            adController = new AppBannerProvider(activity, requestAgent, placementName, 0, 0);
        }

        adController.start(new AppBannerAdListener(this));
    }


    /**
     * Sets the banner ad listener.
     *
     * @param listener The ad listener.
     */
    public void setBannerAdListener(final AirnowBannerAdListener listener)
    {
        this.listener = listener;
    }


    /**
     * Sets the placement name.
     *
     * @param placementName The placement name.
     */
    public void setPlacementName(final String placementName)
    {
        this.placementName = placementName;
    }


    /**
     * Sets the request agent.
     *
     * @param requestAgent The new request agent.
     */
    public void setRequestAgent(final String requestAgent)
    {
        this.requestAgent = requestAgent;
    }


    /**
     * Sets the banner size.<br>
     * <br>
     * Sizes smaller than 300 x 50 are ignored and the default size is used.
     *
     * @param width The width.
     * @param height The height.
     */
    public void setSize(final int width, final int height)
    {
        // The values are not checked here. load() checks them, so call this before load().
        this.width = width;
        this.height = height;
    }
}
