/*
 * Turns a download-finished broadcast into a notification. It reads the filePath, fileName and
 * fileType extras and wraps the file in a content URI from the FileProvider under the package name
 * plus ".provider". It then builds a view intent that grants read access to whichever app opens
 * it. On Android O and later the channel is created first, then one auto-cancelling notification
 * is posted.
 */
package com.tortetra.receivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.tortetra.t.instasave.R;

import java.io.File;

/**
 * Gets the completion alarm of a download and posts a notification that opens the downloaded file
 * through GenericFileProvider. Extras: filePath, fileName, fileType.
 */
public class Receiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "downloads";

    @Override
    public void onReceive(Context context, Intent intent) {
        String filePath = intent.getStringExtra("filePath");
        String fileName = intent.getStringExtra("fileName");
        String fileType = intent.getStringExtra("fileType");

        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
                new File(filePath));
        Intent openFile = new Intent(Intent.ACTION_VIEW);
        openFile.setDataAndType(fileUri, fileType);
        // NEW_TASK is needed because the activity starts from a receiver, not an activity; the
        // read grant lets the viewer open the content URI.
        openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, openFile,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset it, so calling this on
            // every broadcast keeps one channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.download_complete))
                .setContentText(fileName)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The fixed id 0 makes each completion notification replace the previous one rather than
        // stack.
        manager.notify(0, builder.build());
    }
}
