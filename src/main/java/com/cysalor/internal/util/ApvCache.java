/*
 * Keeps a fixed "apv/" directory under the app's files directory, and empties it or deletes single
 * files. The public path is set lazily once, so callers can read it after ensureDir.
 */
package com.cysalor.internal.util;

import android.content.Context;

import java.io.File;

public final class ApvCache {
    public static String apvDir;

    public static void clearCache(Context context) {
        ensureDir(context);
        File dir = new File(apvDir);
        if (dir.isDirectory()) {
            for (String file : dir.list()) {
                new File(dir, file).delete();
            }
        }
    }

    public static void deleteFile(String filename) {
        new File(filename).delete();
    }

    public static void ensureDir(Context context) {
        if (apvDir == null) {
            apvDir = context.getFilesDir() + "/apv/";
            new File(apvDir).mkdirs();
        }
    }
}
