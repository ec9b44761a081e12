/*
 * Connects Unity calls to a single banner ad shown over the current activity. requestBanner builds
 * the banner on the UI thread, sizes it, starts loading it and places it at top, center or bottom
 * in a full-screen FrameLayout overlay. hideBanner and destroyBanner act on that same instance.
 * Load and click callbacks go to Unity as events tagged with the ad unit id, and a successful load
 * resizes the view to the ad's width.
 */
package com.cysalor.unity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cysalor.AirnowBanner;
import com.cysalor.AirnowBannerAdListener;

public class AirnowBannerUnityPlugin extends AirnowUnityPlugin implements AirnowBannerAdListener {

    private AirnowBanner mAirnowBanner;
    private FrameLayout mLayout;
    private String mPlacementName;

    public AirnowBannerUnityPlugin(String adUnitId) {
        super(adUnitId);
    }

    public AirnowBannerUnityPlugin(String adUnitId, String placementName) {
        super(adUnitId);
        this.mPlacementName = placementName;
    }

    @Override
    public boolean isPluginReady() {
        return mAirnowBanner != null;
    }

    public void requestBanner(final int width, final int height, final int position) {
        // A request is ignored while a banner exists; destroyBanner clears it so another request
        // can run.
        if (alreadyRequested()) {
            return;
        }

        runSafelyOnUiThread(() -> {
            mAirnowBanner = new AirnowBanner(getActivity());
            if (!TextUtils.isEmpty(mPlacementName)) {
                mAirnowBanner.setPlacementName(mPlacementName);
            }
            mAirnowBanner.setBannerAdListener(AirnowBannerUnityPlugin.this);

            setViewSize(width);
            mAirnowBanner.setSize(width, height);
            mAirnowBanner.load();

            // The overlay is reused across requests, so it is first detached from its old parent,
            // because Android rejects adding a view that already has a parent.
            if (mLayout == null) {
                mLayout = new FrameLayout(getActivity());
            } else {
                FrameLayout parent = (FrameLayout) mLayout.getParent();
                if (parent != null) {
                    parent.removeView(mLayout);
                }
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Position: 0 = top, 1 = center, 2 = bottom.
            int gravity = Gravity.NO_GRAVITY;
            // Any other position value leaves NO_GRAVITY, and FrameLayout then puts the banner at
            // its top-start corner.
            switch(position){
                case 0:
                    gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
                    break;
                case 1:
                    gravity = Gravity.CENTER;
                    break;
                case 2:
                    gravity =Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                    break;
            }
            lp.gravity = gravity;


            // These params replace the ones setViewSize set above, so the banner wraps its content
            // until onAdLoadSuccess sets the width.
            mAirnowBanner.setLayoutParams(lp);

            mLayout.addView(mAirnowBanner);

            getActivity().addContentView(mLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
            mLayout.setVisibility(View.VISIBLE);
        });
    }

    public void hideBanner(final boolean hideBanner) {
        if (!isPluginReady()) {
            return;
        }

        runSafelyOnUiThread(() -> {
            if (hideBanner) {
                mAirnowBanner.setVisibility(View.GONE);
            } else {
                mAirnowBanner.setVisibility(View.VISIBLE);
            }
        });
    }

    public void destroyBanner() {
        if (!isPluginReady() || mLayout == null) {
            return;
        }

        runSafelyOnUiThread(() -> {
            // The overlay is kept, empty and hidden, for the next request to reuse; clearing the
            // banner reference lets requestBanner run again.
            mLayout.removeAllViews();
            mLayout.setVisibility(View.GONE);
            mAirnowBanner.destroy();
            mAirnowBanner = null;
        });
    }

    //region: AirnowBannerAdListener.
    @Override
    public void onAdLoadSuccess() {
        // setViewSize changes the existing params in place, so the gravity chosen at request time
        // survives this resize.
        setViewSize(mAirnowBanner.getAdWidth());
        // The width and height reach Unity as strings after the ad unit id.
        UnityEvent.BannerLoaded.Emit(mAdUnitId, String.valueOf(mAirnowBanner.getAdWidth()), String.valueOf(mAirnowBanner.getAdHeight()));
    }

    @Override
    public void onAdLoadFailure(final String message) {
        UnityEvent.BannerLoadFailure.Emit(mAdUnitId, message);
    }

    @Override
    public void onAdClicked() {
        UnityEvent.BannerClicked.Emit(mAdUnitId);
    }

    @Override
    public void onAdOpened() {
        UnityEvent.BannerOpened.Emit(mAdUnitId);
    }

    @Override
    public void onAdClosed() {
        UnityEvent.BannerClosed.Emit(mAdUnitId);
    }

    @Override
    public void onAdLeaveApplication() {
        UnityEvent.BannerLeaveApplication.Emit(mAdUnitId);
    }

    @Override
    public void onAdCompleted() {
        UnityEvent.BannerCompleted.Emit(mAdUnitId);
    }
    //endregion

    private void setViewSize(int width) {
        // MATCH_PARENT passes through unchanged, and any other width is treated as dp and
        // converted, e.g. 320 at 480 dpi gives 320 × 3 = 960 px. Height is always WRAP_CONTENT.
        int size;
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            size = width;
        } else {
            size = convertDpToPx(width);
        }

        ViewGroup.LayoutParams layoutParams = mAirnowBanner.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = size;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        mAirnowBanner.setLayoutParams(layoutParams);
    }

    private static int convertDpToPx(int dp) {
        // Rounds to the nearest pixel, so 50 dp at density 1.5 gives 75.
        return Math.round(dp * getScreenDensity());
    }

    private static float getScreenDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        Activity activity = getActivity();
        // Without an activity the density falls back to 1, which leaves dp values unscaled.
        if (activity == null) {
            return 1.0f;
        }

        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Density is densityDpi divided by the 160 dpi baseline, e.g. 480 / 160 = 3.
        return (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    private boolean alreadyRequested() {
         return isPluginReady();
    }
}
