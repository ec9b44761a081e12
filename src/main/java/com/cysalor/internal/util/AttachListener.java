package com.cysalor.internal.util;

/**
 * Listener invoked when a {@link AdContainer} is attached to a window.
 */
public interface AttachListener {

    /**
     * Triggered when the view is attached to a window.
     */
    void onAttach();
}
