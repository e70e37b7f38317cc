// Stand-in for the Google Mobile Ads SDK (not served here): only the members this project calls.
package com.google.android.gms.ads;

/** An ad size; the stand-in shows no ad, so it needs no dimensions. */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
