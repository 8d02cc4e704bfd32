package com.zalterix.recommendstock.NewsMessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalterix.recommendstock.Bean.ChannelItem;
import com.zalterix.recommendstock.database.SQLHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and writes the channel table for ChannelManager. Selections are SQL WHERE clauses with ?
 * placeholders, such as "selected=?", and their values are passed separately.
 */
public class ChannelDao {

    private SQLHelper helper;

    public ChannelDao(Context context) {
        helper = new SQLHelper(context);
    }

    /**
     * True when at least one row matches; null selects every row.
     */
    public boolean hasChannels(String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(SQLHelper.TABLE_CHANNEL, new String[] { SQLHelper.ID }, selection, selectionArgs,
                null, null, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * The matching channels in their stored order; an empty list when none match.
     */
    public List<ChannelItem> queryChannels(String selection, String[] selectionArgs) {
        List<ChannelItem> channels = new ArrayList<ChannelItem>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(SQLHelper.TABLE_CHANNEL,
                new String[] { SQLHelper.NAME, SQLHelper.ORDERID, SQLHelper.SELECTED },
                selection, selectionArgs, null, null, SQLHelper.ORDERID + " ASC, " + SQLHelper.ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                ChannelItem item = new ChannelItem();
                item.setName(cursor.getString(0));
                item.setOrderId(cursor.getInt(1));
                item.setSelected(cursor.getInt(2));
                channels.add(item);
            }
        } finally {
            cursor.close();
        }
        return channels;
    }

    /**
     * Adds one row; true when it was written.
     */
    public boolean saveChannel(ChannelItem channel) {
        ContentValues values = new ContentValues();
        values.put(SQLHelper.NAME, channel.getName());
        values.put(SQLHelper.ORDERID, channel.getOrderId());
        values.put(SQLHelper.SELECTED, channel.getSelected());
        return helper.getWritableDatabase().insert(SQLHelper.TABLE_CHANNEL, null, values) != -1;
    }

    /**
     * Brings the stored channels in line with the server's list of names: names no longer on it
     * are dropped, new names are added as shown channels after the shown ones, and the user's
     * choice and order of the others stay. True when the update was written.
     */
    public boolean saveNames(List<String> names) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            Set<String> stored = new HashSet<String>();
            int nextOrder = 0;
            for (ChannelItem item : queryChannels(null, null)) {
                if (!names.contains(item.getName())) {
                    db.delete(SQLHelper.TABLE_CHANNEL, SQLHelper.NAME + "=?", new String[] { item.getName() });
                    continue;
                }
                stored.add(item.getName());
                if (item.getSelected() == 1) {
                    nextOrder = Math.max(nextOrder, item.getOrderId() + 1);
                }
            }
            for (String name : names) {
                if (stored.add(name)) {
                    ChannelItem item = new ChannelItem();
                    item.setName(name);
                    item.setOrderId(nextOrder++);
                    item.setSelected(1);
                    if (!saveChannel(item)) {
                        return false;
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes every row; true once the table is empty.
     */
    public boolean clearChannels() {
        helper.getWritableDatabase().delete(SQLHelper.TABLE_CHANNEL, null, null);
        return true;
    }
}
