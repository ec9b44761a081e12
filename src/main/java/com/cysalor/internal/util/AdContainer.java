package com.cysalor.internal.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysalor.internal.ad.AdCreative;
import com.cysalor.internal.ads.types.overlay.BannerData;
import com.cysalor.internal.util2.AdUtils;
import com.cysalor.internal.util2.DisplayInfo;

import java.util.ArrayList;

/**
 * View in which ads will handle their assets.
 */
public abstract class AdContainer extends RelativeLayout
{

    /**
     * Corner in which the close button or timer will be added in the container.
     */
    public static final int LEFT_TOP = 0, LEFT_BOTTOM = 1, RIGHT_TOP = 2, RIGHT_BOTTOM = 3;

    // Internal state
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners are kept in registration order with no duplicate check, so a listener added twice
     * is called twice.
     */
    private final ArrayList<WindowVisibilityListener> windowVisibilityListeners = new ArrayList<>();
    /**
     * Detach listeners are one-shot: the list is cleared after each detach, so they must be added
     * again for a later attach.
     */
    private final ArrayList<DetachListener> detachListeners = new ArrayList<>();

    /**
     * Only one attach listener is held. Setting another replaces it, and null removes it.
     */
    private AttachListener attachListener;
    private boolean attached = false;
    /**
     * Last size in dp computed by resizeContainer. setContainerSize and resetContainer do not
     * change it.
     */
    protected int containerWidth = 0, containerHeight = 0;

    public AdContainer(Context context)
    {
        super(context);
    }

    public AdContainer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AdContainer(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public AdContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void attachView(TextView view)
    {
        addView(view);
    }

    /**
     * Add a close listener over the view.
     *
     * @param position      Location in the enclosed canvas of the close button and timer to assign respectively.
     * @param closeListener Callback to invoke when the close button is interacted with. May be null.
     */
    public abstract void addCloseButton(int position, CloseListener closeListener);

    /**
     * Add a close button over the view, and begin its drawing.
     *
     * @param position      Location in the enclosed canvas of the close button and timer to assign respectively.
     * @param buttonIcon    The bitmap to be placed in the corner of the enclosed canvas.
     * @param closeListener Callback to invoke when the close button is interacted with. May be null.
     */
    public abstract void addCloseButton(int position, Bitmap buttonIcon, CloseListener closeListener);

    /**
     * Add a listener to be notified when this view is detached from its window.
     *
     * @param listener The listener to notify on detach; ignored when null.
     */
    public void addOnDetachListener(DetachListener listener)
    {
        if (listener != null)
        {
            detachListeners.add(listener);
        }
    }

    /**
     * Add a listener to receive window visibility updates.
     *
     * @param listener The listener to notify on view visibility updates.
     */
    public void addOnWindowVisibilityChangedListener(WindowVisibilityListener listener)
    {
        if (listener != null)
        {
            windowVisibilityListeners.add(listener);
        }
    }

    /**
     * Add a timer over the view.
     *
     * @param position        Location in the enclosed canvas of the close button and timer to assign respectively.
     * @param seconds         The time limit of the countdown in seconds.
     * @param timerEndListener Timer receiver to invoke when timer ends.
     */
    public abstract void addTimer(int position, int seconds, TimerEndListener timerEndListener);

    /**
     * Cancels pending posts and removes all child views.
     */
    public void destroyContainer()
    {
        // Clears only this container's own handler. A test info label that was posted but not yet
        // attached is dropped.
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    @Override
    public final boolean isAttachedToWindow()
    {
        // Reports the flag set by the attach callbacks rather than the framework state; the method
        // is final so subclasses keep that meaning.
        return attached;
    }
    /**
     * Checks if close button has been added to the current container.
     *
     * @return boolean state of button addition to the container.
     */
    public abstract boolean isCloseButtonAdded();

    @Override
    protected final void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Set after super, so the attach listener already sees the container as attached.
        attached = true;
        if (attachListener != null)
        {
            attachListener.onAttach();
        }
    }

    @Override
    protected final void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Cleared before listeners run, so they already see the container as detached.
        attached = false;
        for (DetachListener listener : detachListeners)
        {
            // Listeners must not add detach listeners from onDetach, since the list is being
            // iterated.
            listener.onDetach();
        }
        detachListeners.clear();
    }

