// Stand-in for com.coolerfall.download (not served here): a small working downloader on OkHttp 3
// with only the members this project calls.
package com.coolerfall.download;

import java.util.concurrent.TimeUnit;

/** What to download, where to, how often to retry and how often to report progress. */
public final class DownloadRequest {

    final String url;
    final int retryTime;
    final long retryIntervalMillis;
    final long progressIntervalMillis;
    final String destinationDirectory;
    final String destinationFilePath;
    final DownloadCallback downloadCallback;

    private DownloadRequest(Builder builder) {
        url = builder.url;
        retryTime = builder.retryTime;
        retryIntervalMillis = builder.retryIntervalMillis;
        progressIntervalMillis = builder.progressIntervalMillis;
        destinationDirectory = builder.destinationDirectory;
        destinationFilePath = builder.destinationFilePath;
        downloadCallback = builder.downloadCallback;
    }

    public static final class Builder {

        private String url;
        private int retryTime;
        private long retryIntervalMillis;
        private long progressIntervalMillis;
        private String destinationDirectory;
        private String destinationFilePath;
        private DownloadCallback downloadCallback;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder retryTime(int retryTime) {
            this.retryTime = retryTime;
            return this;
        }

        public Builder retryInterval(long interval, TimeUnit unit) {
            this.retryIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder progressInterval(long interval, TimeUnit unit) {
            this.progressIntervalMillis = unit.toMillis(interval);
            return this;
        }

        public Builder priority(Priority priority) {
            return this;
        }

        public Builder destinationDirectory(String destinationDirectory) {
            this.destinationDirectory = destinationDirectory;
            return this;
        }

        public Builder destinationFilePath(String destinationFilePath) {
            this.destinationFilePath = destinationFilePath;
            return this;
        }

        public Builder downloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }
}
