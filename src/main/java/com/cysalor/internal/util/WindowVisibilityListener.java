package com.cysalor.internal.util;

/**
 * Listener invoked when an {@link AdContainer}'s window visibility changes.
 */
public interface WindowVisibilityListener
{
    /**
     * Triggered when the view's window visibility changes.
     *
     * @param visibility the updated window visibility.
     */
    void onVisibilityChanged(int visibility);
}