    /**
     * Notifies the registered listeners of a window visibility change.
     *
     * @param visibility The new window visibility.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility)
    {
        for (WindowVisibilityListener listener : windowVisibilityListeners)
        {
            // Listeners must not add or remove visibility listeners from this callback, since the
            // list is being iterated.
            listener.onVisibilityChanged(visibility);
        }
    }

    /**
     * Prematurely remove the close button if it exists.
     */
    public abstract void removeCloseButton();

    /**
     * Removes a listener from the list of those to notify on view visibility updates.
     *
     * @param listener The listener to remove.
     */
    public void removeOnWindowVisibilityChangedListener(WindowVisibilityListener listener)
    {
        if (listener != null)
        {
            windowVisibilityListeners.remove(listener);
        }
    }

    /**
     * Prematurely remove the timer if it's active
     */
    public abstract void removeTimer();

    /**
     * Resets the content size so that a new set of ad dimensions will fit.
     *
     * @param ad The creative for this ad, or {@code null}
     */
    public void resetContainer(AdCreative ad)
    {
        // Only banner creatives are reset. Other creatives, null included, leave the size
        // unchanged.
        if (ad instanceof BannerData)
        {
            setContainerSize(0, 0);
        }
    }

    /**
     * Resizes the current container taking into account the ad content size and device screen size.
     *
     * @param ad The ad creative for which a container must be "prepared".
     */
    public void resizeContainer(AdCreative ad)
    {
        if (ad instanceof BannerData) {
            int maxWidth = DisplayInfo.getScreenWidthDp(getContext());
            int maxHeight = DisplayInfo.getScreenHeightDp(getContext());

            BannerData adContent = (BannerData) ad;
            int adWidth = adContent.getWidth();
            int adHeight = adContent.getHeight();

            // Ad size in dp is clamped to the screen; a non-positive screen dimension keeps the ad
            // size as is. For example, a 320x50 ad on a 300 dp wide screen becomes 300x50.
            int width = maxWidth > 0 ? Math.min(maxWidth, adWidth) : adWidth;
            int height = maxHeight > 0 ? Math.min(maxHeight, adHeight) : adHeight;

            containerWidth = width;
            containerHeight = height;
            // Stored in dp, applied to the layout in pixels.
            setContainerSize(AdUtils.dpToPx(getContext(), width), AdUtils.dpToPx(getContext(), height));
        }
    }

    /**
     * Set the size of the container.
     *
     * @param containerWidth   The width in pixels.
     * @param containerHeight  The height in pixels.
     */
    public void setContainerSize(final int containerWidth, final int containerHeight)
    {
        // Layout params must already be set, for example by adding the container to a parent;
        // getLayoutParams is null before that.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = containerWidth;
        layoutParams.height = containerHeight;
        requestLayout();
    }

    public void setDebugInfo(String adUrl, String debugUrl)
    {
    }

    /**
     * Set a listener to be notified when this view is attached to a window.
     *
     * @param listener The listener that will be notified when this View is attached to a window.
     */
    public void setOnAttachListener(AttachListener listener)
    {
        attachListener = listener;
    }
    /**
     * Injects a test info {@link TextView} to the container that provides Ad layer Info.
     */
    public void setTestInfo()
    {
        final TextView adInfo = new TextView(getContext());
        LayoutParams tvp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        tvp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adInfo.setLayoutParams(tvp);
        adInfo.setText("Test Ad");
        adInfo.setTextColor(Color.WHITE);
        adInfo.setBackgroundColor(Color.parseColor("#AA000000"));
        // Added through the main-thread handler so this can be called from any thread.
        // destroyContainer before it runs cancels the label.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                AdContainer.this.attachView(adInfo);
            }
        });
    }

}
