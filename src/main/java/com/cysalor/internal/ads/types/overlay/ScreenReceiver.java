/*
 * Pauses the banner's refresh timer when the screen turns off and resumes it when the user
 * unlocks, by passing GONE or VISIBLE to onScreenChanged.
 */
package com.cysalor.internal.ads.types.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ScreenReceiver extends BroadcastReceiver {
    final BannerController controller;
    ScreenReceiver(BannerController controller) { this.controller = controller; }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored while the window is not visible, since the window visibility
        // change already paused the timer.
        if (controller.windowVisibility != View.VISIBLE || intent == null)
            return;
        String action = intent.getAction();
        if (Intent.ACTION_USER_PRESENT.equals(action)) {
            controller.onScreenChanged(View.VISIBLE);
            return;
        }
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            controller.onScreenChanged(View.GONE);
        }
    }
}
