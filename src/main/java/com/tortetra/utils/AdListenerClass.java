package com.tortetra.utils;

import android.app.Activity;

/** The app's name for the ad library's AdListenerClass. */
public class AdListenerClass extends com.tortetra.admobi.AdListenerClass {

    public AdListenerClass(Activity activity) {
        super(activity);
    }
}
