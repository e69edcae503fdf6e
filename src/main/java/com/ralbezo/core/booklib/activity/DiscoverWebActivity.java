/*
 * Shows a pull-to-refresh web page whose address, title and header buttons come from a WebUrlPara,
 * read from the launching intent or supplied by a subclass through SetWebUrlPara. Setup is split
 * across the BaseActivity hooks, but the page itself loads only in InitData, which runs once the
 * header has been laid out and the window has focus. The web view, the popups, the pay utility,
 * the command helper and a broadcast receiver all report back through the one callback Handler,
 * where the message code picks the action, such as opening a book, reloading or closing. The
 * public Set* and On* methods are hooks that subclasses override to change these defaults.
 */
package com.ralbezo.core.booklib.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.WebUrlPara;
import com.ralbezo.core.booklib.pay.PayUtility;
import com.ralbezo.core.booklib.popup.WebRightBarPopUp;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.utility.NetStatus;
import com.ralbezo.core.booklib.widget.pullrefresh.PullToRefreshBase;
import com.ralbezo.core.booklib.widget.pullrefresh.PullToRefreshWebView;
import com.ralbezo.core.booklib.widget.webview.ProgressBarWebView;

import java.util.HashMap;
import java.util.Vector;

public class DiscoverWebActivity extends BaseActivity
{
    protected PullToRefreshWebView pullwebview;
    private RelativeLayout header;
    /**
     * The inner web view of pullwebview, fetched in InitUI; the refresh listener, the receiver and
     * the handler all read this field when they fire.
     */
    protected ProgressBarWebView webView;
    private RelativeLayout header_back;
    private RelativeLayout header_close;
    private ImageView header_line;
    private TextView header_title;
    private RelativeLayout header_right;
    private ImageView header_right_img;
    private ImageView iv_content;

    /**
     * Set when the window gains focus and cleared by InitData once the load starts; it is one half
     * of the load gate, with isuiok.
     */
    protected Boolean isload = false;
    protected WebUrlPara urlpara = null;

    /**
     * Set by a Runnable posted on the header, so it turns true only after the header has been laid
     * out.
     */
    private Boolean isuiok = false;

    /**
     * Created in InitData, so it stays null until the first page load starts; onKeyDown checks for
     * null before calling ShowExit.
     */
    private CommandHelper helper = null;
    /**
     * Together with exitmode, drives the repeated-back-press exit in onKeyDown; it starts at
     * construction time, so presses soon after launch count as quick ones.
     */
    private long lastbacktime = System.currentTimeMillis();
    private Boolean exitmode=false;

    private PayUtility paytool=null;

