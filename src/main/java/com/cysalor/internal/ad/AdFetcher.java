/*
 * Runs one ad request per instance. The request executes on a new background thread: it is sent
 * through the HTTP executor, the status code is checked, and the body is parsed with a parser
 * chain built from the creative classes. The parsed creative is then prepared with the stored
 * context. The creative, or any exception thrown along the way, is posted to the callback on the
 * main thread. The cancelled flag is set from outside and suppresses that post when it is already
 * set at delivery time.
 */
package com.cysalor.internal.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cysalor.internal.parser.CreativeParser;
import com.cysalor.internal.parser.NoCreativeResult;
import com.cysalor.internal.parser.ParseResult;
import com.cysalor.internal.parser.ParserChain;
import com.cysalor.internal.parser.ResponseParser;
import com.cysalor.internal.check.HttpExecutorHolder;
import com.cysalor.internal.check.ResponseChecker;
import com.cysalor.internal.error.ApiAuthException;
import com.cysalor.internal.error.ApiDataException;
import com.cysalor.internal.util.http.HttpClient;
import com.cysalor.internal.util.http.HttpResponse;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Network client that sends one or several network requests to the ad server.
 */
public final class AdFetcher {
    // Set once the first request starts; later requests are ignored
    private final AtomicBoolean inProgress = new AtomicBoolean(false);
    /**
     * Written by AdLoader.cancel on another thread and read here on the worker thread, so it is
     * atomic. It is checked only before posting. A result that was already posted is dropped
     * because the loader also clears the handler's queue.
     */
    final AtomicBoolean cancelled = new AtomicBoolean(false);
    private final Context context;
    /**
     * Bound to the main looper, so both callbacks run on the main thread whatever thread produced
     * the result.
     */
    final Handler handler;
    private final HttpExecutorHolder pipeline;
    private ResponseParser parser;

    /** Save context reference for HTTP response processing */
    AdFetcher(@NonNull Context ctx) {
        context = ctx;
        handler = new Handler(Looper.getMainLooper());
        pipeline = new HttpExecutorHolder(new HttpClient());
    }

    private static void deliverCreative(@NonNull AdCallback callback, AdCreative creative) {
        callback.onCreative(creative);
    }

    private static void deliverError(@NonNull AdCallback callback, Exception error) {
        callback.onError(error);
    }

    /**
     * Keeps the order of the classes. A class with no parser class, or whose parser's no-argument
     * instantiation throws, is skipped, so the array can be shorter than the classes array or
     * empty.
     */
    private static CreativeParser[] createParsers(@NonNull Class<? extends AdCreative>[] classes) {
        ArrayList<CreativeParser> parsers = new ArrayList<>();

        for (Class<? extends AdCreative> creativeClass: classes) {
            Class parserClass = AdCreative.findCreativeParserClass(creativeClass);
            if (parserClass != null) {
                try {
                    parsers.add((CreativeParser) parserClass.newInstance());
                } catch (Exception e) {
                }
            }
        }
        return parsers.toArray(new CreativeParser[parsers.size()]);
    }

    /**
     * Runs on the worker thread and blocks on the network. Every exception from sending, status
     * check, parsing or prepare is turned into an onError delivery.
     */
    private void fetch(@NonNull NetworkRequest request,
                       @NonNull Class<? extends AdCreative>[] classes,
                       @NonNull AdCallback callback) {
        try {
            AdCreative creative;
            byte[] response;
            HttpResponse httpResponse;

            httpResponse = pipeline.executor.execute(request);

            // The body is read and parsed only after this status check returns.
            ResponseChecker.checkStatusCode(httpResponse.statusCode);

            response = httpResponse.body;
            parser = new ParserChain(createParsers(classes));
            ParseResult result = parser.parse(response);
            // A null result and a NoCreativeResult are both reported as no fill.
            if (result == null || result instanceof NoCreativeResult) {
                throw new ApiAuthException("No fill");
            } else {
                creative = (AdCreative) result;
            }

            // A parsed creative that cannot be prepared with the context is reported as an
            // ApiDataException instead of being delivered.
            if (!creative.prepare(context)) {
                throw new ApiDataException("Creative prepare failed");
            }

            if (!cancelled.get()) {
                handler.post(() -> deliverCreative(callback, creative));
            }
        } catch (Exception e) {
            if (!cancelled.get()) {
                handler.post(() -> deliverError(callback, e));
            }
        }
    }

    public final void request(@NonNull NetworkRequest request,
                              @NonNull Class<? extends AdCreative>[] classes,
                              @NonNull AdCallback callback){
        // compareAndSet lets only the first call start a thread, even when calls race on different
        // threads. The flag is never reset, so each fetcher serves one request, and AdLoader.start
        // creates a new fetcher each time.
        if (!inProgress.compareAndSet(false, true)) {
            // Ignore the call if this fetcher has already started a request
            System.out.println("request already in progress");
            return;
        }
        Runnable r = () -> fetch(request, classes, callback);
        // A plain new thread per request.
        new Thread(r).start();
    }
}
