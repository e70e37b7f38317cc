/*
 * Tests MainActivityFetch under Robolectric against the local servers that TestSupport.servers()
 * starts, whose base address the tests extend with page names. Each test builds its activity
 * through start, which can grant storage permission first and idles briefly so work posted at
 * startup runs. download acts like a user typing a link and tapping the download button. Dialogs
 * and texts that appear only after background work are awaited with TestSupport.idleUntil, and
 * dialogs are found by exact title. The assertions cover the saved file, progress, status, alarm,
 * notification, provider URI, inline alerts, connectivity, permissions, the update check, menu
 * intents, the back key and ad logging.
 */
package com.tortetra.t.instasave;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.tortetra.TestSupport;
import com.tortetra.receivers.Receiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFetchTest {

    /**
     * Base address returned by the test servers; tests append page names such as post.html and
     * text.html.
     */
    private String site;
    private Context app;

    @Before
    public void setUp() throws Exception {
        site = TestSupport.servers();
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivityFetch start(boolean storageAllowed) throws Exception {
        // Granted permissions stay on the application for the rest of the test, so start(false)
        // does not revoke them by itself. The permission test denies them explicitly before
        // calling it.
        if (storageAllowed) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivityFetch activity = Robolectric.buildActivity(MainActivityFetch.class).setup().get();
        // A short idle so that checks the activity posts while starting up, such as the connection
        // and update checks, get to run.
        TestSupport.idle(200);
        return activity;
    }

    private static TextView text(MainActivityFetch activity, int id) {
        return activity.findViewById(id);
    }

    private static void download(MainActivityFetch activity, String link) {
        EditText field = activity.findViewById(R.id.etURL);
        // Focuses the field before typing, the same order LaunchApp uses for a type step.
        shadowOf(activity).setCurrentFocus(field);
        field.setText(link);
        activity.findViewById(R.id.btnDownload).performClick();
    }

    private static AlertDialog dialogTitled(String title) throws Exception {
        // Idles up to the 10000 limit until find sees the dialog, then looks it up again. If the
        // dialog never shows, the result is null, and a caller's assertion fails at that point.
        TestSupport.idleUntil(() -> find(title) != null, 10000);
        return find(title);
    }

    private static AlertDialog find(String title) {
        // Only an AlertDialog that is still showing and whose title equals the text exactly
        // counts. Dismissed dialogs, including ones left from earlier starts, are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static File saveFolder() {
        // The folder the status line names: SD Card > DCIM > InstaSave.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "InstaSave");
    }

    @Test
    public void downloadSavesThePostsVideoWithProgressAndStatusThenSetsTheAlarm() throws Exception {
        MainActivityFetch activity = start(true);
        download(activity, site + "post.html");
        Dialog loading = ShadowDialog.getLatestDialog();
        // The progress dialog must already be showing straight after the click, before any idling.
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());

        // The status text stays empty until the download finishes. Once it is set, the progress
        // dialog must have closed.
        assertTrue(TestSupport.idleUntil(() -> text(activity, R.id.tvStatus).getText().length() > 0, 15000));
        assertFalse(loading.isShowing());
        assertEquals("\u2709 File Location: SD Card > DCIM > InstaSave", text(activity, R.id.tvStatus).getText().toString());
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.progress_view)).getProgress());
        assertTrue(text(activity, R.id.txtProgress).getText().toString().contains("100%"));
        File[] saved = saveFolder().listFiles();
        assertEquals(1, saved.length);
        // The only file saved must have a name of twelve digits followed by .mp4, and its bytes
        // must equal the clip the servers serve.
        assertTrue(saved[0].getName().matches("\\d{12}\\.mp4"));
        assertArrayEquals(Files.readAllBytes(new File("src/test/resources/site/media/clip.mp4").toPath()),
                Files.readAllBytes(saved[0].toPath()));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarms).getNextScheduledAlarm();
        // An interval of 0 means the alarm fires once.
        assertEquals(0, scheduled.getIntervalMs());   // once, not every day
        // The trigger time must be within one minute of now.
        assertTrue(Math.abs(scheduled.getTriggerAtMs() - System.currentTimeMillis()) < 60000);
        Intent alarm = shadowOf(scheduled.operation).getSavedIntent();
        // The alarm's intent carries the saved path and the MIME type that the receiver later uses
        // for its notification.
        assertEquals(saved[0].getPath(), alarm.getStringExtra("filePath"));
        assertEquals("video/mp4", alarm.getStringExtra("fileType"));
    }

    @Test
    public void completionAlarmPostsANotificationThatOpensTheFileThroughTheProvider() throws Exception {
        // Sets the external storage directory to the public root that saveFolder is built on, so
        // the file written below lies under that directory.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        MainActivityFetch activity = start(true);
        File file = new File(saveFolder(), "121726101010.mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Called directly with a hand-made three-byte file; no download takes place in this test.
        activity.showDownloadCompleteNotification(file.getPath(), file.getName(), "video/mp4");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
        assertEquals(Receiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
        // The alarm never fires on its own here, so the receiver is run by hand with the same
        // intent the alarm holds.
        new Receiver().onReceive(app, shadowOf(alarm).getSavedIntent());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted; tapping it would send its content intent.
        PendingIntent open = shadowOf(notifications).getAllNotifications().get(0).contentIntent;
        Intent view = shadowOf(open).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // The data is a content URI made of the provider authority, the instasave path and the
        // file name, not the file's path on disk.
        assertEquals("content://com.tortetra.t.instasave.provider/instasave/121726101010.mp4", view.getData().toString());
        try (InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            // Reading through the content resolver gives the 3 bytes written above, which shows
            // the provider maps the URI back to the file.
            assertEquals(3, in.available());
        }
    }

    @Test
    public void emptyLinkShowsTheInlineAlertAndSendsNothing() throws Exception {
        MainActivityFetch activity = start(true);
        // Text made only of spaces counts as no URL.
        download(activity, "   ");
        assertEquals("\u2757Oops! Looks like you didn't enter a URL", text(activity, R.id.tv_alert).getText().toString());
        // The latest dialog must not be a progress dialog. instanceof is false for null, so having
        // no dialog at all also passes.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void errorAnswerShowsOopsWithTheBackendsError() throws Exception {
        MainActivityFetch activity = start(true);
        download(activity, site + "text.html");
        // The alert is filled in only after the backend answers, so the test waits for it.
        assertTrue(TestSupport.idleUntil(() -> text(activity, R.id.tv_alert).getText().length() > 0, 10000));
        assertEquals("\u2757Oops! That page has no photo or video", text(activity, R.id.tv_alert).getText().toString());
    }

    @Test
    public void unreachableBackendShowsTheErrorDialog() throws Exception {
        String backend = System.getProperty("instasave.backend");
        // Points the instasave.backend property at port 9 on loopback, where no connection is
        // expected to succeed.
        System.setProperty("instasave.backend", "http://127.0.0.1:9/API.php?url=");
        try {
            download(start(true), site + "post.html");
        } finally {
            // Restored in finally, even when the click throws, so that tests run later get the
            // usual backend.
            System.setProperty("instasave.backend", backend);
        }
        // Waits for the dialog titled with the alerterror_title string.
        assertNotNull(dialogTitled(app.getString(R.string.alerterror_title)));
    }

    @Test
    public void noConnectionAtStartShowsTheConnectionDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the connection check during startup fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivityFetch activity = start(true);
        AlertDialog dialog = dialogTitled("Internet Connection Error");
        // The negative button is labelled Mobile Data.
        assertEquals("Mobile Data", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button must open Wi-Fi settings and finish the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(50);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionGrantedMakesTheFolderAndRefusedShowsTheAlert() throws Exception {
        start(true);
        // With both permissions granted, startup must create the save folder.
        assertTrue(saveFolder().isDirectory());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivityFetch refused = start(false);
        // The activity asked for the permissions with request code 1. The same code is passed back
        // with both denied, as the system would after a refusal.
        assertEquals(1, shadowOf(refused).getLastRequestedPermission().requestCode);
        refused.onRequestPermissionsResult(1, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Oops! Storage Permission Required for this app to work", text(refused, R.id.tv_alert).getText().toString());
    }

    @Test
    public void newerStoreVersionShowsTheUpdateDialog() throws Exception {
        MainActivityFetch activity = start(true);
        dialogTitled(app.getString(R.string.alertupdate_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(50);
        assertEquals("market://details?id=com.tortetra.t.instasave", shadowOf(activity).getNextStartedActivity().getDataString());

        // The store has 1.10: above 1.9 (though not as a decimal), below 1.10.1 (not a decimal).
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        String[] versions = {"1.9", "1.10.1"};
        for (int i = 0; i < versions.length; i++) {
            // Changing versionName and reinstalling the package info changes the version the
            // activity reads for its own package.
            info.versionName = versions[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            // Clears the recorded dialogs so that find sees only what this start shows.
            ShadowDialog.reset();
            start(true);
            // Each start logs one entry under the "update" tag. After the first start plus i + 1
            // more, that makes i + 2 entries: 2 while testing 1.9 and 3 while testing 1.10.1. The
            // value is copied into a final local so the lambda can use it.
            int checks = i + 2;
            assertTrue(TestSupport.idleUntil(() -> ShadowLog.getLogsForTag("update").size() == checks, 10000));
            // The dialog must show only when 1.9 is installed, where the store's version counts as
            // newer.
            assertEquals(i == 0, find(app.getString(R.string.alertupdate_title)) != null);
        }
    }

    @Test
    public void menuItemsStartTheirIntents() throws Exception {
        MainActivityFetch activity = start(true);
        // Turns first-launch off first, so the tutorial item's turning it back on can be seen.
        new com.tortetra.utils.PrefManager(activity).setFirstTimeLaunch(false);
        shadowOf(activity).clickMenuItem(R.id.action_launch_tut);
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new com.tortetra.utils.PrefManager(activity).isFirstTimeLaunch());
        int[] items = {R.id.action_rate, R.id.action_fb_page, R.id.action_ig_page};
        // The link each item in items opens, at the same index.
        String[] links = {"samsungapps://ProductDetail/com.tortetra.t.instasave", "fb://page/100000000000001",
                "instagram://user?username=sampledeveloper"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(links[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }
        shadowOf(activity).clickMenuItem(R.id.action_share_app);
        // The share item starts a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_message)));
    }

    @Test
    public void backShowsTheRatingDialogAndAfterNeverFinishesAtOnce() throws Exception {
        MainActivityFetch activity = start(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = dialogTitled(app.getString(R.string.alertrate_title));
        // Pressing the negative button on the rating dialog must finish the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle(50);
        assertTrue(activity.isFinishing());

        MainActivityFetch again = start(true);
        // The reset comes after start, so dialogs from both the first activity and this start are
        // cleared. The choice made on the first activity must carry over, so the back key now
        // finishes at once and shows no rating dialog.
        ShadowDialog.reset();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
        assertNull(find(app.getString(R.string.alertrate_title)));
    }

    @Test
    public void bannerAndInterstitialRequestsReachTheAdStandIn() throws Exception {
        MainActivityFetch activity = start(true);
        // The banner AdView must be the first child of adLayout.
        assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
        download(activity, site + "text.html");
        // A download of text.html leads to an interstitial request. The test waits for its ADMOB
        // log line; the interstitial and the banner both report failure with code 3.
        assertTrue(TestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("ADMOB").isEmpty(), 10000));
        assertEquals("Interstitial AdFailed: 3", ShadowLog.getLogsForTag("ADMOB").get(0).msg);
        assertEquals("Failed to load banner: 3", ShadowLog.getLogsForTag("ADS").get(0).msg);
    }
}
