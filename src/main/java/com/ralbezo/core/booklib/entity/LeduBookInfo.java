package com.ralbezo.core.booklib.entity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralbezo.core.booklib.db.LocalData;
import com.ralbezo.core.booklib.utility.LeDuUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A book, as the server lists it and as the shelf (table books of LocalData) keeps it. DownState is
 * 0 when not downloaded, 1 when downloaded and 2 when the download failed; IsUpdate is 1 when the
 * server reported new chapters.
 */
public class LeduBookInfo implements Serializable {
    private String BookID;
    private String BookType;
    private String BookName;
    private String BookImg;
    private String LastChapterID;
    private Date LastReadDate;
    private int DownState;
    private int IsUpdate;

    /**
     * booktype 0 lists every book on the shelf, latest read first; any other value only the books
     * of that type.
     */
    public static List<LeduBookInfo> GetBookInfoList(Context ctx, int booktype) {
        SQLiteDatabase db = LocalData.getInstance(ctx).getReadableDatabase();
        Cursor cursor = booktype == 0
                ? db.rawQuery("SELECT * FROM books ORDER BY LastReadDate DESC", null)
                : db.rawQuery("SELECT * FROM books WHERE BookType = ? ORDER BY LastReadDate DESC", new String[]{String.valueOf(booktype)});
        List<LeduBookInfo> list = new ArrayList<LeduBookInfo>();
        try {
            while (cursor.moveToNext()) {
                LeduBookInfo info = new LeduBookInfo();
                info.BookID = cursor.getString(cursor.getColumnIndexOrThrow("BookID"));
                info.BookType = cursor.getString(cursor.getColumnIndexOrThrow("BookType"));
                info.BookName = cursor.getString(cursor.getColumnIndexOrThrow("BookName"));
                info.BookImg = cursor.getString(cursor.getColumnIndexOrThrow("BookImg"));
                info.LastChapterID = cursor.getString(cursor.getColumnIndexOrThrow("LastChapterID"));
                info.LastReadDate = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("LastReadDate")));
                info.DownState = cursor.getInt(cursor.getColumnIndexOrThrow("DownState"));
                info.IsUpdate = cursor.getInt(cursor.getColumnIndexOrThrow("IsUpdate"));
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The shelf's entry for the book, or null when it is not on the shelf.
     */
    public static LeduBookInfo GetBookInfo(Context ctx, String bookid) {
        for (LeduBookInfo info : GetBookInfoList(ctx, 0)) {
            if (info.BookID.equals(bookid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * The shelf's entry for the book that para names (bookid, booktype, bookname, bookimg), or a new
     * one made from para, read now, when the book is not on the shelf.
     */
    public static LeduBookInfo GetBookInfo(Context ctx, HashMap<String, String> para) {
        LeduBookInfo book = GetBookInfo(ctx, LeDuUtil.GetParaValue(para, "bookid", "0"));
        if (book == null) {
            book = new LeduBookInfo();
            book.BookID = LeDuUtil.GetParaValue(para, "bookid", "0");
            book.BookType = LeDuUtil.GetParaValue(para, "booktype", "2");
            book.BookName = LeDuUtil.GetParaValue(para, "bookname", "");
            book.BookImg = LeDuUtil.GetParaValue(para, "bookimg", "");
            book.LastReadDate = new Date();
        }
        return book;
    }

    public static void SetBookDownFail(Context ctx, String bookid) {
        ContentValues values = new ContentValues();
        values.put("DownState", 2);
        LocalData.getInstance(ctx).getWritableDatabase().update("books", values, "BookID = ?", new String[]{bookid});
    }

    /**
     * para lists the updated book ids, each followed by ";".
     */
    public static void SetBookUpdate(Context ctx, String para) {
        ContentValues values = new ContentValues();
        values.put("IsUpdate", 1);
        for (String bookid : para.split(";")) {
            if (!bookid.equals("")) {
                LocalData.getInstance(ctx).getWritableDatabase().update("books", values, "BookID = ?", new String[]{bookid});
            }
        }
    }

    /**
     * Adds the book to the shelf or replaces its entry.
     */
    public void SaveToDB(Context ctx) {
        ContentValues values = new ContentValues();
        values.put("BookID", BookID);
        values.put("BookType", BookType);
        values.put("BookName", BookName);
        values.put("BookImg", BookImg);
        values.put("LastChapterID", LastChapterID);
        values.put("LastReadDate", LastReadDate == null ? 0 : LastReadDate.getTime());
        values.put("DownState", DownState);
        values.put("IsUpdate", IsUpdate);
        LocalData.getInstance(ctx).getWritableDatabase().insertWithOnConflict("books", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getBookID() {
        return BookID;
    }

    public void setBookID(String value) {
        BookID = value;
    }

    public String getBookType() {
        return BookType;
    }

    public void setBookType(String value) {
        BookType = value;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String value) {
        BookName = value;
    }

    public String getBookImg() {
        return BookImg;
    }

    public void setBookImg(String value) {
        BookImg = value;
    }

    public String getLastChapterID() {
        return LastChapterID;
    }

    public void setLastChapterID(String value) {
        LastChapterID = value;
    }

    public Date getLastReadDate() {
        return LastReadDate;
    }

    public void setLastReadDate(Date value) {
        LastReadDate = value;
    }

    public int getDownState() {
        return DownState;
    }

    public void setDownState(int value) {
        DownState = value;
    }

    public int getIsUpdate() {
        return IsUpdate;
    }

    public void setIsUpdate(int value) {
        IsUpdate = value;
    }
}
