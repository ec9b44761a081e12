/*
 * Holds the beacon URLs for a video ad's playback events and turns them into StatisticsEvent
 * arrays on request. Start, complete, skip and error URLs are ordered lists that keep duplicates.
 * Other named events live in a map from event type to a set, so a URL repeated for one type is
 * sent once. Error URLs are templates whose [ERRORCODE] macro is filled when they are read.
 */
package com.cysalor.internal.ads.types.vast.model;

import android.text.TextUtils;

import com.cysalor.internal.ads.types.container.VastErrorCode;
import com.cysalor.internal.stats.StatisticsEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class TrackingEvents implements Serializable {
    /**
     * HashSet has no defined order, so getEventUrls returns a type's URLs in hash order, not in
     * the order they were added.
     */
    public HashMap<String, HashSet<String>> eventUrls = new HashMap();
    /**
     * Private, so it is filled only through addErrorUrls and read only through getErrorUrls.
     */
    private final ArrayList<String> errorUrls = new ArrayList();
    public final ArrayList<String> startUrls = new ArrayList();
    public final ArrayList<String> completeUrls = new ArrayList();
    public final ArrayList<String> skipUrls = new ArrayList();

    public final void addErrorUrls(List<String> urls) {
        if (urls != null) {
            errorUrls.addAll(urls);
        }
    }

    /**
     * Each getter builds fresh events from the current list. An empty list yields an empty array.
     */
    public final StatisticsEvent[] getStartUrls() {
        ArrayList<StatisticsEvent> events = new ArrayList();
        Iterator it = startUrls.iterator();
        while (it.hasNext()) {
            events.add(StatisticsEvent.create((String) it.next()));
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    /**
     * A type with no entry, null included, yields an empty array instead of failing.
     */
    public final StatisticsEvent[] getEventUrls(String etype) {
        ArrayList<StatisticsEvent> events = new ArrayList();
        HashSet<String> urls = eventUrls.get(etype);
        if (urls != null) {
            Iterator it = urls.iterator();
            while (it.hasNext()) {
                events.add(StatisticsEvent.create((String) it.next()));
            }
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    public final StatisticsEvent[] getCompleteUrls() {
        ArrayList<StatisticsEvent> events = new ArrayList();
        Iterator it = completeUrls.iterator();
        while (it.hasNext()) {
            events.add(StatisticsEvent.create((String) it.next()));
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    /**
     * Every [ERRORCODE] occurrence in each URL is replaced. For example, with code "400", a URL
     * ending err=[ERRORCODE] becomes err=400. URLs without the macro pass through unchanged.
     */
    public final StatisticsEvent[] getErrorUrls(String errorCode) {
        ArrayList<StatisticsEvent> events = new ArrayList();
        Iterator it = errorUrls.iterator();
        while (it.hasNext()) {
            // Falls back to the undefined-error code when none is given.
            events.add(StatisticsEvent.create(((String) it.next()).replace("[ERRORCODE]", TextUtils.isEmpty(errorCode) ? VastErrorCode.VAST_UNDEFINED_ERROR.code : errorCode)));
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    public final StatisticsEvent[] getSkipUrls() {
        ArrayList<StatisticsEvent> events = new ArrayList();
        Iterator it = skipUrls.iterator();
        while (it.hasNext()) {
            events.add(StatisticsEvent.create((String) it.next()));
        }
        return events.toArray(new StatisticsEvent[0]);
    }
}
