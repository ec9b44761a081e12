/*
 * An immutable GET request to a tracking URL; create returns null instead of an event when the
 * string does not match Android's web URL pattern.
 */
package com.cysalor.internal.stats;

import android.util.Patterns;

import java.io.Serializable;

public class StatisticsEvent implements Serializable {

    final String method;
    final String url;

    private StatisticsEvent(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public static StatisticsEvent create(String url) {

        if (Patterns.WEB_URL.matcher(url).matches()) {
            return new StatisticsEvent(url, "GET");
          } else {
            return null;
        }
    }
}
