/*
 * Streams the body of an HTTP GET into a file and reports success as a boolean without throwing. A
 * non-200 status, an I/O error or any other exception yields false, and an HTTP connection is
 * disconnected in every case.
 */
package com.cysalor.internal.util;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public final class FileDownloader {
    public static boolean downloadFile(String url, String outPath) {
        URLConnection connection = null;
        try {
            // The cast assumes an http or https URL. Any other scheme fails the cast, lands in the
            // outer catch and returns false; the finally block does not cast such a connection.
            connection = new URL(url).openConnection();
            ((HttpURLConnection) connection).setRequestMethod("GET");
            // Each timeout is five seconds, so a stalled connect or read fails the download
            // instead of blocking.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            connection.setDefaultUseCaches(false);
            // Any status other than 200, such as 204 or 404, returns false before the output file
            // is opened.
            if (((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            try (InputStream inputStream = new BufferedInputStream(connection.getInputStream(), 8192);
                 OutputStream outputStream = new FileOutputStream(outPath)) {
                byte[] buffer = new byte[1024];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
            } catch (IOException e) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }
}
