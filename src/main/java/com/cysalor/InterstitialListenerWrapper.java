/*
 * Forwards interstitial events to a delegate listener while keeping a reference to the owning
 * interstitial.
 */
package com.cysalor;

final class InterstitialListenerWrapper extends ForwardingInterstitialAdListener {

    final AirnowInterstitial interstitial;

    InterstitialListenerWrapper(AirnowInterstitial interstitial, AirnowInterstitialAdListener listener) {
        super(listener);
        this.interstitial = interstitial;
    }
}
