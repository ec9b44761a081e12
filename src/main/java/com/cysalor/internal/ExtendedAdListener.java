package com.cysalor.internal;

import com.cysalor.ResettableAdListener;

/**
 * Adds visibility callbacks to the retryable lifecycle listener.
 */
public interface ExtendedAdListener extends ResettableAdListener {
    void onAdVisible();

    void onAdHidden();
}
