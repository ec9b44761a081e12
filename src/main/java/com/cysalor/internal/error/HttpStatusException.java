/*
 * Checked exception thrown by ResponseChecker for any non-200 status; it sits beside ApiException,
 * not under it.
 */
package com.cysalor.internal.error;

public final class HttpStatusException extends SdkException {

    public HttpStatusException() {
        super();
    }

    public HttpStatusException(String message) {
        super(message);
    }
}
