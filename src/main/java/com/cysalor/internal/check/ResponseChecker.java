/*
 * Rejects every HTTP status except exactly 200, so even 201 or 204 throws a message-less
 * HttpStatusException.
 */
package com.cysalor.internal.check;

import com.cysalor.internal.error.HttpStatusException;

import java.net.HttpURLConnection;

public final class ResponseChecker {

    public static void checkStatusCode(int code) throws HttpStatusException {
        if (code != HttpURLConnection.HTTP_OK) {
            throw new HttpStatusException();
        }
    }

}
