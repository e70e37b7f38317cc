// Stand-in for the Facebook Audience Network SDK (not served here): only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** A native ad. No ad is ever served: each load reports the error "No fill" to the listener. */
public class NativeAd implements Ad {

    private AdListener adListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void destroy() {
        adListener = null;
    }
}
