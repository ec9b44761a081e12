package com.cysalor.internal.ad;

/**
 * Interface which allows to listen to the ad lifecycle events.
 */
public interface AdListener {
    /**
     * Called when the ad is closed.
     */
    void onDismiss();

    /**
     * Called when ad is clicked.
     */
    void onClick();

    /**
     * Called when an ad fails.
     */
    void onFailure();

    /**
     * Called when ad should be reloaded.
     */
    void reload();

    /**
     * Determines if the ad still loaded.
     * @return  True if loaded, false otherwise.
     */
    boolean isLoaded();
}
