/*
 * Tests for reading chapters, buying VIP chapters, the changdu window and offline download.
 * OpenBookPage and OpenReader open a book page or a reader on a given chapter. PurchaseIntent
 * waits for the reader to start ChapterBuyActivity and checks which chapter it was opened for, and
 * OpenPurchase builds that screen. BuyEachOption resets user 20001's Money and Bought on the test
 * server before each option. That server-side user record is the state shared by the purchase
 * tests, which read and reset it.
 */
package com.ralbezo.core.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.activity.AppSettingActivity;
import com.ralbezo.core.booklib.activity.BookPageActivity;
import com.ralbezo.core.booklib.activity.BookReadActivity;
import com.ralbezo.core.booklib.activity.ChapterBuyActivity;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.book.BookChapter;
import com.ralbezo.core.booklib.pay.UserPayActivity;
import com.ralbezo.core.booklib.popup.LoadingPopUp;
import com.ralbezo.core.booklib.utility.file.FileUtils;
import com.ralbezo.core.booklib.webservice.UserDataService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;

public class ReadBuyDownloadTest extends TestBase {
    private static String Text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only books 5 and 7 are expected: any id other than "5" waits for book 7's title.
     */
    private BookPageActivity OpenBookPage(String bookid) throws Exception {
        Intent intent = new Intent(app, BookPageActivity.class).putExtra("oppara", "booktype=2&bookid=" + bookid);
        BookPageActivity page = Robolectric.buildActivity(BookPageActivity.class, intent).setup().windowFocusChanged(true).get();
        waitFor(() -> Text(page, R.id.center_title).equals(bookid.equals("5") ? "青云剑歌" : "春风不度"));
        return page;
    }


    @Test
    public void readShowsTheFirstChapterAndNextTheSecond() throws Exception {
        BookPageActivity page = OpenBookPage("5");
        page.findViewById(R.id.bookpage_read).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        // The reader is built from the very intent the read button started, including its para
        // map.
        BookReadActivity reader = Robolectric.buildActivity(BookReadActivity.class, intent).setup().get();
        waitFor(() -> Text(reader, R.id.chaptertitle).equals("第一章 少年下山"));
        assertTrue(Text(reader, R.id.text).startsWith("晨雾未散"));
        assertEquals("青云剑歌", Text(reader, R.id.center_title));
        reader.findViewById(R.id.tv_next).performClick();
        waitFor(() -> Text(reader, R.id.chaptertitle).equals("第二章 夜宿古庙"));
        // Moving to the next chapter stores 502 as book 5's last chapter in the local book info.
        assertEquals("502", LeduBookInfo.GetBookInfo(app, "5").getLastChapterID());
        reader.findViewById(R.id.tv_pre).performClick();
        waitFor(() -> Text(reader, R.id.chaptertitle).equals("第一章 少年下山"));
        reader.findViewById(R.id.tv_pre).performClick();
        // At the first chapter, tv_pre shows a toast instead of loading a chapter.
        waitFor(() -> ShadowToast.showedToast("已经是第一章了"));
    }

    /**
     * Unlike the read button, this passes only bookid and chapterid, with no name or image.
     */
    private BookReadActivity OpenReader(String bookid, String chapterid) {
        HashMap<String, String> para = new HashMap<String, String>();
        para.put("bookid", bookid);
        para.put("chapterid", chapterid);
        return Robolectric.buildActivity(BookReadActivity.class, new Intent(app, BookReadActivity.class).putExtra("para", para)).setup().get();
    }

