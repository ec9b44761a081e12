/*
 * Produces the lowercase MD5 hex of a string's default-charset bytes, returning the caller's
 * default only when MD5 is unavailable.
 */
package com.cysalor.internal.util2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {

    public static String md5Hex(String input, String defaultValue) {
        String md5 = defaultValue;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Each byte is masked to 0..255 and left-padded to two digits, e.g. 0x0A gives "a"
                // and then "0a", so a successful result has 32 characters.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2) {
                    h.insert(0, "0");
                }
                hexString.append(h);
            }
            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
        }
        return md5;
    }
}
