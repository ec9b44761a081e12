package com.cysalor.internal.ad;

import android.view.View;

import com.cysalor.AirnowSdk;
import com.cysalor.internal.util.AdContainer;

/**
 * Controller for the pair of views: container view and its child ad view.
 */
public abstract class AdViewHolder<V extends View, C extends AdCreative> {
    public final V view;
    public final AdContainer container;
    public final AdListener listener;
    public final C creative;

    /**
     * Create controller for existing view and container.
     *
     * @param container  Container
     * @param view       Creative view
     * @param creative   Creative that is referred by the view.
     * @param listener   Ad lifecycle event listener.
     */
    public AdViewHolder(AdContainer container, V view, C creative, AdListener listener) {
        this.container = container;
        this.view = view;
        this.creative = creative;
        this.listener = listener;

        // Test info is set once, at construction, and only in test mode.
        if (AirnowSdk.isTestModeEnabled()) {
            container.setTestInfo();
        }

        // Every later detach of the container runs refresh() through onDetached.
        container.addOnDetachListener(() -> onDetached());
    }

    private void onDetached() {
        refresh();
    }

    /**
     * Returns `true` if ad view is loaded and ready for display.
     */
    public abstract boolean isLoaded();

    /**
     * Returns `true` if ad view is visible to user.
     */
    public abstract boolean isVisible();

    /**
     * Called on each container detach and from ContainerAdLoader.cancel.
     */
    public abstract void refresh();
}
