// Stand-in for the Facebook Audience Network SDK (not served here): only the members this project calls.
package com.facebook.ads;

/** Colours of a rendered native ad; the stand-in renders none, so it keeps none. */
public class NativeAdViewAttributes {

    public NativeAdViewAttributes setBackgroundColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        return this;
    }
}
