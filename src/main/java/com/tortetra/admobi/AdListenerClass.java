package com.tortetra.admobi;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;

/**
 * An AdMob AdListener made with the Activity that shows the ad.
 */
public class AdListenerClass extends AdListener {

    protected final Activity activity;

    public AdListenerClass(Activity activity) {
        this.activity = activity;
    }
}
