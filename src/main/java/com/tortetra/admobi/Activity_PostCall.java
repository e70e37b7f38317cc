/*
 * Shows a screen after a call, a charge or a lock event, picked by the intent's "source" extra,
 * with the caller's contact name or number, redial, save-contact and open-app buttons, and an
 * advert. onCreate reads the extras, fills the views, wires the three buttons and then calls
 * setUpAdverts. setUpAdverts loads a native advert through the Facebook Audience Network SDK when
 * a given package is installed, and an AdMob banner otherwise. A native advert that fails with "No
 * fill" falls back to the banner through onError. Permission grants return through
 * onRequestPermissionsResult, which reruns the contacts lookup or the redial. The static
 * AdConnect.PostCallShowing flag is true from onResume until onDestroy.
 */
package com.tortetra.admobi;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Activity_PostCall extends AppCompatActivity implements AdListener {

    private static final String TAG = "PostCall";

    /**
     * Set only when the source is a call, possibly to null from a missing extra; the redial and
     * save listeners read this field at tap time, and TextUtils.isEmpty treats null and "" alike.
     */
    String phoneNumber = "";
    /**
     * Read from the intent and used twice: for the toolbar icon lookup and for the launch intent
     * behind goToApp.
     */
    String appPackageName = "";

    /**
     * Static, so the value written in onCreate from the "fbAdvertsId" extra is shared by every
     * instance; displayNativeAd reads it when the native advert is built.
     */
    private static String AD_UNIT_ID = "YOUR_FB_PLACEMENT_ID";
    /**
     * Passed to each banner built in displayBanner; nothing in this class changes it.
     */
    private static String BANNER_AD_UNIT_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    private NativeAd nativeAd;
    private AdView adView;
    private LinearLayout nativeAdContainer;

    /**
     * Template height and colours used only in reloadAdContainer; the title and description share
     * one grey, and the button border and text share linkColor.
     */
    private final NativeAdView.Type viewType = NativeAdView.Type.HEIGHT_300;
    private final NativeAdViewAttributes adViewAttributes = new NativeAdViewAttributes();
    private final int backgroundColor = Color.TRANSPARENT;
    private final int rowBackgroundColor = Color.TRANSPARENT;
    private final int titleColor = Color.argb(255,78,86,101);
    private final int linkColor = Color.parseColor("#478fcc");
    private final int contentColor = Color.argb(255,78,86,101);
    private final int borderColor = Color.GRAY;
    /**
     * Checked by displayAd before a native advert is requested.
     */
    private boolean displayAdvert = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__post_call);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Wrapped so a failure while configuring the action bar leaves the rest of onCreate
        // running.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.app_name));
        } catch (Exception e) {
            e.printStackTrace();
        }

        final RelativeLayout callDetailsWrapper = findViewById(R.id.callDetailsWrapper);

        final TextView callDetailTitle = findViewById(R.id.callDetailTitle);
        final TextView nameAndPhone = findViewById(R.id.nameAndPhone);
        TextView ctaText = findViewById(R.id.ctaText);

        final Button redialButton = findViewById(R.id.redialButton);
        final Button saveButton = findViewById(R.id.saveButton);
        final Button goToApp = findViewById(R.id.goToApp);

        String source = getIntent().getStringExtra("source");
        String ctaMessage = getIntent().getStringExtra("ctaMessage");

        // Must be read before setUpAdverts runs at the end of onCreate, because the native advert
        // is built from this value.
        AD_UNIT_ID = getIntent().getStringExtra("fbAdvertsId");

        appPackageName = getIntent().getStringExtra("appPackageName");

        // An unknown or null package name makes the lookup throw; the trace is printed and the
        // toolbar simply gets no icon.
        try {
            Drawable appIcon = getPackageManager().getApplicationIcon(appPackageName);
            getSupportActionBar().setIcon(appIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ctaText.setText(ctaMessage);

        // "onCharge" hides the call details and titles the screen "Charging ...", "onLockScreen"
        // hides both details and title, and any other non-empty value is treated as a call; a null
        // or empty source takes the final else.
        if (!TextUtils.isEmpty(source)) {
            if (source.equals("onCharge")) {
                callDetailsWrapper.setVisibility(View.GONE);
                callDetailTitle.setText("Charging ...");
            } else if (source.equals("onLockScreen")) {
                callDetailsWrapper.setVisibility(View.GONE);
                callDetailTitle.setVisibility(View.GONE);
            } else {
                callDetailsWrapper.setVisibility(View.VISIBLE);

                String callType = getIntent().getStringExtra("callType");
                phoneNumber = getIntent().getStringExtra("phoneNumber");

                if (!TextUtils.isEmpty(callType)) {
                    callDetailTitle.setText(callType + " call");
                } else {
                    Log.e(TAG,"Call type is empty");
                }

                // A number of "0" lands in the else branch and shows "Invalid contact"; a null or
                // empty number shows "Not in phonebook".
                if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("0")) {
                    // If it is not a hidden number
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without the permission, nameAndPhone keeps its layout text; a grant
                        // calls recreate(), which runs onCreate again and reaches the lookup
                        // below.
                        if (ActivityCompat.checkSelfPermission(this,
                                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            Log.e(TAG,"Contacts access permission missing");
                            // Request code 107 is also used for CALL_PHONE below, so
                            // onRequestPermissionsResult tells the two apart by the permission.
                            ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.READ_CONTACTS}, 107);
                        } else {
                            String contactUserName = getContactName(phoneNumber);
                            if (!TextUtils.isEmpty(contactUserName)) {
                                nameAndPhone.setText(contactUserName + "\n" + phoneNumber);
                            } else {
                                nameAndPhone.setText("Not in phonebook\n" + phoneNumber);
                                // The two buttons are made visible only for a number with no
                                // contact; for a known contact they keep whatever visibility the
                                // layout gives them.
                                redialButton.setVisibility(View.VISIBLE);
                                saveButton.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Below API 23, permissions are granted at install, so the lookup runs
                        // with no runtime check.
                        String contactUserName = getContactName(phoneNumber);
                        if (!TextUtils.isEmpty(contactUserName)) {
                            nameAndPhone.setText(contactUserName + "\n" + phoneNumber);
                        } else {
                            nameAndPhone.setText("Not in phonebook\n" + phoneNumber);
                            redialButton.setVisibility(View.VISIBLE);
                            saveButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Log.e(TAG,"Phone number is empty");
                    // Reached for a null, empty or "0" number. Redial and save both need a
                    // number, so their buttons are hidden.
                    if (!"0".equals(phoneNumber)) {
                        nameAndPhone.setText("Not in phonebook");
                    } else {
                        nameAndPhone.setText("Invalid contact");
                    }
                    redialButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                }
            }
        } else {
            Log.e(TAG,"Source not specified");
            callDetailsWrapper.setVisibility(View.GONE);
            callDetailTitle.setVisibility(View.GONE);
        }

        // Any exception, for example no activity able to handle the dial intent, is swallowed, and
        // the screen stays open.
        redialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals("0")) {
                        // From API 23, dialling waits on CALL_PHONE. When it is missing, it is
                        // requested, and a grant repeats this tap (onRequestPermissionsResult).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ActivityCompat.checkSelfPermission(Activity_PostCall.this,
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                                Log.e(TAG,"Call permission missing");

                                ActivityCompat.requestPermissions(Activity_PostCall.this,
                                        new String[]{Manifest.permission.CALL_PHONE}, 107);
                            } else {
                                // ACTION_DIAL opens the dialer with the number filled in rather
                                // than placing the call; finishing afterwards keeps this screen
                                // from reappearing when the user comes back.
                                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(callIntent);

                                Activity_PostCall.this.finish();
                            }
                        } else {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + phoneNumber));
                            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(callIntent);

                            Activity_PostCall.this.finish();
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The insert form opens only with a number to save.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Opens the system contact-insert form with the phone field prefilled; this
                    // screen stays open behind it.
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
                    startActivity(intent);
                }
            }
        });

        goToApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(appPackageName)) {
                    try {
                        // Null when the package has no launchable activity, in which case the tap
                        // does nothing and the screen stays open.
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(appPackageName);
                        if (launchIntent != null) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(launchIntent);

                            Activity_PostCall.this.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Called last because setUpAdverts looks up the advert container in the layout set above.
        setUpAdverts();
    }

    /**
     * Looks the number up with PhoneLookup, encoding it so characters such as '+' or '#' stay
     * inside one path segment, and returns the display name of the first match, or null when
     * nothing matches or the query gives no cursor. Callers check READ_CONTACTS first on API 23
     * and above.
     */
    private String getContactName(final String phoneNumber) {
        String contactName = null;
        ContentResolver cr = getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (!cursor.isClosed())
                cursor.close();
        }
        return contactName;
    }

    /**
     * Binds nativeAdContainer, which both advert paths and reloadAdContainer write into, then
     * picks the path: native advert when the checked package is installed, banner otherwise.
     */
    public void setUpAdverts() {
        Log.d(TAG,"Start of 'setUpAdverts' method");

        nativeAdContainer = findViewById(R.id.nativeAdContainer);

        boolean installed = appInstalledOrNot("com.facebook.katana");

        if (installed) {
            displayAd();
        } else {
            displayBanner();
        }
    }

    /**
     * True when a package with the given name is installed.
     */
    private boolean appInstalledOrNot(String packageName) {
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try {
            // Only NameNotFoundException maps to false; the GET_ACTIVITIES flag changes only what
            // the returned info holds, not the result of the check.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * OutOfMemoryError is caught separately because it is an Error, not an Exception; in either
     * case nothing is shown and no banner fallback starts from here.
     */
    public void displayAd() {
        if (displayAdvert) {
            try {
                displayNativeAd();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new medium-rectangle banner on each call and appends it to the container without
     * clearing it; the field keeps the latest banner so onDestroy can destroy it.
     */
    public void displayBanner() {
        adView = new AdView(this);

        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

        // Local listener that only logs load success and failure under the "ADS" tag; any other
        // callbacks come from AdListenerClass.
        class MyAdListener extends AdListenerClass {

            MyAdListener(Activity activity) {
                super(activity);
            }

            @Override
            public void onAdLoaded() {
                Log.e("ADS", "Loaded banner");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("ADS", "Failed to load banner");
            }

        }

        adView.setAdListener(new MyAdListener(this));

        nativeAdContainer.addView(adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();

        adView.loadAd(adRequest);
    }

    /**
     * Loading is asynchronous: the result comes back to this activity through onAdLoaded or
     * onError.
     */
    public void displayNativeAd() {
        Log.d(TAG,"Next, Show advert from Facebook");

        nativeAd = new NativeAd(this, AD_UNIT_ID);
        nativeAd.setAdListener(this);
        nativeAd.loadAd();

        // Load errors are handled in onError
    }

    @Override
    public void onAdClicked(Ad ad) {
    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    /**
     * Only the exact message "No fill" triggers the banner fallback; any other error leaves the
     * container empty.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e("AdMobi_FAN ", "Interstitial Error: " + adError.getErrorMessage());

        if (adError.getErrorMessage().equals("No fill")) {
            displayBanner();
        }
    }

    /**
     * The identity check ignores callbacks for any ad object other than the current native advert.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        if (nativeAd != null) {
            if (nativeAd == ad) {
                reloadAdContainer();
            }
        }
    }

    /**
     * Replaces the container's contents with the rendered native advert, inserted at index 0, and
     * runs only once the advert reports itself loaded.
     */
    private void reloadAdContainer() {
        if (nativeAd != null && nativeAd.isAdLoaded()) {
            // Add the Ad view into the ad container.
            nativeAdContainer.removeAllViews();

            adViewAttributes.setBackgroundColor(Color.TRANSPARENT);
            adViewAttributes.setTitleTextColor(titleColor);
            adViewAttributes.setDescriptionTextColor(contentColor);
            adViewAttributes.setButtonBorderColor(linkColor);
            adViewAttributes.setButtonTextColor(linkColor);

            // Create native UI using the ad metadata.
            View adView = NativeAdView.render(this, nativeAd, viewType, adViewAttributes);

            // Add the created ad view to the ad container
            nativeAdContainer.addView(adView, 0);

            nativeAdContainer.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Contacts and CALL_PHONE both ask with code 107. A granted contacts lookup is redone by
        // recreating the screen; a granted CALL_PHONE repeats the redial tap.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first permission and result are examined; each request in this class asks
            // for one permission. Any permission other than contacts is treated as CALL_PHONE, so
            // the redial listener runs again and now passes its check.
            if (permissions[0].equals(Manifest.permission.READ_CONTACTS)) recreate();
            else findViewById(R.id.redialButton).performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not only the first, so it is true again after the screen returns to
        // the foreground.
        AdConnect.PostCallShowing = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases whichever adverts were created; either may be null, depending on which path
        // setUpAdverts took.
        if (adView != null) adView.destroy();
        if (nativeAd != null) nativeAd.destroy();
        AdConnect.PostCallShowing = false;
    }

}
