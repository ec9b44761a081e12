package com.cysalor.internal.util2;

/**
 * Helper functions for booleans and primitives.
 */
public final class BoolUtils {

    /**
     * Compare two ints as if they're booleans and returns whether they differ.
     *
     * @return `true` if ints differ, `false` if they are equal.
     */
    public static boolean differs(int a, int b) {
        // Any non-zero value counts as true: differs(2, 5) is false, differs(0, 3) is true.
        return a != 0 ^ b != 0;
    }

}
