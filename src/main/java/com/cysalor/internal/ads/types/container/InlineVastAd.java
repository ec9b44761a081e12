/*
 * The inline VAST creative type with id 2. It names no parser class and returns null from
 * getParser.
 */
package com.cysalor.internal.ads.types.container;

public class InlineVastAd extends VastAd {

    public static final int TYPE_ID = 2;

    @Override
    public int getAdTypeId() {
        return TYPE_ID;
    }

    @Override
    public Class<? extends VastAdType> getParser() {
        return null;
    }
}
