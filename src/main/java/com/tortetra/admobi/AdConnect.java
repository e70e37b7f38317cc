package com.tortetra.admobi;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.tortetra.admobi.communication.InternetConnectionDetector;
import com.tortetra.admobi.communication.ServerUtilities;
import com.tortetra.admobi.communication.SyncClass;
import com.tortetra.admobi.crunching.FusedLocation;
import com.tortetra.admobi.crunching.ImageLoader;
import com.tortetra.admobi.storage.DBAdapter;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point of the ad cycle. Most state is static, so every AdConnect instance shares one
 * context, one lock, one pair of rotation arrays and one lock-screen receiver. A new instance
 * replaces the shared context and editor for all the others.
 */
public class AdConnect {

    static InternetConnectionDetector cd;
    private static Context appContext = null;
    private static String adType = AdClass.ADTYPE_BANNER;
    // Log tag names
    private static String TAG = "ADCONNECT";
    private static String country = "";
    // Shared preferences stuff
    private static final String PREFS_NAME = "AdMobiPreferences",
            PREFS_SHOW_POST_CALL = "showAfterCall",
            PREFS_SHOW_ON_CHARGE = "shoOnCharging",
            PREFS_SHOW_ON_LOCKSCREEN = "showOnLockScreen",
            PREFS_CTA_TEXT = "receivedCTAText",
            PREFS_ADVERTS_ID = "fbAdId";
    // Boolean used for popup detections
    static boolean billboardShowing = false, processingLocked = false, nextCallAvailable = false;
    private static SharedPreferences sPreferences;
    DBAdapter db;
    FusedLocation fLocation;
    // Next advert position counter
    int bannerPosition = 0, billboardPosition = 0;
    long totalBannerTime = 60 * 1000;
    private static SharedPreferences.Editor mainEditor;
    static CountDownTimer bannerTimer = null;
    JSONArray recAdvertsArray;
    static AdMobiView globalViewToUpdate, nextCallView;
    static PopupWindow pw;
    static Boolean isInternetPresent = false;

    private static BroadcastReceiver mPowerKeyReceiver = null;
    public static final String STATE_ON_LOCK_SCREEN = "onLockScreen",
                            STATE_POST_CALL = "postCall",
                            STATE_ON_CHARGE = "onCharge";
    public static boolean PostCallShowing = false;
    private static final String TAG_ADVERTS = "Adverts",
            TAG_ADV_ID = "id",
            TAG_BANNER = "banner",
            TAG_BILLBOARD= "billboard",
            TAG_CAMPAIGN_NAME = "name",
            TAG_IMG_URL = "imageurl",
            TAG_LANDING_URL = "clicklink",
            TAG_TYPE = "type";

    private Boolean isGPSOn = false;

