package com.cysalor.internal.activity;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.Serializable;

/**
 * Reports activity lifecycle changes as message codes through a bound Messenger.
 */
public abstract class ActivityMessageSender implements ActivityLifecycle, Serializable {
    private Messenger messenger;

    @Override
    public final void bindMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    /**
     * Nothing is sent until bindMessenger has supplied a non-null Messenger. The code travels in
     * arg1.
     */
    private void sendMessage(int i) {
        if (messenger != null) {
            Message message = Message.obtain();
            message.arg1 = i;
            try {
                messenger.send(message);
            } catch (RemoteException unused) {
            }
        }
    }

    public final void notifyResumed() {
        // Codes: 0 open, 1 resumed, 2 paused, 3 destroyed, 4 stopped, 5 background, 6 foreground.
        sendMessage(1);
    }

    public final void notifyPaused() {
        sendMessage(2);
    }

    protected final void notifyDestroyed() {
        sendMessage(3);
    }

    public final void notifyStopped() {
        sendMessage(4);
    }

    public final void notifyBackground() {
        sendMessage(5);
    }

    public final void notifyForeground() {
        sendMessage(6);
    }

    public final void notifyOpen() {
        sendMessage(0);
    }
}
