/*
 * Settings for one web page screen. The constructor starts CurrentUrl at the start URL, and after
 * that only CurrentUrl, the refresh flag and the cache switch can change, so Url keeps the
 * starting page while CurrentUrl may move.
 */
package com.ralbezo.core.booklib.entity;

import java.io.Serializable;

/**
 * What DiscoverWebActivity shows: title, start URL, the URL shown now, the header setting such as
 * "[back,close]", the pull-refresh flag and the cache switch.
 */
public class WebUrlPara implements Serializable {
    private String Title;
    private String Url;
    private String CurrentUrl;
    private String HeaderSetting;
    /**
     * Pull-to-refresh is off unless set, and the cache is allowed unless turned off.
     */
    private boolean IsPullDownToRefresh = false;
    private boolean CanUseCache = true;

    public WebUrlPara(String url, String title, String headersetting) {
        this.Url = url;
        // Starting equal to Url means a screen that never changes it reports the start page.
        this.CurrentUrl = url;
        this.Title = title;
        this.HeaderSetting = headersetting;
    }

    public String getTitle() {
        return Title;
    }

    public String getUrl() {
        return Url;
    }

    public String getCurrentUrl() {
        return CurrentUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        CurrentUrl = currentUrl;
    }

    public String getHeaderSetting() {
        return HeaderSetting;
    }

    public boolean getIsPullDownToRefresh() {
        return IsPullDownToRefresh;
    }

    public void setIsPullDownToRefresh(boolean isPullDownToRefresh) {
        IsPullDownToRefresh = isPullDownToRefresh;
    }

    public boolean getCanUseCache() {
        return CanUseCache;
    }

    public void setCanUseCache(boolean canUseCache) {
        CanUseCache = canUseCache;
    }
}
