/*
 * Implements bindMessenger and turns each notify method into a Message whose arg1 holds an event
 * code, leaving the Activity callbacks to subclasses. Until bindMessenger supplies a non-null
 * messenger, every notification is dropped silently.
 */
package com.cysalor.internal.activity;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.Serializable;

/**
 * Reports ad events as message codes through a bound Messenger.
 */
public abstract class ActivityMessageSender implements ActivityLifecycle, Serializable {
    private Messenger messenger;

    @Override
    public final void bindMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    private void sendMessage(int code) {
        if (messenger != null) {
            Message message = Message.obtain();
            message.arg1 = code;
            try {
                // A RemoteException from send is swallowed, so a receiver that has gone away
                // simply misses the event.
                messenger.send(message);
            } catch (RemoteException unused) {
            }
        }
    }

    public final void notifyClosed() {
        // Codes: 0 clicked, 1 closed, 2 show failed, 3 opened, 4 stopped, 5 rewarded, 6 started.
        sendMessage(1);
    }

    public final void notifyShowFailed() {
        sendMessage(2);
    }

    protected final void notifyOpened() {
        sendMessage(3);
    }

    public final void notifyStopped() {
        sendMessage(4);
    }

    public final void notifyRewardEarned() {
        sendMessage(5);
    }

    public final void notifyRewardedAdStarted() {
        sendMessage(6);
    }

    public final void notifyClicked() {
        sendMessage(0);
    }
}
