// Stand-in for the Google Mobile Ads SDK (not served here): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner view. No ad is ever served: each load reports ERROR_CODE_NO_FILL to the listener. */
public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        request.reportNoFill(adListener);
    }

    public void destroy() {
        adListener = null;
    }
}
