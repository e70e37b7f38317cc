// Stand-in for com.coolerfall.download (not served here): a small working downloader on OkHttp 3
// with only the members this project calls.
package com.coolerfall.download;

/** Gets the download manager's log lines. */
public interface Logger {

    void log(String message);
}
