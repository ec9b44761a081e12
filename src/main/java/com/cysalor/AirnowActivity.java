/*
 * Hosts a full-screen activity whose behaviour comes from a serializable ActivityLifecycle
 * controller carried in the launch intent. A start method packs the controller, and optionally a
 * Messenger, into the intent. onCreate reads them back, binds the messenger and then reports
 * creation. Back presses, configuration changes and pauses go to the controller, and the other
 * overrides only call super.
 */
package com.cysalor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Messenger;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cysalor.internal.activity.ActivityLifecycle;

public class AirnowActivity extends Activity
{
    private ActivityLifecycle controller;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context, such as the application
     * context the ad classes hold.
     */
    public static void start(final Context context, final ActivityLifecycle controller)
    {
        final Intent intent = new Intent(context, AirnowActivity.class).putExtra("controller", controller);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Same as the two-argument start, but also passes a Messenger for event reporting and turns
     * off the transition animation.
     */
    public static void start(final Context context, final ActivityLifecycle controller, final Messenger messenger) {
        final Intent intent = new Intent(context, AirnowActivity.class)
            .putExtra("controller", controller);

        intent.putExtra("messenger", messenger);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onBackPressed()
    {
        this.controller.onActivityBackPressed(this);
    }


    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // The controller is set only in onCreate, and stays null when the exit extra finishes the
        // activity early.
        if (this.controller != null)
        {
            this.controller.onActivityConfigurationChanged(this);
        }
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A true "exit" extra closes the activity at once, before any controller is read or
        // notified.
        if (getIntent().getBooleanExtra("exit", false))
        {
            finish();

            return;
        }

        this.controller = (ActivityLifecycle)getIntent().getSerializableExtra("controller");

        final Messenger m = getIntent().getParcelableExtra("messenger");

        // The messenger extra is optional; when present it is bound before onActivityCreated, so
        // the controller already holds it during setup.
        if (m != null)
        {
            this.controller.bindMessenger(m);
        }

        this.controller.onActivityCreated(this);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onNewIntent(final Intent intent)
    {
        super.onNewIntent(intent);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        // The controller is told only after the framework's own pause handling has run.
        this.controller.onActivityPaused(this);
    }


    @Override
    protected void onRestart()
    {
        super.onRestart();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
    }


    @Override
    protected void onStart()
    {
        super.onStart();
    }


    @Override
    protected void onStop()
    {
        super.onStop();
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        return super.onTouchEvent(event);
    }


    @Override
    protected void onUserLeaveHint()
    {
        super.onUserLeaveHint();
    }
}
