/*
 * Each test calls one helper directly with fixed inputs and checks its output; only the pull test
 * builds an activity, a bare one that gives the view a context.
 */
package com.ralbezo.core.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.cache.IndexDataCache;
import com.ralbezo.core.booklib.entity.sc.IndexData;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.utility.SignUtils;
import com.ralbezo.core.booklib.widget.pullrefresh.PullToRefreshBase;
import com.ralbezo.core.booklib.widget.pullrefresh.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

/**
 * The rules the jobs rest on: page cache expiry, query parameters and their defaults, what a sign
 * covers, and how far a pull must go to refresh.
 */
public class RulesTest extends TestBase {
    @Test
    public void pageCacheKeepsEntriesOnlyForTheirHours() throws Exception {
        IndexDataCache<IndexData> cache = new IndexDataCache<IndexData>(app, "indexdata");
        IndexData page = new IndexData();
        page.setTitle("精选");
        // The last argument is the number of hours an entry lasts: 1 keeps the entry, and 0 lets
        // it expire by the time the 5 ms sleep ends.
        cache.CacheIndexData("commonpage", "listtype=v4.index&readsex=1", page, 1);
        cache.CacheIndexData("bookpage", "listtype=v4.index&readsex=1", page, 0);
        Thread.sleep(5);
        assertEquals("精选", cache.GetCacheData("commonpage", "listtype=v4.index&readsex=1").getTitle());
        // The same query stored under page type "bookpage" has expired, so the page type is part
        // of the key.
        assertNull(cache.GetCacheData("bookpage", "listtype=v4.index&readsex=1"));
        // Changing only readsex misses, so the whole query string is part of the key.
        assertNull(cache.GetCacheData("commonpage", "listtype=v4.index&readsex=2"));
    }

    @Test
    public void queryParametersAndTheirDefaults() {
        HashMap<String, String> map = LeDuUtil.GetPara("listtype=v4.bookpage&booktype=x&readsex=&cache=false", "&");
        // booktype=x cannot be parsed, so the int default 2 is returned.
        assertEquals(2, LeDuUtil.GetParaValue(map, "booktype", 2));
        // bookid is missing, so its default 0 is returned.
        assertEquals(0, LeDuUtil.GetParaValue(map, "bookid", 0));
        // An empty value is returned as it is, not replaced by the default "1".
        assertEquals("", LeDuUtil.GetParaValue(map, "readsex", "1"));
        assertEquals("v4.bookpage", LeDuUtil.GetParaValue(map, "listtype", ""));
    }

    @Test
    public void onlyDynamicRequestsNameTheUser() {
        // With dynamic false and no params, appversion and imei come first after the method name,
        // and no userid is added.
        String fixed = SignUtils.GetRequestUrl(app, false, "http://127.0.0.1:18266/api/user/", "getappkefuinfo", null);
        // With dynamic true, the given params come first and the common fields follow them.
        String dynamic = SignUtils.GetRequestUrl(app, true, "http://127.0.0.1:18266/api/book/5/", "userbuybook", "bookid=5");
        assertTrue(fixed.startsWith("http://127.0.0.1:18266/api/user/getappkefuinfo?appversion=1.0&imei="));
        assertFalse(fixed.contains("userid="));
        assertTrue(dynamic.startsWith("http://127.0.0.1:18266/api/book/5/userbuybook?bookid=5&appversion="));
        // userid is 0 here and is followed directly by timestamp.
        assertTrue(dynamic.contains("&userid=0&timestamp="));
    }

    @Test
    public void aShortPullDoesNotRefresh() {
        PullToRefreshScrollView pull = new PullToRefreshScrollView(Robolectric.buildActivity(android.app.Activity.class).setup().get(), null);
        // A one-element array, so the anonymous listener can increase the count.
        final int[] refreshes = {0};
        pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshes[0]++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        long t = SystemClock.uptimeMillis();
        // A 50-pixel pull (from 10 to 60) must not refresh.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 60}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
        }
        assertEquals(0, refreshes[0]);
        // A 290-pixel pull (from 10 to 300) refreshes exactly once.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 50, e[1], 0));
        }
        assertEquals(1, refreshes[0]);
    }
}
