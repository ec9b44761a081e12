/*
 * Adapts internal ad events to the public ResettableAdListener. Dismiss and click pass straight
 * through, and failure becomes onAdFailed with an HttpStatusException. Reward events reach the
 * listener only if it is also an ExtendedAdListener. A reload asks the owning loader to load again
 * with the same listener, but only while reloadOnDetach is set.
 */
package com.cysalor.internal.ad;

import androidx.annotation.NonNull;

import com.cysalor.ResettableAdListener;
import com.cysalor.internal.error.HttpStatusException;

/**
 * Bridges internal ad events to the public ad listener.
 */
final class AdListenerBridge implements RewardedAdListener {
    final ContainerAdLoader owner;
    final ResettableAdListener listener;

    AdListenerBridge(@NonNull  ContainerAdLoader owner, @NonNull ResettableAdListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onDismiss() {
        listener.onAdDismissed();
    }

    @Override
    public final void onClick() {
        listener.onAdClick();
    }

    @Override
    public final void onFailure() {
        listener.onAdFailed(new HttpStatusException());
    }

    @Override
    public final void onRewardEarned() {
        // A listener that is not an ExtendedAdListener receives no reward events at all.
        if (listener instanceof com.cysalor.internal.ExtendedAdListener) {
            ((com.cysalor.internal.ExtendedAdListener) listener).onRewardEarned();
        }
    }

    @Override
    public final void onRewardedAdStarted() {
        if (listener instanceof com.cysalor.internal.ExtendedAdListener) {
            ((com.cysalor.internal.ExtendedAdListener) listener).onRewardedAdStarted();
        }
    }

    @Override
    public final void reload() {
        if (owner.reloadOnDetach) {
            owner.load(listener);
        }
    }

    @Override
    public final boolean isLoaded() {
        // Reports the listener's retryable state as the loaded state.
        return listener.isRetryable();
    }
}
