/*
 * Turns numeric event codes into callbacks on a ForwardingInterstitialAdListener. The codes arrive
 * in Message.arg1 through a Messenger that AdUtils builds on the main looper. Click, close and
 * show-failure each end with onAdCompleted, marking the ad finished, while open does not. Codes
 * outside 0 to 3 are dropped.
 */
package com.cysalor.internal.util2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cysalor.ForwardingInterstitialAdListener;

final class AdEventHandler extends Handler {

    final ForwardingInterstitialAdListener listener;

    AdEventHandler(Looper looper, ForwardingInterstitialAdListener listener) {
        super(looper);
        this.listener = listener;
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
            default:
                break;
        }
    }
}
