/*
 * Offers a rate-the-app dialog on behalf of another activity and finishes that activity either
 * way. getRateMyAppDialog reads an int from the "rateApp" SharedPreferences file and shows a
 * non-cancellable three-button dialog unless the stored value is 1. Only the Never button writes
 * that 1, so after Rate NOW or Later the dialog appears again on the next call.
 */
package com.tortetra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.tortetra.t.instasave.R;

public class MyAlertDialogs extends Activity {

    private Activity c;
    private AlertDialog dialog;
    private String RATEPREFS = "rateApp";
    int NEVER_RATE_TRUE = 1;

    public MyAlertDialogs(Activity context) {
        // The dialog, preferences and store intent all go through this caller, not through this
        // object's own Activity state.
        this.c = context;
    }

    /**
     * Shown unless the "rateApp" prefs file stores 1 under a key of the same name; then the caller
     * is finished at once. Every button finishes the caller too.
     */
    public void getRateMyAppDialog() {

        final SharedPreferences checkPrefs = c.getSharedPreferences(RATEPREFS, MODE_PRIVATE);
        // A missing key yields -1, which is not 1, so the dialog shows on first use.
        int checker = checkPrefs.getInt(RATEPREFS, -1);
        if (checker != NEVER_RATE_TRUE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setMessage(c.getResources().getString(R.string.alertrate_msg));
            builder.setTitle(c.getResources().getString(R.string.alertrate_title));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("Rate NOW",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW);
                            rateIntent.setData(Uri.parse("market://details?id=" + c.getPackageName()));
                            c.startActivity(rateIntent);
                            c.finish();
                        }
                    });
            builder.setNeutralButton("Later",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            c.finish();
                        }
                    });
            builder.setNegativeButton("Never",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // commit writes synchronously before the caller finishes, so the flag
                            // is stored by the next call.
                            checkPrefs.edit().putInt(RATEPREFS, NEVER_RATE_TRUE).commit();
                            c.finish();
                        }
                    });

            // Back cannot dismiss it, so each way out is a button, and each finishes the caller.
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();
        } else {
            c.finish();
        }

    }

}
