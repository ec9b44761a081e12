/*
 * Feeds VastParser small VAST documents and checks what InlineVastAd holds afterwards. It covers
 * times converted from hh:mm:ss.mmm text into milliseconds, skip offsets, streaming delivery,
 * tracking URLs kept across a wrapper and its inline ad, and rejection of documents that lack a
 * required part.
 */
package com.cysalor.internal.ads.types.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {
    /**
     * The base inline document; the other cases derive from it by string replacement, so each
     * changes exactly one part.
     */
    private static final String INLINE = "<VAST version='2.0'><Ad><InLine><AdSystem>s</AdSystem>"
            + "<Creatives><Creative><Linear skipoffset='00:00:02'>"
            + "<Duration>00:00:05.250</Duration><MediaFiles><MediaFile delivery='streaming' type='video/mp4' width='640'"
            + " height='360'>http://127.0.0.1:9/v.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives>"
            + "</InLine></Ad></VAST>";

    /**
     * Parses into a fresh ad and keeps only the accept or reject result.
     */
    private static boolean parse(String xml) {
        return VastParser.parseVastXml(xml, new InlineVastAd());
    }

    @Test
    public void inlineAdGivesDurationSkipOffsetAndStreamingMedia() {
        InlineVastAd ad = new InlineVastAd();
        assertTrue(VastParser.parseVastXml(INLINE, ad));
        // 00:00:05.250 gives 5 × 1000 + 250 = 5250 ms.
        assertEquals(5250, ad.getDuration());
        assertTrue(ad.isSkipable());
        // skipoffset 00:00:02 gives 2 × 1000 = 2000 ms.
        assertEquals(2000, ad.getSkipableOffset());
        assertFalse(ad.isVpaidCreative());
        assertEquals(1, ad.getVideoParams().streaming);
        // A leading XML comment must not stop the document from being accepted.
        assertTrue(parse("<!-- ad -->" + INLINE));
    }

    @Test
    public void trackingOfTheWrapperAndTheInlineAdIsKeptTogether() {
        InlineVastAd ad = new InlineVastAd();
        // The same ad object receives the wrapper first and then the inline document, so one start
        // URL comes from each and two are expected.
        assertTrue(VastParser.parseVastXml("<VAST><Ad><Wrapper><AdSystem>s</AdSystem><VASTAdTagURI>http://127.0.0.1:9/i"
                + "</VASTAdTagURI><Creatives><Creative><Linear><TrackingEvents><Tracking event='start'>http://127.0.0.1:9/w"
                + "</Tracking></TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>", ad));
        assertTrue(VastParser.parseVastXml(INLINE.replace("<Duration>", "<TrackingEvents><Tracking event='start'>"
                + "http://127.0.0.1:9/i</Tracking></TrackingEvents><Duration>"), ad));
        assertEquals(2, ad.getEvents().getEventUrls("start").length);
    }

    @Test
    public void documentsMissingARequiredPartAreRejected() {
        assertFalse(parse(INLINE.replace("<AdSystem>s</AdSystem>", "")));
        // A duration of 00:05, with only two fields, is expected to be rejected.
        assertFalse(parse(INLINE.replace("00:00:05.250", "00:05")));
        assertFalse(parse(INLINE.replace(" delivery='streaming'", "")));
        // A VAST root holding only an Error and no Ad is not treated as VAST.
        assertFalse(VastParser.isVastXml("<VAST><Error>none</Error></VAST>"));
    }
}
