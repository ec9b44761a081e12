/*
 * Sends a NetworkRequest and returns its HttpResponse, throwing IOException on failure.
 */
package com.cysalor.internal.util.http;

import com.cysalor.internal.ad.NetworkRequest;

import java.io.IOException;

public interface HttpExecutor {
    HttpResponse execute(NetworkRequest request) throws IOException;
}
