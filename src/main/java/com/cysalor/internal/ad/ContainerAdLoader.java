package com.cysalor.internal.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.cysalor.ResettableAdListener;
import com.cysalor.internal.util.AdContainer;
import com.cysalor.internal.error.HttpStatusException;
import com.cysalor.internal.error.SdkException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base class for ad loading that is capable of loading ad content to the existing container.
 */
public abstract class ContainerAdLoader extends AdLoader {
    /**
     * Container that contains the currentAd view
     */
    protected AdContainer container;

    /**
     * Set by attachAd; the visibility callbacks assume an attach has already happened.
     */
    private AdViewHolder currentAd;

    /**
     * Claimed by attachAd and reset by cancel; while it is set, a second attach fails and the
     * listener gets an error.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Whether the ad is loaded again when the listener asks for a reload
     */
    boolean reloadOnDetach = true;

    /**
     * Main-looper handler for visibility timeouts; cancel removes all of them.
     */
    private final Handler handler;

    public ContainerAdLoader(@NonNull Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs when the container attaches; if the ad is still not visible, it stops listening and
     * checks again after 10 s.
     */
    private void onContainerAttached(AdContainer container) {
        if (currentAd.isVisible()) {
            currentAd.isLoaded();
        } else {
            container.setOnAttachListener(null);
            scheduleTimeout();
        }
    }

    protected abstract View createView(Context appContext, AdCreative ad) throws SdkException;

    protected abstract AdViewHolder createAdView(AdContainer container, View view,
                                                 AdCreative ad, AdListener listener)
            throws SdkException;

    /** Load ad to the container.
     * Cancels current load request if any.
     *
     * @param listener    Ad loading listener
     */
    public final void load(ResettableAdListener listener) {
        start(new ContainerLoadCallback(this, listener));
    }

    /**
     * Set up existing ad to the existing container.
     *
     * @param container   Container
     * @param ad          Creative Ad
     * @param listener    Ad loading listener
     */
    public final boolean attach(AdContainer container, AdCreative ad, ResettableAdListener listener) {
        return attachAd(container, null, ad, listener);
    }

    private boolean attachAd(AdContainer container, View view,
                             AdCreative adResponse, ResettableAdListener listener) {
        Exception error;
        if (loading.compareAndSet(false, true)) {
            // this.container is set only once; a later attach to another container fails.
            if (this.container != null) {
                if (this.container != container) {
                    listener.onAdFailed(new HttpStatusException("Container was changed!"));
                    return false;
                }
            } else {
                this.container = container;
            }
            try {
                // Uses the given view when present, otherwise builds one from the creative.
                currentAd = createAdView(container, view == null ? createView(context, adResponse) : view,
                        adResponse, new AdListenerBridge(this, listener));
                // Three cases: already visible; not attached yet, so wait for attach; attached but
                // not visible, so check again after 10 s.
                if (currentAd.isVisible()) {
                    currentAd.isLoaded();
                } else if (!container.isAttachedToWindow()) {
                    container.setOnAttachListener(() -> onContainerAttached(container));
                } else {
                    scheduleTimeout();
                }
                return true;
            } catch (Exception e) {
                error = e;
            }
        } else {
            error = new HttpStatusException("Can't setUp ad to container. Container already contains ad.");
        }
        listener.onAdFailed(error);
        return false;
    }

    /**
     * Once container is attached or detached we schedule timeout to wait for view visibility
     */
    private void scheduleTimeout() {
        // Re-checks every 10000 ms while the container is attached but the ad is not visible.
        handler.postDelayed(() -> waitForAttach(), 10000);
    }

    /**
     * Wait for container to be attached back again
     */
    private void waitForAttach() {
        // While attached but invisible, keep polling; once detached, wait for the next attach
        // instead of polling.
        if (currentAd.isVisible()) {
            currentAd.isLoaded();
        } else if (container.isAttachedToWindow()) {
            scheduleTimeout();
        } else {
            container.setOnAttachListener(() -> onDetachTimeout());
        }
    }

    /**
     * Wait for container to be attached back again after previously fired detach timeout
     */
    private void onDetachTimeout() {
        if (currentAd.isVisible()) {
            currentAd.isLoaded();
        } else {
            container.setOnAttachListener(null);
            scheduleTimeout();
        }
    }

    @Override
    public final Context getContext() {
        return context;
    }

    @Override
    public final boolean cancel() {
        // Pending timeouts are removed first so no visibility check runs after cancel.
        handler.removeCallbacksAndMessages(null);
        super.cancel();
        // refresh runs only if an attach was in effect; resetting the flag also lets a later
        // attach succeed.
        if (loading.compareAndSet(true, false) && currentAd != null) {
            currentAd.refresh();
            return true;
        }
        return false;
    }

    public final AdContainer getContainer() {
        return container;
    }
}
