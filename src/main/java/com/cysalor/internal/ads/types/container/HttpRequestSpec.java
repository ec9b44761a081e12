/*
 * Describes a plain HTTP download of one URL for HttpClient. It sends no body, asks for gzip and
 * passes the request bytes through unchanged. The response body goes through GzipUtils.decompress
 * when it comes back.
 */
package com.cysalor.internal.ads.types.container;

import com.cysalor.internal.ad.NetworkRequest;
import com.cysalor.internal.util.GzipUtils;
import com.cysalor.internal.util2.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

final class HttpRequestSpec implements NetworkRequest {
    private final String url;

    public HttpRequestSpec(String url) {
        this.url = url;
    }

    @Override
    public final byte[] encrypt(byte[] request) {
        return request;
    }

    @Override
    public final byte[] decrypt(byte[] response) {
        // Every response is handed to the gzip decompressor, which matches the Accept-Encoding
        // header set below.
        return GzipUtils.decompress(response);
    }

    @Override
    public final URL getUrl() throws MalformedURLException {
        // The URL is parsed on each call, so a malformed string surfaces here as
        // MalformedURLException.
        return new URL(this.url);
    }

    @Override
    public final String getContentType() {
        return "GET";
    }

    @Override
    public final byte[] getBody() {
        // Always an empty array; a fresh one is returned on each call.
        return new byte[0];
    }

    @Override
    public final HashMap<String, String> getHeaders() {
        // A new map is built on each call. The User-Agent comes from NetworkUtils, and the other
        // headers are fixed strings.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", NetworkUtils.getUserAgent());
        headers.put("Charset-Agent", "UTF-8");
        headers.put("connection-Agent", "close");
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }
}
