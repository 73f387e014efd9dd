// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry), kept in stubs/.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends a request off the main thread with HttpURLConnection (the JVM's proxy properties apply)
 * and tells the callback, if any, on the main thread: the body as a String, or the failure
 * (an I/O error or a status of 300 or more).
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT_MS = 15000;
    private static final ExecutorService EXECUTOR = newPool(3, "HttpUtils");

    /** Requests and image loads whose callback has not run yet on the main thread. */
    static final AtomicInteger PENDING = new AtomicInteger();

    private final int timeout;

    public HttpUtils() {
        this(DEFAULT_TIMEOUT_MS);
    }

    /** @param timeout connect and read timeout, in milliseconds */
    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /** How many requests (and BitmapUtils loads) have not finished on the main thread yet. */
    public static int pending() {
        return PENDING.get();
    }

    public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        send(method, url, null, callBack);
    }

    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        PENDING.incrementAndGet();
        EXECUTOR.execute(() -> {
            String body = null;
            HttpException error = null;
            try {
                body = request(method, url, params);
            } catch (HttpException e) {
                error = e;
            } catch (IOException | RuntimeException e) {
                error = new HttpException(e.getMessage() != null ? e.getMessage() : e.toString(), e);
            }
            final String result = body;
            final HttpException failure = error;
            runOnMain(() -> {
                if (callBack == null) {
                    return;
                }
                if (failure == null) {
                    @SuppressWarnings("unchecked")
                    T typed = (T) result;
                    callBack.onSuccess(new ResponseInfo<T>(typed));
                } else {
                    callBack.onFailure(failure, failure.getMessage());
                }
            });
        });
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        if (params != null && !params.getQueryStringParams().isEmpty()) {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> p : params.getQueryStringParams()) {
                appendEncoded(query, p.getKey(), p.getValue());
            }
            url += (url.indexOf('?') < 0 ? "?" : "&") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                List<Map.Entry<String, Object>> fields = params == null ? null : params.getBodyParams();
                String boundary = "----HttpUtilsBoundary" + Long.toHexString(System.nanoTime());
                byte[] body;
                if (fields != null && hasFile(fields)) {
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipart(fields, boundary);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    StringBuilder form = new StringBuilder();
                    if (fields != null) {
                        for (Map.Entry<String, Object> p : fields) {
                            appendEncoded(form, p.getKey(), (String) p.getValue());
                        }
                    }
                    body = form.toString().getBytes(StandardCharsets.UTF_8);
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage());
            }
            return new String(readAll(conn.getInputStream()), charsetOf(conn.getContentType()));
        } finally {
            conn.disconnect();
        }
    }

    private static boolean hasFile(List<Map.Entry<String, Object>> fields) {
        for (Map.Entry<String, Object> p : fields) {
            if (p.getValue() instanceof File) {
                return true;
            }
        }
        return false;
    }

    private static byte[] multipart(List<Map.Entry<String, Object>> fields, String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, Object> p : fields) {
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(p.getKey()).append('"');
            Object value = p.getValue();
            byte[] content;
            if (value instanceof File) {
                File file = (File) value;
                head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                        .append("Content-Type: application/octet-stream\r\n");
                content = readAll(new FileInputStream(file));
            } else {
                head.append("\r\n");
                content = (value == null ? "" : (String) value).getBytes(StandardCharsets.UTF_8);
            }
            head.append("\r\n");
            out.write(head.toString().getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    /** Appends name=value (UTF-8 URL-encoded, a null value as empty), with '&' before all but the first. */
    private static void appendEncoded(StringBuilder sb, String name, String value) throws IOException {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            int i = contentType.toLowerCase(Locale.US).indexOf("charset=");
            if (i >= 0) {
                return contentType.substring(i + 8).split(";")[0].replace("\"", "").trim();
            }
        }
        return "UTF-8";
    }

    /** Reads the stream to its end and closes it. */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Runs the task on the main thread, then counts one pending request or load as done. */
    static void runOnMain(final Runnable task) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                task.run();
            } finally {
                PENDING.decrementAndGet();
            }
        });
    }

    /** A fixed-size pool of daemon threads that end when idle. */
    static ExecutorService newPool(int threads, final String name) {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), r -> {
                    Thread t = new Thread(r, name);
                    t.setDaemon(true);
                    return t;
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
