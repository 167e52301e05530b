package com.ralrorio.baseproject.app.content;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Content that is put into a view from the cache, a URL or an asset.
 * status: 0 not shown yet, 1 shown, 2 downloading, 3 failed.
 */
public abstract class Content {

    protected Object contentObject;
    protected String cachedFileName;
    protected View view;
    protected int status = 0;
    boolean useSSL;

    public Content(String contentObject, String cachedFileName, View view) {
        this(contentObject, cachedFileName, false, view);
    }

    public Content(String contentObject, String cachedFileName, boolean useSSL, View view) {
        this.contentObject = contentObject;
        this.cachedFileName = cachedFileName;
        this.useSSL = useSSL;
        this.view = view;
    }

    /**
     * Puts the content into the view; cache_strategy 1 reads the cached file, 2 downloads the URL that the
     * cached file holds, 4 reads contentObject (a content or file URI, or an asset).
     */
    public abstract boolean putContentInView(int cache_strategy);

    public abstract String getFileName(String extension);

    /**
     * Downloads the URL into the cache, then shows the cached file.
     */
    protected void loadFromURL(String url) {
        if (useSSL && url.startsWith("http:")) {
            url = "https:" + url.substring(5);
        }
        // Set before enqueue, so the status reads 2 from here until a callback changes it.
        status = 2;
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                status = 3;
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Runs on OkHttp's background thread. A non-2xx response and a failed cache write
                // both end with status 3 and nothing shown.
                if (!response.isSuccessful() || !CacheManager.add(response.body().byteStream(), cachedFileName)) {
                    status = 3;
                    response.close();
                    return;
                }
                // Views may only be touched on the main thread, so showing the file is posted to
                // the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Reset to 0 (not shown yet) before the cached file is shown.
                        status = 0;
                        putContentInView(1);
                    }
                });
            }
        });
    }
}
