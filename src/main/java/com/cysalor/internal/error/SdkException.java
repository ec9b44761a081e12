/*
 * Root checked exception for the SDK errors shown here; callers must declare or catch it.
 */
package com.cysalor.internal.error;

public class SdkException extends Exception {

    public SdkException() {
        super();
    }

    public SdkException(String message) {
        super(message);
    }
}
