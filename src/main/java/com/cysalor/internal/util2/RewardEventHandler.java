/*
 * Routes event codes from Message.arg1 to a ForwardingRewardedAdListener on the given looper,
 * which AdUtils sets to the main looper. Codes 0 to 3 behave as in AdEventHandler, with click,
 * close and show failure each followed by onAdCompleted. Code 5 passes the same AirnowReward fixed
 * at construction every time, and code 6 reports the start. Code 4 and any other value are
 * ignored.
 */
package com.cysalor.internal.util2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysalor.ForwardingRewardedAdListener;
import com.cysalor.internal.ads.types.rewarded.AirnowReward;

final class RewardEventHandler extends Handler {

    final ForwardingRewardedAdListener listener;

    final AirnowReward reward;

    RewardEventHandler(Looper looper, ForwardingRewardedAdListener listener, AirnowReward reward) {
        super(looper);
        this.listener = listener;
        this.reward = reward;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.arg1) {
            case 0: // clicked
                listener.onAdClicked();
                listener.onAdLeaveApplication();
                listener.onAdCompleted();
                break;
            case 1: // closed
                listener.onAdClosed();
                listener.onAdCompleted();
                break;
            case 2: // show failed
                listener.onAdShowFailure("Internal error");
                listener.onAdCompleted();
                break;
            case 3: // opened
                listener.onAdOpened();
                break;
            case 5: // reward earned
                listener.onReceivedReward(reward);
                break;
            case 6: // rewarded ad started
                listener.onRewardedAdStarted();
                break;
            default:
                break;
        }
    }
}
