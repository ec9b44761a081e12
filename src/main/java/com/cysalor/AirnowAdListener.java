package com.cysalor;

/**
 * Receives notice events during the lifecycle of an Ad.
 */
public interface AirnowAdListener
{
    /** The ad was clicked. */
    void onAdClicked();

    /** The ad was closed. */
    void onAdClosed();

    /** The ad has completed. */
    void onAdCompleted();

    /** Occurs when the user switches to an external app from the ad. */
    void onAdLeaveApplication();

    /**
     * Occurs when the Ad fails to load.
     *
     * @param error The error message.
     */
    void onAdLoadFailure(String error);

    /** Occurs when the Ad is loaded. */
    void onAdLoadSuccess();

    /** The ad is being displayed. */
    void onAdOpened();
}
