// Stand-in for the Facebook Audience Network SDK (not served here): only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Renders a loaded native ad; the stand-in never loads one, so this gives an empty view. */
public class NativeAdView {

    public enum Type {
        HEIGHT_300
    }

    public static View render(Context context, NativeAd nativeAd, Type type,
                              NativeAdViewAttributes attributes) {
        return new View(context);
    }
}
