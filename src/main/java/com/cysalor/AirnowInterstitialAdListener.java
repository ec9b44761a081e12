package com.cysalor;

/**
 * Inherits all the callbacks of {@link AirnowAdListener} and
 * adds the <code>onAdShowFailure</code> callback.
 */
public interface AirnowInterstitialAdListener extends AirnowAdListener
{
    /**
     * Occurs when the ad fails to show.
     *
     * @param error The error message.
     */
    void onAdShowFailure(String error);
}
