/*
 * Stores a loaded creative on the rewarded ad, sets its loaded flag and then reports success. An
 * error only reports its message and leaves the stored state unchanged.
 */
package com.cysalor;

import com.cysalor.internal.ad.AdCallback;
import com.cysalor.internal.ad.AdCreative;

final class RewardedLoadListener implements AdCallback {
    final AirnowRewarded rewarded;

    RewardedLoadListener(AirnowRewarded rewarded) {
        this.rewarded = rewarded;
    }

    @Override
    public final void onCreative(AdCreative creative) {
        this.rewarded.ad = creative;
        this.rewarded.loaded.set(true);

        if (this.rewarded.listener != null) {
            this.rewarded.listener.onAdLoadSuccess();
        }
    }

    @Override
    public final void onError(Exception ex) {
        // getMessage() may return null, and that null is passed on to the listener.
        if (this.rewarded.listener != null) {
            this.rewarded.listener.onAdLoadFailure(ex.getMessage());
        }
    }
}
