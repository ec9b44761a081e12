package com.cysalor;

import android.content.Context;
import android.os.Messenger;

import com.cysalor.internal.RewardedProvider;
import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;
import com.cysalor.internal.ads.types.rewarded.RewardedActivityHandler;
import com.cysalor.internal.ads.types.rewarded.RewardedAd;
import com.cysalor.internal.util2.AdUtils;
import com.cysalor.internal.util.helpers.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class controls the loading and showing of a rewarded video ad and its interaction with the loaded ad.
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"} )
public class AirnowRewarded
{
    /** The current ad. */
    AdCreative ad;

    /** Whether a load has been started. */
    private final AtomicBoolean loading = new AtomicBoolean(false);

    /** Prevents us from showing more than once. */
    final AtomicBoolean loaded = new AtomicBoolean(false);

    /** The ad controller. */
    private RewardedProvider adController;

    /** The context. */
    private final Context context;

    /** The rewarded ad listener. */
    AirnowRewardedAdListener listener;

    /** The request agent to use. */
    private String requestAgent;

    /** The reward scheme placement name. */
    private final String placementName;

    /** The user id, if any. */
    private String userId;


    /**
     * Creates a new instance of {@link AirnowRewarded}.
     *
     * @param context The context.
     * @param placementName The placement name.
     */
    public AirnowRewarded(final Context context, final String placementName)
    {
        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(placementName, "Placement name cannot be null or empty.");

        this.context = context.getApplicationContext();
        // The placement name is fixed for the life of the instance. Only the request agent and
        // user id can change between loads.
        this.placementName = placementName;
    }


    /**
     * Stops loading of any in-flight requests and clears the listener.
     */
    public void destroy()
    {
        this.listener = null;

        if (this.loading.get())
        {
            // adController is null until load() has run, and loading is what guards it.
            this.adController.cancel();
        }
    }


    /**
     * Returns the reward that will be used if the loaded ad
     * is shown and successfully viewed.
     *
     * @return The ad reward.
     */
    public AirnowReward getReward()
    {
        if (this.loaded.get())
        {
            // The loaded ad is assumed to be a RewardedAd. Once shown, loaded is false and the
            // failure reward is returned.
            return ((RewardedAd)this.ad).getReward();
        }

        return AirnowReward.failure();
    }


    /**
     * Indicates whether an ad has been successfully loaded.
     *
     * @return True if an ad is loaded and not yet shown, false otherwise.
     */
    public boolean isLoaded()
    {
        return this.loaded.get();
    }


    /**
     * Requests an ad.
     */
    public void load()
    {
        if (this.loading.get())
        {
            this.adController.cancel();
        }

        this.loaded.set(false);
        // userId and requestAgent are read here, so setters called after load() only affect the
        // next load.
        this.adController = new RewardedProvider(this.context, this.requestAgent, this.placementName, this.userId);
        this.loading.set(true);
        this.adController.start(new RewardedLoadListener(this));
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
     * Sets the rewarded ad listener.
     *
     * @param listener The new rewarded ad listener.
     */
    public void setRewardedAdListener(final AirnowRewardedAdListener listener)
    {
        this.listener = listener;
    }


    /**
     * Sets the user id.
     *
     * @param userId The user id.
     */
    public void setUserId(final String userId)
    {
        this.userId = userId;
    }


    /**
     * Tries to show the loaded rewarded video.<br>
     * <br>
     * <b>NOTE:</b> Once the rewarded video ad is shown,
     * {@link #load()} must be called again before {@link #show()}
     * can be used again.
     */
    public void show()
    {
        if (! this.loaded.get())
        {
            return;
        }

        // Cleared before launch, so each loaded ad can be shown once.
        this.loaded.set(false);

        // The reward is read here and handed to the messenger, because getReward() returns the
        // failure reward once loaded is false.
        final Messenger messenger = AdUtils.createRewardEventMessenger(
            new RewardedListenerWrapper(this, this.listener), ((RewardedAd)this.ad).getReward());


        // Only type id 8 is launched. Other ids consume the loaded ad without showing it or
        // calling the listener.
        if (this.ad.getAdTypeId() == RewardedAd.TYPE_ID)
        {
            AirnowActivity.start(this.context, new RewardedActivityHandler((RewardedAd)this.ad), messenger);
        }
    }
}
