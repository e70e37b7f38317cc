package com.tortetra.admobi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view an app puts on its screen for banner adverts. It holds the ImageView adHolderImage
 * that AdConnect loads the banner into. The newest AdMobiView is the one that gets the banner.
 */
public class AdMobiView extends FrameLayout {

    public static AdMobiView customAdView;

    public AdMobiView(Context context) {
        this(context, null);
    }

    public AdMobiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.admobi_view, this);
        customAdView = this;
    }

    /** The advert type the view asks for: a view tagged BILLBOARD gets billboards, any other banners. */
    public static String getDesiredAd() {
        if (customAdView != null && AdClass.ADTYPE_BILLBOARD.equals(customAdView.getTag()))
            return AdClass.ADTYPE_BILLBOARD;
        return AdClass.ADTYPE_BANNER;
    }
}
