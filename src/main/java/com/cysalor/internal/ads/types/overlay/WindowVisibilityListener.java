/*
 * Passes window visibility changes of the banner container to BannerController, storing the new
 * value before calling onScreenChanged so that ScreenReceiver sees it.
 */
package com.cysalor.internal.ads.types.overlay;

import com.cysalor.internal.util2.BoolUtils;

final class WindowVisibilityListener implements com.cysalor.internal.util.WindowVisibilityListener {
    final BannerController controller;

    WindowVisibilityListener(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public final void onVisibilityChanged(int newVisibility) {
        if (BoolUtils.differs(controller.windowVisibility, newVisibility)){
            controller.windowVisibility = newVisibility;
            controller.onScreenChanged(controller.windowVisibility);
        }
    }
}
