/*
 * Keeps static advert settings shared across the package: advert type names, the banner and
 * billboard feed addresses, a cache path, two lists of advert records and an external-storage
 * check. country and BASE_CACHE are public statics with empty defaults, and getAdvertUrl and
 * getCachePath use whatever they hold at call time. BannerDataObject and BillboardDataObject are
 * fixed records read by string key through getText.
 */
package com.tortetra.admobi;

import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;

public class AdClass {

    // Size of the buffer for input and output
    public static final int IO_BUFFER_SIZE = 8*1024;

    // Advert types
    public static String ADTYPE_BANNER = "BANNER";
    /**
     * Not final, so getAdvertUrl compares against the values these fields hold at call time.
     */
    public static String ADTYPE_BILLBOARD = "BILLBOARD";

    /**
     * getAdvertUrl appends the URL-encoded country to these strings. An empty country leaves the
     * location parameter empty.
     */
    private static String URL_BANNERS = System.getProperty("admobi.banners",
            "http://ads.example/sites/AdMobi/user/banners/?os=android&location=");
    /**
     * Each base can be replaced through the system properties admobi.banners and
     * admobi.billboards, read once when the class loads.
     */
    private static String URL_BILLBOARDS = System.getProperty("admobi.billboards",
            "http://ads.example/sites/AdMobi/user/billboards/?os=android&location=");

    public static String BASE_CACHE = "";

    public static String country = "";

    /**
     * Package-wide lists of advert records; this class only creates them.
     */
    static ArrayList<BannerDataObject> bannersArray = new ArrayList<>();
    static ArrayList<BillboardDataObject> billboardsArray = new ArrayList<>();

    public static class BannerDataObject {

        private String idText;
        private String imageUrlText;
        private String landingUrlText;

        public BannerDataObject(String id, String imageUrl, String landingUrl) {
            idText = id;
            imageUrlText = imageUrl;
            landingUrlText = landingUrl;
        }

        /**
         * Unknown keys return ""; a known key returns the stored value, which may be null if the
         * constructor got null. The key must not be null.
         */
        public String getText(String type) {
            String returnValue = "";

            if (type.equals("id")) {
                returnValue = idText;
            } else if (type.equals("image")) {
                returnValue = imageUrlText;
            } else if (type.equals("landing")) {
                returnValue = landingUrlText;
            }

            return returnValue;
        }
    }

    public static class BillboardDataObject {

        private String idText;
        private String imageUrlText;
        private String landingUrlText;
        private String campaignText;

        public BillboardDataObject(String id, String imageUrl, String landingUrl, String campaignName) {
            idText = id;
            imageUrlText = imageUrl;
            landingUrlText = landingUrl;
            campaignText = campaignName;
        }

        /**
         * Same lookup as the banner record, plus "campaign" for the campaign name.
         */
        public String getText(String type) {
            String returnValue = "";

            if (type.equals("id")) {
                returnValue = idText;
            } else if (type.equals("image")) {
                returnValue = imageUrlText;
            } else if (type.equals("landing")) {
                returnValue = landingUrlText;
            } else if (type.equals("campaign")) {
                returnValue = campaignText;
            }

            return returnValue;
        }
    }

    /**
     * Example: with country "South Africa" and type "BANNER", the result is the banner base
     * followed by "South%20Africa". Any type other than the two names returns "".
     */
    public static String getAdvertUrl(String advertType) {
        String returnValue = "";

        if (advertType.equals(ADTYPE_BANNER)) {
            returnValue = URL_BANNERS + Uri.encode(country);
        } else if (advertType.equals(ADTYPE_BILLBOARD)) {
                returnValue = URL_BILLBOARDS + Uri.encode(country);
        }

        return returnValue;
    }

    public static String getCachePath() {
        return BASE_CACHE;
    }

    /**
     * Returns true only for MEDIA_MOUNTED; read-only media sets just one of the two flags, so it
     * also yields false.
     */
    public static boolean checkSD() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageAvailable;
        boolean mExternalStorageWriteable;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return mExternalStorageAvailable && mExternalStorageWriteable;
    }
}
