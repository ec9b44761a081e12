package com.cysalor.internal.util;

/**
 * Listener invoked when a {@link AdContainer} is detached from a window.
 */
public interface DetachListener {

    /**
     * Triggered when the view is detached from its window.
     */
    void onDetach();
}
