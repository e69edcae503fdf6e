/*
 * Stacks a header of zero height above a child view in a vertical LinearLayout and grows that
 * header as the finger drags. onInterceptTouchEvent takes over the gesture once the child cannot
 * scroll further in the drag direction. onTouchEvent then sizes the header and, on release, calls
 * the listener. The refreshing flag is set by a successful pull-down, and it blocks new pulls
 * until onPullDownRefreshComplete clears it.
 */
package com.ralbezo.core.booklib.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.utility.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A refresh header above the view the subclass makes. Pulling down while that view is at its top,
 * past the header's height, refreshes; pulling up at its bottom does the same for loading more,
 * unless setPullLoadEnabled(false).
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final View header;
    private final TextView hinttext, timetext;
    /**
     * headerheight is 60dp in pixels; it is both the pull threshold and the header's height while
     * refreshing. touchslop is the platform's minimum drag distance.
     */
    private final int headerheight, touchslop;
    private OnRefreshListener<T> listener;
    private boolean pullloadenabled = true;
    private boolean refreshing = false;
    /**
     * Y of the last ACTION_DOWN, shared by both touch handlers, so a pull is measured from where
     * the finger first went down.
     */
    private float downy;

    public PullToRefreshBase(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setOrientation(VERTICAL);
        headerheight = DisplayUtil.dip2px(ctx, 60);
        touchslop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        header = LayoutInflater.from(ctx).inflate(R.layout.pull_to_refresh_header, this, false);
        hinttext = (TextView) header.findViewById(R.id.pull_to_refresh_header_hint_textview);
        timetext = (TextView) header.findViewById(R.id.pull_to_refresh_header_time);
        // The header starts at height 0, so it stays hidden until a pull.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Called from this constructor before the subclass's own fields are set, so
        // createRefreshableView must not depend on them.
        refreshableView = createRefreshableView(ctx, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context ctx, AttributeSet attrs);

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullloadenabled = enabled;
    }

    /**
     * Must be called after each pull-down refresh; until then refreshing stays true and every
     * further pull is ignored.
     */
    public void onPullDownRefreshComplete() {
        refreshing = false;
        SetHeaderHeight(0);
    }

    public void setLastUpdateTime() {
        timetext.setText(getResources().getString(R.string.pull_to_refresh_header_last_time)
                + new SimpleDateFormat("HH:mm").format(new Date()));
    }

    private void SetHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downy = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
            float dy = ev.getY() - downy;
            // canScrollVertically(-1) false means the child is at its top; canScrollVertically(1)
            // false means it is at its bottom.
            return (dy > touchslop && !refreshableView.canScrollVertically(-1))
                    || (pullloadenabled && dy < -touchslop && !refreshableView.canScrollVertically(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Halved so the header moves at half the finger's speed: with a 120 px headerheight, the
        // finger must travel 240 px to reach the ready state.
        float pull = (ev.getY() - downy) / 2;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downy = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) {
                    // An upward drag gives a negative pull, which keeps the header at 0.
                    SetHeaderHeight((int) Math.max(0, pull));
                    hinttext.setText(pull >= headerheight ? R.string.pull_to_refresh_header_hint_ready : R.string.pull_to_refresh_header_hint_normal);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!refreshing && listener != null && pull >= headerheight) {
                    refreshing = true;
                    SetHeaderHeight(headerheight);
                    hinttext.setText(R.string.pull_to_refresh_header_hint_loading);
                    listener.onPullDownToRefresh(this);
                } else if (!refreshing && listener != null && pullloadenabled && -pull >= headerheight) {
                    listener.onPullUpToRefresh(this);
                } else if (!refreshing) {
                    SetHeaderHeight(0);
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
