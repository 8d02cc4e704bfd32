package com.zalterix.recommendstock.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. It holds one table, the news channels: each row is a channel name, its
 * place in its group (orderId) and whether the user shows it (selected, 1 or 0).
 */
public class SQLHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "database.db";
    public static final int VERSION = 1;

    public static final String TABLE_CHANNEL = "channel";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String ORDERID = "orderId";
    public static final String SELECTED = "selected";

    private Context context;

    public SQLHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, "
                + ORDERID + " INTEGER, "
                + SELECTED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists so far.
    }
}
