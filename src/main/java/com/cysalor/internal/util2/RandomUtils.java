/*
 * Builds a string of len random lowercase letters a to z, using a new Random per call. A len of 0
 * or less gives an empty string.
 */
package com.cysalor.internal.util2;

import java.util.Random;

/**
 * Helper methods for creating random data.
 */
public final class RandomUtils {

    public static String randomLetters(int len) {
        Random random = new Random();
        StringBuilder result = new StringBuilder();
        int val, i;
        for (i = 0; i < len; i++) {
            val = random.nextInt(26) + 'a';
            result.append((char) val);
        }
        return result.toString();
    }
}
