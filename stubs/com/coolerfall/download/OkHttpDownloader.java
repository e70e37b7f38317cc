// Stand-in for com.coolerfall.download (not served here): a small working downloader on OkHttp 3
// with only the members this project calls.
package com.coolerfall.download;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches the download's URL through the given OkHttp client. */
public final class OkHttpDownloader {

    private final OkHttpClient client;

    private OkHttpDownloader(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpDownloader create(OkHttpClient client) {
        return new OkHttpDownloader(client);
    }

    Response get(String url) throws IOException {
        return client.newCall(new Request.Builder().url(url).build()).execute();
    }
}
