// Stand-in for the Google Mobile Ads SDK (not served here): only the members this project calls.
package com.google.android.gms.ads;

/** Gets the outcome of an ad load; every method does nothing unless overridden. */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
