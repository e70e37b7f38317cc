package com.tortetra.admobi.communication;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.tortetra.admobi.AdClass;
import com.tortetra.admobi.storage.DBAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The initial sync, started on creation: fetches the banner and billboard lists from the ad server
 * and records each listed advert in the database with zero counts, unless it is there already.
 */
public class SyncClass {

    private static final String TAG = "SYNC";

    private final DBAdapter db;

    public SyncClass(Context context) {
        db = new DBAdapter(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync(AdClass.ADTYPE_BANNER);
                sync(AdClass.ADTYPE_BILLBOARD);
            }
        }).start();
    }

    private void sync(String advertType) {
        try {
            JSONArray adverts = new JSONObject(ServerUtilities.executeGet(AdClass.getAdvertUrl(advertType)))
                    .getJSONArray("Adverts");
            db.open();
            for (int i = 0; i < adverts.length(); i++) {
                String id = adverts.getJSONObject(i).getString("id");
                Cursor cursor = db.getAdvert(Long.parseLong(id));
                if (!cursor.moveToFirst()) {
                    db.replaceAdvert(id, "0", "0", String.valueOf(System.currentTimeMillis()));
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            Log.e(TAG, "Sync of " + advertType + " adverts failed", e);
        }
    }
}
