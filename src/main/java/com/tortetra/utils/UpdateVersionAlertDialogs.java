/*
 * Prompts the user to update from the store listing and then closes the host activity, skipping
 * the prompt when the int stored under "updateVersion" in the same-named preferences file equals
 * 1. It extends Activity but works only through the activity handed to its constructor.
 */
package com.tortetra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tortetra.t.instasave.R;

public class UpdateVersionAlertDialogs extends Activity {

    private Activity c;
    private AlertDialog dialog;
    private String UPDATEPREFS = "updateVersion";
    int NEVER_RATE_TRUE = 1;

    public UpdateVersionAlertDialogs(Activity context) {
        this.c = context;
    }

    public void getUpdateAppDialog() {

        SharedPreferences checkPrefs = c.getSharedPreferences(UPDATEPREFS, MODE_PRIVATE);
        // An absent value reads as -1, so the prompt shows by default.
        int checker = checkPrefs.getInt(UPDATEPREFS, -1);
        if (checker != NEVER_RATE_TRUE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setMessage(c.getResources().getString(R.string.alertupdate_msg));
            builder.setTitle(c.getResources().getString(R.string.alertupdate_title));
            builder.setIcon(R.drawable.ic_notification);
            builder.setPositiveButton("Update NOW",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent updateIntent = new Intent(Intent.ACTION_VIEW);
                            // The market URI is built from the host activity's package name, so it
                            // targets that package's own listing.
                            updateIntent.setData(Uri.parse("market://details?id=" + c.getPackageName()));
                            try {
                                c.startActivity(updateIntent);
                            } catch (ActivityNotFoundException e) {
                                // When no app handles market links the failure is only logged.
                                e.printStackTrace();   // no store app: the caller still finishes
                            }
                            c.finish();
                        }
                    });

            // Not cancelable and with one button, the dialog can be left only through that button,
            // which always finishes the host.
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
        }

    }

}
