package com.cysalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.cysalor.internal.InlineBannerProvider;
import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ads.types.overlay.BannerData;
import com.cysalor.internal.util.CloseButtonView;
import com.cysalor.internal.util2.BoolUtils;
import com.cysalor.internal.util2.DisplayInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class manages the banner ad and its interaction with the loaded ad.
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"} )
public class AirnowBanner extends CloseButtonView {
    /** The application context. */
    private Context appContext;

    /** Stores the intended container's height. */
    int adHeight = 0;

    /** Ad controller. */
    InlineBannerProvider adController;

    /** Used to make sure we can't reload more than once. */
    private final AtomicBoolean loaded = new AtomicBoolean(false);

    /** The listener. */
    AirnowBannerAdListener listener;

    /** The placement name. */
    private String placementName;

    /** The request agent to use. */
    private String requestAgent;

    /** True, if the ad has been destroyed. */
    final AtomicBoolean destroyed = new AtomicBoolean(false);

    /** The requested height. */
    private int height = 0;

    /** The requested width. */
    private int width = 0;

    /** The last known window visibility. */
    int lastWindowVisibility;

    /** How long the ad has been visible since the last reset. */
    long visibleDuration;

    /** The time at which the ad last became visible. */
    long visibleSince;

    /** Stores the intended container's width. */
    int adWidth = 0;

    /** Private handler that's used to post refresh events. */
    final Handler handler = new Handler(Looper.getMainLooper());

    /** A receiver to detect when the screen is turned on and off. */
    private BroadcastReceiver screenReceiver;

    /** Supports stopping/starting the refresh. */
    Runnable timeoutTask;


    // Every constructor ends in init(), which registers a receiver. Each instance must reach
    // destroy(), which detaching does, to unregister it.
    public AirnowBanner(final Context context) {
        super(context);
        init();
    }


