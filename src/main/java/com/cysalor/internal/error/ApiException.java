/*
 * Non-final checked exception under SdkException and the parent of ApiAuthException and
 * ApiDataException.
 */
package com.cysalor.internal.error;

public class ApiException extends SdkException {

    public ApiException() {
        super();
    }

    public ApiException(String message) {
        super(message);
    }
}
