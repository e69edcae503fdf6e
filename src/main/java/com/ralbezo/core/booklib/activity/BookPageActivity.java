/*
 * Shows one book's detail page. It builds a request parameter string from the launching intent,
 * loads page data from a local cache or a background service call, and inflates that data into a
 * pull-to-refresh scroll view. Loaded data is staged in temppagedata until HandlePageData renders
 * it and moves it into pagedata. Most follow-up work goes through one Handler, which receives load
 * results, bookmark results forwarded from onActivityResult, and messages from the helper classes
 * that were given it. The read and download actions parse pagedata's extra parameter string into
 * commands for CommandHelper.
 */
package com.ralbezo.core.booklib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.cache.IndexDataCache;
import com.ralbezo.core.booklib.entity.BookMark;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.sc.IndexData;
import com.ralbezo.core.booklib.handleindexdata.IndexDataHandleHelper;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.pay.PayUtility;
import com.ralbezo.core.booklib.popup.LoadingPopUp;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.DisplayUtil;
import com.ralbezo.core.booklib.utility.FloatingButtonUtil;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.utility.StringUtils;
import com.ralbezo.core.booklib.webservice.SCDataService;
import com.ralbezo.core.booklib.widget.pullrefresh.PullToRefreshBase;
import com.ralbezo.core.booklib.widget.pullrefresh.PullToRefreshScrollView;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Activity for a single book's page; its first data load runs from onWindowFocusChanged, not from
 * InitUI.
 */
public class BookPageActivity extends BaseActivity {
    /**
     * Cleared on the first window focus, so that focus-triggered load runs at most once.
     */
    private Boolean isload = true;                                                                                      // 是否第一次加载
 
    private RelativeLayout header;                                                                            // 标头布局
    private PullToRefreshScrollView scrollview;
 
    private LayoutInflater inflater = null;
    /**
     * Starts as the raw "oppara" intent extra; dealLogicBeforeInitUI and message 10000004 rewrite
     * it into the full request string, which is also the cache key.
     */
    private String oppara = "";                                                                                      // oppara保存

    /**
     * Once set by a pull-down, message 20000001 also ends the pull-to-refresh animation.
     */
    private Boolean ispulldownrefresh = false;                                                                          // 是否下拉刷新
    /**
     * Data behind the content currently shown; BookPageAction reads its extra parameter string.
     */
    private IndexData pagedata = null;                                                                                  // 页面数据对象
    /**
     * Staging slot filled by a cache hit or a finished fetch; HandlePageData consumes it and sets
     * it back to null.
     */
    private IndexData temppagedata = null;
    private ViewGroup rootview = null;
    /**
     * Set at construction, so a back press within two seconds of opening falls inside the
     * double-press window.
     */
    private long lastbacktime = System.currentTimeMillis();                                                             // 上次返回的时间
    /**
     * True after one warning toast, meaning the next back press within two seconds asks to exit.
     */
    private Boolean exitmode = false;                                                                                   // 是否进入退出模式
    /**
     * When true, the back key gets the default handling; when false, onKeyDown consumes it for
     * double-press exit.
     */
    private Boolean backfinish = true;
 
    private CommandHelper helper;                                                                                      // 操作帮助类
    private IndexDataCache<IndexData> cachehelper;
    private PayUtility paytool = null;
 
    private long startTime;
    private long inflateStartTime;
    private long inflateEndTime;
 
    private Boolean isbookcached = false;
    /**
     * Set when a fetch result is handled, so a later first window focus does not start a second
     * load.
     */
    private Boolean ispagedataload = false;
 
    /**
     * Defaults used when the parameters omit these keys; BookPageAction overwrites both from
     * pagedata.
     */
    private int booktype = 2;
    private int bookid = 0;
 
    // sc部件布局解析
    private IndexDataHandleHelper indexdatahelper;
 
    // /////////////控件声明////////////////////////////
    private TextView center_title;

    /**
     * A pull-down sets this false, and after that InitData ignores cached data.
     */
    private Boolean cache = true;                                                                                       // 是否使用缓存，默认是

    private TextView btn_read, btn_down, btn_openchangdu;
 
    private FloatingButtonUtil fbutil;

