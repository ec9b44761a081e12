/*
 * Holds one ad's video and click-through targets, its text, and its impression and click beacon
 * URLs. The add methods append lists and ignore null. The getters wrap each stored URL in a
 * StatisticsEvent, in insertion order.
 */
package com.cysalor.internal.ads.types.vast.model;

import android.text.TextUtils;

import com.cysalor.internal.stats.StatisticsEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Tracking implements Serializable {
    public String videoUrl;
    public String clickThroughUrl;
    public String title;
    public String description;
    public final ArrayList<String> impressionUrls = new ArrayList();
    public final ArrayList<String> clickUrls = new ArrayList();

    /**
     * Appends and keeps duplicates, so a URL added twice is reported twice. A null list leaves the
     * stored URLs unchanged.
     */
    public final void addClickUrls(List<String> urls) {
        if (urls != null) {
            clickUrls.addAll(urls);
        }
    }

    public final void addImpressionUrls(List<String> urls) {
        if (urls != null) {
            impressionUrls.addAll(urls);
        }
    }

    /**
     * Creates new events on every call. An empty list gives an empty array rather than null.
     */
    public final StatisticsEvent[] getImpressionUrls() {
        ArrayList<StatisticsEvent> events = new ArrayList();
        Iterator it = impressionUrls.iterator();
        while (it.hasNext()) {
            events.add(StatisticsEvent.create((String) it.next()));
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    public final StatisticsEvent[] getClickUrls() {
        ArrayList<StatisticsEvent> events = new ArrayList();
        Iterator it = clickUrls.iterator();
        while (it.hasNext()) {
            events.add(StatisticsEvent.create((String) it.next()));
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    /**
     * True when either URL is non-null and non-empty. Title and description play no part.
     */
    public final boolean hasUrl() {
        return !TextUtils.isEmpty(videoUrl) || !TextUtils.isEmpty(clickThroughUrl);
    }
}
