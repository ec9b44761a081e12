/*
 * Queues statistics events and sends them one at a time through an HTTP sender, once a single call
 * to initialize has created the only instance. An atomic flag lets only one caller send at a time:
 * other callers return at once, and the flag holder keeps polling. Each pass sends one event and
 * then schedules the next, so a burst logged from the main thread is drained on one background
 * thread.
 */
package com.cysalor.internal.stats;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.cysalor.internal.util2.NetworkUtils;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StatisticsManager implements EventLogger {

    private final Queue<StatisticsEvent> queue;
    private final AtomicBoolean sending = new AtomicBoolean(false);
    private final EventSender sender;
    private final Context context;
    private static EventLogger instance;

    private StatisticsManager(Context context,
                              Queue<StatisticsEvent> queue,
                              EventSender sender) {
        this.queue = queue;
        this.sender = sender;
        this.context = context;
    }

    public static synchronized EventLogger getInstance() {
        if (instance == null) {
            Log.w("AirnowSDK", "AirnowSDK is not initialized, call AirnowSDK.init(Context ctx, String apiKey, String appId) method");
            // Until the SDK is initialized, events are dropped.
            return StatisticsManager::discard;
        } else {
            return instance;
        }
    }

    private static void discard(StatisticsEvent... events) {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            HttpEventSender httpEventSender = new HttpEventSender();
            ConcurrentLinkedQueue<StatisticsEvent> queue = new ConcurrentLinkedQueue<>();
            instance = new StatisticsManager(context, queue, httpEventSender);
        }
    }

    @Override
    public final void logEvent(StatisticsEvent... events) {
        if (events == null || events.length == 0) {
            return;
        }
        for (StatisticsEvent event : events) {
            if (event != null) {
                queue.add(event);
            }
        }
        scheduleSend();
    }

    private void scheduleSend () {
        final Runnable runnable = () -> StatisticsManager.this.sendNext();

        // Network I/O stays off the main thread: a main-thread caller gets a fresh thread, while
        // other threads drain the queue inline and recurse once per event. For example,
        // logEvent(a, b) from the main thread starts one thread that sends a, then b, then finds
        // the queue empty and stops.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            (new Thread(runnable)).start();
        } else {
            runnable.run();
        }
    }

    private void sendNext() {

        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Without a network, events stay queued and are retried only on the next logEvent
            // call.
            return;
        }


        if (!sending.compareAndSet(false, true)) {
            return;
        }

        StatisticsEvent event = queue.poll();

        if (event == null) {
            sending.set(false);
            // An event queued after the poll, while the flag was still held, starts a new pass.
            if (!queue.isEmpty()) {
                scheduleSend();
            }
            return;
        }

        try {
            String userAgent = NetworkUtils.getWebViewUserAgent(context);
            // The send result is ignored and I/O errors are swallowed, so a polled event is never
            // requeued.
            sender.send(event, userAgent);
        } catch (IOException e) {
        }

        sending.set(false);

        scheduleSend();
    }
}
