/*
 * Final ApiException subtype, caught either on its own or through ApiException or SdkException.
 */
package com.cysalor.internal.error;

public final class ApiDataException extends ApiException {

    public ApiDataException() {
        super();
    }

    public ApiDataException(String message) {
        super(message);
    }
}
