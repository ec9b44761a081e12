/*
 * Hides the banner's ad when the screen turns off and shows it again once the user unlocks. This
 * only happens while the banner's last window visibility was VISIBLE.
 */
package com.cysalor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

final class ScreenStateReceiver extends BroadcastReceiver {

    final AirnowBanner banner;

    ScreenStateReceiver(AirnowBanner banner) {
        this.banner = banner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent or a banner window that is not visible makes the broadcast a no-op.
        if (this.banner.lastWindowVisibility == View.VISIBLE && intent != null) {
            String action = intent.getAction();
            // Screen-on alone is ignored. The ad returns on user-present, which arrives after the
            // keyguard is dismissed.
            if (Intent.ACTION_USER_PRESENT.equals(action)) {
                this.banner.setAdVisibility(View.VISIBLE);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                this.banner.setAdVisibility(View.GONE);
            }
        }
    }
}
