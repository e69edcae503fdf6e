/*
 * Shows a full-screen customer service popup with contact details, and turns taps on its rows into
 * a phone call, a clipboard copy or a QQ group join. The constructor inflates the layout,
 * configures the window and then runs the UI, data and listener setup in that order, so the views
 * exist before data or listeners touch them. The contact data comes from a local cache or, failing
 * that, from a background service call. HandlePageData writes it into the text views and into
 * fields that the click listeners read later. The static instance points at the last constructed
 * popup, and HidePopup dismisses it and clears it.
 */
package com.ralbezo.core.booklib.popup;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BasePopUp;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.entity.user.AppKefuInfo;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.utility.StringUtils;
import com.ralbezo.core.booklib.webservice.UserDataService;

/**
 * Customer service popup.
 */
public class KeFuPopUp  extends BasePopUp {
    private RelativeLayout header;//header area, closes the popup
    public static KeFuPopUp instance = null;//current instance

    // call customer service
    private RelativeLayout cs_call;
    // WeChat
    private RelativeLayout cs_wechat;
    //QQ group
    private RelativeLayout cs_qqqun;
    //customer service phone
    private TextView kefu_tel;
    //customer service WeChat
    private TextView kefu_weixin;
    //customer service QQ group
    private TextView kefu_qqqun;
    //customer service QQ
    private TextView kefu_qq;
    //working days
    private TextView kefu_worktime;
    //holidays
    private TextView kefu_holidayworktime;
    //hint message
    private TextView kefu_message;

