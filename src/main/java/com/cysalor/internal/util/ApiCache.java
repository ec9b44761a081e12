/*
 * Downloads URLs into a private subdirectory of the app's files directory under random names, and
 * clears or deletes those files. The directory path is computed once on first use and kept in a
 * static field that all methods share.
 */
package com.cysalor.internal.util;

import android.content.Context;

import com.cysalor.internal.util2.HashUtils;
import com.cysalor.internal.util2.RandomUtils;

import java.io.File;

public class ApiCache {
    private static String cacheDir;

    public static String downloadToCache(Context context, String url) {
        ensureCacheDir(context);
        // Each download gets a fresh 12-letter random name appended directly, which works because
        // cacheDir ends with a slash.
        String path = cacheDir + RandomUtils.randomLetters(12);
        if (FileDownloader.downloadFile(url, path)) {
            return path;
        }
        return null;
    }

    public static void clearCache(Context context) {
        ensureCacheDir(context);
        File dir = new File(cacheDir);
        if (dir.isDirectory()) {
            for (String file : dir.list()) {
                new File(dir, file).delete();
            }
        }
    }

    public static void deleteFile(String filename) {
        new File(filename).delete();
    }

    private static void ensureCacheDir(Context context) {
        if (ApiCache.cacheDir == null) {
            // The directory name is an MD5 hex of the class name with a fixed second argument,
            // followed by "api/".
            cacheDir = context.getFilesDir() + "/" + HashUtils.md5Hex(ApiCache.class.getCanonicalName(), "gvkec5jpxmeJRwK") + "api/";
            new File(cacheDir).mkdirs();
        }
    }
}