    /**
     * Reads the serialized WebUrlPara stored under "para"; a failed cast is printed and leaves
     * urlpara null, which dealLogicBeforeInitUI then fills from SetWebUrlPara.
     */
    @Override
    public void initParam(Bundle parms)
    {
        isSetStatusBar=true;
        if (getIntent() != null)
        {
            try
            {
                urlpara = (WebUrlPara) getIntent().getSerializableExtra("para");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public int getLayoutRes()
    {
        return R.layout.activity_web;
    }

    /**
     * Makes sure urlpara is set, prepares the pay utility and registers the receiver for
     * connectivity changes and the login-success action; onDestroy unregisters it.
     */
    @Override
    public void dealLogicBeforeInitUI()
    {

        if(urlpara==null)
        {
            WebUrlPara p=SetWebUrlPara();
            if(p!=null)
            {
                urlpara=p;
            }
            else
            {
                // finish() does not end this method, so the steps below still run, but InitUI and
                // InitListener do not.
                this.finish();
            }
        }

        // A failure while setting up the pay utility is only printed, so the page still opens.
        try
        {
            paytool=new PayUtility();
            paytool.InitUtility(this,callback);
        }
        catch (Exception ex)
        {ex.printStackTrace();}

        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("android.intent.action.user_userloginsuccess");
        registerReceiver(netstatuschangelistener, filter);
    }

    @Override
    public void InitUI()
    {
        iv_content= (ImageView) findViewById(R.id.iv_content);
        pullwebview = (PullToRefreshWebView) findViewById(R.id.web);
        // A pull-down marks both the web view and urlpara as a pull-down refresh, which the
        // receiver later reads to choose no-cache mode, and then reloads the current page rather
        // than the first URL.
        pullwebview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ProgressBarWebView>()
        {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ProgressBarWebView> refreshView)
            {
                webView.setIsPullDownToRefresh(true);
                urlpara.setIsPullDownToRefresh(true);
                try
                {
                    webView.loadUrl(urlpara.getCurrentUrl());
                } catch (Exception e)
                {
                    webView.loadUrl(urlpara.getCurrentUrl());
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ProgressBarWebView> refreshView)
            {
            }

        });
        webView = pullwebview.getRefreshableView();

        header = (RelativeLayout) findViewById(R.id.header);
        // This Runnable is one side of the load gate; onWindowFocusChanged is the other, and
        // whichever runs second calls InitData.
        header.post(new Runnable()
        {
            @Override
            public void run()
            {
                isuiok=true;
                if(isload && isuiok)
                {
                    InitData();
                }
            }
        });
        header_back = (RelativeLayout) findViewById(R.id.header_back);
        header_close = (RelativeLayout) findViewById(R.id.header_close);
        header_line = (ImageView) findViewById(R.id.header_line);
        header_right = (RelativeLayout) findViewById(R.id.header_right);
        header_right_img = (ImageView) findViewById(R.id.header_right_img);
        header_title = (TextView) findViewById(R.id.header_title);
        header_title.setText(urlpara.getTitle());

        // A resource id of 0 from the hook hides the right image, so a subclass can drop it by
        // overriding SetHeaderRightImageResourceID.
        if (SetHeaderRightImageResourceID() == 0)
        {
            header_right_img.setVisibility(View.GONE);
        }
        else
        {
            header_right_img.setBackgroundResource(SetHeaderRightImageResourceID());
        }

        // header setting looks like "[back,close]": strip the brackets and split
        Vector<String> headersetting=new Vector<String>();
        // Example: "[back,close]" becomes "back,close" and then {"back","close"}. "[]" becomes "",
        // which splits to {""}; the empty-string check drops that entry and the whole header is
        // hidden. Entries are lowercased but not trimmed, and the setting needs at least two
        // characters for substring to work.
        String[] temp=urlpara.getHeaderSetting().substring(1,urlpara.getHeaderSetting().length()-1).split(",");
        for(String para:temp)
        {
            if(!para.equalsIgnoreCase(""))
            {
                headersetting.add(para.toLowerCase());
            }
        }
        if(headersetting.size()==0)
        {
            header.setVisibility(View.GONE);
        }
        else
        {
            // All three start hidden; the divider line is shown only together with the close
            // button.
            header_line.setVisibility(View.GONE);
            header_close.setVisibility(View.GONE);
            header_back.setVisibility(View.GONE);
            if (headersetting.contains("close"))
            {
                header_line.setVisibility(View.VISIBLE);
                header_close.setVisibility(View.VISIBLE);
            }
            if (headersetting.contains("back"))
            {
                header_back.setVisibility(View.VISIBLE);
            }
        }

        // The hook runs from header_title's queue after InitUI returns, whether or not the page
        // has loaded.
        header_title.post(new Runnable()
        {
            @Override
            public void run()
            {
                OnWebViewLoaded();
            }
        });

    }

    /**
     * Hands the web view all its collaborators, then clears both gate flags so that later focus
     * gains only set isload and do not reload. It loads getUrl, the first address, whereas
     * refreshes use getCurrentUrl.
     */
    @Override
    public void InitData()
    {
        if (isload)
        {
            helper = new CommandHelper(this,callback);
            webView.Init(this, iv_content,pullwebview,urlpara,callback,helper);

            isload = false;
            isuiok = false;
            webView.loadUrl(urlpara.getUrl());
            pullwebview.setLastUpdateTime();
        }
    }

    @Override
    public void InitListener()
    {
        // Steps back through web history first and closes only when there is none and SetCanClose
        // allows it.
        header_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (webView.canGoBack())
                {
                    webView.goBack();
                }
                else
                {
                    if(SetCanClose())
                    {finish();}
                }
            }
        });

