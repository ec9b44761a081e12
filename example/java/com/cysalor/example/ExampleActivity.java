/*
 * Sets up the ad SDK with its keys, privacy flags and test mode, then shows an inline banner in a
 * vertical layout and loads an app banner over it. Interstitial and rewarded ads are built on
 * demand by their load methods and shown by onBreak and onWatchForReward only if loaded, so those
 * two need their load method called first. Each ad reports to its own PrintingListener, and the
 * runner reads their event lists through the public fields.
 */
package com.cysalor.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.cysalor.AirnowAppBanner;
import com.cysalor.AirnowBanner;
import com.cysalor.AirnowConsent;
import com.cysalor.AirnowInterstitial;
import com.cysalor.AirnowRewarded;
import com.cysalor.AirnowSdk;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;

/**
 * An app's screen as an app developer writes it: the SDK set up with the app's keys and privacy
 * choices, an inline banner in the layout and an app banner at the bottom.
 */
public class ExampleActivity extends Activity {
    public AirnowBanner banner;
    public AirnowAppBanner appBanner;
    public final PrintingListener bannerListener = new PrintingListener("banner");
    public final PrintingListener appBannerListener = new PrintingListener("app banner");
    public AirnowInterstitial interstitial;
    public final PrintingListener interstitialListener = new PrintingListener("interstitial");
    public AirnowRewarded rewarded;
    public final PrintingListener rewardedListener = new PrintingListener("rewarded");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AirnowSdk.init(this, "example-api-key", "example-app-id");
        AirnowSdk.setGdprConsent(AirnowConsent.ACCEPTED);
        AirnowSdk.setCcpaConsent(true);
        AirnowSdk.setChildDirected(false);
        AirnowSdk.setOptOut(this, false);
        AirnowSdk.setTestMode(true);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        banner = new AirnowBanner(this);
        banner.setPlacementName("banner");
        banner.setBannerAdListener(bannerListener);
        layout.addView(banner);
        setContentView(layout);
        banner.load();

        appBanner = new AirnowAppBanner(this);
        appBanner.setPlacementName("appbanner");
        appBanner.setBannerAdListener(appBannerListener);
        appBanner.load();
    }

    /** Loads the interstitial of a placement, to show at the next break in the app. */
    public void loadInterstitial(String placement) {
        // Each call replaces the previous interstitial but keeps the same listener, so its events
        // pile up across loads until they are cleared.
        interstitial = new AirnowInterstitial(this, placement);
        interstitial.setInterstitialAdListener(interstitialListener);
        interstitial.load();
    }

    /** A break in the app, such as the end of a level: the interstitial shows if it has loaded. */
    public void onBreak() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /** Loads a rewarded video of a placement for this player. */
    public void loadRewarded(String placement) {
        rewarded = new AirnowRewarded(this, placement);
        // A fixed player id, which the runner reads back as the request's rewarded_user_id.
        rewarded.setUserId("player-42");
        rewarded.setRewardedAdListener(rewardedListener);
        rewarded.load();
    }

    /** The player takes the offer of a reward for watching a video. */
    public void onWatchForReward() {
        // The reward is read and printed before the loaded check, so the offer is printed even
        // when nothing is shown, as on the runner's call after the show.
        AirnowReward reward = rewarded.getReward();
        System.out.println("offered: " + reward.getAmount() + " " + reward.getLabel());
        if (rewarded.isLoaded()) {
            rewarded.show();
        }
    }

    @Override
    protected void onDestroy() {
        // Both banners are destroyed before super.onDestroy, and both fields are set in onCreate.
        appBanner.destroy();
        banner.destroy();
        super.onDestroy();
    }
}
