/*
 * Callbacks that an end-card web view, its web client and its JavaScript bridge send to the
 * container: load error, a URL to open, a request to show the close button, and close.
 */
package com.cysalor.internal.ads.types.container;

import com.cysalor.internal.ads.payload.Payload;

public interface AdListener {
    void onError();

    void onOpen(Payload payload);

    void onShowCloseButton();

    void onClose();

}
