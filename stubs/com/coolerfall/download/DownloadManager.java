// Stand-in for com.coolerfall.download (not served here): a small working downloader on OkHttp 3
// with only the members this project calls.
package com.coolerfall.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Response;

/**
 * Runs download requests on a thread pool: each is fetched with its downloader into its
 * destinationFilePath, retried on failure, and reported to its callback on the main thread.
 */
public final class DownloadManager {

    private final OkHttpDownloader downloader;
    private final Logger logger;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger();

    private DownloadManager(Builder builder) {
        downloader = builder.downloader;
        logger = builder.logger;
        executor = Executors.newFixedThreadPool(builder.threadPoolSize);
    }

    /** Queues the request; returns its download id. */
    public int add(final DownloadRequest request) {
        final int id = nextId.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(id, request);
            }
        });
        return id;
    }

    private void execute(final int id, DownloadRequest request) {
        final DownloadCallback callback = request.downloadCallback;
        for (int attempt = 0; ; attempt++) {
            int status = 0;
            String message;
            try (Response response = downloader.get(request.url)) {
                status = response.code();
                if (response.isSuccessful()) {
                    write(id, request, response);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id, request.destinationFilePath);
                        }
                    });
                    return;
                }
                message = "HTTP " + status + " " + response.message();
            } catch (IOException e) {
                message = String.valueOf(e.getMessage());
            }
            logger.log("download " + id + " failed: " + message);
            if (attempt >= request.retryTime) {
                final int statusCode = status;
                final String errMsg = message;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(id, statusCode, errMsg);
                    }
                });
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onRetry(id);
                }
            });
            try {
                Thread.sleep(request.retryIntervalMillis);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void write(final int id, DownloadRequest request, Response response) throws IOException {
        final DownloadCallback callback = request.downloadCallback;
        final long total = response.body().contentLength();
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(id, total);
            }
        });
        new File(request.destinationDirectory).mkdirs();
        byte[] buffer = new byte[8192];
        long written = 0, lastReport = 0;
        try (InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(request.destinationFilePath)) {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                written += n;
                long now = System.currentTimeMillis();
                if (total > 0 && (now - lastReport >= request.progressIntervalMillis || written == total)) {
                    lastReport = now;
                    final long bytesWritten = written;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onProgress(id, bytesWritten, total);
                        }
                    });
                }
            }
        }
        logger.log("download " + id + " wrote " + written + " bytes to " + request.destinationFilePath);
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static final class Builder {

        private OkHttpDownloader downloader;
        private int threadPoolSize = 3;
        private Logger logger;

        public Builder context(Context context) {
            return this;
        }

        public Builder downloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public Builder threadPoolSize(int threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}