    public AdConnect(Context ctx){
        AdConnect.appContext = ctx;
        cd = new InternetConnectionDetector(appContext);
		db = new DBAdapter(appContext);
        sPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mainEditor = sPreferences.edit();
		// Check if external storage is present to know where to store assets
        if (AdClass.checkSD()){
            try {
                AdClass.BASE_CACHE = appContext.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    AdClass.BASE_CACHE = appContext.getCacheDir().getAbsolutePath();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else AdClass.BASE_CACHE = appContext.getCacheDir().getAbsolutePath();
        // Get country name
        try {
            Log.d(TAG, "Call location class");
            fLocation = new FusedLocation(appContext);
            Location loc = fLocation.getLastLocation();

            // The country comes only from the last known location and stays "" when there is none
            // or when the geocoder throws IOException. An empty address list makes get(0) throw,
            // and the outer catch absorbs it.
            if (loc != null) {
                Log.d("Your Location","latitude:" + loc.getLatitude() + ", longitude: " + loc.getLongitude());
                Geocoder geocoder = new Geocoder(appContext, Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
                    country = addresses.get(0).getCountryName();
                    AdClass.country = country;
                    Log.e("Your Location", "Country is: " + country );
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // permission has not been granted
            Log.e("PhoneCallReceiver","Permission to access the phone state is missing");
            askForPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 123);
        }
        Log.v(TAG, "Next, start sync");
        // First fire up the sync class for initial fetch
        new SyncClass(appContext);
        registerLockBroadcastReceiver(ctx);
    }

    /** Only an Activity can ask; other contexts (an Application, a receiver's) go without. */
    private static void askForPermissions(String[] permissions, int requestCode) {
        if (appContext instanceof Activity)
            ActivityCompat.requestPermissions((Activity) appContext, permissions, requestCode);
    }

    /** called to set desired flags of where and when ads should be shown
     * @param showOnPostCall send in true if you'd like to show ads after calls
     * @param showOnCharge send in true to display ads when the device begins to charge
     * @param showOnLockScreen send in true to display ads to the user on the devices' lock screen
     * @param receivedCTAText text to communicate on Call To Action of ad.
     * @param advFbUniqueId Facebook unique advert id for the native placement ad
     * */
    public void enablePopUps(boolean showOnPostCall, boolean showOnCharge,
                             boolean showOnLockScreen, String receivedCTAText, String advFbUniqueId){
        // save settings in preference
        mainEditor.putBoolean(PREFS_SHOW_POST_CALL, showOnPostCall).apply();
        mainEditor.putBoolean(PREFS_SHOW_ON_CHARGE, showOnCharge).apply();
        mainEditor.putBoolean(PREFS_SHOW_ON_LOCKSCREEN, showOnLockScreen).apply();
        mainEditor.putString(PREFS_CTA_TEXT, receivedCTAText).apply();
        mainEditor.putString(PREFS_ADVERTS_ID, advFbUniqueId).apply();
    }

    /*
     * Each broadcast receiver will have to call these functions to
     * help us provide the appropriate ad.
     * */
    /** called after a call to show the post call screen
     * @param ctx received context
     * @param phoneNumber number that called
     * @param callState switch to know if call is incoming or outgoing
     * */
    public static void monitorCalls(Context ctx,
                                    String callState, String phoneNumber){
        Log.d(TAG, "Start of monitorCalls");
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // All three triggers open the same Activity_PostCall and are told apart by the "source"
        // extra. Each is off until enablePopUps stores true. NEW_TASK is needed because these are
        // called with receiver contexts rather than an Activity. The CTA text defaults to "Value
        // Add" and the advert id defaults to "".
        if (preferences.getBoolean(PREFS_SHOW_POST_CALL, false)){
			Intent newScreen = new Intent(ctx, Activity_PostCall.class);
			newScreen.putExtra("source", STATE_POST_CALL);
			newScreen.putExtra("callType", callState);
			newScreen.putExtra("phoneNumber", phoneNumber);
			newScreen.putExtra("appPackageName", ctx.getPackageName());
			newScreen.putExtra("ctaMessage",
					preferences.getString(PREFS_CTA_TEXT, "Value Add"));
			newScreen.putExtra("fbAdvertsId",
					preferences.getString(PREFS_ADVERTS_ID, ""));
			newScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(newScreen);
        }
    }

    /** when called it will communicate a CTA with your user once
     * a charging action is received
     * @param ctx received context
     * */
    public static void actWhenCharging(Context ctx){
        Log.d(TAG, "Start of actWhenCharging");
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(PREFS_SHOW_ON_CHARGE, false)){
			Intent newScreen = new Intent(ctx, Activity_PostCall.class);
			newScreen.putExtra("source", STATE_ON_CHARGE);
			newScreen.putExtra("appPackageName", ctx.getPackageName());
			newScreen.putExtra("ctaMessage",
					preferences.getString(PREFS_CTA_TEXT, "Value Add"));
			newScreen.putExtra("fbAdvertsId",
					preferences.getString(PREFS_ADVERTS_ID, ""));
			newScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(newScreen);
        }
    }

    /** when called it will communicate a call to action to your user once
     * the screen is turned on
     * @param ctx received context
     * */
    public static void actOnLockScreen(Context ctx){
        Log.d(TAG + " - PhoneLock", "Start of actOnLockScreen");
        SharedPreferences preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (preferences.getBoolean(PREFS_SHOW_ON_LOCKSCREEN, false)){
			Intent newScreen = new Intent(ctx, Activity_PostCall.class);
			newScreen.putExtra("source", STATE_ON_LOCK_SCREEN);
			newScreen.putExtra("ctaMessage",
					preferences.getString(PREFS_CTA_TEXT, "Value Add"));
			newScreen.putExtra("appPackageName", ctx.getPackageName());
			newScreen.putExtra("fbAdvertsId",
					preferences.getString(PREFS_ADVERTS_ID, ""));
			newScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(newScreen);
        }
    }

    /**
     *  Register to listen for lock screen changes.
     *  @param context your application context
     */
    public static void registerLockBroadcastReceiver(Context context) {
        IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Destroy existing broadcast receiver.
        if (mPowerKeyReceiver != null) {
            unregisterLockReceiver(context);
        }

        mPowerKeyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v("PhoneLock", intent.getAction());
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                    Log.v("PhoneLock", "Phone unlocked");
                    // Only screen-on acts. The ad is suppressed while the post-call screen is up
                    // and when there is no connection at that moment.
                    if (!PostCallShowing && new InternetConnectionDetector(context).isConnectingToInternet())
                        AdConnect.actOnLockScreen(context);
                } else Log.v("PhoneLock", "Phone locked");
            }
        };

