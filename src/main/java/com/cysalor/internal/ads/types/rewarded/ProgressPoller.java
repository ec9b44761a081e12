/*
 * Asks the presenter's view to update its progress, then reposts itself on the presenter's handler
 * every 500 ms.
 */
package com.cysalor.internal.ads.types.rewarded;

final class ProgressPoller implements Runnable
{
    final RewardedPresenter presenter;

    ProgressPoller(RewardedPresenter presenter)
    {
        this.presenter = presenter;
    }

    @Override
    public final void run()
    {
        presenter.view.updateProgress();
        presenter.handler.postDelayed(this, 500);
    }

}
