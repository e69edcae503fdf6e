/*
 * Robolectric tests that open BookPageActivity with an "oppara" extra and check how the screen
 * uses the data the test server returns. Open builds the activity, runs it through setup and then
 * gives it window focus. Rows and Title read the scroll view's first child and the center title,
 * so waitFor can poll until the asynchronous fetch has filled the page. Tests click views and then
 * read the next started intent to see which screen each control opens and which parameters it
 * passes. Two tests end by waiting until the static LoadingPopUp.instance is null, and that static
 * state is shared by every test in the process.
 */
package com.ralbezo.core.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.activity.BookPageActivity;
import com.ralbezo.core.booklib.activity.BookReadActivity;
import com.ralbezo.core.booklib.db.LocalData;
import com.ralbezo.core.booklib.pay.UserPayActivity;
import com.ralbezo.core.booklib.popup.LoadingPopUp;
import com.ralbezo.core.booklib.webservice.AdDataService;
import com.ralbezo.core.booklib.widget.pullrefresh.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class BookPageTest extends TestBase {
    /**
     * With a null oppara the intent carries no extras at all, not even backfinish; otherwise
     * backfinish is always false. Focus is sent after setup, as a shown window would receive it.
     */
    private BookPageActivity Open(String oppara) throws Exception {
        Intent intent = new Intent(app, BookPageActivity.class);
        if (oppara != null) {
            intent.putExtra("oppara", oppara).putExtra("backfinish", false);
        }
        ActivityController<BookPageActivity> controller = Robolectric.buildActivity(BookPageActivity.class, intent).setup();
        controller.windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Returns null while the scroll view has no child yet, so a caller must check for null before
     * counting rows, as the waitFor conditions do.
     */
    private static ViewGroup Rows(BookPageActivity page) {
        ScrollView scroll = ((PullToRefreshScrollView) page.findViewById(R.id.scrollview)).getRefreshableView();
        return scroll.getChildCount() == 0 ? null : (ViewGroup) scroll.getChildAt(0);
    }

    private static String Title(BookPageActivity page) {
        return ((TextView) page.findViewById(R.id.center_title)).getText().toString();
    }

    @Test
    public void pageShowsTheBookAndItsPartsAndRelatedBooksOpenTheirPage() throws Exception {
        BookPageActivity page = Open("booktype=2&bookid=5");
        // Taken straight after Open and before the fetch ends, so this is the popup shown for this
        // load; it must be hidden once the rows arrive.
        android.widget.PopupWindow loading = shadowOf(app).getLatestPopupWindow();
        assertTrue(loading instanceof LoadingPopUp);
        // Five rows: the first is a related book's title in brackets and the last is a fixed text
        // row.
        waitFor(() -> Rows(page) != null && Rows(page).getChildCount() == 5);
        assertEquals("青云剑歌", Title(page));
        assertEquals("《星海拾遗》", ((TextView) Rows(page).getChildAt(0)).getText().toString());
        assertEquals("联系客服", ((TextView) Rows(page).getChildAt(4)).getText().toString());
        assertFalse(loading.isShowing());

        Rows(page).getChildAt(0).performClick();
        // Idling the main looper runs any work the click posted before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(BookPageActivity.class.getName(), next.getComponent().getClassName());
        // The related book keeps booktype 2 and carries its own bookid, 11.
        assertEquals("booktype=2&bookid=11", next.getStringExtra("oppara"));
    }

    @Test
    public void secondOpenComesFromTheCacheAndPullDownFetchesWithoutIt() throws Exception {
        BookPageActivity first = Open("booktype=2&bookid=7");
        waitFor(() -> Title(first).equals("春风不度"));
        BookPageActivity second = Open("booktype=2&bookid=7");
        waitFor(() -> Title(second).equals("春风不度"));
        // Two opens of book 7 but exactly one v4.bookpage request recorded, so the second page
        // came from the cache.
        assertEquals(1, server.requests.stream().filter(r -> r.contains("listtype=v4.bookpage")).count());

        PullToRefreshScrollView pull = (PullToRefreshScrollView) second.findViewById(R.id.scrollview);
        // Every event shares timestamp t and x=50. The finger goes down at y=10 and lifts at
        // y=400, a 390-pixel pull; a 50-pixel pull in RulesTest does not refresh.
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
        }
        // The refresh request carries cache=false, so it skips the cache that served the second
        // open.
        waitFor(() -> server.requests.stream().anyMatch(r -> r.contains("bookid=7") && r.contains("cache=false")));
        waitFor(() -> Rows(second) != null && Rows(second).getChildCount() == 5);
    }

    @Test
    public void readAndChangDuButtonsHandTheirOps() throws Exception {
        BookPageActivity page = Open("booktype=2&bookid=5");
        waitFor(() -> Title(page).equals("青云剑歌"));
        page.findViewById(R.id.bookpage_read).performClick();
        Intent read = shadowOf(page).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        // The reader gets a serializable HashMap under "para", not an oppara string.
        @SuppressWarnings("unchecked")
        HashMap<String, String> para = (HashMap<String, String>) read.getSerializableExtra("para");
        assertEquals("青云剑歌", para.get("bookname"));
        assertEquals("http://127.0.0.1:18266/img/book5", para.get("bookimg"));
        // chapterid "0" is what the read button sends for a book with no reading position stored.
        assertEquals("0", para.get("chapterid"));

        page.findViewById(R.id.bookpage_openchangdu).performClick();
        Intent pay = shadowOf(page).getNextStartedActivity();
        assertEquals(UserPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives the scene and the book id as a single query string.
        assertEquals("payscene=bookpagechangdu&bookid=5", pay.getStringExtra("para"));
    }

    @Test
    public void missingOpparaAndFailedFetchAreToasted() throws Exception {
        // A screen that finishes in onCreate gets no window focus.
        BookPageActivity missing = Robolectric.buildActivity(BookPageActivity.class, new Intent(app, BookPageActivity.class)).setup().get();
        // The toast is shown from posted work, so the looper is idled before it is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("书籍参数缺失，请重试"));
        assertTrue(missing.isFinishing());

        // Book id 404 makes the fetch fail; only the latest toast is compared.
        Open("booktype=2&bookid=404");
        waitFor(() -> "获取数据失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewLoadingPopUpClosesTheOldOneAndAHiddenOneStopsAndShowsAgain() throws Exception {
        BookPageActivity page = Open("booktype=2&bookid=5");
        waitFor(() -> Title(page).equals("青云剑歌"));
        LoadingPopUp first = new LoadingPopUp(page);
        first.ShowPopupFromCenter(page);
        LoadingPopUp second = new LoadingPopUp(page);
        second.ShowPopupFromCenter(page);
        // Showing a second LoadingPopUp hides the first, so at most one of them is visible at a
        // time.
        assertFalse(first.isShowing());
        // Showing the popup that is already visible leaves it visible.
        second.ShowPopupFromCenter(page);
        assertTrue(second.isShowing());

        second.dismiss();
        LoadingPopUp.HidePopup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View frame = second.getContentView().findViewById(R.id.loadingimg);
        android.graphics.drawable.Drawable shown = frame.getBackground();
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The background is the same object after 500 ms, which the test reads as the hidden
        // popup's frame animation having stopped.
        org.junit.Assert.assertSame(shown, frame.getBackground());
        second.ShowPopupFromCenter(page);
        assertTrue(second.isShowing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesTheApp() throws Exception {
        BookPageActivity page = Open("booktype=2&bookid=9");
        // The same key event is used for both presses.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first press only shows a toast and leaves the activity running.
        assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        // The clock is not advanced between the presses, so the second one falls inside the
        // two-second window and finishes the activity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(page.isFinishing());
        waitFor(() -> LoadingPopUp.instance == null);
    }

    @Test
    public void floatingAdRunsItsOp() throws Exception {
        // The ad data must be stored in LocalData before Open, because the page reads it while it
        // is being built.
        LocalData.getInstance(app).SetAdInfo(AdDataService.GetRightFloatAd(app).getData());
        BookPageActivity page = Open("booktype=2&bookid=5");
        ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
        // The floating ad is the last child of android.R.id.content, added after the page's own
        // layout.
        View ad = content.getChildAt(content.getChildCount() - 1);
        ad.performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        // The ad's op opens book 7's page.
        assertEquals("booktype=2&bookid=7", next.getStringExtra("oppara"));
        waitFor(() -> LoadingPopUp.instance == null);
    }
}