    public AirnowBanner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public AirnowBanner(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public AirnowBanner(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }


    /**
     * Registers the screen state receiver.
     */
    private void registerScreenReceiver() {
        this.screenReceiver = new ScreenStateReceiver(this);

        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The receiver is registered on the application context, and destroy() unregisters it on
        // that same context.
        this.appContext.registerReceiver(this.screenReceiver, filter);
    }


    /**
     * Stores the ad size of a banner creative, limited to the screen size.
     *
     * @param banner The banner.
     * @param creative The ad creative.
     */
    static void updateAdSize(final AirnowBanner banner, final AdCreative creative) {
        if (creative instanceof BannerData) {
            final int screenWidth = DisplayInfo.getScreenWidthDp(banner.getContext());
            final int screenHeight = DisplayInfo.getScreenHeightDp(banner.getContext());
            final BannerData bannerAd = (BannerData) creative;
            final int creativeWidth = bannerAd.getWidth();
            final int creativeHeight = bannerAd.getHeight();

            // A screen size of 0 or less is treated as unknown, and the creative size is used
            // unchanged. For example, a 320 x 50 creative on a 300 dp screen is stored as 300 x
            // 50. Creatives that are not BannerData leave the previous size.
            banner.adWidth = screenWidth > 0 ? Math.min(screenWidth, creativeWidth) : creativeWidth;
            banner.adHeight = screenHeight > 0 ? Math.min(screenHeight, creativeHeight) : creativeHeight;
        }
    }


    /**
     * Initialize the view.
     */
    private void init() {
        this.appContext = getContext().getApplicationContext();
        this.visibleDuration = 0;
        // A view not yet attached reports GONE here. The first attach to a visible window
        // therefore counts as a change and starts visibility tracking.
        this.lastWindowVisibility = getWindowVisibility();

        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        setLayoutParams(layoutParams);
        registerScreenReceiver();
        // Detaching from the window calls destroy(), which stops the refresh and the receiver.
        addOnDetachListener(this::destroy);
    }


    /**
     * Resizes the view for the creative, attaches the creative and notifies the listener.
     *
     * @param banner The banner.
     * @param creative The ad creative.
     */
    static void showAd(final AirnowBanner banner, final AdCreative creative) {
        // The view is resized for the creative before attach.
        banner.resizeContainer(creative);
        banner.adController.attach(banner, creative, new BannerListener(banner, creative));

        if (banner.listener != null) {
            banner.listener.onAdOpened();
        }
    }


    /**
     * Cancels the timeout task.
     */
    void cancelTimeout() {
        // timeoutTask stays null until a refresh has been scheduled.
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
    }


    /**
     * Resets the visible duration.
     *
     * @param banner The banner.
     * @return Always zero.
     */
    static long resetVisibleDuration(final AirnowBanner banner) {
        banner.visibleDuration = 0L;

        return 0L;
    }


    /**
     * Updates the ad visibility as it's necessary to stop the auto-refresh when
     * {@link #lastWindowVisibility} is not set to {@link View#VISIBLE} (0x00000000).
     *
     * @param visibility The visibility state.
     */
    final void setAdVisibility(final int visibility) {
        if (visibility == View.VISIBLE) {
            visibleSince = SystemClock.uptimeMillis();
            if (timeoutTask != null) {
                cancelTimeout();

                // This is the time left in the 45-second visible budget. For example, 20000 ms
                // already visible posts the task after 25000 ms. A negative result becomes 1 s,
                // while zero posts at once.
                long duration = 45000L - visibleDuration;

                // Make a best effort.
                if (duration < 0) { duration = 1000; }

                handler.postDelayed(timeoutTask, duration);
            }
        } else {
            // Visible time accumulates only on leaving VISIBLE, measured from visibleSince; zero
            // marks it hidden, so a second hide adds nothing.
            if (visibleSince != 0) {
                visibleDuration += SystemClock.uptimeMillis() - visibleSince;
                visibleSince = 0;
            }
            cancelTimeout();
        }
    }


    /**
     * Destroys the banner view and stops the timeout task
     * to prevent it from refreshing the ad.
     */
    public void destroy() {
        // Tell the timeout task to stop rescheduling itself.
        this.destroyed.set(true);

        // Unregister the screen state receiver.
        try {
            // unregisterReceiver throws if the receiver is already gone, for example when
            // destroy() runs from both detach and an explicit call.
            appContext.unregisterReceiver(screenReceiver);
        } catch (final Exception ignored) { }

        // Clear the handler's message queue.
        handler.removeCallbacksAndMessages(null);

        // Close the ad.
        if (loaded.get() && adController.cancel()) {
            this.destroyContainer();

            if (this.listener != null) {
                this.listener.onAdClosed();
            }
        }
    }


    /**
     * Returns the height of the loaded ad.
     *
     * @return The ad height.
     */
    public int getAdHeight() { return this.adHeight; }


    /**
     * Returns the width of the loaded ad.
     *
     * @return The ad width.
     */
    public int getAdWidth() { return this.adWidth; }


    /**
     * Requests an ad.<br>
     * <br>
     * <b>NOTE:</b> Subsequent requests to load will be suppressed if an ad view is already active.
     */
    public void load() {
        // load() runs once per instance. loaded is never reset, so repeat calls only report
        // failure.
        if (! this.loaded.compareAndSet(false, true)) {
            if (this.listener != null) {
                this.listener.onAdLoadFailure("Ad already active");
            }

            return;
        }

        final int windowWidth = DisplayInfo.getScreenWidthDp(this.appContext);
        final int windowHeight = DisplayInfo.getScreenHeightDp(this.appContext);

        // Sizes below 300 x 50 fall back to 0 x 0, and the provider chooses. Valid sizes are
        // capped by the screen in dp. The provider takes height before width.
        if (this.width > 299 && this.height > 49) {
            // We won't allow the size to exceeded the size of the window.
            final int adWidth = Math.min(windowWidth, this.width);
            final int adHeight = Math.min(windowHeight, this.height);

            this.adController = new InlineBannerProvider(appContext, this.requestAgent, this.placementName, adHeight, adWidth);
        } else {
            this.adController = new InlineBannerProvider(appContext, this.requestAgent, this.placementName, 0, 0);
        }

        this.adController.start(new BannerLoadListener(this));
    }


    /**
     * Listens to window visibility changes.
     *
     * @param visibility One of {@link View#VISIBLE},
     *                   {@link View#INVISIBLE}, or {@link View#GONE}.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Repeated reports of the same visibility are dropped, so visible time is not counted
        // twice and the timer is not restarted.
        if (BoolUtils.differs(lastWindowVisibility, visibility)) {
            lastWindowVisibility = visibility;
            this.setAdVisibility(lastWindowVisibility);
        }
    }


    /**
     * Sets the banner ad listener.
     *
     * @param listener The banner ad listener.
     */
    public void setBannerAdListener(final AirnowBannerAdListener listener) {
        this.listener = listener;
    }


    /**
     * Sets the placement name.
     *
     * @param placementName The placement name.
     */
    public void setPlacementName(final String placementName) {
        this.placementName = placementName;
    }


    /**
     * Sets the request agent.
     *
     * @param requestAgent The new request agent.
     */
    public void setRequestAgent(final String requestAgent) {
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
    public void setSize(final int width, final int height) {
        // The values are validated only in load(), so they must be set before it.
        this.width = width;
        this.height = height;
    }
}
