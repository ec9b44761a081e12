/*
 * Holds a response's body bytes, status code and header map in final fields, stored as passed
 * without copying.
 */
package com.cysalor.internal.util.http;

import java.util.HashMap;

public final class HttpResponse {
    public final byte[] body;
    private final HashMap<String, String> headers;
    public final int statusCode;

    public HttpResponse(byte[] body, int statusCode, HashMap<String, String> headers) {
        this.body = body;
        this.statusCode = statusCode;
        this.headers = headers;
    }
}
