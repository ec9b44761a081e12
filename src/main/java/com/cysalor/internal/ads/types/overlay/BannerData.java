/*
 * Holds one banner creative's settings, as filled in by BannerParser, and builds its tracking
 * events. prepare downloads the optional close icon into the cache before display, and
 * getCloseButtonImage reads that file and then deletes it. getImpressionEvents and getClickEvents
 * each return, in order, an SDK event made from the apiUrl template, the response's own impression
 * or click URL, and one event per third-party beacon. A type of exactly "ABU" selects the in-app
 * event codes, and any other type selects the inline ones.
 */
package com.cysalor.internal.ads.types.overlay;

import android.content.Context;
import android.graphics.Bitmap;

import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.stats.StatisticsEvent;
import com.cysalor.internal.util.ApiCache;
import com.cysalor.internal.util2.AdUtils;

import java.util.ArrayList;

public class BannerData extends AdCreative {
    public static final int TYPE_ID = 4;
    /**
     * These codes replace %event% in apiUrl; they are used only as opaque strings.
     */
    private static final String EVENT_BANNER_INLINE_CLICK = "13";
    private static final String EVENT_BANNER_INLINE_IMPRESSION = "14";
    private static final String EVENT_BANNER_IN_APP_CLOSE = "72";
    private static final String EVENT_BANNER_IN_APP_CLICK = "29";
    private static final String EVENT_BANNER_IN_APP_IMPRESSION = "37";

    protected String apiUrl;
    /**
     * closeButtonLocalUri is the cached close icon path: prepare sets it, and getCloseButtonImage
     * clears it after reading.
     */
    private String closeButtonLocalUri, closeButtonUrl;
    private String[] thirdPartyClickEvents;
    private String[] thirdPartyImpressionEvents;
    protected String url;
    protected String apClickEvent;
    protected String apImpressionEvent;
    private String tag;
    private int tagType;
    protected int width;
    protected int height;
    /**
     * Milliseconds before BannerController enables the view for clicks.
     */
    protected long clickableDelayMills;
    /**
     * Seconds until BannerController reloads the banner; closeRefreshTime and clickRefreshTime
     * take its place after a close or a click.
     */
    protected int refreshTime;
    /**
     * Seconds before the close button is shown; zero or less shows it at once.
     */
    protected int closableDelay;
    protected boolean needAddCloseButton = false;
    protected int closeRefreshTime;
    protected int clickRefreshTime;

    public BannerData() {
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

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) { this.refreshTime = refreshTime;    }

    public String getTag() {
        return tag;
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public long getClickableDelayMills() {
        return clickableDelayMills;
    }

    public void setClickableDelayMills(long clickableDelayMills) {
        this.clickableDelayMills = clickableDelayMills;
    }

    public void setApClickEvent(String apClickEvent) { this.apClickEvent = apClickEvent; }

    public void setApImpressionEvent(String apImpressionEvent) {
        this.apImpressionEvent = apImpressionEvent;
    }

    public void setThirdPartyClickEvents(String[] thirdPartyClickEvents) {
        this.thirdPartyClickEvents = thirdPartyClickEvents;
    }

    public void setThirdPartyImpressionEvents(String[] thirdPartyImpressionEvents) {
        this.thirdPartyImpressionEvents = thirdPartyImpressionEvents;
    }

    @Override
    public Class<? extends BannerParser> getParser() {
        return null;
    }

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    public int getClosableDelay() {
        return closableDelay;
    }

    public void setClosableDelay(int closableDelay) {
        this.closableDelay = closableDelay;
    }

    public boolean isNeedAddCloseButton() {
        return needAddCloseButton;
    }

    public void setNeedAddCloseButton(boolean needAddCloseButton) {
        this.needAddCloseButton = needAddCloseButton;
    }

    public int getCloseRefreshTime() {
        return closeRefreshTime;
    }

    public void setCloseRefreshTime(int closeRefreshTime) {
        this.closeRefreshTime = closeRefreshTime;
    }

    public int getClickRefreshTime() { return clickRefreshTime; }

    public void setClickRefreshTime(int clickRefreshTime) {
        this.clickRefreshTime = clickRefreshTime;
    }

    public void setCloseButtonUrl(String s) {
        closeButtonUrl = s;
    }

    @Override
    public boolean prepare(Context context) {
        // Without a close icon URL nothing is downloaded and preparation succeeds; otherwise it
        // succeeds only if the download returned a cache path.
        if (closeButtonUrl != null && !closeButtonUrl.isEmpty()) {
            closeButtonLocalUri = ApiCache.downloadToCache(context, closeButtonUrl);
            return closeButtonLocalUri != null;
        }
        return true;
    }

    public Bitmap getCloseButtonImage() {
        // The file is deleted and the path cleared after the first read, so the icon can be loaded
        // only once per prepare.
        Bitmap bitmap = AdUtils.loadBitmapFromFile(closeButtonLocalUri);
        if (closeButtonLocalUri != null) {
            ApiCache.deleteFile(closeButtonLocalUri);
            closeButtonLocalUri = null;
        }
        return bitmap;
    }

    public StatisticsEvent[] getImpressionEvents() {
        ArrayList<StatisticsEvent> list = new ArrayList<>();

        boolean isABU = getType().equals("ABU");
        String eventString = isABU
                ? BannerData.EVENT_BANNER_IN_APP_IMPRESSION
                : BannerData.EVENT_BANNER_INLINE_IMPRESSION;

        // The list can hold null entries, because createEvent returns null when apiUrl lacks
        // %event%.
        list.add(createEvent(eventString));
        list.add(StatisticsEvent.create(apImpressionEvent));

        // thirdPartyImpressionEvents must be set before this runs; a null array throws
        // NullPointerException in this loop.
        for (String str : thirdPartyImpressionEvents) {
            list.add(StatisticsEvent.create(str));
        }

        return list.toArray(new StatisticsEvent[0]);
    }

    public StatisticsEvent[] getClickEvents() {
        ArrayList<StatisticsEvent> list = new ArrayList<>();

        boolean isABU = getType().equals("ABU");
        String eventString = isABU
                ? BannerData.EVENT_BANNER_IN_APP_CLICK
                : BannerData.EVENT_BANNER_INLINE_CLICK;

        list.add(createEvent(eventString));
        list.add(StatisticsEvent.create(apClickEvent));

        for (String str : thirdPartyClickEvents) {
            list.add(StatisticsEvent.create(str));
        }

        return list.toArray(new StatisticsEvent[0]);
    }

    public StatisticsEvent getApCloseEvent() {
        boolean isABU = getType().equals("ABU");
        String eventString = isABU ? BannerData.EVENT_BANNER_IN_APP_CLOSE : null;
        return createEvent(eventString);
    }

    private StatisticsEvent createEvent(String eventNumber) {
        StatisticsEvent result = null;
        // For example, apiUrl "a/%event%/b" with code "14" becomes "a/14/b"; an empty apiUrl,
        // which the parser stores when no tracking URL is given, produces null.
        if (apiUrl.contains("%event%")) {
            result = StatisticsEvent.create(apiUrl.replace("%event%", eventNumber));
        }
        return result;
    }
}
