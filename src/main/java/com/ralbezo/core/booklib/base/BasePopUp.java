/*
 * Adapts the screens' three-step interface to PopupWindow, so the InitUI, InitData and
 * InitListener calls are passed to the popup hooks. Subclasses keep their own instance and show it
 * centred over an activity's decor view.
 */
package com.ralbezo.core.booklib.base;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.ralbezo.core.booklib.interfaces.IActivityInterface;

/**
 * A popup with the screens' three steps, which run the InitPopup... hooks, and a single tracked
 * instance per popup class.
 */
public abstract class BasePopUp extends PopupWindow implements IActivityInterface {
    protected Context ctx;
    protected LayoutInflater inflater;
    protected View popupview;

    public BasePopUp(Context ctx) {
        super(ctx);
        this.ctx = ctx;
    }

    /**
     * Must run before a subclass uses inflater, which stays null until then.
     */
    protected void Init() {
        inflater = LayoutInflater.from(ctx);
    }

    @Override
    public void InitUI() {
        InitPopupUI();
    }

    @Override
    public void InitData() {
        InitPopupData();
    }

    @Override
    public void InitListener() {
        InitPopupListener();
    }

    public abstract void InitPopupUI();

    public abstract void InitPopupData();

    public abstract void InitPopupListener();

    public abstract BasePopUp GetInstance();

    public abstract void ClearInstance();

    public abstract void HideCurrentPopup();

    /**
     * Centres the popup on the whole activity window with no offset.
     */
    public void ShowPopupFromCenter(Activity activity) {
        ShowPopup(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void ShowPopup(View parent, Integer gravity, Integer x, Integer y) {
        showAtLocation(parent, gravity, x, y);
    }
}
