/*
 * Shows advert images without blocking the caller. DisplayImage sets the loader image on the
 * calling thread, hands the fetch to a shared pool of three threads, and posts any decoded bitmap
 * back to the main looper. getBitmap keeps a disk cache under AdClass.getCachePath(), with files
 * named by the URL's hashCode. A missing file is downloaded into a .part sibling and renamed into
 * place, then the file is decoded.
 */
package com.tortetra.admobi.crunching;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.tortetra.admobi.AdClass;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows advert images: the loader image at once, then the image from the file cache in
 * AdClass.getCachePath(), downloaded into it first when it is not there.
 */
public class ImageLoader {

    private static final String TAG = "ImageLoader";
    /**
     * Static, so every ImageLoader shares the same three worker threads and at most three
     * getBitmap calls run at once.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, int loaderRes, final ImageView imageView) {
        imageView.setImageResource(loaderRes);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                // A null bitmap, from a failed download or an undecodable file, leaves the loader
                // image in place.
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private Bitmap getBitmap(String url) {
        // The same URL always maps to the same file name, so once the file exists later calls
        // decode it with no network access.
        File file = new File(AdClass.getCachePath(), String.valueOf(url.hashCode()));
        try {
            if (!file.exists()) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                InputStream in = new BufferedInputStream(connection.getInputStream(), AdClass.IO_BUFFER_SIZE);
                // The cache file is only ever created by the rename after the stream has ended, so
                // file.exists() turns true only for a finished download.
                File part = new File(file.getPath() + ".part");
                OutputStream out = new BufferedOutputStream(new FileOutputStream(part), AdClass.IO_BUFFER_SIZE);
                byte[] buffer = new byte[AdClass.IO_BUFFER_SIZE];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                connection.disconnect();
                part.renameTo(file);
            }
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Exception e) {
            Log.e(TAG, "Could not load image " + url, e);
            return null;
        }
    }
}
