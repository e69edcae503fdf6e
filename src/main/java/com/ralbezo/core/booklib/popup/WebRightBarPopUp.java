/*
 * A wrap-content popup whose three buttons post message codes to the given Handler; the static
 * instance lets HidePopup close the open menu from anywhere.
 */
package com.ralbezo.core.booklib.popup;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BasePopUp;

/**
 * The web page's right-bar menu: share, copy link and reload send 10000352, 10000353 and 10000354
 * to the page's handler.
 */
public class WebRightBarPopUp extends BasePopUp {
    public static WebRightBarPopUp instance = null;
    private final Handler callback;

    public WebRightBarPopUp(Context _ctx, Handler callback) {
        super(_ctx);
        this.callback = callback;
        super.Init();
        popupview = inflater.inflate(R.layout.popup_webrightbar, null);
        setContentView(popupview);
        // HidePopup and GetInstance later find the popup through this field; a second popup
        // replaces the first in it.
        instance = this;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches dismiss the popup, and focus lets it receive the back key.
        setOutsideTouchable(true);
        setFocusable(true);
        InitUI();
        InitData();
        InitListener();
    }

    @Override
    public void InitPopupUI() {
    }

    @Override
    public void InitPopupData() {
    }

    @Override
    public void InitPopupListener() {
        int[] ids = {R.id.web_rightbar_btn_share, R.id.web_rightbar_btn_copylink, R.id.web_rightbar_btn_refresh};
        for (int i = 0; i < ids.length; i++) {
            // The code is the base plus the button's index, so reordering ids changes which
            // message each button sends.
            final int what = 10000352 + i;
            popupview.findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.sendEmptyMessage(what);
                }
            });
        }
    }

    @Override
    public BasePopUp GetInstance() {
        return instance;
    }

    @Override
    public void ClearInstance() {
        instance = null;
    }

    @Override
    public void HideCurrentPopup() {
        HidePopup();
    }

    /**
     * Clears instance even when the popup was already hidden, so a later GetInstance returns null.
     */
    public static void HidePopup() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        instance = null;
    }
}
