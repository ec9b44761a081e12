/*
 * Fails fast on null and returns the argument, so a caller can check and assign in one expression.
 */
package com.cysalor.internal.util.helpers;

/**
 * Argument checks for the public ad classes.
 */
public final class Preconditions {

    /**
     * Throws NullPointerException with the given message when ref is null.
     *
     * @return ref itself.
     */
    public static <T> T checkNotNull(T ref, String message) {
        if (ref == null) {
            throw new NullPointerException(message);
        }
        return ref;
    }
}
