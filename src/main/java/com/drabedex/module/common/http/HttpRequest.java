/*
 * Builds a URL-encoded form POST with HttpRequestBuilder, runs it on a shared pool of two threads,
 * and posts the outcome to the main looper. execute works out the URL and body on the calling
 * thread. The worker then opens the connection, writes the body, and reads either the success
 * stream or the error stream. A 2xx body goes to onSuccess, any other status to onFailure, and a
 * thrown exception to onError.
 */
package com.drabedex.module.common.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/***
 * HttpRequest: a form POST sent off the main thread; its callback runs on the main thread.
 * The system property "thinktrain.base_url", read at each request, replaces the built-in base URL
 * (e.g. to point the app at a server on this machine).
 ***/
public class HttpRequest {
    public static final String BASE_URL_PROPERTY = "thinktrain.base_url";
    /**
     * At most two requests run at once; later ones wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final String baseUrl;
    private final String path;
    private final Params params;

    private HttpRequest(String baseUrl, String path, Params params) {
        this.baseUrl = baseUrl;
        this.path = path;
        this.params = params;
    }

    public Params getParams() {
        return params;
    }

    String url() {
        String base = System.getProperty(BASE_URL_PROPERTY, baseUrl);
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        return base + path;
    }

    public void execute(final StringCallback<?> callback) {
        // Worked out before the hand-off, so the worker uses the URL and parameters as they stood
        // at the moment of the call.
        final String url = url();
        final String body = params.encode();
        // Every callback is posted through this handler, so each runs on the main thread whatever
        // thread called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each time out after 15 seconds, and the resulting
                    // exception is delivered to onError.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    final int status = connection.getResponseCode();
                    // Only statuses 200 to 299 count as success. A 404, for example, reads the
                    // error stream and reaches onFailure with 404.
                    final boolean ok = status >= 200 && status < 300;
                    InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
                    // When the connection has no stream to read, the HTTP status message is passed
                    // as the text instead.
                    final String text = in == null ? connection.getResponseMessage() : read(in);
                    connection.disconnect();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                callback.onSuccess(text);
                            } else {
                                callback.onFailure(status, text);
                            }
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into the text "null",
                            // so onError always receives a non-null string.
                            callback.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until the end of the stream, then decodes all the bytes as
        // UTF-8 at once, so a character split across two chunks still decodes correctly.
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    public static class Params {
        /**
         * A LinkedHashMap keeps parameters in the order they were added. Adding the same key again
         * replaces its value but keeps its first position.
         */
        private final Map<String, String> values = new LinkedHashMap<>();

        public Params addParam(String key, String value) {
            values.put(key, value);
            return this;
        }

        String encode() {
            StringBuilder sb = new StringBuilder();
            try {
                for (Map.Entry<String, String> e : values.entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    // Keys and values pass through URLEncoder, and a null value becomes the text
                    // "null". For example, a=1 and b="x y" encode to "a=1&b=x+y".
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                // Java platforms must support UTF-8, so this branch is not expected to run.
                throw new IllegalStateException(e);
            }
            return sb.toString();
        }
    }

    public static class HttpRequestBuilder {
        /**
         * Both default to empty, so a build without setBaseUrl posts to the path alone unless the
         * system property supplies a base.
         */
        private String baseUrl = "";
        private String path = "";
        private final Params params = new Params();

        public HttpRequestBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public HttpRequestBuilder setPath(String path) {
            this.path = path;
            return this;
        }

        public HttpRequestBuilder addParam(String key, String value) {
            params.addParam(key, value);
            return this;
        }

        public HttpRequest build() {
            // The request shares this builder's Params object, so parameters added after build
            // also go into its body.
            return new HttpRequest(baseUrl, path, params);
        }
    }
}
