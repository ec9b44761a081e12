/*
 * Ad loader for rewarded video. It carries a rewarded user ID alongside source and placement,
 * builds a rewarded request, and accepts only RewardedAd creatives. createView returns a
 * VPAID-capable view or a plain VAST video view depending on the creative, and createAdView wraps
 * that view in a RewardedPresenter. The presenter needs a RewardedAdListener, so the listener
 * passed to createAdView is cast and must be one.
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
import com.cysalor.internal.ad.RewardedAdListener;
import com.cysalor.internal.ads.types.container.VastAdView;
import com.cysalor.internal.ads.types.vast.video.VastVideoView;
import com.cysalor.internal.ads.types.vpaid.VideoAdView;
import com.cysalor.internal.ads.types.rewarded.RewardedAd;
import com.cysalor.internal.ads.types.rewarded.RewardedPresenter;
import com.cysalor.internal.util.AdContainer;
import com.cysalor.internal.error.SdkException;

public final class RewardedProvider extends ContainerAdLoader {

    /**
     * Static and non-final; getContainerId returns whatever value this holds at call time.
     */
    public static int adFormatId = 5;

    final String source;
    final String placementName;
    /**
     * Optional; the request sends it as rewarded_user_id only when it is non-empty.
     */
    final String rewardedUserId;

    public RewardedProvider(Context context, String source, String placementName, String rewardedUserId) {
        super(context);
        this.source = source;
        this.placementName = placementName;
        this.rewardedUserId = rewardedUserId;
    }

    @Override
    public final int getContainerId() {
        return adFormatId;
    }

    @Override
    public final View createView(Context context, AdCreative creative) throws SdkException {
        if (creative.getAdTypeId() == RewardedAd.TYPE_ID) {
            RewardedAd rewardedAd = (RewardedAd) creative;
            // VPAID creatives need the VideoAdView, and the rest use the plain VAST video view.
            if (rewardedAd.isVpaidCreative()) {
                return new VideoAdView(context, rewardedAd);
            }
            return new VastVideoView(context, rewardedAd);
        }
        throw new SdkException("Received not supported creative");
    }

    @Override
    public final AdViewHolder createAdView(AdContainer container, View view, AdCreative creative, AdListener adListener) throws SdkException {
        if (creative.getAdTypeId() == RewardedAd.TYPE_ID) {
            // Both casts throw ClassCastException if the view is not a VastAdView or the listener
            // is not a RewardedAdListener.
            return new RewardedPresenter(container, (VastAdView) view, (RewardedAd) creative, (RewardedAdListener) adListener);
        }
        throw new SdkException("Can't find suitable controller for creative Id: " + creative.getAdTypeId());
    }

    @Override
    public final NetworkRequest buildRequest() {
        return new RewardedRequest(this, getContext(), AirnowSdk.getApiKey(), AirnowSdk.getAppId());
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Class[] getCreativeClasses() {
        // RewardedAd is the only creative class this loader declares.
        return new Class[]{RewardedAd.class};
    }
}
