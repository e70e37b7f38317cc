// Stand-in for the Facebook Audience Network SDK (not served here): only the members this project calls.
package com.facebook.ads;

/** Why an ad did not load. */
public class AdError {

    public static final int NO_FILL_ERROR_CODE = 1001;

    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
