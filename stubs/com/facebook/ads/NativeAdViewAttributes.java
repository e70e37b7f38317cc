// Stand-in for the Facebook Audience Network SDK (not served here): only the members this project calls.
package com.facebook.ads;

/** Colours of a rendered native ad. */
public class NativeAdViewAttributes {

    private int backgroundColor, titleTextColor, descriptionTextColor, buttonBorderColor, buttonTextColor;

    public NativeAdViewAttributes setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        titleTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        descriptionTextColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonBorderColor(int color) {
        buttonBorderColor = color;
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        buttonTextColor = color;
        return this;
    }
}
