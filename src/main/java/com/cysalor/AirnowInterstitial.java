package com.cysalor;

import android.content.Context;
import android.os.Messenger;

import com.cysalor.internal.InterstitialProvider;
import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ads.types.bridge.InterstitialActivity;
import com.cysalor.internal.ads.types.bridge.InterstitialAd;
import com.cysalor.internal.ads.types.container.FullscreenOrientationHandler;
import com.cysalor.internal.ads.types.container.InlineVastAd;
import com.cysalor.internal.util2.AdUtils;
import com.cysalor.internal.util.helpers.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class controls the loading and showing of interstitial ads.
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"} )
public class AirnowInterstitial
{
    /** The ad creative. */
    AdCreative ad;

    /** The listener that we notify of callbacks. */
    AirnowInterstitialAdListener listener;

    /** The ad controller. */
    private InterstitialProvider adController;

    /** The request agent to use to place ad calls. */
    private String requestAgent;

    /** Whether a load has been started. */
    private final AtomicBoolean loading = new AtomicBoolean(false);

    /** Used to make sure we can't show more than once. */
    final AtomicBoolean loaded = new AtomicBoolean(false);

    /** The application context. */
    private final Context context;

    /** The placement name. */
    private String placementName;

    // placementName stays null with this constructor and is passed to the provider unchanged.
    public AirnowInterstitial(Context context) {
        Preconditions.checkNotNull(context, "Context cannot be null.");

        // Only the application context is kept. That is why AirnowActivity.start adds NEW_TASK.
        this.context = context.getApplicationContext();
    }

    /**
     * Creates a new interstitial ad for the specified placement name.
     *
     * @param context The context.
     * @param placementName The placement name.
     */
    public AirnowInterstitial(final Context context, final String placementName)
    {
        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(placementName, "Placement name cannot be null or empty.");

        this.context = context.getApplicationContext();
        this.placementName = placementName;
    }


    /**
     * Stops any asynchronous operations that are in-flight and clears the listener.
     */
    public void destroy() {
        this.listener = null;

        // loading guards the cancel, since adController exists only after the first load().
        if (this.loading.get()) { this.adController.cancel(); }
    }


    /**
     * Indicates whether an interstitial ad is loaded and ready to be shown.
     *
     * @return True if the ad is loaded and ready to show.
     */
    public boolean isLoaded() { return this.loaded.get(); }


    /**
     * Requests an ad.
     */
    public void load() {
        // A new load cancels any in-flight request before the controller is replaced.
        if (this.loading.get()) { this.adController.cancel(); }

        // loaded is cleared first, so show() cannot display the previous ad while the new one
        // loads.
        this.loaded.set(false);
        this.adController = new InterstitialProvider(this.context, this.requestAgent, this.placementName);
        this.loading.set(true);
        this.adController.start(new InterstitialLoadListener(this));
    }


    /**
     * Sets the interstitial ad listener.
     *
     * @param listener The new interstitial ad listener.
     */
    public void setInterstitialAdListener(final AirnowInterstitialAdListener listener) {
        this.listener = listener;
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
     * Tries to show the ad.<br>
     * <br>
     * <b>NOTE:</b> Once shown, {@link #load()} must be called
     * again to retrieve another ad.
     */
    public void show() {
        if (this.loaded.get()) {
            // loaded is cleared before launching, so a second show() cannot start the same ad
            // again.
            this.loaded.set(false);

            // The wrapper gets the listener set at this moment. A later setInterstitialAdListener
            // does not reach this showing.
            final Messenger messenger =
                AdUtils.createAdEventMessenger(new InterstitialListenerWrapper(this, this.listener));

            // Only type ids 7 and 2 are launched. Any other id consumes loaded without showing
            // anything or calling the listener.
            if (this.ad.getAdTypeId() == InterstitialAd.TYPE_ID) {
                AirnowActivity.start(this.context, new InterstitialActivity((InterstitialAd) this.ad), messenger);
            } else if (this.ad.getAdTypeId() == InlineVastAd.TYPE_ID) {
                AirnowActivity.start(this.context, new FullscreenOrientationHandler((InlineVastAd) this.ad), messenger);
            }
        }
    }
}