    /**
     * Set only by HandlePageData, so it stays null until some data has arrived.
     */
    private String KefuTel;//customer service phone
    private String KefuWeixin;//customer service WeChat
    /**
     * Keeps this initial value when the loaded data carries no group key.
     */
    private String kefuQQGroupKey="";
    private CommandHelper helper=null;
    public KeFuPopUp(Context _ctx)
    {
        super(_ctx);
        super.Init();
        ctx = _ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupview = inflater.inflate(R.layout.popup_kefu, null);
        setContentView(popupview);
        // The instance is published at construction rather than at show time, so the static
        // HidePopup acts on the most recently built popup.
        instance = this;
        //allow the popup to extend beyond the screen
        setClippingEnabled(false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //semi-transparent background
        setBackgroundDrawable(ctx.getResources().getDrawable(R.color.bantouming_background));
        helper=new CommandHelper(ctx,null);
        setOutsideTouchable(true);
        setTouchable(true);
        setFocusable(true);
        setAnimationStyle(R.style.popup_anim);
        // Setup order matters: the listeners dereference the views, so the UI must be bound first.
        InitUI();
        InitData();
        InitListener();
    }

    @Override
    public void InitPopupUI() {
        header=(RelativeLayout)popupview.findViewById(R.id.popup_header) ;
        cs_call=(RelativeLayout)popupview.findViewById(R.id.popup_cs_call_rl) ;
        cs_wechat=(RelativeLayout)popupview.findViewById(R.id.popup_cs_wechat_rl) ;
        cs_qqqun=(RelativeLayout)popupview.findViewById(R.id.popup_cs_qqqun_rl) ;
        kefu_tel=(TextView) popupview.findViewById(R.id.kefu_tel);
        kefu_weixin=(TextView) popupview.findViewById(R.id.kefu_weixin);
        kefu_qqqun=(TextView) popupview.findViewById(R.id.kefu_qqqun);
        kefu_qq=(TextView) popupview.findViewById(R.id.kefu_qq);
        kefu_worktime=(TextView) popupview.findViewById(R.id.kefu_worktime);
        kefu_holidayworktime=(TextView) popupview.findViewById(R.id.kefu_holidayworktime);
        kefu_message=(TextView) popupview.findViewById(R.id.kefu_message);
    }

    /**
     * Uses cached customer service info, otherwise loads and caches it.
     */
    @Override
    public void InitPopupData() {
        // On a cache hit the views are filled at once on the calling thread, and no network
        // request is made.
        AppKefuInfo cache = AppKefuInfo.GetAppKefuInfoFromCache(ctx);
        if (cache!=null) {
            HandlePageData(cache);
        } else
        {
            // On a cache miss the service call runs off the main thread, and the result is applied
            // back on the main thread in onPostExecute.
            new AsyncTask<Object, Object, ObjectParsing<AppKefuInfo>>() {
                @Override
                protected void onPostExecute(ObjectParsing<AppKefuInfo> result) {
                    super.onPostExecute(result);
                    // A null result is ignored silently, so the views keep their layout defaults
                    // and no toast appears.
                    if (result != null) {
                        // A code of 0 means success: the data is cached first, so later popups
                        // take the synchronous path, and then it is displayed. Any other code
                        // shows the server's message as a toast.
                        if (result.getCode() == 0) {
                            AppKefuInfo.CacheAppKefuInfo(ctx,result.getData());
                            HandlePageData(result.getData());
                        } else {
                            CustomToAst.ShowToast(ctx, result.getMessage());
                        }
                    }
                }
                @Override
                protected ObjectParsing<AppKefuInfo> doInBackground(Object... params) {
                    return UserDataService.GetAppKefuInfo(ctx);
                }
            }.execute();
        }
    }

    @Override
    public void InitPopupListener() {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header area closes the popup through the same static path used by
                // other callers.
                HideCurrentPopup();
            }
        });
        cs_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast succeeds only if the popup was built with an Activity context. The
                // number used is whatever HandlePageData last stored.
                LeDuUtil.CallPhoneAction((Activity)ctx,KefuTel);

            }
        });
        cs_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeDuUtil.Copystr(ctx,KefuWeixin);
            }
        });
        cs_qqqun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Uses the stored group key, or the initial value if the data never supplied one.
               helper.joinQQGroup(ctx,kefuQQGroupKey);
            }
        });
    }

    /**
     * Fills the page with the customer service info.
     */
    private void HandlePageData(AppKefuInfo result){
        // Each field is applied only when StringUtils.isNotNull accepts it. Otherwise the view
        // keeps its layout text, so partial data leaves the other rows as they were.
        if(StringUtils.isNotNull(result.getKefuTel())){
            KefuTel=result.getKefuTel();
            // The number is shown after a fixed label prefix, and the bare value is kept in
            // KefuTel for the call action.
            kefu_tel.setText("\u5ba2\u670d\u7535\u8bdd\uff1a"+KefuTel);
        }
        if(StringUtils.isNotNull(result.getKefuWeixin())){
            KefuWeixin=result.getKefuWeixin();
            kefu_weixin.setText("\u5ba2\u670d\u5fae\u4fe1\u53f7\uff1a"+KefuWeixin);
        }
        if(StringUtils.isNotNull(result.getKefuQQGroup())){
            kefu_qqqun.setText("\u5ba2\u670dQQ\u7fa4\uff1a"+result.getKefuQQGroup());
        }
        if(StringUtils.isNotNull(result.getKefuQQ())){
            kefu_qq.setText("\u5ba2\u670dQQ\uff1a"+result.getKefuQQ());
        }else{
            kefu_qq.setVisibility(View.GONE);
        }
        if(StringUtils.isNotNull(result.getWorkTime())){
            kefu_worktime.setText("\u5de5\u4f5c\u65e5\uff1a"+result.getWorkTime());
        }
        if(StringUtils.isNotNull(result.getHolidayWorkTime())){
            kefu_holidayworktime.setText("\u8282\u5047\u65e5\uff1a"+result.getHolidayWorkTime());
        }
        if(StringUtils.isNotNull(result.getKefuMessage())){
            kefu_message.setText(result.getKefuMessage());
        }
        // Only the phone number, the WeChat id and this key are kept in fields, because the click
        // listeners need them. The other values are display-only.
        if(StringUtils.isNotNull(result.getKefuQQGroupKey())) {
            kefuQQGroupKey=result.getKefuQQGroupKey();
        }
    }


    @Override
    public BasePopUp GetInstance() {
        return instance;
    }

    @Override
    public void ClearInstance() {
        instance=null;
    }

    @Override
    public void HideCurrentPopup() {
        HidePopup();
    }

    /**
     * Dismisses and clears the instance only while it is showing. If it was already dismissed, the
     * reference is kept. Any exception from dismiss is swallowed.
     */
    public static void HidePopup()
    {
        try {
            if (instance != null && instance.isShowing()) {
                instance.dismiss();
                instance = null;
            }
        } catch (Exception e) {
        }
    }
}
