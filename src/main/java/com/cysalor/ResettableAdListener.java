/*
 * Lifecycle listener that also reports whether its load may be retried.
 */
package com.cysalor;

public interface ResettableAdListener extends AdLifecycleListener {
    boolean isRetryable();
}