        context.registerReceiver(mPowerKeyReceiver, theFilter);
    }

    /**
     * Unregister the lock screen broadcast listener.
     * @param context your application context
     */
    public static void unregisterLockReceiver(Context context) {
        // Devices below ECLAIR_MR1 do not catch IllegalArgumentException and always clear the
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            try {
                context.unregisterReceiver(mPowerKeyReceiver);
            } catch (IllegalArgumentException e) {
                // The field is cleared only when the receiver was not registered. On success it
                // stays set until registerLockBroadcastReceiver overwrites it.
                mPowerKeyReceiver = null;
            }
        } else {
            context.unregisterReceiver(mPowerKeyReceiver);
            mPowerKeyReceiver = null;
        }
    }

    /** main method used to kick off advert cycle
     * @param viewToUpdate desired view to change
     * */
    public void buildAd(AdMobiView viewToUpdate){
        globalViewToUpdate = viewToUpdate;
        // Only one fetch runs at a time. A call made while locked is not dropped: it sets
        // nextCallAvailable and parks its view in nextCallView. Only the latest waiting view is
        // kept. The lock is released in loadAd or openPopUp once an image load has been started,
        // and the parked call is replayed from there; every path that ends without an image load
        // releases it too.
        if (!processingLocked) {
            processingLocked = true;
            nextCallAvailable = false;
            // Billboard returns a null view to update as all ads if any are rendered as popups
            if (viewToUpdate != null)
                adType = AdMobiView.getDesiredAd();
            else adType = AdClass.ADTYPE_BILLBOARD;
            try {
                if (cd == null)
                    cd = new InternetConnectionDetector(appContext);
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent)
                    new fetchFromServer(viewToUpdate).execute();
                else {
                    Log.e(TAG, "No Internet connection. Cannot fetch adverts");
                    processingLocked = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                processingLocked = false;
            }
        } else {
            nextCallAvailable = true;
            Log.e(TAG, "Processing locked. Wait...");
            nextCallView = viewToUpdate;
        }
        // A new timer is built on every call, even a locked one, and replaces the previous
        // reference. It only runs once displayAdvert starts it after a banner renders. Then every
        // 60 000 ms it rotates to the next banner on globalViewToUpdate, which is the view from
        // the most recent buildAd call. The 1000 ms ticks do nothing.
        bannerTimer = new CountDownTimer(totalBannerTime, 1000){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                displayAdvert(AdClass.ADTYPE_BANNER, globalViewToUpdate);
            }
        };
    }

    /** returns true if billboard is currently displayed */
    public boolean isBillboardShowing() {
        return billboardShowing;
    }

    /** stuff to do to dismiss billboard */
    public void dismissBillboard(){
        if (pw != null) {
            // The flag is cleared only when a popup exists. Calling this before any billboard has
            // opened changes nothing.
            pw.dismiss();
            billboardShowing = false;
        }
    }

    /**
     * Re-enters buildAd with the parked view. The lock was released just before this call, so it
     * starts a fresh fetch.
     */
    public void checkNextCall(AdMobiView viewToUpdate) {
        buildAd(viewToUpdate);
    }

    /** main method used to rotate adverts
     * @param param request type
     * @param viewToUpdate passed updatable view
     * */
    public void displayAdvert(String param, AdMobiView viewToUpdate){
        Log.v(TAG, "Changing advert of type: " + param);
        // Check to see if its banner request or billboard
        if (param.equals(AdClass.ADTYPE_BANNER)){
            if (AdClass.bannersArray != null && AdClass.bannersArray.size() > 0)
            try{
                // Get and use next banner to render
                // Move banner position, rotate banners accordingly
                if (bannerPosition + 1 < AdClass.bannersArray.size())
                    bannerPosition++;
                else bannerPosition = 0;
                AdClass.BannerDataObject objOne = AdClass.bannersArray.get(bannerPosition);
                // Render banner image
                loadAd(objOne.getText("image"), objOne
                        .getText("landing"), objOne
                        .getText("id"));
                if (viewToUpdate != null)
                    viewToUpdate.setVisibility(View.VISIBLE);
                // start timer again
                bannerTimer.start();
            } catch (Exception e){
                e.printStackTrace();
                processingLocked = false;
            } else {
                Log.e(TAG, "No banners in array");
                processingLocked = false;
            }
        } else if (param.equals(AdClass.ADTYPE_BILLBOARD)){
            if (AdClass.billboardsArray != null && AdClass.billboardsArray.size() > 0) {
            // A new billboard is opened only when none is showing. The flag is set in openPopUp
            // and cleared by the close button, an image click or dismissBillboard.
            if (!billboardShowing)
                try {
                    // Move billboard position, rotate billboards accordingly
                    if (billboardPosition + 1 < AdClass.billboardsArray.size())
                        billboardPosition++;
                    else billboardPosition = 0;
                    AdClass.BillboardDataObject billObjOne = AdClass.billboardsArray.get(billboardPosition);
                    openPopUp(billObjOne
                                    .getText("campaign"),
                            billObjOne
                                    .getText("image"), billObjOne
                                    .getText("landing"), billObjOne
                                    .getText("id"));
                } catch (Exception e){
                    e.printStackTrace();
                    processingLocked = false;
                }
            else processingLocked = false;   // a billboard is already showing
            } else {
                Log.e(TAG, "No billboards in array");
                processingLocked = false;
            }
        }
    }

    /** loads a banner advert into the ad view
     * @param url url of advert to load
     * @param landingUrl url to open if ad is clicked
     * @param advertId id of advert in question
     * */
    public void loadAd(final String url, final String landingUrl,
                       final String advertId) {
        Log.v(TAG, "Load Advert from url: " + url);
        // render banner image
        ImageView iv = AdMobiView.customAdView
                .findViewById(R.id.adHolderImage);
        int loader = R.drawable.loader;
        // image view click listener
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click is counted before the landing page opens, so a failing startActivity
                // still leaves the click recorded.
                updateAdvertData("clicks", advertId);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   // appContext may not be an Activity
                appContext.startActivity(browserIntent);
            }
        });
        // Image Loader class
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(appContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(appContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                ImageLoader imgLoader = new ImageLoader(appContext);
                // Display image
                Log.v(TAG, "Next, try to load banner image onto: " + iv);
                imgLoader.DisplayImage(url, loader, iv);

				/* Also, update db on impressions stats*/
                updateAdvertData("impressions", advertId);
                processingLocked = false;
                if (nextCallAvailable) {
                    // The replay goes through a fresh AdConnect. Its constructor runs again in
                    // full: cache choice, geocoding, the phone-state permission check, a new
                    // SyncClass and re-registration of the lock receiver.
                    new AdConnect(appContext).checkNextCall(nextCallView);
                }
            } else {
                Log.e(TAG, "Storage access permission missing");
                processingLocked = false;
                askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
            }
        } else {
            ImageLoader imgLoader = new ImageLoader(appContext);
            // Display image
            Log.v(TAG, "Next, try to load banner image onto: " + iv);
            imgLoader.DisplayImage(url, loader, iv);

                /* Also, update db on impressions stats*/
            updateAdvertData("impressions", advertId);
            processingLocked = false;
            if (nextCallAvailable) {
                new AdConnect(appContext).checkNextCall(nextCallView);
            }
        }

    }

    /** method to open popup of ad
     * @param name campaign name
     * @param url url of advert to load
     * @param landingUrl url to open if ad is clicked
     * @param advertId id of advert in question
     * */
    @SuppressWarnings("deprecation")
    private void openPopUp(final String name, final String url,
                           final String landingUrl, final String advertId) {
        Log.e("AdType", "Name: " + name + "IMG: " + url + " of type LANDING: "
                 + landingUrl + " id: " + advertId);
        // Set before the popup is built, so a second billboard request arriving meanwhile is
        // ignored by displayAdvert.
        billboardShowing = true;
        int loaderInterstitial = R.drawable.loader;
        LayoutInflater inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.ads_popup,
                null);
        pw = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable(null, ""));
        // This overrides the focusable=true passed to the constructor. It must come before
        // showAtLocation to take effect without update().
        pw.setFocusable(false);
        pw.setOutsideTouchable(false);

        pw.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        Button close = popupView.findViewById(R.id.close_ad);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View popupView) {
                pw.dismiss();
                billboardShowing = false;
            }
        });
        ImageView imageInterstitial = popupView
                .findViewById(R.id.adLayoutInterstitial);
        imageInterstitial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View popupView) {
                // A click counts, opens the landing page, then closes the popup and clears the
                // showing flag.
                updateAdvertData("clicks", advertId);
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingUrl));
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   // appContext may not be an Activity
                appContext.startActivity(browserIntent);
                pw.dismiss();
                billboardShowing = false;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((ActivityCompat.checkSelfPermission(appContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (ActivityCompat.checkSelfPermission(appContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                ImageLoader interstitialImgLoader = new ImageLoader(appContext);
                interstitialImgLoader.DisplayImage(url, loaderInterstitial,
                        imageInterstitial);

                /* Also, update db */
                updateAdvertData("impressions", advertId);
                processingLocked = false;
                if (nextCallAvailable) {
                    checkNextCall(nextCallView);
                }
            } else {
                Log.e(TAG, "Storage access permission missing");
                processingLocked = false;
                askForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 107);
            }
        } else {
            ImageLoader interstitialImgLoader = new ImageLoader(appContext);
            interstitialImgLoader.DisplayImage(url, loaderInterstitial,
                    imageInterstitial);

                /* Also, update db */
            updateAdvertData("impressions", advertId);
            processingLocked = false;
            if (nextCallAvailable) {
                checkNextCall(nextCallView);
            }
        }
    }

    /** method used to update advert data to local db
     * @param tableToModify counter to increment: "clicks" or "impressions"
     * @param advertUniqueId ad id to update
     * */
    public void updateAdvertData(String tableToModify, String advertUniqueId){
        Log.v(TAG, "Updating advert data to db");
        // Update impressions counter
        try {
            db.open();
            // The id must parse as a long. A non-numeric id throws, is caught below, and leaves
            // the counters untouched. An id with no row is inserted with the current time and the
            // event that triggered this call counted, the other counter at "0".
            Cursor adsCursor = db.getAdvert(Long.parseLong(advertUniqueId));
            if (adsCursor.moveToFirst()){
                String trueValue = "";
                // Counters are stored as text and incremented through a long, for example "41"
                // becomes "42". Any other tableToModify value passes an empty string to
                // updateAdvert.
                if (tableToModify.equals("clicks")){
                    String advClicks = adsCursor.getString(adsCursor.getColumnIndex("adClicks"));
                    trueValue = String.valueOf(Long.parseLong(advClicks) + 1);
                }
                else if (tableToModify.equals("impressions")){
                    String advImpressions = adsCursor.getString(adsCursor.getColumnIndex("adImpressions"));
                    trueValue = String.valueOf(Long.parseLong(advImpressions) + 1);
                }

                // run update
                db.updateAdvert(tableToModify, advertUniqueId, trueValue);
            } else {
                db.replaceAdvert(advertUniqueId, tableToModify.equals("clicks") ? "1" : "0",
                        tableToModify.equals("impressions") ? "1" : "0", String.valueOf(System.currentTimeMillis()));
            }
            adsCursor.close();
            db.close();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    /*
     * AsyncTask is used to fetch data from server
    * and store in a string.
    * */
    private class fetchFromServer extends AsyncTask<String, Void, String> {

        String serverUrl = "";
        String returnMessage = "";
        AdMobiView viewToUpdate;

        public fetchFromServer(AdMobiView receivedView) {
            viewToUpdate = receivedView;
        }

        @Override
        protected String doInBackground(String... params) {
            // execute a GET request from server.
            Log.d(TAG, "Fetch advertisements: " + adType);
            // Build url using type
            serverUrl = AdClass.getAdvertUrl(adType);
            try {

                returnMessage = ServerUtilities.executeGet(serverUrl);
                Log.d("back to main",
                        "response received is of length "
                                + returnMessage.length());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return returnMessage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(String result) {
            JSONObject jsonAdverts;
            // A failed request leaves returnMessage at its initial "", so the error log below is
            // reached instead of JSON parsing.
            if(result != null && !result.equals("") && !TextUtils.isEmpty(result)) {
                try {
                    Log.d(TAG, "Server Response is: " + result);
                    JSONObject oneJson = new JSONObject(result);
                    recAdvertsArray = oneJson.getJSONArray(TAG_ADVERTS);
                    // Each advert is taken once. Entries whose "type" differs from the requested
                    // ad type are skipped. A fetch replaces the static list of its type.
                    (adType.equals(AdClass.ADTYPE_BANNER) ? AdClass.bannersArray : AdClass.billboardsArray).clear();
                    for (int i = 0; i < recAdvertsArray.length(); i++) {
                        jsonAdverts = recAdvertsArray.getJSONObject(i);

                        Log.e("-->JSON ADVERT---->", jsonAdverts.toString());
                        System.out.println("check if object has-----> Adverts");

                        Log.d(TAG,"Check advert type requested " + adType + " against banner then billboard.");
                        if (adType.equals(AdClass.ADTYPE_BANNER)) {
                            // Only spaces are escaped, as %20; other characters in the image URL
                            // are passed through as received.
                            String ImgURL = jsonAdverts.getString(TAG_IMG_URL).replaceAll("[ ]", "%20");
                            String LandingURL = jsonAdverts.getString(TAG_LANDING_URL);
                            String advertUniqueId = jsonAdverts.getString(TAG_ADV_ID);
                            String rec_adv_type = jsonAdverts.getString(TAG_TYPE);
                            Log.v("type", "At banner tag: " + rec_adv_type);
                            // If type of advert is banner
                            if (rec_adv_type != null && rec_adv_type.equals(TAG_BANNER)){
                                // create object then create its data holder
                                AdClass.BannerDataObject obj = new AdClass.BannerDataObject(advertUniqueId, ImgURL, LandingURL);
                                // add object to helper array
                                AdClass.bannersArray.add(obj);
                                // track array size
                                Log.d(TAG, "Adding to banner array. New size: " + AdClass.bannersArray.size());
                            }

                        } else if (adType.equals(AdClass.ADTYPE_BILLBOARD)) {
                            String ImgURL = jsonAdverts.getString(TAG_IMG_URL).replaceAll("[ ]", "%20");
                            String LandingURL = jsonAdverts.getString(TAG_LANDING_URL);
                            String campaignName = jsonAdverts.getString(TAG_CAMPAIGN_NAME);
                            String advertUniqueId = jsonAdverts.getString(TAG_ADV_ID);
                            String rec_adv_type = jsonAdverts.getString(TAG_TYPE);
                            Log.v("type", "At billboard tag: " + rec_adv_type);
                            // If type of advert is billboard
                            if (rec_adv_type != null && rec_adv_type.equals(TAG_BILLBOARD)){
                                Log.v(rec_adv_type, "Name: "+ campaignName + "IMG: " + ImgURL + "LANDING: " + LandingURL);
                                // create object then create its data holder
                                AdClass.BillboardDataObject obj = new AdClass.BillboardDataObject(advertUniqueId, ImgURL, LandingURL, campaignName);
                                // add object to helper array
                                AdClass.billboardsArray.add(obj);
                                // track array size
                                Log.d(TAG, "Adding to billboard array. New size: " + AdClass.billboardsArray.size());
                            }

                        }
                    }
                    // Both lists are reshuffled after filling, so rotation order differs from
                    // fetch order.
                    Collections.shuffle(AdClass.bannersArray);
                    Collections.shuffle(AdClass.billboardsArray);

                    // The banner goes to the view captured when this task was created, not to
                    // globalViewToUpdate.
                    if (adType.equals(AdClass.ADTYPE_BANNER)){
                        displayAdvert(AdClass.ADTYPE_BANNER, viewToUpdate);
                    } else if (adType.equals(AdClass.ADTYPE_BILLBOARD)){
                        displayAdvert(AdClass.ADTYPE_BILLBOARD, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    processingLocked = false;
                }

            } else {
                Log.e(TAG, "Error loading data");
                processingLocked = false;
            }

        }
    }

}
