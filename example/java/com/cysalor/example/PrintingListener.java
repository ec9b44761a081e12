/*
 * Records every banner, interstitial and rewarded callback of one ad as a string. Each one is
 * printed with the ad's name and appended to a list that the runner polls.
 */
package com.cysalor.example;

import com.cysalor.AirnowBannerAdListener;
import com.cysalor.AirnowRewardedAdListener;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's ad listener: prints each callback with the name of its ad and keeps it in order.
 */
public class PrintingListener implements AirnowBannerAdListener, AirnowRewardedAdListener {
    private final String ad;
    /**
     * Events in arrival order, public so the runner can wait on the list and clear it.
     */
    public final List<String> events = new ArrayList<>();

    public PrintingListener(String ad) {
        this.ad = ad;
    }

    private void print(String event) {
        System.out.println(ad + ": " + event);
        events.add(event);
    }

    @Override public void onAdClicked() { print("onAdClicked"); }
    @Override public void onAdClosed() { print("onAdClosed"); }
    @Override public void onAdCompleted() { print("onAdCompleted"); }
    @Override public void onAdLeaveApplication() { print("onAdLeaveApplication"); }
    /**
     * Failures carry their message after a space, so a contains check for the bare event name does
     * not match them.
     */
    @Override public void onAdLoadFailure(String error) { print("onAdLoadFailure " + error); }
    @Override public void onAdLoadSuccess() { print("onAdLoadSuccess"); }
    @Override public void onAdOpened() { print("onAdOpened"); }
    @Override public void onAdShowFailure(String error) { print("onAdShowFailure " + error); }
    @Override public void onRewardedAdStarted() { print("onRewardedAdStarted"); }

    @Override
    public void onReceivedReward(AirnowReward reward) {
        // Label comes before amount here, the reverse of the app's offer line.
        print("onReceivedReward " + reward.getLabel() + " " + reward.getAmount());
    }
}
