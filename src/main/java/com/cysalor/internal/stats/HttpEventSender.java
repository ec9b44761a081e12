/*
 * Sends a statistics event as a request with no body to the event's URL, and reports whether the
 * server answered 200 OK.
 */
package com.cysalor.internal.stats;

import android.net.TrafficStats;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpEventSender implements EventSender {

    @Override
    public boolean send(StatisticsEvent statisticsEvent, String userAgent) throws IOException {

        HttpURLConnection urlConnection = null;
        boolean result = false;

        URL url;
        int responseCode;

        // Tags this thread's traffic for Android's per-tag network accounting, using the thread's
        // hash code as the tag.
        TrafficStats.setThreadStatsTag(Thread.currentThread().hashCode());

        try {
            url = new URL(statisticsEvent.url);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setRequestProperty("connection", "close");
            urlConnection.addRequestProperty("User-Agent", userAgent);
            urlConnection.setRequestMethod(statisticsEvent.method);
            urlConnection.setUseCaches(false);
            urlConnection.setDoOutput(false);
            // Five-second limits apply to connecting and to reading, so a stalled endpoint fails
            // with an IOException instead of holding the sending thread.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);

            responseCode = urlConnection.getResponseCode();

            // Only 200 counts as sent; any other code, such as 204, gives false without an
            // exception.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }
}
