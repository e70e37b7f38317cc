// Stand-in for the Google Mobile Ads SDK (not served here): only the members this project calls.
package com.google.android.gms.ads;

/** An ad request; the stand-in serves nothing, so every request ends in ERROR_CODE_NO_FILL. */
public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
