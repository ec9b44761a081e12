/*
 * Inflates a gzip-compressed byte array in memory. It returns an empty array both for empty input
 * and for data that fails to decompress, so callers cannot tell the two apart.
 */
package com.cysalor.internal.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class GzipUtils {
    public static byte[] decompress(byte[] data) {
        // Checked first because GZIPInputStream throws on a stream with no gzip header.
        if (data.length == 0) {
            return new byte[0];
        }
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
             ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
             GZIPInputStream gZIPInputStream = new GZIPInputStream(byteArrayInputStream)) {
            byte[] buffer = new byte[1024];
            while (true) {
                int read = gZIPInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(buffer, 0, read);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
