/*
 * Takes a pasted post link, asks a backend endpoint for a direct media link, and downloads that
 * file into a DCIM subfolder while showing progress on screen. onCreate wires the views, the ads
 * and the download manager. After a short delay it either checks storage permission, loads a
 * banner and checks the store version, or shows a no-connection alert. A click on the download
 * button sends the trimmed input to makeJsonObjectRequest, whose Volley response builds a
 * DownloadRequest. Its callbacks update the progress views and, on success, schedule a broadcast
 * carrying the file's path, name and MIME type, while URL_FROM_API carries the link from the JSON
 * response into those callbacks.
 */
package com.tortetra.t.instasave;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Logger;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tortetra.admobi.AdConnect;
import com.tortetra.receivers.Receiver;
import com.tortetra.utils.AdListenerClass;
import com.tortetra.utils.AlertDialogManager;
import com.tortetra.utils.ConnectionDetector;
import com.tortetra.utils.MyAlertDialogs;
import com.tortetra.utils.MyErrorAlertDialog;
import com.tortetra.utils.PrefManager;
import com.tortetra.utils.UpdateVersionAlertDialogs;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class MainActivityFetch extends AppCompatActivity  {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so both
     * places must use this same value.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    /**
     * Both storage permissions are requested together, though only the write permission is checked
     * before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Button mDownload;

    private TextView mStatus;

    private TextView mtxtAlert;

    private TextView mtxtProgress;

    private EditText mURLView;

    /**
     * Trimmed text of the URL field, refreshed on each download click.
     */
    private String fileURL = "";

    /**
     * Direct media link from the latest response whose message is "OK"; onSuccess reads it again
     * when a download ends to derive the MIME type.
     */
    private String URL_FROM_API;

    /**
     * Set by makeJsonObjectRequest and cleared by hidePDialog, so it is null whenever no lookup
     * dialog is open.
     */
    private ProgressDialog pDialog;

    private ProgressBar mProgressView;

    private static final String TAG = "DOWNLOADER-->";

    private DownloadManager downloadManager;

    private PrefManager prefManager;

    ConnectionDetector cd;

    /**
     * Read once in onCreate and not refreshed when connectivity changes later.
     */
    private Boolean isInternetPresent = false;

    AlertDialogManager alert = new AlertDialogManager();

    private InterstitialAd interstitialAd = null;

    private AdView adView;

    private RelativeLayout BannerDisplayView;

    /**
     * Gates only the log line in displayAd().
     */
    private boolean displayAd = true;

    /**
     * Static, so the count of onResume calls is kept across activity instances in the same
     * process.
     */
    private static int _mCounter = 0;

    private int REQUEST_CODE = 1;

    /**
     * The encoded user link is appended directly after this prefix, so the value must end at the
     * query parameter that takes it; the system property instasave.backend overrides the default.
     */
    String BASE_URL = System.getProperty("instasave.backend",
            "https://backend.example/sites/instagram/API.php?url=");

    /**
     * Stays null if the package lookup fails, and the version check then skips its comparison.
     */
    String currentVersion;

    /**
     * Folder name under the public DCIM directory, used by createFolder, by the download path and
     * by the success message.
     */
    private String SAVE_TO_DIR = "InstaSave";

    Context mContext = null;

    private static AdConnect adCon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mURLView = findViewById(R.id.etURL);
        // Hides the banner whenever the URL field is touched; returning false lets the field still
        // take focus and place the cursor.
        mURLView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BannerDisplayView.setVisibility(View.GONE);
                return false;
            }
        });
        mDownload = findViewById(R.id.btnDownload);
        mStatus = findViewById(R.id.tvStatus);
        mProgressView = findViewById(R.id.progress_view);
        mtxtProgress = findViewById(R.id.txtProgress);
        mtxtAlert = findViewById(R.id.tv_alert);

        ActionBar actionBar = getSupportActionBar();
        // Wrapped because getSupportActionBar returns null when the theme has no action bar; a
        // failure here only loses the icon and title options.
        try {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                    | ActionBar.DISPLAY_SHOW_TITLE);

            actionBar.setIcon(R.drawable.ic_notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // This versionName is compared against the scraped store version in GetVersionCode.
            currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mContext = this;

        prefManager = new PrefManager(this);

        // Clears the platform's cached permanent-menu-key flag by reflection so the action bar
        // shows its overflow menu even on devices with a hardware menu key; if the private field
        // is absent, the exception is ignored and the default behaviour stays.
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class
                    .getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        cd = new ConnectionDetector(getApplicationContext());

        isInternetPresent = cd.isConnectingToInternet();

        // Deferred by 100 ms on the main thread; the branch uses the connection state captured
        // above, so a connection gained during the delay is not seen.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isInternetPresent){
                    verifyStoragePermissions(MainActivityFetch.this);
                    displayBannerAd();
                    // Runs the store scrape off the main thread; its result arrives in
                    // onPostExecute.
                    new GetVersionCode().execute();
                }else{
                    alert.showAlertDialog(MainActivityFetch.this, "Internet Connection Error",
                            "Please connect to a working Internet connection to be able to utilize this app", false);
                }
            }
        }, 100);


        adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_publisher_custom_native_id));
        AdSize adSize = AdSize.MEDIUM_RECTANGLE;
        //Get Screen Sise in inches and density
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width and height in inches are pixels divided by density times 160. For 1080×1920 at
        // density 3.0 that gives 1080/480 = 2.25 and 1920/480 = 4.0, a diagonal of about 4.59
        // inches, which takes the MEDIUM_RECTANGLE branch.
        double wi = (double)metrics.widthPixels / (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
        double hi = (double)metrics.heightPixels / (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
        double screenInches = Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));
        // Each branch above 4 inches gives MEDIUM_RECTANGLE; only screens of 4 inches or less get
        // BANNER.
        if (screenInches > 8.0) {
            //asigno tamaño tablet 10"
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if (screenInches > 6.0) {
            //asigno tamaño tablet 7"
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if (screenInches > 4.0) {
            //asigno tamaño phablet
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else {
            //asigno tamaño movil
            adSize = AdSize.BANNER;
        }

        adView.setAdSize(adSize);

        adView.setAdListener(new AdListenerClass(this) {
            @Override
            public void onAdLoaded() {
                Log.e("ADS", "Loaded banner");
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                Log.e("ADS", "Failed to load banner: " + errorcode);
            }
        });
        // Wrap-content params that pin the banner to the bottom centre of the ad layout.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        adParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        adView.setLayoutParams(adParams);

        BannerDisplayView = findViewById(R.id.adLayout);
        BannerDisplayView.addView(adView);

        // Built here but only requested by displayInterstitialAd, after a finished download or an
        // API error.
        interstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        interstitialAd.setAdUnitId(getString(R.string.admob_publisher_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                Log.e("ADMOB", "Interstitial AdLoaded");
                // Shows the ad as soon as it loads, so each displayInterstitialAd call leads to a
                // full-screen ad once loading succeeds.
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int ecode) {
                Log.e("ADMOB", "Interstitial AdFailed: " + ecode);
            }
        });


        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();

        // At most three downloads run at once, and the library's log messages go to the debug log
        // under TAG.
        downloadManager = new DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(okHttpClient))
                .threadPoolSize(3)
                .logger(new Logger() {
                    @Override
                    public void log(String message) {
                        Log.d(TAG, message);
                    }
                })
                .build();

        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard using the focused view's window token before the lookup
                // starts.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Re-shows and reloads the banner that touching the URL field hid.
                BannerDisplayView.setVisibility(View.VISIBLE);
                displayBannerAd();
                fileURL = mURLView.getText().toString().trim();
                // Empty input never reaches the network; whitespace-only input trims to empty and
                // also shows the alert.
                if(fileURL.trim().length() > 0){
                    makeJsonObjectRequest(fileURL);
                }else{
                    mtxtAlert.setVisibility(View.VISIBLE);
                    mtxtAlert.setText("\u2757Oops! Looks like you didn't enter a URL");
                }
            }
        });
    }

    /**
     * Creates the save folder at once when write permission is held; otherwise the folder is made
     * from onRequestPermissionsResult after the user grants it.
     */
    public void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ContextCompat.checkSelfPermission(MainActivityFetch.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    MainActivityFetch.this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );

        }else{
            createFolder();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {        // If request is cancelled, the result arrays are empty.

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Empty result arrays, as on a cancelled prompt, fail the length check and show
                // the permission alert.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createFolder();
                } else {
                    Log.e(TAG, "The app was not allowed to write to your storage.");
                    mtxtAlert.setVisibility(View.VISIBLE);
                    mtxtAlert.setText("Oops! Storage Permission Required for this app to work");

                }
                return;
            }
        }
    }

    public void createFolder(){

        // Resolves to the InstaSave folder under shared DCIM; mkdirs also creates missing parents,
        // and a failed creation is only logged.
        File f = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), SAVE_TO_DIR);
        if (!f.exists())
        {
            Log.e(TAG, "Folder doesn't exist, creating it...");
            boolean rv = f.mkdirs();
            Log.e(TAG, "Folder creation " + (rv ? "success" : "failed"));

        }else{
            Log.e(TAG, "Folder already exists.");
        }
    }

    /**
     * Shows a modal loading dialog, then queues a GET to BASE_URL with the link appended. A JSON
     * object with message "OK" and a link starts a download, and any other message shows its error
     * field. Volley delivers both listeners on the main thread, so they touch views directly.
     */
    private void makeJsonObjectRequest(String fileURL) {

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        JsonObjectRequest movieReq = new JsonObjectRequest(Request.Method.GET, BASE_URL + Uri.encode(fileURL), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        try {
                            Log.e(TAG, "IN TRY CATCH");
                            // A missing message key throws JSONException and skips both branches;
                            // the dialog is still hidden after the catch.
                            String statusText = response.getString("message");
                            if(statusText.equals("OK")){
                                URL_FROM_API = response.getString("link");
                                Log.e(TAG, "API URL is: " + URL_FROM_API);
                                mProgressView.setVisibility(View.VISIBLE);
                                mtxtProgress.setVisibility(View.VISIBLE);
                                //Download Video
                                String folderPath = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM
                                ) + File.separator + SAVE_TO_DIR;
                                File folder = new File(folderPath);

                                // mkdir creates only the last level, so this step relies on DCIM
                                // already existing.
                                if (!folder.exists()) {
                                    folder.mkdir();
                                }

                                String destinationDir = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DCIM ) + File.separator + SAVE_TO_DIR;

                                // Returns an empty string when the link has no recognisable
                                // extension, which leaves the file name ending in a dot.
                                String extension = MimeTypeMap.getFileExtensionFromUrl(URL_FROM_API);

                                // Two digits each of month, day, year, 12-hour-clock hour, minutes
                                // and seconds, so two downloads started in the same second get the
                                // same path.
                                CharSequence sequenceChar = DateFormat.format("MMddyyhhmmss", new Date().getTime());

                                String destPath = destinationDir + File.separator + sequenceChar.toString()+ "." + extension;

                                Log.e(TAG, "destPath----->" +destPath);

                                // Up to five retries two seconds apart, with progress reported
                                // once a second.
                                DownloadRequest request = new DownloadRequest.Builder()
                                        .url(URL_FROM_API)
                                        .retryTime(5)
                                        .retryInterval(2, TimeUnit.SECONDS)
                                        .progressInterval(1, TimeUnit.SECONDS)
                                        .priority(Priority.HIGH)
                                        .destinationDirectory(destinationDir)
                                        .destinationFilePath(destPath)
                                        .downloadCallback(new DownloadCallback() {
                                            @Override public void onStart(int downloadId, long totalBytes) {
                                                Log.e(TAG, "start download: " + downloadId + " totalBytes: "
                                                        + totalBytes);
                                            }

                                            @Override public void onRetry(int downloadId) {
                                                Log.e(TAG, "retry downloadId: " + downloadId);
                                            }

                                            @Override public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                                                // Multiplies before dividing in long arithmetic so
                                                // the integer percentage is not truncated to zero:
                                                // 512000 of 2048000 bytes gives 51200000 / 2048000 =
                                                // 25.
                                                int progress = (int)((bytesWritten * 100) / totalBytes);
                                                Log.e(TAG, "progress: " + progress);
                                                mProgressView.setProgress(progress);
                                                mtxtProgress.setText(progress + " %");
                                                // Clears any earlier error alert once bytes arrive.
                                                mtxtAlert.setVisibility(View.INVISIBLE);
                                            }

                                            @Override public void onSuccess(int downloadId, String filePath) {
                                                Log.e(TAG, "success: " + downloadId + " size: " + filePath);
                                                mStatus.setVisibility(View.VISIBLE);
                                                mStatus.setText("\u2709 File Location: SD Card > DCIM > " + SAVE_TO_DIR);
                                                mtxtProgress.setText("\u2714 \n 100% \n Complete");

                                                // Takes the text after the last slash; a path with
                                                // no slash makes lastIndexOf return -1, so the whole
                                                // path is used.
                                                final  String filename = filePath.substring( filePath.lastIndexOf("/")+1);

                                                MimeTypeMap mime = MimeTypeMap.getSingleton();
                                                String ext = MimeTypeMap.getFileExtensionFromUrl(URL_FROM_API);
                                                // Null when the extension is empty or unknown to the
                                                // platform's map, and that null is passed on as the
                                                // fileType extra.
                                                String fileType = mime.getMimeTypeFromExtension(ext);
                                                Log.e(TAG, "fileType----->" + fileType);

                                                showDownloadCompleteNotification(filePath, filename, fileType);

                                                displayInterstitialAd();

                                            }

                                            @Override public void onFailure(int downloadId, int statusCode, String errMsg) {
                                                Log.e(TAG, "fail: " + downloadId + " " + statusCode + " " + errMsg);
                                                // Hides the progress views and shows the library's
                                                // error message in the alert line.
                                                mProgressView.setVisibility(View.INVISIBLE);
                                                mtxtProgress.setVisibility(View.INVISIBLE);
                                                mtxtAlert.setVisibility(View.VISIBLE);
                                                mtxtAlert.setText("\u2757Oops! The download failed: " + errMsg);
                                            }
                                        })
                                        .build();
                                downloadManager.add(request);
                            }else{
                                // Expects an error key whenever message is not "OK"; without it
                                // getString throws and nothing is shown.
                                String statusTextError = response.getString("error");
                                Log.e(TAG, "IN TRY CATCH ELSE ");
                                mtxtAlert.setVisibility(View.VISIBLE);
                                mtxtAlert.setText("\u2757Oops! " + statusTextError);
                                displayInterstitialAd();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch, so the dialog closes on success, API error
                        // and malformed JSON alike.
                        hidePDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this instead of onResponse for network and HTTP errors; the dialog
                // below is generic and does not show the message logged here.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                runOnUiThread(new Runnable() {
                    public void run()
                    {
                        MyErrorAlertDialog dialogs = new MyErrorAlertDialog(MainActivityFetch.this);
                        dialogs.getErrorAlertDialog();
                    }
                });
                hidePDialog();
            }
        });

        // Hands the request to the application-wide queue; the call returns at once and a listener
        // fires later.
        AppController.getInstance().addToRequestQueue(movieReq);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_launch_tut:{
                // Sets the first-launch flag back to true before opening WelcomeActivity.
                prefManager.setFirstTimeLaunch(true);
                startActivity(new Intent(MainActivityFetch.this, WelcomeActivity.class));
                break;
            }

            case R.id.action_rate:{
                // Opens the store page built from a string resource and the package name; if
                // starting it throws, the code falls back to a market: URI for the same package.
                try {
                        Uri productpage = Uri.parse(getString(R.string.samsung_url) + getPackageName());
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, productpage);
                        int flags = ( Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_INCLUDE_STOPPED_PACKAGES );
                        rateIntent.addFlags(flags);
                        startActivity(rateIntent);
                } catch (Exception e) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(i);
                }
                break;
            }

            case R.id.action_fb_page:{
                // Tries the app's own link scheme first and falls back to the mobile web page when
                // startActivity throws.
                try {
                    Intent facebookAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001"));
                    int flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                    facebookAppIntent.addFlags(flags);
                    startActivity(facebookAppIntent);
                } catch (Exception e) {
                    Intent openFbWeb = new Intent(Intent.ACTION_VIEW);
                    openFbWeb.setData(Uri.parse("https://m.facebook.com/sampledeveloper"));
                    startActivity(openFbWeb);
                }
                break;
            }
            case R.id.action_ig_page:{
                // Same app-first, web-fallback pattern as the page link above.
                try {
                    Intent instagramAppIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("instagram://user?username=sampledeveloper"));
                    int flags = Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                    instagramAppIntent.addFlags(flags);
                    startActivity(instagramAppIntent);
                } catch (Exception e) {
                    Intent openIGWeb = new Intent(Intent.ACTION_VIEW);
                    openIGWeb.setData(Uri.parse("https://instagram.com/sampledeveloper"));
                    startActivity(openIGWeb);
                }
                break;
            }
            case R.id.action_share_app:{
                // Plain-text share through a chooser, with the subject built from the app name and
                // share-subject resources.
                Intent ShareAppIntent = new Intent(Intent.ACTION_SEND);
                ShareAppIntent.setType("text/plain");
                ShareAppIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+": "+getString(R.string.share_subject));
                ShareAppIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message) + "Search it on the SamsungApps Store - InstaSave");
                startActivity(Intent.createChooser(ShareAppIntent, getString(R.string.share_via)));
                break;
            }

        }

        // Each handled case breaks to here, so the superclass still sees every item, Home
        // included.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scrapes the store listing on a background thread for its software-version text and, if that
     * is newer than the installed versionName, shows the update dialog.
     */
    private class GetVersionCode extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {
            String newVersion = null;
            try {
                // The system property instasave.store can replace the store base URL; the timeout
                // is 30 seconds.
                newVersion = Jsoup.connect(System.getProperty("instasave.store",
                        "https://play.google.com/store/apps/details?id=") + getPackageName())
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();
                // first() returns null when the page has no such element, and the exception from
                // ownText is caught below and reported as a null version.
                return newVersion;
            } catch (Exception e) {
                return newVersion;
            }
        }

        @Override
        protected void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // A null or empty online version, or an unknown installed one, skips the comparison
            // but still logs both.
            if (onlineVersion != null && !onlineVersion.isEmpty() && currentVersion != null) {
                // Versions are compared number by number. For example, "1.9" against "1.10" gives
                // 9 < 10, so the dialog appears.
                if (isNewer(onlineVersion, currentVersion)) {
                    runOnUiThread(new Runnable() {
                        public void run()
                        {
                            UpdateVersionAlertDialogs dialogs = new UpdateVersionAlertDialogs(MainActivityFetch.this);
                            dialogs.getUpdateAppDialog();
                        }
                    });
                }
            }
            Log.d("update", "Current version " + currentVersion + "playstore version " + onlineVersion);
        }
    }

    /**
     * True when the dotted version is above the other, compared number by number; what isn't a
     * digit is ignored and a missing number counts as 0, so "2.0" equals "2".
     */
    private static boolean isNewer(String version, String than) {
        // Splits on literal dots. For "v3.1" against "3.0.9", the parts 3 and 3 are equal, then 1
        // against 0 returns true, so the third part is never reached.
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A side that has run out of parts contributes an empty string, which number turns
            // into 0.
            BigInteger x = number(i < a.length ? a[i] : ""), y = number(i < b.length ? b[i] : "");
            if (x.compareTo(y) != 0) return x.compareTo(y) > 0;
        }
        // All parts are equal, so the version is not newer.
        return false;
    }

    private static BigInteger number(String part) {
        // Strips every non-digit, so "1-beta2" becomes 12 and "rc" becomes 0; BigInteger keeps
        // very long digit runs from overflowing.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? BigInteger.ZERO : new BigInteger(digits);
    }

    private void hidePDialog() {
        // Nulling the field makes a second call do nothing.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    /**
     * Returns true when the package manager knows the package name; the not-found exception maps
     * to false.
     */
    private boolean appInstalledOrNot(String packageName){
        PackageManager packageManager = getPackageManager();
        boolean app_installed = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e){
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Passes the downloaded file's path, name and MIME type to the Receiver broadcast through an
     * alarm due immediately, instead of broadcasting directly.
     */
    public void showDownloadCompleteNotification(String fPath, String fName, String fType){

        Intent intent = new Intent(this, Receiver.class);

        intent.putExtra("filePath", fPath);
        intent.putExtra("fileName", fName);
        intent.putExtra("fileType", fType);

        Log.e(TAG, "filePath: " + fPath);
        Log.e(TAG, "fileName: " + fName);
        Log.e(TAG, "fileType: " + fType);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras with the latest file's values.
        PendingIntent pendingIntent= PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am= (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // A one-off alarm, due now. Setting an alarm with an existing PendingIntent replaces the
        // earlier alarm, so only the latest download's alarm stays scheduled.
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);

    }

    public void displayAd(){
        if(displayAd){
            Log.e("FAN", "running displayAd()");
        }
    }

    public void displayBannerAd(){
        Log.e("AdMob", "DisplayBannerAd()");
        // Builds a fresh request on each call, so startup and each button press reload the banner;
        // the builder also registers one device as a test device.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice("5CCCBD11DA27930539FBE119F6E0F055")
                .build();
        adView.loadAd(bannerRequest);
    }

    public void displayInterstitialAd(){
        Log.e("AdMob", "DisplayInterstitialAd()");
        // Only starts loading; the listener set in onCreate shows the ad when it arrives.
        AdRequest interstitialadRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(interstitialadRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
        _mCounter++;
        Log.e("RESUME","------RESUME------>");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and opens the rate dialog instead of closing the screen; every
        // other key keeps default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyAlertDialogs dialogs = new MyAlertDialogs(this);
            dialogs.getRateMyAppDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so destruction still completes.
        try {
            AdConnect.unregisterLockReceiver(getApplicationContext());
        }
        catch (Exception e) {
        }
    }


}
