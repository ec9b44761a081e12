/*
 * Executes a NetworkRequest over HttpURLConnection and wraps the status, headers and body in an
 * HttpResponse. In test mode, a canned body can replace the call for requests under the base URL.
 * Otherwise request headers are copied and the body is encrypted by the request before sending.
 * Gzip-encoded responses are passed back through the request's decrypt.
 */
package com.cysalor.internal.util.http;

import android.net.TrafficStats;
import android.text.TextUtils;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.ad.NetworkRequest;
import com.cysalor.internal.util2.AdUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public final class HttpClient implements HttpExecutor {
    /**
     * Stored Base64-encoded and decoded on each use, both by getBaseUrl and by the test-mode
     * check.
     */
    public static String baseUrlEncoded = "aHR0cHM6Ly9hcGkuYWlybm93bWVkaWEuY29t";
    public static String testBody = "";
    /**
     * Must be true, together with a non-empty testBody, for a canned response to be returned.
     */
    private static boolean testEnabled;

    public static String getBaseUrl() {
        return AdUtils.decodeBase64String(baseUrlEncoded);
    }

    private static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream
                byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (true) {
            int read = inputStream.read(buffer);
            if (read < 0) {
                break;
            }
            byteArrayOutputStream.write(buffer, 0, read);
        }
        byteArrayOutputStream.flush();
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public final HttpResponse execute(NetworkRequest networkRequest) throws IOException {
        if (AirnowSdk.isTestModeEnabled()) {
            HttpResponse httpResponse;
            if (!testEnabled || TextUtils.isEmpty(testBody)) {
                httpResponse = null;
            } else {
                httpResponse = new HttpResponse(testBody.getBytes(), HttpURLConnection.HTTP_OK, new HashMap<>());
            }
            // Requests to other hosts still go to the network in test mode. The canned body is
            // returned as a 200 with no headers.
            if (httpResponse != null && networkRequest.getUrl().toString().startsWith(AdUtils.decodeBase64String(baseUrlEncoded))) {
                return httpResponse;
            }
        }
        // Tags socket traffic from this thread with the thread's hash code so platform traffic
        // statistics can attribute it.
        TrafficStats.setThreadStatsTag(Thread.currentThread().hashCode());
        URLConnection openConnection = networkRequest.getUrl().openConnection();
        try {
            for (Map.Entry<String, String> entry : networkRequest.getHeaders().entrySet()) {
                openConnection.addRequestProperty(entry.getKey(), entry.getValue());
            }
            ((HttpURLConnection) openConnection).setRequestMethod(networkRequest.getContentType());
            openConnection.setUseCaches(false);
            openConnection.setConnectTimeout(10000);
            openConnection.setReadTimeout(10000);
            // An empty body sends nothing and leaves output off. A non-empty body is encrypted and
            // its stream closed before the response code is read.
            byte[] body = networkRequest.getBody();
            if (body.length > 0) {
                openConnection.setDoOutput(true);
                byte[] encrypted = networkRequest.encrypt(body);
                try (OutputStream outputStream = openConnection.getOutputStream()) {
                    outputStream.write(encrypted);
                }
            }
            int responseCode = ((HttpURLConnection) openConnection).getResponseCode();
            HashMap<String, String> headers = new HashMap<>();
            // Only one value per header name is kept, and the map may include the null key
            // HttpURLConnection uses for the status line.
            for (String headerName : openConnection.getHeaderFields().keySet()) {
                headers.put(headerName, openConnection.getHeaderField(headerName));
            }
            // For error statuses getInputStream throws IOException, which reaches the caller after
            // disconnect.
            try (InputStream inputStream = openConnection.getInputStream()) {
                byte[] responseBody = readBytes(inputStream);
                if ("gzip".equals(openConnection.getContentEncoding())) {
                    responseBody = networkRequest.decrypt(responseBody);
                }
                return new HttpResponse(responseBody, responseCode, headers);
            }
        } finally {
            if (openConnection != null) {
                ((HttpURLConnection) openConnection).disconnect();
            }
        }
    }
}
