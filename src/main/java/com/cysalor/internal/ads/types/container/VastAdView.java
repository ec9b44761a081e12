/*
 * The constructor builds the progress text, the Ad label, an optional disabled skip button and an
 * optional end card. setupViews, which subclasses call after adding their content, stacks these
 * overlays on top. showEndCard later adds the end card and posts the close button after the ad's
 * close delay on a main-looper handler, and release clears that handler and destroys the end card.
 * Subclasses supply playback, progress updates and the layout of the progress text.
 */
package com.cysalor.internal.ads.types.container;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysalor.internal.util2.AdUtils;

/**
 * Base view of the VAST video and VPAID ads: holds the progress text, the "Ad" label, the skip
 * and close buttons and the end card that the subclasses lay over their content.
 */
public abstract class VastAdView extends RelativeLayout {
    private final VastAd ad;
    /**
     * Every delayed task of this view goes through this handler, so release can drop them all at
     * once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first showCloseButton call, and once set it keeps a second call from adding
     * another button.
     */
    private View closeButton;

    protected final float density;
    protected final int buttonSize;

    /**
     * Set by RewardedPresenter; the countdowns then read "Reward in" instead of "Skip in".
     */
    public boolean isReward;

    /**
     * Only present for skippable ads; created disabled and enabled once the skip offset is reached.
     */
    public final TextView skipButton;
    public final TextView progressTextView;
    public final View infoView;
    public EndCardWebView endCardView;

    VastBaseEventsListener eventsListener;

    public VastAdView(Context context, VastAd ad) {
        super(context);
        this.ad = ad;
        density = getResources().getDisplayMetrics().density;
        // Buttons are 40 dp, so at density 2.0 they are 80 px.
        buttonSize = (int) (40 * density);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressTextView = new TextView(context);
        progressTextView.setTextColor(Color.WHITE);

        TextView adLabel = new TextView(context);
        adLabel.setText("Ad");
        adLabel.setTextColor(Color.WHITE);
        infoView = adLabel;

        if (ad.isSkipable()) {
            skipButton = new TextView(context);
            skipButton.setTextColor(Color.WHITE);
            skipButton.setGravity(Gravity.CENTER);
            skipButton.setEnabled(false);
        } else {
            skipButton = null;
        }

        // Built now but added only by showEndCard.
        if (ad.getEndCard() != null) {
            endCardView = new EndCardWebView(this, ad, new EndCardCallbacks(this));
        }
    }

    /**
     * Adds the overlays on top of the content the subclass has added; the last call of the
     * subclass constructors.
     */
    protected final void setupViews() {
        addView(progressTextView, getProgressTextViewParams());

        RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        infoParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        infoParams.addRule(ALIGN_PARENT_TOP, TRUE);
        // 5 dp in from the left and 3 dp down from the top, which at density 2.0 is 10 px and 6
        // px.
        infoParams.leftMargin = (int) (density * 5);
        infoParams.topMargin = (int) (density * 3);
        addView(infoView, infoParams);

        if (skipButton != null) {
            // Wrap width and button height at the bottom right, 5 dp in from the right edge.
            RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, buttonSize);
            skipParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
            skipParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
            skipParams.rightMargin = (int) (density * 5);
            addView(skipButton, skipParams);
        }
    }

    public final void setVastBaseEventsListener(VastBaseEventsListener listener) {
        eventsListener = listener;
    }

    public abstract void play();

    public abstract void pause();

    /**
     * Called every 500 ms while the ad plays.
     */
    public abstract void updateProgress();

    public abstract RelativeLayout.LayoutParams getProgressTextViewParams();

    public abstract int getRemainVideoTime();

    public abstract int getVideoDuration();

    public final boolean hasEndCard() {
        return endCardView != null;
    }

    /**
     * Lays the end card over the ad and, if the ad asks for it, shows the close button after the
     * close delay.
     */
    public void showEndCard() {
        // The parent check keeps a second call from adding the end card twice, which addView
        // refuses for a view that already has a parent.
        if (endCardView != null && endCardView.getParent() == null) {
            addView(endCardView);
        }
        if (ad.getAdParams().showClose) {
            // The close delay is taken as milliseconds, as postDelayed needs, and the close button
            // is posted even when there is no end card.
            handler.postDelayed(this::showCloseButton, ad.getCloseDelay());
        }
        progressTextView.setVisibility(GONE);
    }

    /**
     * Replaces the end card with the one now set on the ad.
     */
    public final void showAdInfo(VastAd vastAd) {
        if (endCardView != null) {
            endCardView.destroy();
        }
        // The new end card is only built here, and showEndCard adds it.
        endCardView = new EndCardWebView(this, vastAd, new EndCardCallbacks(this));
    }

    /**
     * Shows the close button at the top right, once; a click closes the ad.
     */
    void showCloseButton() {
        if (closeButton != null) {
            return;
        }
        // Without a loadable icon file the button is the text X, which the runner finds by that
        // text.
        Bitmap icon = AdUtils.loadBitmapFromFile(ad.getCloseIconLocalPath());
        if (icon != null) {
            ImageView imageView = new ImageView(getContext());
            imageView.setImageBitmap(icon);
            closeButton = imageView;
        } else {
            TextView textView = new TextView(getContext());
            textView.setText("X");
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            closeButton = textView;
        }
        // The click goes to the events listener, which must be set by then.
        closeButton.setOnClickListener(v -> eventsListener.onClose());

        // A square of buttonSize at the top right, across from the Ad label.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        closeParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        closeParams.addRule(ALIGN_PARENT_TOP, TRUE);
        addView(closeButton, closeParams);
    }

    /**
     * Runs twice (refresh, then the container detach); the end card is nulled so the second call
     * does nothing more.
     */
    public void release() {
        // Passing null removes every pending task, including a close button still waiting for its
        // delay.
        handler.removeCallbacksAndMessages(null);
        if (endCardView != null) {
            endCardView.destroy();
            endCardView = null;
        }
    }
}
