/*
 * Ad loader for container id 6 that accepts only InlineVastAd creatives. createView turns such a
 * creative into a VPAID view or a plain VAST video view, and createAdView wraps that view in a
 * VastAdPresenter. Any other creative type makes either method throw HttpStatusException.
 * buildRequest returns an UnsupportedRequestBuilder, whose getUrl always throws
 * MalformedURLException.
 */
package com.cysalor.internal;

import android.content.Context;
import android.view.View;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ad.AdListener;
import com.cysalor.internal.ad.AdViewHolder;
import com.cysalor.internal.ad.ContainerAdLoader;
import com.cysalor.internal.ad.NetworkRequest;
import com.cysalor.internal.ads.types.container.InlineVastAd;
import com.cysalor.internal.ads.types.container.VastAdPresenter;
import com.cysalor.internal.ads.types.container.VastAdView;
import com.cysalor.internal.ads.types.vast.video.VastVideoView;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;
import com.cysalor.internal.util.AdContainer;
import com.cysalor.internal.error.HttpStatusException;

public class InternalAdType extends ContainerAdLoader {

    /**
     * Public and not final, so reassigning it changes the id that getContainerId returns for every
     * instance.
     */
    public static int adFormatId = 6;

    public InternalAdType(Context context) {
        super(context);
    }

    @Override
    public final Class<? extends AdCreative>[] getCreativeClasses() {
        // The array is created raw because Java does not allow generic array creation, so this
        // assignment is unchecked.
        return new Class[] { InlineVastAd.class };
    }

    @Override
    public final View createView(Context context, AdCreative creative)
    throws HttpStatusException {
        View result;
        // The check uses the type id rather than instanceof, so the cast below assumes every
        // creative reporting InlineVastAd.TYPE_ID is an InlineVastAd.
        if (creative.getAdTypeId() != InlineVastAd.TYPE_ID) {
            throw new HttpStatusException("Received not supported creative");
        }
        InlineVastAd inlineVastAd = (InlineVastAd) creative;
        // A VPAID creative gets the VPAID view, and any other gets the plain VAST video view.
        if (inlineVastAd.isVpaidCreative()) {
            result = new VideoAdView(context, inlineVastAd);
        } else {
            result = new VastVideoView(context, inlineVastAd);
        }
        return result;
    }

    @Override
    public final AdViewHolder createAdView(final AdContainer adContainer, View view,
                                        AdCreative creative, AdListener adListener)
    throws HttpStatusException {
        // The view is cast to VastAdView, so the view passed in must implement it or a
        // ClassCastException is thrown.
        if (creative.getAdTypeId() == InlineVastAd.TYPE_ID) {
            return new VastAdPresenter(
                    adContainer,
                    (VastAdView) view,
                    (InlineVastAd) creative,
                    adListener);
        } else {
            throw new HttpStatusException("Can't find suitable controller for creative Id: " +
                    creative.getAdTypeId());
        }
    }

    @Override
    public final NetworkRequest buildRequest() {
        // The API key and app id are read from AirnowSdk each time a request is built.
        return new UnsupportedRequestBuilder(this, getContext(),
                AirnowSdk.getApiKey(),
                AirnowSdk.getAppId());
    }

    @Override
    public final int getContainerId() {
        return adFormatId;
    }
}
