// Stand-in for the Google Mobile Ads SDK (not served here): only the members this project calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** An ad request; the stand-in serves nothing, so every request ends in ERROR_CODE_NO_FILL. */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    /** Tells the listener, on the main thread, that nothing was served. */
    void reportNoFill(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
