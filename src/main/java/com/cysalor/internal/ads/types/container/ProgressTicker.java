/*
 * Refreshes the view's progress every 500 ms by posting itself back to the presenter's handler. It
 * stops only when that handler's callbacks are removed.
 */
package com.cysalor.internal.ads.types.container;

final class ProgressTicker implements Runnable {
    final VastAdPresenter outer;

    ProgressTicker(VastAdPresenter outer) {
        this.outer = outer;
    }

    @Override
    public final void run() {
        this.outer.view.updateProgress();
        // The next tick is queued only after the view has been updated.
        // removeCallbacksAndMessages(null) on the handler is the only way to end the loop.
        this.outer.handler.postDelayed(this, 500L);
    }
}
