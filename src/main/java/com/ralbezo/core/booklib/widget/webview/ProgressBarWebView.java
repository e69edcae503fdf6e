/*
 * Hosts web pages for a screen and turns page events and script calls into Messages on the
 * screen's Handler. Init must run before pages load: it enables JavaScript, sets the cache mode
 * from the application, and installs a WebViewClient, a WebChromeClient and the JsBridge. A
 * pull-down refresh is tracked by a flag that is set before the reload. The next finished page
 * clears that flag and closes the PullToRefreshWebView header.
 */
package com.ralbezo.core.booklib.widget.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.base.CustumApplication;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.WebUrlPara;
import com.ralbezo.core.booklib.utility.DisplayUtil;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.widget.pullrefresh.PullToRefreshWebView;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with a thin progress bar along its top. Init connects it to its screen: the page's
 * script reaches the screen's handler through the object "booklib".
 */
@SuppressWarnings("deprecation")
public class ProgressBarWebView extends WebView {
    /**
     * A child of the WebView, placed at x 0, y 0 by its AbsoluteLayout params, 3dp tall and the
     * full width.
     */
    private final ProgressBar progressbar;
    /**
     * Set through setIsPullDownToRefresh before a pull-down reload; read and cleared in
     * onPageFinished.
     */
    private boolean ispulldowntorefresh = false;

    public ProgressBarWebView(Context ctx) {
        super(ctx);
        progressbar = new ProgressBar(ctx, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressbar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(ctx, 3), 0, 0));
    }

    public void setIsPullDownToRefresh(boolean value) {
        ispulldowntorefresh = value;
    }

    /**
     * Loaded pages update para's current URL; a finished pull-down refresh ends the header; a
     * failed load shows iv_content instead of the page; the title goes to cb as 10000351.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public void Init(Activity activity, final ImageView iv_content, final PullToRefreshWebView pullview,
                     final WebUrlPara para, final Handler cb, CommandHelper helper) {
        getSettings().setJavaScriptEnabled(true);
        // The cache mode is read from the application when Init runs and copied into this view's
        // settings.
        getSettings().setCacheMode(((CustumApplication) activity.getApplicationContext()).getWebviewcachemode());
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Runs for each navigation, including redirects and links followed inside the
                // page, so para holds the latest URL being loaded.
                para.setCurrentUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only a load begun by a pull-down closes the header; ordinary page loads leave it
                // alone.
                if (ispulldowntorefresh) {
                    // Both flags, this view's and para's, are cleared before the header closes, so
                    // the next plain load is not treated as a refresh.
                    ispulldowntorefresh = false;
                    para.setIsPullDownToRefresh(false);
                    pullview.onPullDownRefreshComplete();
                    pullview.setLastUpdateTime();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error hides the whole pull container and shows the image in its place.
                iv_content.setVisibility(View.VISIBLE);
                pullview.setVisibility(View.GONE);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressbar.setProgress(newProgress);
                // Hidden at 100 and shown again at the next load's first lower value.
                progressbar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                cb.sendMessage(cb.obtainMessage(10000351, title));
            }
        });
        // Script in the page calls the bridge's methods as window.booklib. The object appears only
        // after the next page load, so Init must come before loadUrl.
        addJavascriptInterface(new JsBridge(cb), "booklib");
    }

    /**
     * What the page's script may ask of the screen. Parameters that are several values come as a
     * query string ("bookid=5&bookname=...", values URL-encoded).
     */
    public static class JsBridge {
        /**
         * Bridge methods run on a WebView background thread, not the UI thread, so each one only
         * posts a Message to this Handler.
         */
        private final Handler cb;

        public JsBridge(Handler cb) {
            this.cb = cb;
        }

        /**
         * Splits the query with LeDuUtil.GetPara and URL-decodes each value as UTF-8, so a value
         * "a%20b" arrives as "a b".
         */
        private static HashMap<String, String> ParseQuery(String query) {
            HashMap<String, String> map = LeDuUtil.GetPara(query, "&");
            // A malformed escape such as "%zz" throws and ends the loop. Values visited before it
            // are decoded, the rest stay as they came, and the map is still returned.
            try {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    entry.setValue(URLDecoder.decode(entry.getValue(), "UTF-8"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return map;
        }

        /**
         * Every bridge call ends here; obj is null, a String, the decoded map or the parsed
         * object, depending on the method.
         */
        private void Send(int what, Object obj) {
            cb.sendMessage(cb.obtainMessage(what, obj));
        }

        @JavascriptInterface
        public void ClosePage() {
            Send(10000204, null);
        }

        @JavascriptInterface
        public void GetAward() {
            Send(10000602, null);
        }

        @JavascriptInterface
        public void ToPay(String reason) {
            Send(10000605, reason);
        }

        @JavascriptInterface
        public void ShowSetting() {
            Send(10000606, null);
        }

        @JavascriptInterface
        public void ShowFeedBack() {
            Send(10000607, null);
        }

        @JavascriptInterface
        public void ShowAbout() {
            Send(10000608, null);
        }

        @JavascriptInterface
        public void SubmitComment(String query) {
            Send(10000609, ParseQuery(query));
        }

        @JavascriptInterface
        public void OpenBook(String query) {
            Send(10000610, ParseQuery(query));
        }

        @JavascriptInterface
        public void DownloadBook(String query) {
            Send(10000611, ParseQuery(query));
        }

        @JavascriptInterface
        public void GoBack() {
            Send(10000612, null);
        }

        @JavascriptInterface
        public void Reload() {
            Send(10000613, null);
        }

        @JavascriptInterface
        public void Login() {
            Send(10000614, null);
        }

        @JavascriptInterface
        public void AlertNotice(String query) {
            Send(10000615, ParseQuery(query));
        }

        @JavascriptInterface
        public void CloseNotice() {
            Send(10000616, null);
        }

        @JavascriptInterface
        public void OpenWeb(String url) {
            Send(10000617, url);
        }

        @JavascriptInterface
        public void HandleOp(String json) {
            // fastjson maps the page's JSON to a BookShelfTopRecom before posting, so the handler
            // receives a typed object.
            Send(10000622, JSON.parseObject(json, BookShelfTopRecom.class));
        }
    }
}
