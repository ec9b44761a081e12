/*
 * Holds one parsed interstitial: its HTML content, size, full-page and dialog flags, the event API
 * template URL, close-button settings, and the impression and click tracking URLs.
 * InterstitialParser fills it through the setters. prepare must run before getCloseButtonImage: it
 * downloads the close icon into the cache and records the local path that the getter later reads
 * and deletes. The impression and click getters turn the stored URLs into StatisticsEvent arrays,
 * with the ad's own URL first and the third-party ones after it.
 */
package com.cysalor.internal.ads.types.bridge;

import android.content.Context;
import android.graphics.Bitmap;

import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.stats.StatisticsEvent;
import com.cysalor.internal.util.ApiCache;
import com.cysalor.internal.util2.AdUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class InterstitialAd
        extends AdCreative
        implements Serializable {

    public static final int TYPE_ID = 7;
    /**
     * False only for OLAU responses. It selects which event codes the web view reports.
     */
    private boolean isDialog = false;

    /**
     * In dp as parsed and left at 0 for full-page ads. InterstitialActivity replaces them with
     * fitted pixel values for ads that are not full page.
     */
    private int width;
    private int height;
    private String content;
    /**
     * Template for tracking events; buildEvent substitutes the %event% placeholder.
     */
    private String apiUrl;
    private boolean needAddClose;
    private boolean isFullPage;
    private String closeButtonUrl;
    private String[] thirdPartyClickEvents;
    private String[] thirdPartyImpressionEvents;
    /**
     * Cache path set by prepare and cleared after getCloseButtonImage reads it.
     */
    private String closeButtonLocalUri;
    private String apImpressionEvent;
    private String apClickEvent;


    @Override
    public Class<? extends InterstitialParser> getParser() {
        return null;
    }

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public boolean isNeedAddClose() {
        return needAddClose;
    }

    public void setNeedAddClose(boolean needAddClose) {
        this.needAddClose = needAddClose;
    }

    public boolean isFullPage() {
        return isFullPage;
    }

    public void setFullPage(boolean fullPage) {
        isFullPage = fullPage;
    }

    public void setCloseButtonUrl(String closeButtonUrl) {
        this.closeButtonUrl = closeButtonUrl;
    }

    @Override
    public boolean prepare(final Context context) {
        // Without an icon URL there is nothing to fetch, so preparation succeeds. Otherwise it
        // fails when the download yields no local path.
        if (closeButtonUrl != null && !closeButtonUrl.isEmpty()) {
            closeButtonLocalUri = ApiCache.downloadToCache(context, closeButtonUrl);
            return closeButtonLocalUri != null;
        } else return true;
    }

    public void setThirdPartyClickEvents(String[] thirdPartyClickEvents) {
        this.thirdPartyClickEvents = thirdPartyClickEvents;
    }

    public void setThirdPartyImpressionEvents(String[] thirdPartyImpressionEvents) {
        this.thirdPartyImpressionEvents = thirdPartyImpressionEvents;
    }

    public void setApImpressionEvent(String apImpressionEvent) {
        this.apImpressionEvent = apImpressionEvent;
    }

    public void setApClickEvent(String apClickEvent) {
        this.apClickEvent = apClickEvent;
    }

    public boolean isDialog() {
        return isDialog;
    }

    public void setDialog(boolean b) {
        isDialog = b;
    }

    public StatisticsEvent[] getImpressionEvents() {
        ArrayList<StatisticsEvent> events = new ArrayList<>();
        // The ad's own impression URL always comes first, followed by one event per third-party
        // URL in array order.
        events.add(StatisticsEvent.create(apImpressionEvent));
        for (String event : thirdPartyImpressionEvents) {
            events.add(StatisticsEvent.create(event));
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    public StatisticsEvent[] getClickEvents() {
        ArrayList<StatisticsEvent> events = new ArrayList<>();
        // Same ordering as for impressions: the ad's own click URL first, then the third-party
        // ones.
        events.add(StatisticsEvent.create(apClickEvent));
        for (String event : thirdPartyClickEvents) {
            events.add(StatisticsEvent.create(event));
        }
        return events.toArray(new StatisticsEvent[0]);
    }

    public Bitmap getCloseButtonImage() {
        // Reads the cached icon once, then deletes the file and clears the path, so a later call
        // has no local file to load.
        Bitmap result = AdUtils.loadBitmapFromFile(closeButtonLocalUri);
        if (closeButtonLocalUri != null) {
            ApiCache.deleteFile(closeButtonLocalUri);
            closeButtonLocalUri = null;
        }
        return result;
    }
}
