/*
 * Serializable set of callbacks for an Activity being created, paused, reconfigured or sent a back
 * press, plus bindMessenger to attach the Messenger that reports events back.
 */
package com.cysalor.internal.activity;

import android.app.Activity;
import android.os.Messenger;

import java.io.Serializable;

public interface ActivityLifecycle extends Serializable {
    void bindMessenger(Messenger messenger);

    void onActivityCreated(Activity activity);

    void onActivityPaused(Activity activity);

    void onActivityConfigurationChanged(Activity activity);

    void onActivityBackPressed(Activity activity);
}
