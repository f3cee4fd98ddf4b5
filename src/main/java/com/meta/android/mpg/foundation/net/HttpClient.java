/*
 * Runs each request on a shared thread pool. send resolves the URL through ApiUrls and
 * form-encodes the parameters, into the query string for GET or into the body otherwise. It then
 * requires a 2xx status, reads the reply as UTF-8 and parses it with Gson into the caller's class.
 * Each request posts exactly one of onSuccess or onFailure to the main looper, and the connection
 * is disconnected in every case.
 */
package com.meta.android.mpg.foundation.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends form-encoded requests on a background thread and parses the JSON reply with Gson;
 * the callback runs on the main thread.
 */
public final class HttpClient {

    private static final int TIMEOUT_MS = 15000;
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests do not
     * wait for a fixed number of workers.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callbacks reach the UI thread whichever worker finished the
     * request.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * One Gson instance is shared by all workers; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    private HttpClient() {
    }

    /**
     * GET with the parameters in the query string.
     */
    public static <T> void get(String url, Map<String, String> params, RequestCallback<T> callback, Class<T> cls) {
        send("GET", url, params, callback, cls);
    }

    /**
     * POST with the parameters form-encoded in the body.
     */
    public static <T> void post(String url, Map<String, String> params, RequestCallback<T> callback, Class<T> cls) {
        send("POST", url, params, callback, cls);
    }

    /**
     * Same as post.
     */
    public static <T> void request(String url, Map<String, String> params, RequestCallback<T> callback, Class<T> cls) {
        send("POST", url, params, callback, cls);
    }

    private static <T> void send(final String method, final String url, final Map<String, String> params,
                                 final RequestCallback<T> callback, final Class<T> cls) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Relative paths get the configured base address, while absolute http or https
                    // URLs pass through unchanged.
                    String target = ApiUrls.resolve(url);
                    String form = encode(params);
                    boolean isGet = "GET".equals(method);
                    if (isGet && !form.isEmpty()) {
                        // A target of "a/b?x=1" with form "k=v" becomes "a/b?x=1&k=v"; without a
                        // "?" it becomes "a/b?k=v". An empty form adds nothing.
                        target = target + (target.contains("?") ? "&" : "?") + form;
                    }
                    connection = (HttpURLConnection) new URL(target).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // A POST with no parameters still sends an empty body with the form content
                    // type.
                    if (!isGet) {
                        byte[] body = form.getBytes(StandardCharsets.UTF_8);
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type",
                                "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        try {
                            out.write(body);
                        } finally {
                            // Closing in finally releases the stream even if write throws, and the
                            // exception still reaches the catch below.
                            out.close();
                        }
                    }
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        // Any non-2xx status becomes a failure, so onFailure receives
                        // "java.io.IOException: HTTP 404" for a 404.
                        throw new IOException("HTTP " + code);
                    }
                    String text = read(connection.getInputStream());
                    // An empty body makes Gson return null, so onSuccess can receive null;
                    // malformed JSON throws and is reported through onFailure.
                    final T data = GSON.fromJson(text, cls);
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(data);
                        }
                    });
                } catch (final Exception e) {
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e.toString());
                        }
                    });
                } finally {
                    // connection is still null when the failure happens before openConnection, for
                    // example on a malformed URL.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        // Null params give an empty form, so a GET gets no query and a POST sends an empty body.
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Null values become empty, so {a=null} gives "a=". Spaces encode as "+", and pairs
            // follow the map's iteration order.
            String value = entry.getValue() == null ? "" : entry.getValue();
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The whole body is decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
