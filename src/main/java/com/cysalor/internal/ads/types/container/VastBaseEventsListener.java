/*
 * Defines the callbacks that the video and VPAID views raise for playback, tracking and end card
 * events. Each event maps to one abstract method, so a subclass decides which URLs to ping and
 * what to tell the app.
 */
package com.cysalor.internal.ads.types.container;

import com.cysalor.internal.ads.payload.Payload;

/**
 * Listener of a VastAdView: receives the playback, tracking and end card events of the video and
 * VPAID views.
 */
public abstract class VastBaseEventsListener {
    /**
     * Logs the impression URLs.
     */
    public abstract void onStart();

    /**
     * The video has started.
     */
    public abstract void onReady();

    /**
     * Pings the URLs of the named tracking event; for "progress" a Long value is the offset.
     */
    public abstract void trackEvent(String eventName, Object value);

    /**
     * Pause, resume and mute changes have callbacks of their own, beside the generic trackEvent.
     */
    public abstract void onPause();

    public abstract void onResume();

    public abstract void onMute();

    public abstract void onUnmute();

    /**
     * The video has ended or was skipped.
     */
    public abstract void onComplete();

    public abstract void onClose();

    public abstract void onVideoError();

    public abstract void onVideoClick(String url);

    /**
     * The end card reports its click as a Payload, while the video click carries a plain URL
     * string.
     */
    public abstract void onEndCardClick(Payload payload);

    public abstract void onEndCardError();
}
