/*
 * Loads one chapter at a time in a background task, from the server or, when the server gives no
 * answer or code -1, from the files BookDownload wrote, and puts its title and text into the
 * views. The fields hold the book id, the current chapter id and the last loaded chapter, whose
 * previous and next ids drive the two buttons. A static instance and a static main-thread handler
 * let the purchase screen ask the reader to reload its chapter. Only chapters that can be read are
 * saved to the shelf; locked ones are not.
 */
package com.ralbezo.core.booklib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.book.BookChapter;
import com.ralbezo.core.booklib.entity.book.BookPriceInfo;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.utility.StringUtils;
import com.ralbezo.core.booklib.utility.file.FileUtils;
import com.ralbezo.core.booklib.webservice.BookDataService;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

/**
 * 阅读: shows one chapter of the book in the extra "para" (bookid, booktype, bookname, bookimg,
 * chapterid; chapter "0" is the first) and moves to the previous and next chapter. A VIP chapter
 * not yet bought opens ChapterBuyActivity; the book is kept on the shelf with its last chapter.
 */
public class BookReadActivity extends BaseActivity {
    /**
     * Set in onResume and cleared in onDestroy only while it still points to this screen. It stays
     * set while the purchase screen is in front, so the callback can reach the reader.
     */
    public static BookReadActivity instance = null;
    /**
     * ChapterBuyActivity's handler: 40000021 (the purchase screen ended) reloads the chapter.
     */
    public static final Handler callback = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 40000021 && instance != null) {
                // openbuy is false here, so a chapter that is still unpaid after the purchase
                // screen closes shows the VIP notice and does not reopen that screen again and
                // again.
                instance.LoadChapter(instance.chapterid, false);
            }
        }
    };

    /**
     * Stays an empty map when the intent has no "para", so every GetParaValue call falls back to
     * its default.
     */
    private HashMap<String, String> para = new HashMap<String, String>();
    private String bookid = "0";
    /**
     * "0" asks for the first chapter; after a load it holds the id the server or index returned.
     */
    private String chapterid = "0";
    /**
     * Null until the first load succeeds; both buttons check it before using the previous and next
     * ids.
     */
    private BookChapter chapter = null;
    private RelativeLayout header;
    private TextView center_title, chaptertitle, chaptertext, tv_pre, tv_next;

    @SuppressWarnings("unchecked")
    @Override
    public void initParam(Bundle parms) {
        // Reads the extra from the intent itself; the parms bundle is not used.
        if (getIntent().getSerializableExtra("para") != null) {
            para = (HashMap<String, String>) getIntent().getSerializableExtra("para");
        }
        bookid = LeDuUtil.GetParaValue(para, "bookid", "0");
        chapterid = LeDuUtil.GetParaValue(para, "chapterid", "0");
        // An empty chapterid is treated like a missing one, so the first chapter opens.
        if (chapterid.equals("")) {
            chapterid = "0";
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_read;
    }

    @Override
    public void dealLogicBeforeInitUI() {
    }

    @Override
    public void InitUI() {
        header = (RelativeLayout) findViewById(R.id.header);
        center_title = (TextView) findViewById(R.id.center_title);
        chaptertitle = (TextView) findViewById(R.id.chaptertitle);
        chaptertext = (TextView) findViewById(R.id.text);
        tv_pre = (TextView) findViewById(R.id.tv_pre);
        tv_next = (TextView) findViewById(R.id.tv_next);
        // BaseActivity does not call InitData, so it runs here, after the views are found and
        // before InitListener.
        InitData();
    }

    @Override
    public void InitData() {
        center_title.setText(LeDuUtil.GetParaValue(para, "bookname", ""));
        LoadChapter(chapterid, true);
    }

    @Override
    public void InitListener() {
        // A tap anywhere on the header closes the reader.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_pre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A downloaded chapter at either end has an empty id here, so the toast appears
                // instead of a load.
                if (chapter != null && StringUtils.isNotNull(chapter.getPreChapterID())) {
                    LoadChapter(chapter.getPreChapterID(), true);
                } else {
                    CustomToAst.ShowToast(BookReadActivity.this, getString(R.string.chapter_nopre));
                }
            }
        });
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapter != null && StringUtils.isNotNull(chapter.getNextChapterID())) {
                    LoadChapter(chapter.getNextChapterID(), true);
                } else {
                    CustomToAst.ShowToast(BookReadActivity.this, getString(R.string.chapter_nonext));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps an older reader that is being destroyed from clearing the field after a newer one
        // has set it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Shows the chapter. One that still has to be bought opens the purchase screen when openbuy is
     * true, and otherwise only says so (after the purchase screen was closed without buying). When
     * the server can't be reached, the chapter comes from the book's downloaded files.
     */
    private void LoadChapter(final String id, final boolean openbuy) {
        new AsyncTask<Object, Object, BookChapter>() {
            @Override
            protected BookChapter doInBackground(Object... params) {
                ObjectParsing<BookChapter> result = BookDataService.GetBookChapterInfo(BookReadActivity.this, bookid, id, "");
                // Example: no answer (null) or code -1 reads cache/book/<bookid>/ instead; any
                // other code is taken as the server's answer.
                if (result == null || result.getCode() == -1) {
                    return DownloadedChapter(id);
                }
                // Code 0 gives the chapter; any other code gives null, and onPostExecute shows the
                // failure toast.
                return result.getCode() == 0 ? result.getData() : null;
            }

            @Override
            protected void onPostExecute(BookChapter data) {
                if (data == null) {
                    CustomToAst.ShowToast(BookReadActivity.this, getString(R.string.chapter_failure));
                    return;
                }
                // Replaces "0" or the requested id with the real one, which the callback's reload
                // and SaveBook use.
                chapterid = data.getChapterID();
                chapter = data;
                // Both flags must be set. The title is shown with a notice instead of the text,
                // and SaveBook is skipped so the shelf keeps the last chapter that could be read.
                if (data.isVip() && data.isNeedBuy()) {
                    chaptertitle.setText(data.getChapterName());
                    chaptertext.setText("本章为VIP章节，购买后即可阅读");
                    if (openbuy) {
                        BuyChapter(data);
                    }
                } else {
                    chaptertitle.setText(data.getChapterName());
                    chaptertext.setText(data.getChapterContent());
                    SaveBook();
                }
            }
        }.execute();
    }

    /**
     * The chapter as CommandHelper.BookDownload stored it ("0" is the first downloaded one), with
     * the downloaded chapters before and after it; null when it was not downloaded.
     */
    private BookChapter DownloadedChapter(String id) {
        // Same folder that CommandHelper.BookDownload writes.
        File fold = new File(FileUtils.GetAppFold(this) + "cache/book/" + bookid + "/");
        try {
            // The index ends with "\n", and split drops trailing empty strings: "12\n13\n" gives
            // ["12", "13"].
            List<String> order = Arrays.asList(ReadText(new File(fold, "index")).split("\n"));
            // An id missing from the index gives -1, and order.get(-1) throws, so the catch
            // returns null.
            int i = id.equals("0") ? 0 : order.indexOf(id);
            // A limit of 2 splits only at the first newline: "Ch1\na\nb" gives the name "Ch1" and
            // the content "a\nb".
            String[] text = ReadText(new File(fold, order.get(i) + ".txt")).split("\n", 2);
            BookChapter data = new BookChapter();
            data.setChapterID(order.get(i));
            data.setChapterName(text[0]);
            data.setChapterContent(text.length > 1 ? text[1] : "");
            // Example: order ["12", "13", "14"] and i = 0 gives previous "" and next "13".
            data.setPreChapterID(i > 0 ? order.get(i - 1) : "");
            data.setNextChapterID(i + 1 < order.size() ? order.get(i + 1) : "");
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    private static String ReadText(File file) throws Exception {
        try (Scanner in = new Scanner(file, "UTF-8")) {
            // With "\A" as the delimiter the whole file is one token; an empty file makes next()
            // throw.
            return in.useDelimiter("\\A").next();
        }
    }

    private void BuyChapter(final BookChapter data) {
        new AsyncTask<Object, Object, ObjectParsing<BookPriceInfo>>() {
            @Override
            protected ObjectParsing<BookPriceInfo> doInBackground(Object... params) {
                // Fetches the price of the chapter that LoadChapter found locked.
                return BookDataService.GetBookPriceInfo(BookReadActivity.this, bookid, data.getChapterID());
            }

            @Override
            protected void onPostExecute(ObjectParsing<BookPriceInfo> result) {
                // When the price is missing, for any of the three reasons, no purchase screen
                // opens.
                if (result == null || result.getCode() != 0 || result.getData() == null) {
                    CustomToAst.ShowToast(BookReadActivity.this, "获取章节价格失败，请稍后再试");
                    return;
                }
                startActivity(new Intent(BookReadActivity.this, ChapterBuyActivity.class)
                        .putExtra("chapter", data).putExtra("BookPriceInfo", result.getData()).putExtra("bookid", bookid));
            }
        }.execute();
    }

    /**
     * Keeps the book on the shelf with the chapter shown and the time.
     */
    private void SaveBook() {
        // Built from the intent's para, with the chapter just shown and the current time.
        LeduBookInfo book = LeduBookInfo.GetBookInfo(this, para);
        book.setLastChapterID(chapterid);
        book.setLastReadDate(new Date());
        book.SaveToDB(this);
    }
}
