/*
 * The constant names are spelled exactly as the VPAID event strings, including case, because the
 * bridge looks them up by name.
 */
package com.cysalor.internal.ads.types.vpaid;

/**
 * The VPAID 2.0 events that VpaidJsInterface handles; any other name makes valueOf throw.
 */
enum VpaidEvent {
    AdLoaded,
    AdImpression,
    AdStarted,
    AdVideoStart,
    AdVideoFirstQuartile,
    AdVideoMidpoint,
    AdVideoThirdQuartile,
    AdVideoComplete,
    AdVolumeChange,
    AdSkipped,
    AdPaused,
    AdUserAcceptInvitation,
    AdUserClose,
    AdPlaying,
    AdDurationChange,
    AdRemainingTimeChange
}
