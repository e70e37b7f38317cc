package com.tortetra.utils;

import android.content.Context;

import com.tortetra.admobi.communication.InternetConnectionDetector;

/** The app's name for the ad library's InternetConnectionDetector. */
public class ConnectionDetector extends InternetConnectionDetector {

    public ConnectionDetector(Context context) {
        super(context);
    }
}
