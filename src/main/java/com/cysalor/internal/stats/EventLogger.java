/*
 * Accepts one or more statistics events for recording in a single varargs call.
 */
package com.cysalor.internal.stats;

public interface EventLogger {

    void logEvent(StatisticsEvent... event);

}
