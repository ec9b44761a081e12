/*
 * Downloads a URL synchronously with HttpClient and an HttpRequestSpec, so the body is gunzipped.
 * It returns an empty array when the request or the status check throws.
 */
package com.cysalor.internal.ads.types.container;

import com.cysalor.internal.check.ResponseChecker;
import com.cysalor.internal.error.SdkException;
import com.cysalor.internal.util.http.HttpClient;
import com.cysalor.internal.util.http.HttpResponse;

import java.io.IOException;

public final class UrlFetcher {
    public UrlFetcher() {
    }

    public static byte[] fetchBytes(String url) {
        try {
            HttpResponse response = (new HttpClient()).execute(new HttpRequestSpec(url));
            ResponseChecker.checkStatusCode(response.statusCode);
            return response.body;
        } catch (SdkException | IOException exc) {
            return new byte[0];
        }
    }
}
