// Stand-in for the Facebook Audience Network SDK (not served here): only the members this project calls.
package com.facebook.ads;

/** Gets the outcome of an ad load and the ad's events. */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