    @Override
    public void initParam(Bundle parms) {
        isSetStatusBar = true;
        // A missing intent or missing "oppara" extra shows a toast and closes the page; oppara
        // then stays empty.
        if (getIntent() == null) {
            CustomToAst.ShowToast(this, "书籍参数缺失，请重试");
            finish();
        } else {
            if (getIntent().hasExtra("oppara")) {
                oppara = this.getIntent().getStringExtra("oppara");
            } else {
                CustomToAst.ShowToast(this, "书籍参数缺失，请重试");
                finish();
            }
            if (getIntent().hasExtra("backfinish")) {
                // A missing extra leaves backfinish at its default, true.
                this.backfinish = getIntent().getBooleanExtra("backfinish",
                        true);
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_bookpage;
    }

    @Override
    public void dealLogicBeforeInitUI() {
        // With the extra "booktype=2&bookid=15" and read sex value S, oppara becomes
        // "listtype=v4.bookpage&booktype=2&bookid=15&readsex=S", which then parses to booktype 2
        // and bookid 15.
        oppara = "listtype=v4.bookpage&" + oppara + "&readsex="
                + this.application.GetReadSex(this);
 
        if (StringUtils.isNotNull(oppara)) {
            HashMap<String, String> paras = LeDuUtil.GetPara(oppara, "&");
            this.booktype = LeDuUtil.GetParaValue(paras, "booktype", 2);
            this.bookid = LeDuUtil.GetParaValue(paras, "bookid", 0);
        }
 
        try {
            // Both helpers report back through callback. If construction throws, the error is
            // printed and helper may stay null, which is why later code checks it.
            helper = new CommandHelper(this, callback);
            paytool = new PayUtility();
            paytool.InitUtility(this, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        // 获取加载布局对象
        inflater = getLayoutInflater();
        // 初始化部件解析帮助类
        indexdatahelper = new IndexDataHandleHelper();
    }

    @Override
    public void InitUI() {
        // 获取部件对象
        center_title = (TextView) findViewById(R.id.center_title);
        scrollview = (PullToRefreshScrollView) findViewById(R.id.scrollview);
        header = (RelativeLayout) findViewById(R.id.header);

        // 设置单次刷新   
        scrollview.setPullLoadEnabled(false);

        btn_read = (TextView) findViewById(R.id.bookpage_read);
        btn_down = (TextView) findViewById(R.id.bookpage_down);
        btn_openchangdu = (TextView) findViewById(R.id.bookpage_openchangdu);
 
        // Placeholder title until HandlePageData sets the title from the loaded data.
        center_title.setText("正在加载...");
    }
 
    /**
     * 处理数据
     */
    private void HandlePageData() {

        // Data counts as unusable only when it is null or both its book and link lists are null.
        // On failure the old pagedata and views stay, and 20000001 is put at the front of the
        // queue so the spinner and any refresh indicator stop before other queued work.
        IndexData result = temppagedata;

        if (result == null
                || (result.getBooks() == null && result.getLinks() == null)) {

            CustomToAst.ShowToast(this, "获取数据失败，请稍后再试");

            temppagedata = null;

            Message msg = new Message();
            msg.what = 20000001;
            callback.sendMessageAtFrontOfQueue(msg);
            // 发送失败消息
        } else {
            // 执行数据处理
            pagedata = result;
            // 重置temppagedata
            this.temppagedata = null;

            // 设置标题
            this.center_title.setText(result.getTitle());

            inflateStartTime = System.currentTimeMillis();

            // Each render inflates a fresh root that IndexDataHandleHelper fills with sections.
            // Helper and callback are passed so section actions and load requests come back to
            // this page.
            rootview = (LinearLayout) inflater.inflate(
                    R.layout.part_sc_part_rootview, null);

            inflateEndTime = System.currentTimeMillis();

            indexdatahelper.HandleView(this, helper, rootview, result,
                    callback);

            // The old root is removed before the new one is added, because a ScrollView can hold
            // only one direct child.
            scrollview.getRefreshableView().removeAllViews();
            scrollview.getRefreshableView().addView(rootview);

            // 隐藏提示
            LoadingPopUp.HidePopup();

            // 滚动到最顶部
            scrollview.getRefreshableView().smoothScrollTo(0, 0);
        }
    }
 
    @Override
    public void InitData() {
        // Hidden by HandlePageData on success or by message 20000001 on failure.
        LoadingPopUp popup = new LoadingPopUp(this);
        popup.ShowPopupFromCenter(this);
 
        // Entries live in the "indexdata" cache under the "bookpage" group, keyed by the full
        // oppara string.
        cachehelper = new IndexDataCache<IndexData>(this, "indexdata");
        // 尝试从缓存中读取
        IndexData data = cachehelper.GetCacheData("bookpage", oppara);
        // Cached data is used only if caching is allowed and it has a non-empty book or link list.
        // A cached entry with an empty book list and null links is fetched again.
        if (this.cache && data != null) {
            if ((data.getBooks() != null && data.getBooks().size() > 0)
                    || (data.getLinks() != null && data.getLinks().size() > 0)) {
                this.temppagedata = data;
                HandlePageData();
            } else {
                GetCommonPage(this.oppara);
            }
        } else {
            GetCommonPage(this.oppara);
        }
 
        // The floating button is created at most once while ad info exists and is removed when it
        // is gone.
        if (this.application.GetAppAdInfo(this) != null) {
            if (fbutil == null) {
                fbutil = new FloatingButtonUtil(this, helper,
                        this.application.GetAppAdInfo(this));

                // Multiplying before dividing keeps integer precision: screen height 1920 gives
                // 1920*300/1280 = 450.
                fbutil.createFloatView(DisplayUtil.getSceenHeight(this) * 300
                        / 1280);
            }
        } else {
            if (fbutil != null) {
                fbutil.removeFloatView();
            }
        }
    }
 
    /**
     * 根据oppara获取公共接口数据
     * 
     * @param commonpageoppara
     */
    private void GetCommonPage(final String commonpageoppara) {
        // doInBackground runs the service call off the main thread, and onPostExecute runs back on
        // the main thread, where views and the handler can be used.
        new AsyncTask<Object, Object, ObjectParsing<IndexData>>() {

            @Override
            protected void onPostExecute(ObjectParsing<IndexData> result) {
                // 先缓存该数据
                if (result != null) {
                    // Only code 0 with data is cached. The key is oppara, not the request string,
                    // so a refresh made with "&cache=false" still replaces the normal entry.
                    if (result.getCode() == 0 && result.getData() != null) {
                        // 缓存数据
                        cachehelper.CacheIndexData("bookpage", oppara,
                                result.getData(), 1);
                    }
                }
                // A failed call stages null, so the 20000004 message sends HandlePageData into its
                // failure branch.
                temppagedata = result != null ? result.getData() : null;
                Message msg = new Message();
                msg.what = 20000004;
                callback.sendMessage(msg);
            }

            @Override
            protected ObjectParsing<IndexData> doInBackground(Object... params) {
                return SCDataService.GetCommonPage(BookPageActivity.this,
                        commonpageoppara);
            }
        }.execute();
    }
 
    /*
     * 处理各类消息
     */
    private Handler callback = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Dispatches on message codes sent by this activity, its helpers, and the section
            // views.
            switch (msg.what) {
 
            // Turns book info into a "bookpage" command for that book's type and id and hands it
            // to helper; a null payload only shows a toast.
            case 10000015:
                try {
                    LeduBookInfo bInfo = (LeduBookInfo) msg.obj;
 
                    if (bInfo == null) {
                        CustomToAst.ShowToast(BookPageActivity.this,
                                "打开书籍参数错误，请重试");
                    } else {
                        BookShelfTopRecom recom = new BookShelfTopRecom();
                        recom.setRecomOp("bookpage");
                        recom.setOpPara("booktype=" + bInfo.getBookType().toString()
                                + "&bookid=" + bInfo.getBookID().toString());
 
                        helper.HandleOp(recom);

                    }
                } catch (Exception e) {
                }
 
                break;
            
            // Passes the message's string payload to the pay utility.
            case 10000624:
                // 处理微信支付回调结果;
                if (msg.obj != null) {
                    paytool.HandleWeiXinPayResult(msg.obj.toString());
                }
                break;
            
            // Rebuilds oppara in the same format as dealLogicBeforeInitUI and reloads this page in
            // place for the new book; booktype and bookid keep their old values until
            // BookPageAction reparses.
            case 10000004: {
                LeduBookInfo info = (LeduBookInfo) msg.obj;
                oppara = "booktype=" + info.getBookType().toString() + "&bookid="
                        + info.getBookID().toString();
                oppara = "listtype=v4.bookpage&" + oppara + "&readsex="
                        + application.GetReadSex(BookPageActivity.this);

                InitData();
            }
                break;
 
            // Shared end-of-load step: stops the pull-down indicator if one was active, stamps the
            // update time and hides the loading popup.
            case 20000001: {// 加载完毕
 
                if (ispulldownrefresh) {
                    scrollview.onPullDownRefreshComplete();
                }

                scrollview.setLastUpdateTime();
 
                LoadingPopUp.HidePopup();
            }
                break;
 
            // The flag is set before rendering, so even a failed render keeps the focus callback
            // from reloading.
            case 20000004: {// 处理页面数据
                ispagedataload = true;

                // 处理界面
                HandlePageData();

            }
                break;
 
            /*
             * 响应加载数据的通知
             */
            case 20000005: {
                // Asks the section helper to load the next section; the message payload's text is
                // parsed as an integer argument.
                if (indexdatahelper == null) {// 若为空，则直接返回
                    return;
                }
                if (msg.obj != null) {
                    indexdatahelper.LoadNextView(BookPageActivity.this,
                            Integer.parseInt(msg.obj.toString()), callback);
                }
            }
                break;
 
            // Bookmark result: read from the saved chapter at its saved offset.
            case 10073:
                try {
                    BookMark bm = (BookMark) msg.obj;
                    String chapterid = bm.getChapterID();
                    BookPageAction("read", chapterid, bm.getOffset());
                } catch (Exception e) {
                }
                break;
 
            // Unlike 10073, this reads the chapter from offset "0".
            case 40005:
                try {
                    BookMark bm = (BookMark) msg.obj;
                    String chapterid = bm.getChapterID();
                    BookPageAction("read", chapterid, "0");
                } catch (Exception e) {
                }
                break;
 
            }
        }
    };
 
    @Override
    public void InitListener() {
        // Tapping the header closes the page.
        header.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // 下拉
                        ispulldownrefresh = true;
                        // The suffix is added only once: "...&bookid=15" becomes
                        // "...&bookid=15&cache=false", and a string that already has it is sent
                        // unchanged.
                        String refreshoppara = "";
                        // 设置本次不使用缓存
                        cache = false;
                        if (!oppara.contains("&cache=false")) {
                            refreshoppara = oppara + "&cache=false";
                        } else {
                            refreshoppara = oppara;
                        }
                        GetCommonPage(refreshoppara);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                    }
                });

