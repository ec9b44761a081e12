/*
 * Presents an interstitial ad inside a host Activity. On creation it locks the current screen
 * orientation and removes the title bar. For ads that are not full page, it scales the creative's
 * dp size down to fit the screen below the action bar and writes the fitted pixel size back into
 * the ad. It then attaches a close button, the ad and an InterstitialCallback to a VastProvider,
 * centers the provider's container over a colored backdrop, sets that as the content view and
 * reports the ad as opened. Back presses finish the activity and report it closed.
 */
package com.cysalor.internal.ads.types.bridge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cysalor.internal.VastProvider;
import com.cysalor.internal.activity.ActivityMessageSender;
import com.cysalor.internal.util.CloseButtonView;
import com.cysalor.internal.util2.AdUtils;
import com.cysalor.internal.util2.DisplayInfo;

public final class InterstitialActivity extends ActivityMessageSender {

    /**
     * The ad being shown. For ads that are not full page, onActivityCreated overwrites its width
     * and height with pixel values, so anything reading them afterwards gets pixels, not dp.
     */
    private final InterstitialAd adData;

    @Override
    public final void onActivityCreated(final Activity activity) {
        final int orientation = DisplayInfo.getScreenOrientation(activity.getWindowManager());
        activity.setRequestedOrientation(orientation);

        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // -1 is the MATCH_PARENT value, so a full-page ad keeps these values and fills the
        // backdrop.
        int w = -1;
        int h = -1;

        if (!adData.isFullPage()) {
            int scrWidth = -1;
            int scrHeight = -1;

            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (null != wm) {
                scrWidth = DisplayInfo.getScreenWidthPx(wm);
            }

            wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (null != wm) {
                scrHeight = DisplayInfo.getScreenHeightPx(wm);
            }

            /* compute screen height less action bar height */
            final TypedValue tv = new TypedValue();
            int actionBarHeight = 0;
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            }

            // Example: a 1920 px tall screen with a 168 px action bar leaves 1752 px for the ad.
            scrHeight -= actionBarHeight;

            w = AdUtils.dpToPx(activity, adData.getWidth());
            h = AdUtils.dpToPx(activity, adData.getHeight());

            // Fits the width first, then the height, keeping the aspect ratio. A 600x400 px ad on
            // a 480x1752 screen becomes 480x320. When either dp size is 0 or the screen size could
            // not be read, the unscaled values are kept.
            if (adData.getWidth() > 0 && adData.getHeight() > 0 && scrWidth > 0 && scrHeight > 0) {
                if (scrWidth < w) {
                    h = (int) (h * ((float) scrWidth / w));
                    w = scrWidth;
                }

                if (scrHeight < h) {
                    w = (int) (w * ((float) scrHeight / h));
                    h = scrHeight;
                }
            }

            // Written into the ad before the provider is attached, so code that reads the ad's
            // size sees the fitted pixel size.
            adData.setWidth(w);
            adData.setHeight(h);

            h = adData.getHeight();
            w = adData.getWidth();

        }

        FrameLayout mainContainer = new FrameLayout(activity);
        mainContainer.setBackgroundColor(Color.parseColor("#88000000"));

        VastProvider materialProvider = new VastProvider(activity);
        materialProvider.attach(new CloseButtonView(activity), adData, new InterstitialCallback(this, activity));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
        params.gravity = Gravity.CENTER;
        View view = materialProvider.getContainer();
        view.setLayoutParams(params);
        mainContainer.addView(view);

        activity.setContentView(mainContainer);
        notifyOpened();
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        // Zero for both animations removes the transition when the activity pauses.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public final void onActivityConfigurationChanged(final Activity activity) {

    }

    public InterstitialActivity(InterstitialAd adData) {
        this.adData = adData;
    }

    @Override
    public final void onActivityBackPressed(final Activity activity) {
        // Back always closes the ad here, with no close-delay check.
        activity.finish();
        notifyClosed();
    }
}
