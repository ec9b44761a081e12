/*
 * Keeps one application context for the process, set by the first init call; later calls are
 * ignored even when given a different context.
 */
package com.cysalor.internal.util2;

import android.content.Context;

/**
 * Process-wide holder of the application context; init must run before getInstance, or
 * getInstance throws.
 */
public class SdkContext {
    private static SdkContext instance;

    // Application context
    final Context appContext;

    private SdkContext(Context context) {
        // Storing the application context rather than the given one keeps an Activity from being
        // held for the process lifetime.
        this.appContext = context.getApplicationContext();
    }

    public static SdkContext getInstance() {
        SdkContext temp = instance;
        if(temp != null) {
            return temp;
        } else {
            throw new IllegalStateException(SdkContext.class.getSimpleName() + " is not initialized, call init(Application ctx) method first.");

        }
    }

    public static void init(Context applicationContext) {
        if (instance == null ) {
            instance = new SdkContext(applicationContext);
        }

    }
}
