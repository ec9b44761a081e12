/*
 * Ad loader for the inline banner format. It issues an inline banner request and, for each banner
 * creative, creates an overlay view plus a controller bound to that view and the supplied
 * listener. createView and createAdView build only for the BannerData type ID and throw
 * SdkException for any other.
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
import com.cysalor.internal.ads.types.overlay.BannerController;
import com.cysalor.internal.ads.types.overlay.BannerData;
import com.cysalor.internal.ads.types.overlay.OverlayView;
import com.cysalor.internal.util.AdContainer;
import com.cysalor.internal.error.SdkException;

public final class InlineBannerProvider extends ContainerAdLoader {

    /**
     * Static and non-final, so getContainerId returns whatever value this holds at call time,
     * shared by all instances.
     */
    public static int adFormatId = 0;

    final String source;
    final String placementName;
    final int width;
    final int height;

    /**
     * Height precedes width in the parameter list, so swapping them changes which size the request
     * reports.
     */
    public InlineBannerProvider(Context context, String source, String placementName, int height, int width) {
        super(context);
        this.source = source;
        this.placementName = placementName;
        this.height = height;
        this.width = width;
    }

    @Override
    public final int getContainerId() {
        return adFormatId;
    }

    @Override
    public final View createView(Context context, AdCreative creative) throws SdkException {
        if (creative.getAdTypeId() == BannerData.TYPE_ID) {
            return new OverlayView(context, (BannerData) creative);
        }
        throw new SdkException("Received not supported creative");
    }

    @Override
    public final AdViewHolder createAdView(AdContainer container, View view, AdCreative creative, AdListener adListener) throws SdkException {
        // The view is cast to OverlayView, so it must be the view createView built for this same
        // creative.
        if (creative.getAdTypeId() == BannerData.TYPE_ID) {
            return new BannerController(container, (OverlayView) view, (BannerData) creative, adListener);
        }
        throw new SdkException("Can't find suitable controller for creative Id: " + creative.getAdTypeId());
    }

    @Override
    public final NetworkRequest buildRequest() {
        return new InlineBannerRequest(this, getContext(), AirnowSdk.getApiKey(), AirnowSdk.getAppId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Class<? extends AdCreative>[] getCreativeClasses() {
        // The declared creative classes, in order: InlineVastAd, then BannerData.
        return new Class[]{
                InlineVastAd.class,
                BannerData.class};
    }
}
