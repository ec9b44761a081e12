/*
 * WebView that records whether destroy has run, so subclasses can check isDestroyed before using
 * it after teardown.
 */
package com.cysalor.internal.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

public class AdWebView extends WebView
{
    private boolean destroyed = false;

    // Use software rendering on API 19
    public AdWebView(Context context)
    {
        super(context);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
        {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    protected final boolean isDestroyed()
    {
        return destroyed;
    }

    @Override
    public void destroy()
    {
        // The flag is set before the platform destroy runs.
        destroyed = true;
        super.destroy();
    }

}
