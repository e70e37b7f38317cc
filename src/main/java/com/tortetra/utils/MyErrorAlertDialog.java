/*
 * Shows an error dialog whose single button opens a page for messaging the developers and then
 * closes the host activity, unless the int stored under "errorReported_alt" in the preferences
 * file of the same name equals 1. The class extends Activity but acts as a plain helper: every
 * resource lookup, preference read and launch goes through the activity given to the constructor.
 */
package com.tortetra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tortetra.t.instasave.R;

public class MyErrorAlertDialog extends Activity {

    private Activity c;
    private AlertDialog dialog;

    private String ERRORALERTPREFS_ALT = "errorReported_alt";
    int NEVER_RATE_TRUE = 1;

    public MyErrorAlertDialog(Activity context) {
        this.c = context;
    }

    public void getErrorAlertDialog() {

        SharedPreferences checkPrefs = c.getSharedPreferences(ERRORALERTPREFS_ALT, MODE_PRIVATE);
        // A missing key reads as -1, which differs from 1, so the dialog shows until 1 is stored
        // under this key in this file.
        int checker = checkPrefs.getInt(ERRORALERTPREFS_ALT, -1);
        if (checker != NEVER_RATE_TRUE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setMessage(c.getResources().getString(R.string.backup_alerterror_msg));
            builder.setTitle(c.getResources().getString(R.string.alerterror_title));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("Send Developers A Message",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The app-scheme page link is tried first; if starting it throws, for
                            // example when nothing handles that scheme, the web address is opened
                            // instead.
                            try {
                                Intent facebookAppIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("fb://page/123456789012345"));
                                facebookAppIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                c.startActivity(facebookAppIntent);
                            }
                            catch (Exception e) {
                                // Facebook app not available, fall back to the web page
                                Intent openFbWeb = new Intent(Intent.ACTION_VIEW);
                                openFbWeb.setData(Uri.parse("https://m.facebook.com/examplepage"));
                                c.startActivity(openFbWeb);
                            }
                            // Runs after either branch, so the host closes whether or not a page
                            // could be opened.
                            c.finish();
                        }
                    });

            dialog = builder.create();
            dialog.show();
        }

    }

}
