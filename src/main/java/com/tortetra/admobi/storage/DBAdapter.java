package com.tortetra.admobi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local table of adverts with their click and impression counters (kept as text) and the time
 * the row was made.
 */
public class DBAdapter {

    private static final String DATABASE_NAME = "admobi.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ADVERTS = "adverts";

    private final DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_ADVERTS + " (id INTEGER PRIMARY KEY, "
                    + "adClicks TEXT NOT NULL, adImpressions TEXT NOT NULL, time TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADVERTS);
            onCreate(db);
        }
    }

    public DBAdapter open() {
        db = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    /** The row of one advert: id, adClicks, adImpressions, time; empty when it has none. */
    public Cursor getAdvert(long id) {
        return db.query(TABLE_ADVERTS, null, "id = ?", new String[]{String.valueOf(id)},
                null, null, null);
    }

    /** Sets one counter ("clicks" or "impressions") of an advert to the given value. */
    public boolean updateAdvert(String counter, String id, String value) {
        ContentValues values = new ContentValues();
        values.put(counter.equals("clicks") ? "adClicks" : "adImpressions", value);
        return db.update(TABLE_ADVERTS, values, "id = ?", new String[]{id}) > 0;
    }

    /** Writes an advert's row whole, in place of any row with the same id. */
    public long replaceAdvert(String id, String clicks, String impressions, String time) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("adClicks", clicks);
        values.put("adImpressions", impressions);
        values.put("time", time);
        return db.replace(TABLE_ADVERTS, null, values);
    }
}
