package com.cysalor.internal.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class ToastHelper {
    private static ToastHelper instance;

    /**
     * Created lazily. Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public static void showOnMainThread(Context context, String message) {
        // Posting to the main looper lets background threads request a toast, which needs a thread
        // with a looper.
        new Handler(Looper.getMainLooper()).post(() -> makeToast(context, message));
    }

    private static void makeToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
