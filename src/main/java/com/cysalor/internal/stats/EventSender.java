/*
 * Delivers one statistics event with a given user agent and reports success.
 */
package com.cysalor.internal.stats;

import java.io.IOException;

public interface EventSender {

    boolean send(StatisticsEvent statisticsEvent, String userAgent) throws IOException;
}
