/*
 * Ad loader for interstitials that handles two creative kinds: inline VAST video and a bridged
 * interstitial ad. createView picks the view from the creative's type ID; VAST creatives get
 * either a VPAID-capable view or a plain VAST video view. createAdView pairs that view with the
 * matching controller by casting it back. Any other type ID makes both methods throw SdkException,
 * and the request carries only source and placement.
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
import com.cysalor.internal.ads.types.bridge.InterstitialAd;
import com.cysalor.internal.ads.types.bridge.InterstitialContainer;
import com.cysalor.internal.ads.types.bridge.InterstitialController;
import com.cysalor.internal.ads.types.container.InlineVastAd;
import com.cysalor.internal.ads.types.container.VastAdPresenter;
import com.cysalor.internal.ads.types.container.VastAdView;
import com.cysalor.internal.ads.types.vast.video.VastVideoView;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;
import com.cysalor.internal.util.AdContainer;
import com.cysalor.internal.error.SdkException;

public final class InterstitialProvider extends ContainerAdLoader {

    /**
     * Static, non-final and shared by every instance; getContainerId returns its current value.
     */
    public static int adFormatId = 5;

    final String source;
    final String placementName;

    public InterstitialProvider(Context context, String source, String placementName) {
        super(context);
        this.source = source;
        this.placementName = placementName;
    }

    @Override
    public final int getContainerId() {
        return adFormatId;
    }

    @Override
    public final View createView(Context context, AdCreative creative) throws SdkException {
        if (creative.getAdTypeId() == InlineVastAd.TYPE_ID) {
            InlineVastAd vastAd = (InlineVastAd) creative;
            // VPAID creatives get the VideoAdView, and all others the plain VAST video view.
            if (vastAd.isVpaidCreative()) {
                return new VideoAdView(context, vastAd);
            }
            return new VastVideoView(context, vastAd);
        }
        if (creative.getAdTypeId() == InterstitialAd.TYPE_ID) {
            return new InterstitialContainer(context, (InterstitialAd) creative);
        }
        throw new SdkException("Received not supported creative");
    }

    @Override
    public final AdViewHolder createAdView(AdContainer container, View view, AdCreative creative, AdListener adListener) throws SdkException {
        if (creative.getAdTypeId() == InlineVastAd.TYPE_ID) {
            // The view is cast to VastAdView, so either view created above for InlineVastAd must
            // be a VastAdView, or this cast throws ClassCastException.
            return new VastAdPresenter(container, (VastAdView) view, (InlineVastAd) creative, adListener);
        }
        if (creative.getAdTypeId() == InterstitialAd.TYPE_ID) {
            // The view must be the InterstitialContainer that createView returns for this type ID.
            return new InterstitialController(container, (InterstitialContainer) view, (InterstitialAd) creative, adListener);
        }
        throw new SdkException("Can't find suitable controller for creative Id: " + creative.getAdTypeId());
    }

    @Override
    public final NetworkRequest buildRequest() {
        return new InterstitialRequest(this, getContext(), AirnowSdk.getApiKey(), AirnowSdk.getAppId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Class[] getCreativeClasses() {
        // Same order as the checks in the factory methods: VAST first, then the bridged
        // interstitial.
        return new Class[]{InlineVastAd.class, InterstitialAd.class};
    }
}
