/*
 * Stores a loaded creative on the interstitial and sets its loaded flag before notifying the
 * listener. A failure only passes on the exception message.
 */
package com.cysalor;

import com.cysalor.internal.ad.AdCallback;
import com.cysalor.internal.ad.AdCreative;

final class InterstitialLoadListener implements AdCallback {
    final AirnowInterstitial interstitial;

    InterstitialLoadListener(AirnowInterstitial interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public final void onCreative(AdCreative creative) {
        // Set before the flag and the callback, so a listener reacting to success finds the
        // creative already in place.
        this.interstitial.ad = creative;
        this.interstitial.loaded.set(true);

        if (this.interstitial.listener != null) {
            this.interstitial.listener.onAdLoadSuccess();
        }
    }

    @Override
    public final void onError(Exception ex) {
        // Failure leaves ad and loaded untouched, so a previously loaded creative stays available.
        if (this.interstitial.listener != null) {
            this.interstitial.listener.onAdLoadFailure(ex.getMessage());
        }
    }
}
