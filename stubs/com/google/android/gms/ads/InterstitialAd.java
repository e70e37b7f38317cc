// Stand-in for the Google Mobile Ads SDK (not served here): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad. No ad is ever served: each load reports ERROR_CODE_NO_FILL to the listener. */
public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.reportNoFill(adListener);
    }

    /** Never reached: nothing loads. */
    public void show() {
    }
}
