/*
 * start() checks connectivity, takes a Handler for the calling thread's looper and spawns a thread
 * that runs load(). load() opens the connection, writes a POST body if one is given, and turns the
 * status code or an exception into a result that the handler passes to the listener. cancel() may
 * come from any thread: it sets a volatile flag and disconnects the connection that load() stores,
 * so a blocked request fails and its result reports cancelled.
 */
package com.adlib.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adlib.util.AppUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one request on its own thread. The result goes to the listener on the looper of the
 * thread that called start(), or on the main looper if that thread has none.
 */
public class HttpTask {

    private Context context;
    private HttpRequest.HttpListener listener;
    private String url;
    private HttpRequest.Method method;
    private String body;
    private int connectTimeout;
    private int readTimeout;

    /**
     * Volatile because cancel() and load() touch these fields from different threads.
     */
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpTask(Context context, HttpRequest.HttpListener listener, String url, HttpRequest.Method method, int connectTimeout, int readTimeout) {
        this(context, listener, url, method, null, connectTimeout, readTimeout);
    }

    public HttpTask(Context context, HttpRequest.HttpListener listener, String url, HttpRequest.Method method, String body, int connectTimeout, int readTimeout) {
        this.context = context;
        this.listener = listener;
        this.url = url;
        this.method = method;
        this.body = body;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Returns false, and sends nothing, when the task was cancelled or the device has no
     * connection.
     */
    public boolean start() {
        // A task that returns false here never calls its listener.
        if (cancelled || !AppUtils.isConnected(context))
            return false;

        Looper looper = Looper.myLooper();
        // The handler is made on the calling thread so the result returns to its looper; a plain
        // thread with no looper falls back to the main thread.
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpResult result = load();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Called for success, an HTTP error, an exception and a cancelled request
                        // alike.
                        listener.finishLoad(result);
                    }
                });
            }
        }).start();
        return true;
    }

    /**
     * A request in flight is disconnected and its result comes as cancelled.
     */
    public void cancel() {
        cancelled = true;
        // Read once into a local because load() sets the field on the worker thread; null means no
        // connection is open yet, and then only the flag records the cancel.
        HttpURLConnection c = connection;
        if (c != null)
            c.disconnect();
    }

    private HttpResult load() {
        try {
            // Stored in the field so cancel() can disconnect it.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            // The enum name is the HTTP verb, "GET" or "POST".
            connection.setRequestMethod(method.name());
            // A body is written only for POST; GET ignores it.
            if (method == HttpRequest.Method.POST && body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any 2xx is success; for example 204 succeeds and 404 fails with the message "HTTP
            // 404".
            if (code >= 200 && code < 300)
                return new HttpResult(url, true, cancelled, null);
            return new HttpResult(url, false, cancelled, "HTTP " + code);
        } catch (IOException | RuntimeException e) {
            return new HttpResult(url, false, cancelled, e.toString());
        } finally {
            // Runs on every path, so the connection is released whatever the outcome.
            if (connection != null)
                connection.disconnect();
        }
    }
}
