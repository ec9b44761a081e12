/*
 * Holds the parsed data of a VAST ad and prepares the ad's files before display. Parsers fill it
 * through the setters; a wrapper redirect increases the wrapper count that checkWrapperLevel
 * compares with 2. setEndCard merges end-card tracking across wrapper levels. prepare downloads
 * the video and the close icon to local storage and logs VAST error URLs through StatisticsManager
 * when a download fails. Players and end-card views then read the getters, such as getAdParams,
 * getEndCard and getDownloadedVideoLocalUri.
 */
package com.cysalor.internal.ads.types.container;

import android.content.Context;

import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ads.types.vast.model.AdConfig;
import com.cysalor.internal.ads.types.vast.model.MediaInfo;
import com.cysalor.internal.ads.types.vast.model.Tracking;
import com.cysalor.internal.ads.types.vast.model.TrackingEvents;
import com.cysalor.internal.stats.StatisticsManager;
import com.cysalor.internal.util.ApvCache;
import com.cysalor.internal.util.FileDownloader;
import com.cysalor.internal.util2.RandomUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class VastAd extends AdCreative implements Serializable {
    /**
     * Number of wrapper redirects allowed; the limit is passed on the third setVastAdTagUri call.
     */
    private static final int mMaxWrapperLevel = 2;
    //----------------------------------------------------------------------
    // private raw fields
    //----------------------------------------------------------------------
    private String mCloseIconLocalPath;                     // путь к локальной картинке с иконкой закрытия
    private boolean mIsVpaidCreative = false;
    private AdConfig mAdParams;
    private TrackingEvents mEvents;
    private Tracking mEndCard = null;
    private MediaInfo mVideoParams;
    private String mVpaidParams;
    private String mVideoLocalUri;                          // локальный путь к ролику
    private String mVideoWebUrl;                            // сетевой путь к ролику
    private String mAdvertiserName;
    private String mSystem;
    private String mTitle;
    private String mDescription;
    private boolean mIsSkipable = false;
    private long mSkipableOffset = 0L;
    private long mDuration = 0L;
    private final List<Long> mProgressOffsets = new ArrayList<>();
    private String mVideoClickThrough = "";
    private long mStartOffset = 0L;
    private String mVastAdTagUri;
    /**
     * Raised by one on each setVastAdTagUri call and never lowered.
     */
    private int mWrapperLevel = 0;

	//----------------------------------------------------------------------
	// private methods
	//----------------------------------------------------------------------

    private boolean downloadIcon(Context context) {
        // Without a closeIcon in AdConfig there is nothing to fetch, and the method returns true.
        if (this.getAdParams().closeIcon != null && !this.getAdParams().closeIcon.isEmpty()) {
            // The same fixed path under the app's files directory is reused. It is deleted first
            // so that an earlier icon can't remain if this download fails.
            String cicPath = context.getFilesDir() + "/cic";
            (new File(cicPath)).delete();
            if (FileDownloader.downloadFile(this.getAdParams().closeIcon, cicPath)) {
                this.mCloseIconLocalPath = cicPath;
                return true;
            } else {
                // Failure reports the VAST_UNDEFINED_ERROR error URLs, and the icon path stays as
                // it was.
                StatisticsManager.getInstance().logEvent(this.mEvents.getErrorUrls(VastErrorCode.VAST_UNDEFINED_ERROR.code));
                return false;
            }
        } else {
            return true;
        }
    }


	//----------------------------------------------------------------------
	// protected methods
	//----------------------------------------------------------------------

    protected void addProgressOffsets(List<Long> list) {
        this.mProgressOffsets.addAll(list);
    }

    public boolean checkWrapperLevel() {
        // False for 0, 1 or 2 wrapper levels; true from 3 upward.
        return this.mWrapperLevel > mMaxWrapperLevel;
    }

	//----------------------------------------------------------------------
	// public methods
	//----------------------------------------------------------------------

    public boolean downloadVideo(Context context) {
        ApvCache.ensureDir(context);
        // The file gets a random 10-letter name with ".mp4" in the ApvCache directory, so repeated
        // downloads don't overwrite each other.
        String videoPath = ApvCache.apvDir + RandomUtils.randomLetters(10) + ".mp4";
        if (!FileDownloader.downloadFile(this.mVideoWebUrl, videoPath)) {
            videoPath = null;
        }

        // The local URI is set on every call. A failed download sets it to null, so the old path
        // is dropped.
        this.mVideoLocalUri = videoPath;
        return this.mVideoLocalUri != null;
    }

    public AdConfig getAdParams() {
        return this.mAdParams;
    }

    public String getAdvertiserName() {
        return this.mAdvertiserName;
    }

    @Override
    public long getCloseDelay() {
        // With no AdConfig yet, the close delay is 0.
        return this.getAdParams() != null ? this.getAdParams().displayDelayMs : 0;
    }

    public String getCloseIconLocalPath() {
        return this.mCloseIconLocalPath;
    }

    public String getDescription() {
        return this.mDescription;
    }

    public String getDownloadedVideoLocalUri() {
        return this.mVideoLocalUri;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public Tracking getEndCard() {
        // An end card without a URL is reported as absent (null) even when tracking URLs have been
        // merged into it.
        return this.mEndCard != null && this.mEndCard.hasUrl() ? this.mEndCard : null;
    }

    public TrackingEvents getEvents() {
        return this.mEvents;
    }

    public List<Long> getProgressOffsets() {
        // The list itself is returned, not a copy, so changes made by a caller change the ad's
        // offsets.
        return this.mProgressOffsets;
    }

    public long getSkipableOffset() {
        return this.mSkipableOffset;
    }

    public long getStartOffset() {
        return this.mStartOffset;
    }

    public String getSystem() {
        return this.mSystem;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getVastAdTagUri() {
        return this.mVastAdTagUri;
    }

    public String getVideoClickThrough() {
        return this.mVideoClickThrough;
    }

    public MediaInfo getVideoParams() {
        return this.mVideoParams;
    }

    public String getVideoWebUrl() {
        return this.mVideoWebUrl;
    }

    public String getVpaidParams() {
        return this.mVpaidParams;
    }

    public boolean isSkipable() {
        return this.mIsSkipable;
    }

    public boolean isVpaidCreative() {
        return this.mIsVpaidCreative;
    }

    @Override
    public boolean prepare(Context context) {

        // The video is downloaded first only for non-VPAID creatives with streaming == 0. The icon
        // is fetched only after that download succeeds.
        if (!this.mIsVpaidCreative && this.getVideoParams().streaming == 0) {
            if (downloadVideo(context)) {
                return downloadIcon(context);
            } else {
                // A failed video download reports the LINEAR_NOT_FOUND error URLs and skips the
                // icon.
                StatisticsManager.getInstance().logEvent(this.mEvents.getErrorUrls(VastErrorCode.LINEAR_NOT_FOUND.code));
                return false;
            }
        } else {
            // Streaming or VPAID creatives play from the network, so only the close icon is
            // fetched.
            return this.downloadIcon(context);
        }
    }

    public void setAdParams(AdConfig adParams) {
        this.mAdParams = adParams;
    }

    protected void setAdvertiserName(String advertiserName) {
        this.mAdvertiserName = advertiserName;
    }

    protected void setDescription(String description) {
        this.mDescription = description;
    }

    protected void setDuration(long duration) {
        this.mDuration = duration;
    }

    public void setEndCard(Tracking tracking) {
        // The first end card is kept as given, even one without a URL.
        if (this.mEndCard == null) {
            this.mEndCard = tracking;
        } else if (tracking.hasUrl()) {
            tracking.addImpressionUrls(this.mEndCard.impressionUrls);
            tracking.addClickUrls(this.mEndCard.clickUrls);
            this.mEndCard = tracking;
        } else {
            // A later card without a URL only adds its tracking URLs to the current card.
            this.mEndCard.addImpressionUrls(tracking.impressionUrls);
            this.mEndCard.addClickUrls(tracking.clickUrls);
        }
    }

    public void setEvents(TrackingEvents events) {
        this.mEvents = events;
    }

    protected void setSkipable(boolean skipable) {
        this.mIsSkipable = skipable;
    }

    protected void setSkipableOffset(long skipableOffset) {
        this.mSkipableOffset = skipableOffset;
    }

    protected void setStartOffset(long startOffset) {
        this.mStartOffset = startOffset;
    }

    protected void setSystem(String system) {
        this.mSystem = system;
    }

    protected void setTitle(String title) {
        this.mTitle = title;
    }

    public void setVastAdTagUri(String vastAdTagUri) {
        // Each wrapper tag counts as one level. Example: three calls make the level 3, and
        // checkWrapperLevel then returns true.
        this.mWrapperLevel++;
        this.mVastAdTagUri = vastAdTagUri;
    }

    protected void setVideoClickThrough(String videoClickThrough) {
        this.mVideoClickThrough = videoClickThrough;
    }

    public void setVideoParams(MediaInfo videoParams) {
        this.mVideoParams = videoParams;
    }

    public void setVideoWebUrl(String videoWebUrl) {
        this.mVideoWebUrl = videoWebUrl;
    }

    protected void setVpaidCreative(boolean vpaidCreative) {
        this.mIsVpaidCreative = vpaidCreative;
    }

    protected void setVpaidParams(String vpaidParams) {
        this.mVpaidParams = vpaidParams;
    }
}
