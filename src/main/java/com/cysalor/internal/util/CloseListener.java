package com.cysalor.internal.util;

/**
 * Listener invoked when an {@link AdContainer}'s close button is tapped.
 */
public interface CloseListener {

    /**
     * Triggered when the view is closed.
     */
    void onClose();
}
