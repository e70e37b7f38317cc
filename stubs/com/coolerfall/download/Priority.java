// Stand-in for com.coolerfall.download (not served here): a small working downloader on OkHttp 3
// with only the members this project calls.
package com.coolerfall.download;

/** Priority of a request; this stand-in runs requests in the order they are added. */
public enum Priority {
    HIGH
}
