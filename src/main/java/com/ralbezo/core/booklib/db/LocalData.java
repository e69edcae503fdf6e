/*
 * A single SQLite helper for booklib.db (version 1) with two tables: books, which LeduBookInfo
 * reads and writes directly, and setting, a name/value store. The typed accessors turn objects
 * into fastjson text and booleans into strings, then pass them through SetValue and GetValue under
 * a fixed name.
 */
package com.ralbezo.core.booklib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alibaba.fastjson.JSON;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.ad.AppAdInfo;
import com.ralbezo.core.booklib.entity.ad.AppSettingAdInfo;

import java.util.List;

/**
 * The app's database: the books on the shelf (see LeduBookInfo) and stored values.
 */
public class LocalData extends SQLiteOpenHelper {
    private static LocalData instance = null;
    private final Context appctx;

    private LocalData(Context ctx) {
        super(ctx, "booklib.db", null, 1);
        appctx = ctx;
    }

    /**
     * One instance per application object.
     */
    public static synchronized LocalData getInstance(Context ctx) {
        // The check compares identity with the application context, so passing an Activity still
        // reuses the instance.
        if (instance == null || instance.appctx != ctx.getApplicationContext()) {
            instance = new LocalData(ctx.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // BookID as primary key lets SaveToDB replace a book's row rather than add a second one;
        // LastReadDate holds epoch milliseconds.
        db.execSQL("CREATE TABLE books (BookID TEXT PRIMARY KEY, BookType TEXT, BookName TEXT, BookImg TEXT,"
                + " LastChapterID TEXT, LastReadDate INTEGER, DownState INTEGER, IsUpdate INTEGER)");
        db.execSQL("CREATE TABLE setting (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private void SetValue(String name, String value) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", value);
        // CONFLICT_REPLACE on the primary key makes this an upsert, so a second write under the
        // same name overwrites the first.
        getWritableDatabase().insertWithOnConflict("setting", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private String GetValue(String name) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM setting WHERE name = ?", new String[]{name});
        try {
            // An absent name gives null, and a row whose value was written as null also reads back
            // as null; GetAdInfo treats both as no ad.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public void SetBookShelfTopRecomList(List<BookShelfTopRecom> list) {
        SetValue("bookshelftoprecom", JSON.toJSONString(list));
    }

    /**
     * null clears the stored ad.
     */
    public void SetAdInfo(AppAdInfo info) {
        SetValue("adinfo", info == null ? null : JSON.toJSONString(info));
    }

    public AppAdInfo GetAdInfo() {
        String json = GetValue("adinfo");
        return json == null ? null : JSON.parseObject(json, AppAdInfo.class);
    }

    public void SetSettingAdInfo(AppSettingAdInfo info) {
        SetValue("settingadinfo", info == null ? null : JSON.toJSONString(info));
    }

    public boolean getbookshelffirst(boolean defaultvalue) {
        String value = GetValue("bookshelffirst");
        // Boolean.parseBoolean is true only for "true", ignoring case, so any other stored text
        // reads as false rather than defaultvalue.
        return value == null ? defaultvalue : Boolean.parseBoolean(value);
    }

    public void setbookshelffirst(boolean value) {
        SetValue("bookshelffirst", String.valueOf(value));
    }
}
