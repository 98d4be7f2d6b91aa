/*
 * Wraps one shared OkHttpClient for the app. getInstance builds it lazily; post, upload and get
 * enqueue asynchronous requests whose replies arrive on the given Callback, and open fetches a
 * body synchronously. Every request passes through target, and the cookie jar keeps session
 * cookies in one in-memory list shared by all calls. Downloader pairs with get: its Callback
 * stores the reply, and download blocks until then and streams the body to a file, reporting
 * through DownloadListener.
 */
package com.Valrerel.Carry_S.Tools;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求工具
 * One OkHttpClient for the whole app, with the session cookies kept in memory. When the system
 * property carry.server (e.g. http://127.0.0.1:8090) is set, every request goes to its scheme,
 * host and port, keeping the path and query.
 */
public class HttpUtils {
    /**
     * Created on the first getInstance call. The cookies live only as long as this object, so they
     * are lost when the process ends.
     */
    private static HttpUtils instance;
    /**
     * Guarded by its own lock, because OkHttp calls the jar from its worker threads.
     */
    private final List<Cookie> cookies = new ArrayList<>();
    private final OkHttpClient client;

    private HttpUtils() {
        client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                // A new cookie replaces any stored one with the same name, domain and path. A
                // server that resends a session cookie therefore leaves one copy, not two.
                synchronized (cookies) {
                    for (Cookie c : list) {
                        Iterator<Cookie> it = cookies.iterator();
                        while (it.hasNext()) {
                            Cookie old = it.next();
                            if (old.name().equals(c.name()) && old.domain().equals(c.domain())
                                    && old.path().equals(c.path())) it.remove();
                        }
                        cookies.add(c);
                    }
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> list = new ArrayList<>();
                synchronized (cookies) {
                    // Expired cookies stay in the list but are never sent. matches checks the
                    // domain, the path and the secure flag against the request url.
                    for (Cookie c : cookies)
                        if (c.expiresAt() > System.currentTimeMillis() && c.matches(url)) list.add(c);
                }
                return list;
            }
        }).build();
    }

    /**
     * Synchronized so that two threads calling first at the same time still share one client.
     */
    public static synchronized HttpUtils getInstance() {
        if (instance == null) instance = new HttpUtils();
        return instance;
    }

    /**
     * 实际请求地址
     */
    private static HttpUrl target(String url) {
        // HttpUrl.get throws IllegalArgumentException for a url it cannot parse. The same happens
        // to the server property when it is set to such a value.
        HttpUrl u = HttpUrl.get(url);
        String server = System.getProperty("carry.server");
        if (server == null || server.isEmpty()) return u;
        HttpUrl s = HttpUrl.get(server);
        // Only the scheme, host and port are swapped. For example, a url with path /x and query
        // id=1 keeps both and takes the property's scheme, host and port.
        return u.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build();
    }

    /**
     * 表单提交, null params send an empty form
     */
    public void post(String url, Map<String, String> params, Callback callback, Object tag) {
        FormBody.Builder form = new FormBody.Builder();
        // Entries with a null value are left out of the form instead of being sent empty.
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet())
                if (e.getValue() != null) form.add(e.getKey(), e.getValue());
        }
        // enqueue returns at once. The callback then runs on an OkHttp worker thread, not the main
        // thread.
        client.newCall(new Request.Builder().url(target(url)).tag(tag).post(form.build()).build())
                .enqueue(callback);
    }

    /**
     * 文件上传: File values go as file parts, others as their text; null values are skipped
     */
    public void upload(String url, Map<String, Object> params, Callback callback, Object tag) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Unlike post, this method needs a non-null map.
        for (Map.Entry<String, Object> e : params.entrySet()) {
            Object v = e.getValue();
            // Each File becomes a part named by its map key, with the file's own name and a
            // generic binary type. The file is read when the request is sent, so it must still
            // exist then.
            if (v instanceof File)
                body.addFormDataPart(e.getKey(), ((File) v).getName(),
                        RequestBody.create(MediaType.get("application/octet-stream"), (File) v));
            else if (v != null)
                body.addFormDataPart(e.getKey(), String.valueOf(v));
        }
        client.newCall(new Request.Builder().url(target(url)).tag(tag).post(body.build()).build())
                .enqueue(callback);
    }

    /**
     * GET 请求, the url as written is kept as the call's tag
     */
    public Call get(String url, Callback callback) {
        // The url as passed, before target rewrites it, becomes the tag. Downloader.download reads
        // it back to report progress and to ask for the file.
        Call call = client.newCall(new Request.Builder().url(target(url)).tag(url).build());
        call.enqueue(callback);
        return call;
    }

    /**
     * 同步 GET for the image loader: the body of the url as a stream
     */
    public InputStream open(String url) throws IOException {
        Response r = client.newCall(new Request.Builder().url(target(url)).build()).execute();
        // An error response is closed here because the caller never sees it. On success the caller
        // owns the stream and must close it to release the connection.
        if (!r.isSuccessful()) {
            r.close();
            throw new IOException("HTTP " + r.code());
        }
        return r.body().byteStream();
    }

    /**
     * 下载器: hand getCallListener() to get(), then download() waits for that reply and writes it
     * to the file the listener names.
     */
    public static class Downloader {
        /**
         * Counted down once by whichever callback method runs, so a Downloader serves a single
         * call.
         */
        private final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Written on OkHttp's thread and read after latch.await, which orders the write before the
         * read.
         */
        private Response response;
        private String error;

        public Callback getCallListener() {
            return new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    error = e.getMessage();
                    latch.countDown();
                }

                @Override
                public void onResponse(Call call, Response r) {
                    response = r;
                    latch.countDown();
                }
            };
        }

        /**
         * Blocks the calling thread until the reply arrives, so it must run off the main thread.
         * It returns true after onFinsh and false after onFailure.
         */
        public boolean download(Call call, DownloadListener listener) {
            String url = (String) call.request().tag();
            File save = null;
            try {
                latch.await();
                // A failed call leaves response null, and the stored failure message becomes the
                // reason.
                if (response == null) throw new IOException(error);
                // try-with-resources closes the response on every path, including when the
                // listener throws.
                try (Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                    // The listener picks the target file only after a success status, so an error
                    // reply creates no file.
                    save = listener.onStart(url);
                    ResponseBody body = r.body();
                    long length = body.contentLength();
                    long pos = 0;
                    byte[] buffer = new byte[8192];
                    int len;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(save)) {
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            pos += len;
                            // contentLength is -1 when the length is unknown, and then percent
                            // stays 0. For example, 4096 of 8192 bytes gives 50.
                            listener.onProgress(url, pos, length, length > 0 ? (int) (pos * 100 / length) : 0);
                        }
                    }
                }
                listener.onFinsh(url, save);
                return true;
            } catch (Exception e) {
                // A partly written file would pass for a finished one.
                if (save != null) save.delete();
                listener.onFailure(url, e.getMessage());
                return false;
            }
        }

        /**
         * The file in the app's files dir of dirType, named by the last path segment of name, so
         * a full url and its path on the server give the same file.
         */
        public static File getFilesFile(Context context, String dirType, String name, boolean create) {
            // getExternalFilesDir returns null when external storage is unavailable, and then a
            // dirType folder in internal storage is used.
            File dir = context.getExternalFilesDir(dirType);
            if (dir == null) dir = new File(context.getFilesDir(), dirType);
            if (create) dir.mkdirs();
            // A name with no slash is used whole, because lastIndexOf gives -1 and the substring
            // then starts at 0.
            return new File(dir, name.substring(name.lastIndexOf('/') + 1));
        }

        /**
         * onStart returns the file to write. onProgress runs after every buffer is written, on the
         * thread that called download.
         */
        public interface DownloadListener {
            File onStart(String url);

            void onProgress(String url, long savePos, long length, int percent);

            void onFinsh(String url, File save);

            void onFailure(String url, String reason);
        }
    }
}
