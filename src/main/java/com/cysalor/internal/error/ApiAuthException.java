/*
 * Final checked ApiException subtype that callers can catch apart from other API error kinds.
 */
package com.cysalor.internal.error;

public final class ApiAuthException extends ApiException {

    public ApiAuthException() {
        super();
    }

    public ApiAuthException(String message) {
        super(message);
    }
}
