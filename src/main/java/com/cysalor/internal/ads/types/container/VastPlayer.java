package com.cysalor.internal.ads.types.container;

import com.cysalor.internal.ads.payload.Payload;

public interface VastPlayer {
    void pause();
    void resume();
    void close();
    void finish();
    void skip();
    void showEndCard(Payload payload);
    void hideEndCard();
    void sendEvent(String event, Object value);
}
