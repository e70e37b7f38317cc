// Stand-in for com.coolerfall.download (not served here): a small working downloader on OkHttp 3
// with only the members this project calls.
package com.coolerfall.download;

/** Events of one download, delivered on the main thread. */
public interface DownloadCallback {

    void onStart(int downloadId, long totalBytes);

    void onRetry(int downloadId);

    void onProgress(int downloadId, long bytesWritten, long totalBytes);

    void onSuccess(int downloadId, String filePath);

    void onFailure(int downloadId, int statusCode, String errMsg);
}
