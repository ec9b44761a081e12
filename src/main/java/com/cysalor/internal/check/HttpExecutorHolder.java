/*
 * Wraps one HttpExecutor in a final field, so it can be handed around as a single value that never
 * changes.
 */
package com.cysalor.internal.check;

import com.cysalor.internal.util.http.HttpExecutor;

/**
 * Holds one HttpExecutor reference, fixed at construction; it is null if null was passed.
 */
public final class HttpExecutorHolder {
    public final HttpExecutor executor;

    public HttpExecutorHolder(HttpExecutor executor) {
        this.executor = executor;
    }

}
