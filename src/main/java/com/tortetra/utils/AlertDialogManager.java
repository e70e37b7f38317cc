/*
 * Shows a blocking dialog that sends the user to the system Wi-Fi or wireless settings screen and
 * then closes the calling activity. The activity passed to showAlertDialog is kept in a field so
 * both button handlers can launch settings and finish it; each call replaces that activity and the
 * stored dialog.
 */
package com.tortetra.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.tortetra.admobi.R;

public class AlertDialogManager {

    private AlertDialog alertDialog;
    private Activity c;

    public void showAlertDialog(Activity context, String title, String message, Boolean status) {
        this.c = context;
        AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(c);
        alertDialogbuilder.setTitle(title);
        alertDialogbuilder.setMessage(message);
        // A null status leaves the dialog without an icon; true picks the success drawable and
        // false the fail drawable.
        if (status != null) alertDialogbuilder.setIcon((status) ? R.drawable.success : R.drawable.fail);

        alertDialogbuilder.setPositiveButton("Wi-Fi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                c.startActivity(wifiIntent);
                // Finishing right after the launch means the caller is gone when the user returns
                // from settings.
                c.finish();
            }
        });

        alertDialogbuilder.setNegativeButton("Mobile Data", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                Intent dataIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                c.startActivity(dataIntent);
                c.finish();
            }
        });

        // With cancel off, back presses and outside taps do not close the dialog, so one of the
        // two buttons is the only way out.
        alertDialogbuilder.setCancelable(false);

        alertDialog = alertDialogbuilder.create();

        alertDialog.show();
    }
}
