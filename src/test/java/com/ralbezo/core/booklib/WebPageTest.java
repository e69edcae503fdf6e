/*
 * Opens DiscoverWebActivity and MainActivity with Robolectric and checks the web screen: header
 * layout from the para extra, the JavaScript bridge registered as "booklib", comments and notices,
 * the right-bar menu, broadcast handling and the exit flow. Open builds the activity with a
 * WebUrlPara for URL when a header setting is given and drains the main looper. WebView and Bridge
 * reach the inner web view and its interface, and Started returns the class name of the next
 * launched activity. Robolectric's web view loads nothing, so the tests invoke the web view client
 * callbacks by hand and detect reloads by comparing the last loaded URL.
 */
package com.ralbezo.core.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.activity.AboutUsActivity;
import com.ralbezo.core.booklib.activity.AppSettingActivity;
import com.ralbezo.core.booklib.activity.BookPageActivity;
import com.ralbezo.core.booklib.activity.DiscoverWebActivity;
import com.ralbezo.core.booklib.activity.MainActivity;
import com.ralbezo.core.booklib.entity.WebUrlPara;
import com.ralbezo.core.booklib.pay.UserPayActivity;
import com.ralbezo.core.booklib.popup.WebRightBarPopUp;
import com.ralbezo.core.booklib.user.UserFeedBackActivity;
import com.ralbezo.core.booklib.user.UserLoginActivity;
import com.ralbezo.core.booklib.widget.pullrefresh.PullToRefreshWebView;
import com.ralbezo.core.booklib.widget.webview.ProgressBarWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WebPageTest extends TestBase {
    /**
     * Pages opened by Open load this address; later checks compare the last loaded URL with it to
     * detect reloads.
     */
    private static final String URL = "http://127.0.0.1:18266/api/sc/index?readsex=1";

    /**
     * A null headersetting leaves out the para extra, as MainActivity is opened. Window focus is
     * sent after setup, and the drain runs posted work before the test looks at views.
     */
    private <T extends DiscoverWebActivity> T Open(Class<T> cls, String headersetting) {
        Intent intent = new Intent(app, cls);
        if (headersetting != null) {
            intent.putExtra("para", new WebUrlPara(URL, "发现", headersetting));
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The view with id web is a pull-to-refresh wrapper; the actual ProgressBarWebView is its
     * refreshable view.
     */
    private static ProgressBarWebView WebView(Activity a) {
        return ((PullToRefreshWebView) a.findViewById(R.id.web)).getRefreshableView();
    }

    /**
     * Returns the object the page registered under "booklib", so tests call bridge methods the way
     * page script would.
     */
    private static ProgressBarWebView.JsBridge Bridge(Activity a) {
        return (ProgressBarWebView.JsBridge) shadowOf(WebView(a)).getJavascriptInterface("booklib");
    }

    /**
     * Returns only the component class name, and throws NullPointerException when no activity was
     * started.
     */
    private static String Started(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pageShowsItsTitleAndOnlyTheHeaderButtonsNamed() {
        // The header setting names the buttons to show: "[back]" shows back and hides close, and
        // "[]" hides the whole header.
        DiscoverWebActivity page = Open(DiscoverWebActivity.class, "[back]");
        assertEquals("发现", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.header_back).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.header_close).getVisibility());
        assertEquals(URL, shadowOf(WebView(page)).getLastLoadedUrl());
        // A received title replaces the header text, cut to 9 characters: this 14-character title
        // becomes its first 9.
        shadowOf(WebView(page)).getWebChromeClient().onReceivedTitle(WebView(page), "一个非常非常长的网页标题文字");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("一个非常非常长的网", ((TextView) page.findViewById(R.id.header_title)).getText().toString());

        DiscoverWebActivity bare = Open(DiscoverWebActivity.class, "[]");
        assertEquals(View.GONE, bare.findViewById(R.id.header).getVisibility());

        // Without a para extra the page has nothing to load and finishes during setup.
        DiscoverWebActivity none = Robolectric.buildActivity(DiscoverWebActivity.class, new Intent(app, DiscoverWebActivity.class)).setup().get();
        assertTrue(none.isFinishing());
    }

    @Test
    public void bridgeOpensTheScreensTheScriptAsksFor() {
        // Each bridge call below starts one screen, which Started consumes before the next call,
        // so the intents are checked in order.
        DiscoverWebActivity page = Open(DiscoverWebActivity.class, "[back,close]");
        Bridge(page).ShowSetting();
        assertEquals(AppSettingActivity.class.getName(), Started(page));
        Bridge(page).ShowAbout();
        assertEquals(AboutUsActivity.class.getName(), Started(page));
        Bridge(page).Login();
        assertEquals(UserLoginActivity.class.getName(), Started(page));
        Bridge(page).ShowFeedBack();
        assertEquals(UserFeedBackActivity.class.getName(), Started(page));
        Bridge(page).ToPay("余额不足");
        assertEquals(UserPayActivity.class.getName(), Started(page));
        // HandleOp takes a JSON object whose RecomOp names the action and whose OpPara carries
        // query-style arguments; "bookpage" opens the book page.
        Bridge(page).HandleOp("{\"RecomOp\":\"bookpage\",\"OpPara\":\"booktype=2&bookid=5\"}");
        assertEquals(BookPageActivity.class.getName(), Started(page));
        // OpenWeb starts another web page whose para carries exactly the given URL.
        Bridge(page).OpenWeb("http://127.0.0.1:18266/api/sc/index?readsex=2");
        shadowOf(Looper.getMainLooper()).idle();
        WebUrlPara blank = (WebUrlPara) shadowOf(page).getNextStartedActivity().getSerializableExtra("para");
        assertEquals("http://127.0.0.1:18266/api/sc/index?readsex=2", blank.getUrl());
        // With nothing to claim, GetAward ends in this toast.
        Bridge(page).GetAward();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("暂时没有可以领取的奖励", ShadowToast.getTextOfLatestToast());
        Bridge(page).ClosePage();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void commentPostsAndReloadsAndNoticeOkClosesThePage() throws Exception {
        DiscoverWebActivity page = Open(DiscoverWebActivity.class, "[back]");
        // Announcing a page start with "&page=2" makes that the current address, and a successful
        // comment reloads it.
        shadowOf(WebView(page)).getWebViewClient().onPageStarted(WebView(page), URL + "&page=2", null);
        // The comment value is percent-encoded, and the server must record the decoded text
        // asserted below.
        Bridge(page).SubmitComment("bookid=5&parentid=0&bookcomment=%E5%A5%BD%E7%9C%8B");
        waitFor(() -> ShadowToast.showedToast("评论成功"));
        assertEquals("好看", server.Reports("comment").get(0).get("bookcomment"));
        waitFor(() -> (URL + "&page=2").equals(shadowOf(WebView(page)).getLastLoadedUrl()));
        // Encoding "&", "+", "=" and the space keeps them inside the comment value instead of
        // splitting off or altering parameters.
        Bridge(page).SubmitComment("bookid=5&parentid=0&bookcomment=" + java.net.URLEncoder.encode("好看&推荐 1+1=2", "UTF-8"));
        waitFor(() -> server.Reports("comment").size() == 2);
        assertEquals("好看&推荐 1+1=2", server.Reports("comment").get(1).get("bookcomment"));

        // AlertNotice takes an encoded title and content and shows a dialog whose positive button
        // closes the page.
        Bridge(page).AlertNotice("title=%E5%85%AC%E5%91%8A&content=%E6%98%8E%E5%A4%A9%E6%9B%B4%E6%96%B0");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void rightBarSharesCopiesAndReloads() {
        DiscoverWebActivity page = Open(DiscoverWebActivity.class, "[back]");
        page.findViewById(R.id.header_right).performClick();
        // WebRightBarPopUp.instance is set while the menu shows and becomes null once an item
        // dismisses it.
        assertTrue(WebRightBarPopUp.instance.isShowing());
        WebRightBarPopUp.instance.getContentView().findViewById(R.id.web_rightbar_btn_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // The share intent is wrapped in a chooser; the inner ACTION_SEND text must end with the
        // page address.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(URL));
        assertTrue(WebRightBarPopUp.instance == null);

        page.findViewById(R.id.header_right).performClick();
        WebRightBarPopUp.instance.getContentView().findViewById(R.id.web_rightbar_btn_copylink).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(URL, cm.getPrimaryClip().getItemAt(0).getText().toString());

        // A load error (code -2) shows iv_content over the page. Although about:blank is loaded
        // afterwards, the menu's refresh hides the view and loads URL, not the web view's latest
        // address.
        shadowOf(WebView(page)).getWebViewClient().onReceivedError(WebView(page), -2, "offline", URL);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_content).getVisibility());
        WebView(page).loadUrl("about:blank");
        page.findViewById(R.id.header_right).performClick();
        WebRightBarPopUp.instance.getContentView().findViewById(R.id.web_rightbar_btn_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.iv_content).getVisibility());
        assertEquals(URL, shadowOf(WebView(page)).getLastLoadedUrl());
    }

    @Test
    public void broadcastsReloadAndSetTheCacheMode() {
        DiscoverWebActivity page = Open(DiscoverWebActivity.class, "[back]");
        // Loading about:blank first makes the reload on login success detectable.
        WebView(page).loadUrl("about:blank");
        app.sendBroadcast(new Intent("android.intent.action.user_userloginsuccess"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(URL, shadowOf(WebView(page)).getLastLoadedUrl());

        // With an active network the cache mode is LOAD_DEFAULT; once the active network info is
        // cleared, the next connectivity broadcast switches it to LOAD_NO_CACHE.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebSettings.LOAD_DEFAULT, WebView(page).getSettings().getCacheMode());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebSettings.LOAD_NO_CACHE, WebView(page).getSettings().getCacheMode());
    }

    @Test
    public void mainScreenShowsTheHomePageAndDoubleBackAsksToExit() {
        // Opened without a para extra, the main screen loads the index with readsex=0.
        assertEquals(MainActivity.class, app.GetMainActivity(app));
        MainActivity main = Open(MainActivity.class, null);
        assertEquals("http://127.0.0.1:18266/api/sc/index?readsex=0", shadowOf(WebView(main)).getLastLoadedUrl());
        // The first back press only shows a toast. The second, sent right after, opens a confirm
        // dialog whose positive button finishes the screen.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再次点击返回键退出", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
