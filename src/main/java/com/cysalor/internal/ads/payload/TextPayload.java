/*
 * Immutable payload that wraps one string, which may be null.
 */
package com.cysalor.internal.ads.payload;

public final class TextPayload implements Payload {

    public final String text;

    public TextPayload(String text) {
        this.text = text;
    }
}
