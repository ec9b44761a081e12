/*
 * A close-button view with a semi-transparent black backdrop; it also stores a runnable that
 * subclasses can set for external app openings.
 */
package com.cysalor;

import android.content.Context;
import android.graphics.Color;

import com.cysalor.internal.util.CloseButtonView;

public class AirnowViewContainer extends CloseButtonView
{
    private Runnable externalAppOpenListener;


    public AirnowViewContainer(final Context context)
    {
        super(context);
        setBackgroundColor(Color.parseColor("#88000000"));
    }


    protected void setOnExternalAppOpenListener(final Runnable listener)
    {
        this.externalAppOpenListener = listener;
    }
}