        // 开始免费阅读
        this.btn_read.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts reading at chapter "0" with an empty offset.
                BookPageAction("read", "0", "");
            }
        });

        // 下载
        this.btn_down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BookPageAction("down", "0", "");
            }
        });

        // 开通畅读
        this.btn_openchangdu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the bookid field, which comes from oppara until BookPageAction reparses it
                // from pagedata.
                helper.ShowUserPay("payscene=bookpagechangdu&bookid="
                        + bookid);
            }
        });
    }
 
    private void BookPageAction(String action, String chapterid, String offset) {
        // Needs rendered data with a non-empty extra parameter string, such as
        // "booktype=2&bookid=15&bookname=A%20B&bookimg=x", which URL decoding turns into the name
        // "A B". Missing type, id, name or image, or a download of a type 2000 or above, only
        // shows a toast.
        if (this.pagedata == null) {
            CustomToAst.ShowToast(this, "书籍数据尚未加载，无法开始阅读");
        } else if (this.pagedata.getPagePlusData().equalsIgnoreCase("")) {
            CustomToAst.ShowToast(this, "书籍数据加载错误，无法开始阅读");
        } else {
            HashMap<String, String> map = LeDuUtil.GetPara(
                    this.pagedata.getPagePlusData(), "&");

            booktype = LeDuUtil.GetParaValue(map, "booktype", 2);
            bookid = LeDuUtil.GetParaValue(map, "bookid", 0);
            String bookname = LeDuUtil.GetParaValue(map, "bookname", "");
            String bookimg = LeDuUtil.GetParaValue(map, "bookimg", "");
            // 如果是在线书籍，则不处理下载命令
            if (booktype >= 2000 && action == "down") {
                CustomToAst.ShowToast(this,
                        "当前书籍为第三方书籍，无法离线下载");
            } else if (booktype == 0 || bookid == 0
                    || bookname.equalsIgnoreCase("")
                    || bookimg.equalsIgnoreCase("")) {
                CustomToAst.ShowToast(this, "书籍数据加载错误，无法开始阅读");
            } else {
                try {
                    // If decoding throws, the name and image keep their encoded values.
                    bookname = URLDecoder.decode(bookname, "utf-8");
                    bookimg = URLDecoder.decode(
                            bookimg, "utf-8");
                } catch (Exception e) {
                }
                // Type 2 supports reading at the given chapter and offset, and downloading. Types
                // from 2000 up always read from chapter 0. Any other type does nothing.
                if (booktype == 2) {
                    if (action == "read") {
                        helper.HandleOp(new BookShelfTopRecom("readbook",
                                "booktype=" + String.valueOf(booktype)
                                        + "&bookid=" + String.valueOf(bookid)
                                        + "&bookname=" + bookname
                                        + "&bookimg=" + bookimg
                                        + "&chapterid=" + chapterid
                                        + "&offset=" + offset));
                    } else if (action == "down") {
                        // Shows a loading popup before the download command is handed to helper.
                        new LoadingPopUp(this).ShowPopupFromCenter(this);
                        helper.HandleOp(new BookShelfTopRecom("downbook",
                                "bookid=" + String.valueOf(bookid) + "&bookname="
                                        + bookname + "&bookimg=" + bookimg));
                    }
                } else if (booktype >= 2000) {
                    if (action == "read") {
                        helper.HandleOp(new BookShelfTopRecom("readbook",
                                "booktype=" + String.valueOf(booktype)
                                        + "&bookid=" + String.valueOf(bookid)
                                        + "&bookname=" + bookname
                                        + "&bookimg=" + bookimg
                                        + "&chapterid=0"));
                    }
                }
            }
        }
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 10000072, the BookMark extra is forwarded to the handler under its result
        // code, so both cases are handled on the main queue.
        if (requestCode == 10000072) {
            if (resultCode == 40005) {
                try {
                    Message msg = new Message();
                    msg.what = 40005;
                    BookMark bm = (BookMark) data
                            .getSerializableExtra("BookMark");
                    msg.obj = bm;
                    callback.sendMessage(msg);
                } catch (Exception e) {
                }
            } else if (resultCode == 10073) {
                try {
                    Message msg = new Message();
                    msg.what = 10073;
                    BookMark bm = (BookMark) data
                            .getSerializableExtra("BookMark");
                    msg.obj = bm;
                    callback.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        } else {
            switch (resultCode) {
            case 10000026: {
                try {
                    // 解析支付原因

                    if (data != null) {
                        if (data.hasExtra("reason")) {
                            data.getStringExtra("reason");
                        }
                    }
                } catch (Exception e) {
                }
 
                // Result code 10000026 from other requests sends a "topay" command.
                if (helper != null) {
                    helper.HandleOp(new BookShelfTopRecom("topay"));
                }
            }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
 
    /**
     * 双击返回键退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 设置返回值
        setResult(RESULT_OK);

        // When backfinish is false the key is always consumed. Opened at 0 ms, presses at 5000,
        // 6000 and 7000 ms give a reset, then a warning toast, then "exit"; the gap is measured
        // from the last recorded press.
        if (keyCode == KeyEvent.KEYCODE_BACK && !this.backfinish) {
            if (System.currentTimeMillis() - lastbacktime > 2000) {
                lastbacktime = System.currentTimeMillis();
                this.exitmode = false;
            } else {
                if (this.exitmode) {
                    this.exitmode = false;
                    // 操作帮助类退出应用
                    if (helper != null) {
                        BookShelfTopRecom recom = new BookShelfTopRecom();
                        recom.setRecomOp("exit");
                        helper.HandleOp(recom);
                    }
                } else {
                    CustomToAst.ShowToast(this, "再次点击返回键退出");
                    this.exitmode = true;
                    lastbacktime = System.currentTimeMillis();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
 
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {// activity可见时回调
        // The initial data load starts on the first window focus, unless a fetch result has
        // already been handled.
        if (hasFocus && isload) {

            // 设置标识为false
            isload = false;

            if (!ispagedataload) {
                InitData();
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }
 
    @Override
    public void onResume() {
        super.onResume();
        // Same ad check as InitData, except that a missing ad hides the floating view instead of
        // removing it.
        if (this.application.GetAppAdInfo(this) != null) {
            if (fbutil == null) {
                fbutil = new FloatingButtonUtil(this, helper,
                        this.application.GetAppAdInfo(this));

                fbutil.createFloatView(DisplayUtil.getSceenHeight(this) * 300
                        / 1280);
            }
        } else {
            if (fbutil != null) {
                fbutil.hideFloatView();
            }
        }
    }
 
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The floating view is removed when the page is destroyed.
        if (fbutil != null) {
            fbutil.removeFloatView();
        }
    }
}
