/*
 * Parses VAST XML into a VastAd and follows wrapper levels. parseVastXml reads one document: an
 * InLine ad fills title, duration, media file, skip offset and VPAID parameters, while a Wrapper
 * only records its next tag URI. Both kinds merge error, impression, tracking and click URLs into
 * the ad's shared TrackingEvents and may attach an end card. resolveWrapperChain repeatedly
 * fetches the stored tag URI and reparses into the same ad until the URI is empty. isVastXml is a
 * cheap pull-parser check, and every failure logs the matching VastErrorCode through
 * StatisticsManager.
 */
package com.cysalor.internal.ads.types.container;

import android.text.TextUtils;

import com.cysalor.internal.ads.types.vast.model.AdConfig;
import com.cysalor.internal.ads.types.vast.model.MediaInfo;
import com.cysalor.internal.ads.types.vast.model.Tracking;
import com.cysalor.internal.ads.types.vast.model.TrackingEvents;
import com.cysalor.internal.stats.StatisticsManager;
import com.cysalor.internal.util2.TimeUtils;
import com.cysalor.internal.util2.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public final class VastParser {

    // Resolves every external entity and DTD to nothing, so ad XML can't read local files or
    // reach other hosts.
    private static final EntityResolver NO_EXTERNAL_ENTITIES =
            (publicId, systemId) -> new InputSource(new StringReader(""));

    /**
     * Parses a standalone document whose root must be AdCompanions into end-card Tracking. It
     * returns null on any failure after logging COMPANION_AD_ERROR, so vastAd must already have
     * its events set.
     */
    public static Tracking parseCompanions(VastAd vastAd, String companionsXml) {
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(new ByteArrayInputStream(companionsXml.getBytes()));
            doc.getDocumentElement().normalize();

            final Element root = doc.getDocumentElement();

            // Any other root, such as CompanionAds, is rejected through the catch below rather
            // than parsed.
            if (root.getTagName().equals("AdCompanions"))
                return parseCompanion(vastAd, root);
            else
                throw new IllegalArgumentException("AdCompanions");
        } catch (Exception e) {
            StatisticsManager.getInstance().logEvent(vastAd.getEvents().getErrorUrls(VastErrorCode.
                    COMPANION_AD_ERROR.code));
            return null;
        }
    }

    /**
     * Finds the first CompanionAds element at any depth under a Creative and parses it; a missing
     * element is logged as COMPANION_AD_ERROR and yields null. parseCompanion logs and returns
     * null on its own failures, so this catch only sees failures before that call.
     */
    private static Tracking parseCompanionsElement(VastAd vastAd, Element element) {
        try {
            Element companionAds = (Element) element.getElementsByTagName("CompanionAds").item(0);

            if (companionAds != null)
                return parseCompanion(vastAd, companionAds);
            else throw new IllegalArgumentException("CompanionAds");
        } catch (Exception e) {
            StatisticsManager.getInstance().logEvent(vastAd.getEvents().getErrorUrls(VastErrorCode.
                    COMPANION_AD_ERROR.code));
            return null;
        }
    }

    /**
     * Decodes the bytes with the platform default charset and keeps them whenever "<VAST" appears
     * anywhere in the text; it does not check that the text is well formed.
     */
    private static String toVastString(byte[] body) {
        String responseStr = new String(body);
        if (responseStr.contains("<VAST")) return responseStr;
        return null;
    }

    /**
     * Each pass fetches the current tag URI and reparses into the same ad. A wrapper stores a new
     * URI and the loop continues, while an inline level clears it and ends the loop. The loop also
     * stops when parseVastXml returns false, for example once checkWrapperLevel reports the limit.
     * It returns true when the stored URI is empty.
     */
    public static boolean resolveWrapperChain(VastAd inlineAd) {
        while (!TextUtils.isEmpty(inlineAd.getVastAdTagUri())) {
            byte[] content = UrlFetcher.fetchBytes(inlineAd.getVastAdTagUri());
            // An empty body is reported as WRAPPER_NO_ADS, using the error URLs merged from the
            // levels parsed so far.
            if (content.length == 0) {
                StatisticsManager.getInstance().logEvent(inlineAd.getEvents().
                        getErrorUrls(VastErrorCode.WRAPPER_NO_ADS.code));
                return false;
            }
            // A body without "<VAST" is reported as VAST_SCHEMA_ERROR before any XML parsing is
            // tried.
            String vast = toVastString(content);
            if (vast == null) {
                StatisticsManager.getInstance().logEvent(inlineAd.getEvents().
                        getErrorUrls(VastErrorCode.VAST_SCHEMA_ERROR.code));
                return false;
            }
            // parseVastXml logs its own error code on failure, so nothing more is logged here.
            if (!parseVastXml(vast, inlineAd)) return false;
        }
        return true;
    }

    /**
     * Checks that the root element is VAST and that its first child element is Ad. Anything else
     * gives false, including a non-String body, malformed XML or a VAST whose first child is
     * Error.
     */
    public static boolean isVastXml(Object body) {

        if (!(body instanceof String))
            return false;

        StringReader strReader = new StringReader((String) body);

        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser pullParser = factory.newPullParser();

            // With namespace processing off, a prefixed tag such as v:VAST keeps its prefix and
            // fails the require below.
            pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            pullParser.setInput(strReader);
            pullParser.nextTag();
            // require throws when the first tag is not VAST, and the catch turns that into false.
            pullParser.require(XmlPullParser.START_TAG, null, "VAST");
            // An empty "<VAST></VAST>" lands on the end tag, whose name is "VAST", so it gives
            // false. Non-whitespace text before the next tag makes nextTag throw, which also gives
            // false.
            pullParser.nextTag();
            String firstChildTag = pullParser.getName();

            return (firstChildTag != null && !firstChildTag.equals("Error") && firstChildTag.equals("Ad"));
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Reads one VAST level into ad and returns false on any failure after logging its error code.
     * Events already on the ad are reused, so URLs from outer wrappers are kept and inner levels
     * add to them. A new TrackingEvents is created when the ad has none yet.
     */
    public static boolean parseVastXml(String xmlContent, VastAd ad) {
        final TrackingEvents events = ad.getEvents() == null ? new TrackingEvents() : ad.getEvents();
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc = db.parse(new ByteArrayInputStream(xmlContent.getBytes()));
            doc.getDocumentElement().normalize();

            Element root = doc.getDocumentElement();

            // all linear and non-linear parameters
            final Element adElement = (Element) root.getElementsByTagName("Ad").item(0);

            // set as inLine ad
            boolean isInLine = true;
            // getElementsByTagName searches all descendants, so InLine is found at any depth under
            // the first Ad. A document without Ad leaves adElement null, and this call then
            // throws, which is reported as VAST_XML_PARSING_ERROR.
            Element inLine = (Element) adElement.getElementsByTagName("InLine").item(0);

            // InLine takes precedence, and the document is treated as a wrapper when it is absent;
            // a document with neither is a parsing error.
            if (inLine == null) {
                inLine = (Element) adElement.getElementsByTagName("Wrapper").item(0);
                isInLine = false;

                if (inLine == null)
                    throw new IllegalArgumentException("Wrapper");

                // inLine as wrapper
                events.addErrorUrls(XmlUtils.getElementTextList(inLine, "Error"));
                // Wrapper error URLs are merged before the URI check, so the WRAPPER_ERROR log
                // below can already use them.
                final String vastAdTagUri = XmlUtils.getElementText(inLine, "VASTAdTagURI");
                if (vastAdTagUri == null) {
                    StatisticsManager.getInstance().logEvent(events.getErrorUrls
                            (VastErrorCode.WRAPPER_ERROR.code));
                    return false;
                }

                // resolveWrapperChain fetches this URI next, and it stays stored even when the
                // level check below fails.
                ad.setVastAdTagUri(vastAdTagUri);

                if (ad.checkWrapperLevel()) {
                    StatisticsManager.getInstance().logEvent(events.getErrorUrls
                            (VastErrorCode.WRAPPER_LIMIT.code));
                    return false;
                }
            } else {
                // inLine as inLine
                ad.setVastAdTagUri(null);
                events.addErrorUrls(XmlUtils.getElementTextList(inLine, "Error"));
            }

            // get ad system, must be present
            final String adSystem = XmlUtils.getElementText(inLine, "AdSystem");
            // AdSystem is required at both levels; a missing one throws and is reported as
            // VAST_XML_PARSING_ERROR.
            if (adSystem == null)
                throw new IllegalArgumentException("AdSystem");
            ad.setSystem(adSystem);

            // get mandatory properties
            if (isInLine) {
                final String adTitle = XmlUtils.getElementText(inLine, "AdTitle");
                // The title falls back to "", but the description may stay null.
                ad.setTitle(adTitle != null ? adTitle : "");
                final String adDescription = XmlUtils.getElementText(inLine, "Description");
                ad.setDescription(adDescription);
            }

            // get advertiser name
            final String advertiser = XmlUtils.getElementText(inLine, "Advertiser");
            ad.setAdvertiserName(advertiser);

            // get impression urls
            final List<String> impUrls = XmlUtils.getElementTextList(inLine, "Impression");
            // Impression URLs from every level accumulate in startUrls.
            if (impUrls != null)
                events.startUrls.addAll(impUrls);

            // check creatives count
            Element creatives = (Element) adElement.getElementsByTagName("Creatives").item(0);
            if (creatives == null)
                throw new IllegalArgumentException("Creatives");

            // 1.1 check if we have ad with id="video"
            Element linearCreative = XmlUtils.findChildByAttribute(creatives, "AdID", "video");
            if (linearCreative == null) {
                // 1.2 get creative with Linear tag)
                NodeList creativesChild = creatives.getElementsByTagName("Creative");
                // Takes the first Creative that contains a Linear at any depth; creatives without
                // one are skipped.
                for (int i = 0; i < creativesChild.getLength(); i++) {
                    Element testCreative = (Element) creativesChild.item(i);
                    Element testFinding = (Element) testCreative.getElementsByTagName("Linear").item(0);
                    if (testFinding != null) {
                        linearCreative = testCreative;
                        break;
                    }
                }
            }

            // A wrapper may carry no linear creative and still succeed, while an inline ad without
            // one fails.
            if (linearCreative == null) {
                if (isInLine)
                    throw new IllegalArgumentException("Creative");
            } else {
                // The creative found by AdID "video" need not contain a Linear, in which case this
                // throws.
                Element linear = (Element) linearCreative.getElementsByTagName("Linear").item(0);
                if (linear == null)
                    throw new IllegalArgumentException("Linear");
                // get skipOffset if we are on inLine level
                if (isInLine) {
                    // The ad is marked skippable when the parsed offset is positive; a missing or
                    // zero skipoffset leaves the skip settings untouched.
                    String skipOffset = XmlUtils.getAttribute(linear, "skipoffset");
                    long skipOffsetTime = 0;
                    if (skipOffset != null) {
                        skipOffsetTime = TimeUtils.parseDuration(skipOffset);
                    }
                    if (skipOffsetTime > 0) {
                        ad.setSkipable(true);
                        ad.setSkipableOffset(skipOffsetTime);
                    }

                    // get the duration of video ad
                    String duration = XmlUtils.getElementText(inLine, "Duration");
                    // Duration is searched from the InLine element, so any descendant Duration
                    // counts, and it is required for inline ads.
                    if (duration == null)
                        throw new IllegalArgumentException("Duration");
                    ad.setDuration(TimeUtils.parseDuration(duration));
                }

                // get linear tracking events
                final Map<String, HashSet<String>> map = new HashMap<String, HashSet<String>>();
                final List<Long> listOfProgressOffsets = new ArrayList<Long>();
                NodeList linearChild = linear.getElementsByTagName("TrackingEvents");

                for (int i = 0; i < linearChild.getLength(); i++) {
                    Element trackingEventsElement = (Element) linearChild.item(i);
                    NodeList trackingTags = trackingEventsElement.getElementsByTagName("Tracking");
                    for (int j = 0; j < trackingTags.getLength(); j++) {
                        // Tracking tags that lack either the event attribute or URL text are
                        // ignored.
                        String event = XmlUtils.getAttribute(trackingTags.item(j), "event");
                        String textUrl = XmlUtils.getNodeText(trackingTags.item(j));
                        if (event != null && textUrl != null) {
                            // A start offset is stored on the ad, and the URL is still filed under
                            // "start".
                            if (event.equals("start")) {
                                String offset = XmlUtils.getAttribute(trackingTags.item(j), "offset");
                                if (offset != null)
                                    ad.setStartOffset(TimeUtils.parseDuration(offset));
                            } else if (event.equals("progress")) {
                                // Each progress offset gets its own key. An offset that parses to
                                // 5000 is filed under "progress5000" and 5000 is added to the
                                // progress offsets, while a progress event without an offset stays
                                // under plain "progress".
                                final String offset = XmlUtils.getAttribute(trackingTags.item(j), "offset");
                                if (offset != null) {
                                    final Long time = TimeUtils.parseDuration(offset);
                                    listOfProgressOffsets.add(time);
                                    event += time;
                                }
                            }
                            HashSet<String> listOfUrls = map.get(event);
                            if (listOfUrls == null) {
                                listOfUrls = new HashSet<String>();
                                map.put(event, listOfUrls);
                            }
                            listOfUrls.add(textUrl);
                        }
                    }
                }

                // Merged into the wrapper's sets, so the tracking URLs of every level are kept.
                for (Map.Entry<String, HashSet<String>> entry : map.entrySet()) {
                    HashSet<String> urls = events.eventUrls.get(entry.getKey());
                    // For a new key, this level's set itself is stored in eventUrls rather than a
                    // copy.
                    if (urls == null)
                        events.eventUrls.put(entry.getKey(), entry.getValue());
                    else
                        urls.addAll(entry.getValue());
                }
                // Called at every level that has a Linear, wrappers included.
                ad.addProgressOffsets(listOfProgressOffsets);

                // get click events
                Element videoClicks = (Element) linearCreative.getElementsByTagName("VideoClicks").item(0);
                if (videoClicks != null) {
                    // get click throughs
                    String clickThrough = XmlUtils.getElementText(videoClicks, "ClickThrough");
                    if (clickThrough != null) {
                        ad.setVideoClickThrough(clickThrough);
                    }

                    // get click trackings
                    List<String> clickTrackings = XmlUtils.getElementTextList(videoClicks,
                            "ClickTracking");
                    if (clickTrackings != null) {
                        // ClickTracking URLs go into completeUrls and CustomClick URLs into
                        // skipUrls, accumulating across levels.
                        events.completeUrls.addAll(clickTrackings);
                    }

                    // get custom clicks
                    List<String> customTrackings = XmlUtils.getElementTextList(videoClicks,
                            "CustomClick");
                    if (customTrackings != null) {
                        events.skipUrls.addAll(customTrackings);
                    }
                }

                // Set creative type
                if (isInLine) {
                    // get adParams
                    String vpaidParams = XmlUtils.getElementText(inLine, "AdParameters");
                    // A missing AdParameters element defaults to "{}", so AdConfig always receives
                    // a non-null string.
                    if (vpaidParams == null)
                        vpaidParams = "{}";
                    ad.setVpaidParams(vpaidParams);
                    ad.setAdParams(new AdConfig(vpaidParams));

                    // get video media file
                    Element mediaFiles = (Element) linearCreative.getElementsByTagName("MediaFiles").item(0);
                    if (mediaFiles == null)
                        throw new IllegalArgumentException("MediaFiles");

                    // This first MediaFile under the linear creative supplies the attributes,
                    // while the URL below is the text of the first MediaFile under the whole
                    // InLine.
                    Node mediaFile = linearCreative.getElementsByTagName("MediaFile").item(0);
                    if (mediaFile == null)
                        throw new IllegalArgumentException("MediaFile");

                    String tmpUrl = XmlUtils.getElementText(inLine, "MediaFile");
                    if (tmpUrl == null)
                        throw new IllegalArgumentException("MediaFile");

                    String delivery = XmlUtils.getAttribute(mediaFile, "delivery");
                    if (delivery == null)
                        throw new IllegalArgumentException("delivery");

                    String type = XmlUtils.getAttribute(mediaFile, "type");
                    if (type == null)
                        throw new IllegalArgumentException("type");

                    // A missing or non-numeric width or height makes Integer.parseInt throw
                    // NumberFormatException, which fails the parse as VAST_XML_PARSING_ERROR.
                    int width = Integer.parseInt(XmlUtils.getAttribute(mediaFile, "width"));
                    int height = Integer.parseInt(XmlUtils.getAttribute(mediaFile, "height"));

                    // save parameters
                    ad.setVideoWebUrl(tmpUrl);
                    // delivery and type are lower-cased before MediaInfo receives them; for
                    // example "Progressive" becomes "progressive".
                    MediaInfo videoParams = new MediaInfo(delivery.toLowerCase(), type.toLowerCase(),
                            width, height);
                    ad.setVideoParams(videoParams);
                    // The ad is marked as a VPAID creative when MediaInfo's codeType comes out as
                    // 0.
                    ad.setVpaidCreative(videoParams.codeType == 0);
                }
            }

            // save events
            ad.setEvents(events);

            // get companions creative
            Element companionsCreative = XmlUtils.findChildByAttribute(creatives, "AdID", "endcard");
            if (companionsCreative == null) {
                NodeList creativeList = creatives.getElementsByTagName("Creative");
                for (int l = 0; l < creativeList.getLength(); l++) {
                    Element testCreative = (Element) creativeList.item(l);
                    Element testComps = (Element) testCreative.getElementsByTagName("CompanionAds").item(0);
                    if (testComps != null) {
                        companionsCreative = testCreative;
                        break;
                    }
                }
            }

            // A missing or failed companion does not fail the level; setEndCard is simply not
            // called.
            if (companionsCreative != null) {
                final Tracking comps = parseCompanionsElement(ad, companionsCreative);

                // add companion if present
                if (comps != null)
                    ad.setEndCard(comps);
            }
            return true;
        } catch (Exception e) {
            // Catches every exception thrown above, including the IllegalArgumentException markers
            // and null dereferences. Their messages only name what was missing and are not used.
            StatisticsManager.getInstance().logEvent(events.getErrorUrls(VastErrorCode.
                    VAST_XML_PARSING_ERROR.code));
            return false;
        }
    }

    /**
     * Maps the first Companion under the given element onto a Tracking. HTMLResource goes to
     * videoUrl, StaticResource to clickThroughUrl, AltText to description and
     * CompanionClickThrough to title. It returns null after logging COMPANION_AD_ERROR when no
     * Companion exists or reading fails.
     */
    private static Tracking parseCompanion(VastAd vastAd, Element companionsElement) {

        Tracking tracking = new Tracking();

        try {
            // get companions Creative
            Element companion = (Element) companionsElement.getElementsByTagName("Companion").item(0);
            if (companion == null)
                throw new IllegalArgumentException("Companion");

            // read HTML resources
            String html = XmlUtils.getElementText(companion, "HTMLResource");
            // Each resource is optional; an absent one leaves its Tracking field at its default.
            if (html != null)
                tracking.videoUrl = html;

            String staticResource = XmlUtils.getElementText(companion, "StaticResource");
            if (staticResource != null)
                tracking.clickThroughUrl = staticResource;

            String alt = XmlUtils.getElementText(companion, "AltText");
            if (alt != null)
                tracking.description = alt;

            String title = XmlUtils.getElementText(companion, "CompanionClickThrough");
            if (title != null)
                tracking.title = title;

            // get Impressions
            NodeList impressions = companion.getElementsByTagName("TrackingEvents");
            // Impression URLs are the text of every Tracking element under each TrackingEvents,
            // with no filtering by event attribute.
            for (int s = 0; s < impressions.getLength(); s++) {
                Element trackingEventsElement = (Element) impressions.item(s);
                tracking.addImpressionUrls(XmlUtils.getElementTextList(trackingEventsElement, "Tracking"));
            }

            // get Clicks
            NodeList clicks = companion.getElementsByTagName("CompanionClickTracking");
            // Click URLs are the text of the ClickTracking elements nested under each
            // CompanionClickTracking.
            for (int s = 0; s < clicks.getLength(); s++) {
                Element trackingEventsElement = (Element) clicks.item(s);
                tracking.addClickUrls(XmlUtils.getElementTextList(trackingEventsElement, "ClickTracking"));
            }
        } catch (Exception e) {
            StatisticsManager.getInstance().logEvent(vastAd.getEvents().getErrorUrls(VastErrorCode.
                    COMPANION_AD_ERROR.code));
            tracking = null;
        }

        return tracking;
    }
}