    /** The purchase screen the reader opened, for chapterid. */
    private Intent PurchaseIntent(BookReadActivity reader, String chapterid) throws Exception {
        // peek waits without taking the intent, so the get below takes the purchase intent itself.
        waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null);
        Intent buyintent = shadowOf(reader).getNextStartedActivity();
        assertEquals(ChapterBuyActivity.class.getName(), buyintent.getComponent().getClassName());
        assertEquals(chapterid, ((BookChapter) buyintent.getSerializableExtra("chapter")).getChapterID());
        return buyintent;
    }

    private ChapterBuyActivity OpenPurchase(BookReadActivity reader, String chapterid) throws Exception {
        return Robolectric.buildActivity(ChapterBuyActivity.class, PurchaseIntent(reader, chapterid)).setup().get();
    }

    /** Buys each of the four options afresh from 1000 书币, checking that it charges the price its name gives; returns the names. */
    private String BuyEachOption(Intent buyintent) throws Exception {
        // Each pair is the button to click and the label that holds the option's name and price.
        int[][] slots = {{R.id.batch1, R.id.batch1_text}, {R.id.batch2, R.id.batch2_text}, {R.id.batch3, R.id.batch3_text}, {R.id.batch4, R.id.batch4_text}};
        StringBuilder names = new StringBuilder();
        for (int[] slot : slots) {
            // Clearing Bought and setting Money to 1000 lets each option start from the same
            // state, so an earlier purchase cannot cover a later one.
            server.User("20001").getJSONArray("Bought").clear();
            server.User("20001").put("Money", 1000);
            // A new screen is built from the same intent for each option, because a purchase
            // finishes the screen.
            ChapterBuyActivity buy = Robolectric.buildActivity(ChapterBuyActivity.class, buyintent).setup().get();
            String name = Text(buy, slot[1]);
            names.append(name).append(";");
            AllowNextClick();
            buy.findViewById(slot[0]).performClick();
            waitFor(buy::isFinishing);
            // The regex takes the number before 书币 at the end of the label; for "全本8折 32书币" it
            // gives 32, which must equal 1000 minus the balance left, 968.
            assertEquals(Integer.parseInt(name.replaceAll(".* (\\d+)书币$", "$1")), 1000 - server.User("20001").getIntValue("Money"));
        }
        return names.toString();
    }

    @Test
    public void vipChapterIsBoughtOnlyWithEnoughBalanceAndEachOptionChargesItsPrice() throws Exception {
        BookReadActivity reader = OpenReader("5", "503");
        // Opening VIP chapter 503 directly makes the reader start the purchase screen, with bookid
        // 5 as an extra.
        Intent buyintent = PurchaseIntent(reader, "503");
        assertEquals("5", buyintent.getStringExtra("bookid"));
        ChapterBuyActivity buy = Robolectric.buildActivity(ChapterBuyActivity.class, buyintent).setup().get();
        assertEquals(View.VISIBLE, buy.findViewById(R.id.discountpanel2).getVisibility());

        // No AllowNextClick before this click; the balance is too low, so a toast names the 20
        // needed and the pay screen opens.
        buy.findViewById(R.id.batch1).performClick();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.showedToast("书币余额不足（需要20书币），请先充值"));
        Intent pay = shadowOf(buy).getNextStartedActivity();
        assertEquals(UserPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("payscene=chapterbuy&bookid=5", pay.getStringExtra("para"));
        // The purchase screen stays open while the user pays.
        assertFalse(buy.isFinishing());

        // After this call succeeds (code 0) the balance is 1000, as the 980 left after the 20-coin
        // purchase below shows.
        assertEquals(0, UserDataService.UserPay(app, 5, 1, 0, "10", "default", "T-read").getCode());
        AllowNextClick();
        buy.findViewById(R.id.batch1).performClick();
        waitFor(buy::isFinishing);
        // Once bought, the reader shows chapter 503's text.
        waitFor(() -> Text(reader, R.id.text).startsWith("渡口的船家"));
        assertEquals(980, server.User("20001").getIntValue("Money"));

        // For book 5 the prices are 20, 40, 40 and 32; for book 7 they are 15, 15, 15 and 12. In
        // both books the whole-book price is 0.8 of the 50-chapter price: 40 gives 32 and 15 gives
        // 12.
        assertEquals("本章 20书币;后10章 40书币;后50章 40书币;全本8折 32书币;", BuyEachOption(buyintent));
        assertEquals("本章 15书币;后10章 15书币;后50章 15书币;全本8折 12书币;", BuyEachOption(PurchaseIntent(OpenReader("7", "703"), "703")));
    }

    @Test
    public void closingThePurchaseScreenKeepsTheChapterLockedAndPreviousNextMoveFromIt() throws Exception {
        BookReadActivity reader = OpenReader("5", "503");
        ChapterBuyActivity buy = OpenPurchase(reader, "503");
        // The count of chapter-info requests before closing, so exactly one reload can be
        // detected.
        long loads = server.requests.stream().filter(r -> r.contains("getbookchapterinfo")).count();
        buy.findViewById(R.id.popup_header).performClick();
        assertTrue(buy.isFinishing());
        // Closing the purchase screen makes the reader fetch the chapter once more and show the
        // locked notice, without starting another purchase screen.
        waitFor(() -> server.requests.stream().filter(r -> r.contains("getbookchapterinfo")).count() == loads + 1);
        waitFor(() -> Text(reader, R.id.text).equals("本章为VIP章节，购买后即可阅读"));
        assertTrue(shadowOf(reader).peekNextStartedActivity() == null);
        reader.findViewById(R.id.tv_next).performClick();
        // Next from the locked 503 opens a purchase screen for 504; after it is closed, the reader
        // title shows chapter four.
        OpenPurchase(reader, "504").findViewById(R.id.popup_header).performClick();
        waitFor(() -> Text(reader, R.id.chaptertitle).equals("第四章 剑出无声"));
        reader.findViewById(R.id.tv_pre).performClick();
        OpenPurchase(reader, "503").findViewById(R.id.popup_header).performClick();
        waitFor(() -> Text(reader, R.id.chaptertitle).equals("第三章 江湖初见"));
        // 502 is free, so tv_pre loads it with no purchase screen.
        reader.findViewById(R.id.tv_pre).performClick();
        waitFor(() -> Text(reader, R.id.chaptertitle).equals("第二章 夜宿古庙"));
    }

    @Test
    public void changDuWindowLastsItsSecondsAfterAVipChapterAndAfterAutoLogin() throws Exception {
        assertEquals(0, UserDataService.UserPay(app, 5, 1, 0, "15", "bookpagechangdu", "T-changdu").getCode());
        // 29 days in milliseconds, 2,505,600,000; the window must end later than now plus this.
        long month = 29L * 24 * 3600 * 1000;
        BookReadActivity reader = OpenReader("5", "503");
        // With the window bought, VIP chapter 503 opens with no purchase screen.
        waitFor(() -> Text(reader, R.id.text).startsWith("渡口的船家"));
        assertTrue(app.getChangDuEndTime() > System.currentTimeMillis() + month);
        reader.findViewById(R.id.tv_next).performClick();
        waitFor(() -> Text(reader, R.id.chaptertitle).equals("第四章 剑出无声"));
        // The next chapter is fetched under /api/vip/, the changdu URL set at login.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/api/vip/getbookchapterdowninfo?bookid=5&chapterid=504")));

        // Zeroing the end time and running the background service again shows that login fetches
        // the window again.
        app.setChangDuEndTime(0);
        RunBackGroundService();
        waitFor(() -> app.getChangDuEndTime() > System.currentTimeMillis() + month);
    }

    @Test
    public void downloadWritesTheChaptersAndSettingsClearThem() throws Exception {
        BookPageActivity page = OpenBookPage("7");
        page.findViewById(R.id.bookpage_down).performClick();
        // The test waits for the download to finish by polling the app's busy flag until it
        // clears.
        waitFor(() -> !app.getIsOnLineBookDownloadBusy());
        File fold = new File(FileUtils.GetAppFold(app) + "cache/book/7/");
        assertTrue(new File(fold, "701.txt").exists());
        assertTrue(new File(fold, "702.txt").exists());
        // 703, the chapter that opens a purchase screen in the other tests, is not written.
        assertFalse(new File(fold, "703.txt").exists());
        // DownState 1 after a download; clearing the cache later sets it to 2.
        assertEquals(1, LeduBookInfo.GetBookInfo(app, "7").getDownState());
        assertEquals("春风不度", LeduBookInfo.GetBookInfo(app, "7").getBookName());
        assertEquals("7", server.Reports("download").get(0).get("bookid"));
        assertTrue(LoadingPopUp.instance == null);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept here so it can be restored after the offline steps.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        page.findViewById(R.id.bookpage_read).performClick();
        BookReadActivity reader = Robolectric.buildActivity(BookReadActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // With no active network, the reader takes the chapters from the downloaded files.
        waitFor(() -> Text(reader, R.id.chaptertitle).equals("第一章 重逢"));
        reader.findViewById(R.id.tv_next).performClick();
        waitFor(() -> Text(reader, R.id.chaptertitle).equals("第二章 旧信"));
        assertEquals("抽屉最深处压着一封没有寄出的信，信封上的邮票早已褪了色。", Text(reader, R.id.text));
        reader.findViewById(R.id.tv_next).performClick();
        // Offline, next from 702 shows the last-chapter toast.
        waitFor(() -> ShadowToast.showedToast("已经是最后一章了"));
        OpenReader("7", "703");
        // Opening 703 directly while offline fails with a toast.
        waitFor(() -> ShadowToast.showedToast("章节获取失败，请稍后再试"));
        shadowOf(cm).setActiveNetworkInfo(network);

        AppSettingActivity settings = Robolectric.buildActivity(AppSettingActivity.class).setup().get();
        settings.findViewById(R.id.appsetting_clearbookcache).performClick();
        waitFor(() -> ShadowToast.showedToast("清除本地下载书籍数据成功。"));
        // Clearing removes book 7's folder but keeps its book record, now with DownState 2.
        assertFalse(fold.exists());
        assertEquals(2, LeduBookInfo.GetBookInfo(app, "7").getDownState());
    }
}
