/*
 * Pull-to-refresh around a plain ScrollView; the XML attributes go to the outer layout, because
 * the ScrollView is created without them.
 */
package com.ralbezo.core.booklib.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {
    public PullToRefreshScrollView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context ctx, AttributeSet attrs) {
        return new ScrollView(ctx);
    }
}
