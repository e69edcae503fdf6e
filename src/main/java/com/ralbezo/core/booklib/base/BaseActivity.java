/*
 * Gives every screen one onCreate, with hooks that each subclass fills in. The full-screen and
 * status-bar flags are read after initParam, so a subclass can set them in field initializers or
 * in initParam. Window flags are applied before setContentView.
 */
package com.ralbezo.core.booklib.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralbezo.core.booklib.interfaces.IActivityInterface;

/**
 * The screens' common start: initParam with the intent's extras, the window flags, the layout,
 * dealLogicBeforeInitUI, InitUI and InitListener; a screen that finished before InitUI stops there.
 * Each screen runs InitData itself.
 */
public abstract class BaseActivity extends BasePushActivity implements IActivityInterface {
    protected boolean isSetStatusBar = false;
    protected boolean isAllowFullScreen = false;
    /**
     * The application object cast to CustumApplication, set before any hook runs.
     */
    protected CustumApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (CustumApplication) getApplication();
        // getExtras() is null when the intent carries no extras, so initParam must accept null.
        initParam(getIntent().getExtras());
        if (isAllowFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (isSetStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.rgb(0x33, 0x33, 0x33));
        }
        setContentView(getLayoutRes());
        dealLogicBeforeInitUI();
        // dealLogicBeforeInitUI may call finish(); then the views are never looked up and no
        // listeners are set.
        if (isFinishing()) {
            return;
        }
        InitUI();
        InitListener();
    }

    public abstract void initParam(Bundle parms);

    public abstract int getLayoutRes();

    public abstract void dealLogicBeforeInitUI();

    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * for.
     */
    protected void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