        header_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closes without asking SetCanClose, unlike the back button.
                finish();

            }
        });

        header_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OnHeaderRightClick();

            }
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if(netstatuschangelistener!=null)
        {unregisterReceiver(netstatuschangelistener);}

    }

    /**
     * Each focus gain sets isload, but the page loads only if the header Runnable has already set
     * isuiok.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
        {
            isload = true;
            if(isload && isuiok)
            {
                InitData();
            }
        }

    }

    public int SetHeaderRightImageResourceID()
    {return R.mipmap.header_more;}

    /**
     * Places the popup at the right edge just under the header: for example, a 120px-tall header
     * whose top is at screen y 60 gives y = 180.
     */
    public void OnHeaderRightClick()
    {
        int y=header.getHeight();
        int[] location=new int[2];
        header.getLocationOnScreen(location);
        y+=location[1];
        new WebRightBarPopUp(this,callback).showAtLocation(webView,Gravity.RIGHT|Gravity.TOP,0,y);
    }

    /**
     * A hook: returning null when no "para" extra was given makes dealLogicBeforeInitUI finish the
     * activity.
     */
    public WebUrlPara SetWebUrlPara()
    {
        return null;
    }

    /**
     * Returning false makes the receiver force no-cache mode whatever the network state.
     */
    public Boolean SetCanUseCache()
    {return true;}

    public Boolean SetShowLoadingPopUp()
    {return false;}

    /**
     * Gates both the header back button and the hardware back key once web history runs out.
     */
    public Boolean SetCanClose()
    {return true;}

    public void OnWebViewLoaded()
    {}

    /**
     * The back key is always consumed. It first steps back in web history, then closes if
     * CheckCanFinish allows it. Otherwise it counts presses: with the last press at 10s, a press
     * at 13s only resets the timer, a press at 14s shows the toast and sets exitmode, and a press
     * at 15s calls ShowExit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
            else if (!CheckCanFinish())
            {
                if (System.currentTimeMillis() - lastbacktime > 2000) {
                    lastbacktime = System.currentTimeMillis();
                    exitmode=false;
                } else {
                    if (exitmode) {
                        exitmode=false;
                        if(helper!=null)
                        {helper.ShowExit();}
                    } else {
                        CustomToAst.ShowToast(this, "再次点击返回键退出");
                        exitmode=true;
                        lastbacktime = System.currentTimeMillis();
                    }
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finishes the activity as a side effect and reports whether it did, so onKeyDown skips the
     * press counting after a close.
     */
    private Boolean CheckCanFinish()
    {
        Boolean isfinished=false;
        if(SetCanClose())
        {
            finish();
            isfinished=true;
        }
        return isfinished;
    }

    /**
     * Copies the page now shown, not the first URL, using the older text-only ClipboardManager.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    @SuppressLint("ClipboardManager")
	private void CopyLink() {
        //获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setText(urlpara.getCurrentUrl());

        CustomToAst.ShowToast(this,"已经复制了，可以粘贴发给别人啦");
    }

    /**
     * Reloads the current address; errors from the load are swallowed.
     */
    private void Reload()
    {
        try
        {
            if(webView!=null)
            {
                try
                {
                    webView.loadUrl(urlpara.getCurrentUrl());
                }
                catch (Exception ex)
                {webView.loadUrl(urlpara.getCurrentUrl());}
            }
        }
        catch (Exception ex)
        {}
    }

    /**
     * A result code of 1 carries the pay result under "pay_result" and is passed on as message
     * 10000624. If the key is missing, obj is null and the handler skips it; if there are no
     * extras, the exception is swallowed and nothing is sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == 1 && data != null)
        {
            try
            {
                String msginfo = data.getExtras().getString("pay_result");
                Message msg = new Message();
                msg.what = 10000624;
                msg.obj = msginfo;
                callback.sendMessage(msg);
            }
            catch (Exception ex)
            {}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class NetStatusChangedListener extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * On a connectivity change it picks the web cache mode, stores it through application and then
     * applies it to webView. Example: online, last load not a pull-down, and both cache flags true
     * gives LOAD_DEFAULT; going offline, or either flag false, gives LOAD_NO_CACHE.
     */
    private BroadcastReceiver netstatuschangelistener = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equalsIgnoreCase(
                    android.net.ConnectivityManager.CONNECTIVITY_ACTION))
            {
                if (NetStatus.isNetworkAvailable(DiscoverWebActivity.this))
                {
                    if(urlpara.getIsPullDownToRefresh())
                    {application.setWebviewcachemode(WebSettings.LOAD_NO_CACHE);}
                    else
                    {application.setWebviewcachemode(WebSettings.LOAD_DEFAULT);}

                } else
                {
                    application.setWebviewcachemode(WebSettings.LOAD_NO_CACHE);
                }
                if (!SetCanUseCache() || !urlpara.getCanUseCache())
                {application.setWebviewcachemode(WebSettings.LOAD_NO_CACHE);}
                webView.getSettings().setCacheMode(application.getWebviewcachemode());
            }
            else if(intent.getAction().equalsIgnoreCase("android.intent.action.user_userloginsuccess"))
            {
                // Turns a login success into the reload message, so the page is fetched again for
                // the logged-in user.
                callback.sendEmptyMessage(10000613);
            }
        }

    };

    /**
     * Created on the activity's construction thread, the main thread, so every case can touch
     * views directly. Messages come from the web view, the popups, the helper, the receiver and
     * onActivityResult.
     */
    public Handler callback = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            switch (msg.what)
            {
                case 10000204:
                {
                    finish();
                }
                break;

                case 10000602:
                {
                    helper.HandleAward();
                }break;

                case 10000609:
                {
                    //提交评论
                    @SuppressWarnings("unchecked")
                    final HashMap<String, String> commentpar = (HashMap<String, String>) msg.obj;

                    helper.BookComment(commentpar,callback);
                }break;

                case 10000611:  //书籍下载
                {
                    @SuppressWarnings("unchecked")
                    final HashMap<String, String> downloadpar = (HashMap<String, String>) msg.obj;
                    helper.BookDownload(downloadpar);
                }
                break;
                case 10000610:  //打开阅读
                {
                    @SuppressWarnings("unchecked")
                    final HashMap<String, String> readpar = (HashMap<String, String>) msg.obj;
                    helper.OpenBook(readpar);
                }
                break;

                case 10000605:  //登录用户充值
                {
                    helper.ShowUserPay();
                }
                break;

                // With no web history this case does nothing; it never closes the activity.
                case 10000612:  //返回上一级
                {
                    if (webView.canGoBack())
                    {
                        webView.goBack();
                    }
                    break;
                }

                case 10000606: //显示设置
                {
                    helper.ShowAppSetting();
                }break;
                case 10000607: //显示反馈
                {
                    helper.ShowFeedBack();
                }break;
                case 10000608: //显示关于
                {
                    helper.ShowAppAbout();
                }break;

                case 10000614:
                {
                    helper.ShowUserLoginActivity();
                }break;

                case 10000615:
                {
                    @SuppressWarnings("unchecked")
                    final HashMap<String, String> readerpar = (HashMap<String, String>) msg.obj;
                    helper.AlertNoticeDialog(readerpar, callback);
                }break;

                case 10000616://点确定后
                {
                    finish();
                }break;
                case 10000617:
                {
                    helper.OpenBlankWeb(msg.obj.toString());
                    break;
                }

                case 10000613://重新载入
                {
                    Reload();
                }break;

                case 10000624://支付结果确认结束
                {
                    if (msg.obj != null) {
                        // Passes the result string from onActivityResult to the pay utility; a
                        // null obj is skipped.
                        paytool.HandleWeiXinPayResult(msg.obj.toString());
                    }
                }    break;
                case 10000622:
                {
                    try {

                        // A payload that is not a BookShelfTopRecom fails the cast and is ignored,
                        // since the exception is swallowed.
                        BookShelfTopRecom bst= (BookShelfTopRecom) msg.obj;
                        helper.HandleOp(bst);

                    }
                    catch (Exception ex)
                    {

                    }
                }
                break;

                case 10000621:
                {
                    try
                    {
                        if(webView!=null )
                        {
                        }
                    }
                    catch (Exception ex)
                    {

                    }

                }break;

                case 10000351://修改网页抬头
                {
                    header_title.setText(LeDuUtil.GetSubString(msg.obj.toString(), 0, 9));
                }
                break;
                case 10000352:
                {//分享

                    WebRightBarPopUp.HidePopup();
                    // The share text is built from the current header title and the address now
                    // shown.
                    helper.ShowShare("我看到了一个有趣的网页", "我发现了一个有趣的网页，" + header_title.getText().toString() + ",网页地址传送门：" + urlpara.getCurrentUrl());
                }
                break;
                case 10000353:
                {//复制链接
                    WebRightBarPopUp.HidePopup();
                    CopyLink();
                }break;
                case 10000354:
                {//重新载入
                    WebRightBarPopUp.HidePopup();
                    // Unlike the plain reload message, this one first hides the iv_content image
                    // and shows the web view again, then reloads.
                    iv_content.setVisibility(View.GONE);
                    pullwebview.setVisibility(View.VISIBLE);
                    Reload();
                }break;
            }
        }
    };

}
