/*
 * Pull-to-refresh around a ProgressBarWebView; the web view's Init links back to this container so
 * that a finished page can close the refresh header.
 */
package com.ralbezo.core.booklib.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.ralbezo.core.booklib.widget.webview.ProgressBarWebView;

public class PullToRefreshWebView extends PullToRefreshBase<ProgressBarWebView> {
    public PullToRefreshWebView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    protected ProgressBarWebView createRefreshableView(Context ctx, AttributeSet attrs) {
        return new ProgressBarWebView(ctx);
    }
}
