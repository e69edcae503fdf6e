/*
 * Holds state that lives as long as the process and is shared by every screen through
 * getApplication(). The user is loaded lazily from settings as JSON and written back on each
 * change. The remaining values stay in memory only and are read and written through plain
 * accessors. A static field points to the screen in front for push ops, and a background service
 * is started when the process starts.
 */
package com.ralbezo.core.booklib.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;

import com.alibaba.fastjson.JSON;
import com.ralbezo.core.booklib.activity.MainActivity;
import com.ralbezo.core.booklib.cache.SettingHelper;
import com.ralbezo.core.booklib.db.LocalData;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.ad.AppAdInfo;
import com.ralbezo.core.booklib.entity.sc.IndexData;
import com.ralbezo.core.booklib.entity.user.UserInfo;
import com.ralbezo.core.booklib.service.BookUpdateCheckService;
import com.ralbezo.core.booklib.utility.SettingValue;

import java.util.HashMap;
import java.util.List;

/**
 * The application object: the user, the reading preference, ChangDu values, prepared pages and the
 * flags the screens share.
 */
public class CustumApplication extends Application {
    /**
     * The screen in front, set by BasePushActivity.onResume; push ops run against it.
     */
    public static Context TopContext = null;

    /**
     * Null until the first GetUserInfo call, and then used for every later call.
     */
    private UserInfo userinfo = null;
    private BookShelfTopRecom userrecom = null;
    /**
     * Zero until setChangDuEndTime is called; nothing here checks it against the clock.
     */
    private long changduendtime = 0;
    private String changduurl = null;
    /**
     * Set and cleared by CommandHelper.BookDownload around a download.
     */
    private boolean isonlinebookdownloadbusy = false;
    private boolean bookshelfneedrefresh = false;
    private boolean usercenterneedrefresh = false;
    /**
     * Starts as WebSettings.LOAD_DEFAULT until a screen changes it.
     */
    private int webviewcachemode = WebSettings.LOAD_DEFAULT;
    private final HashMap<String, IndexData> indexdataprepare = new HashMap<String, IndexData>();
    private List<BookShelfTopRecom> bookshelftoprecoms = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service starts once, when the process is created, not once per screen.
        startService(new Intent(this, BookUpdateCheckService.class));
    }

    public Class<?> GetMainActivity(Context ctx) {
        return MainActivity.class;
    }

    /**
     * The stored user; before any login a user with id "0" and no password.
     */
    public UserInfo GetUserInfo(Context ctx) {
        if (userinfo == null) {
            String json = SettingHelper.GetSettingValue(ctx, "userinfo", "");
            // An empty setting means no user has been saved, so an empty UserInfo is created.
            userinfo = json.equals("") ? new UserInfo() : JSON.parseObject(json, UserInfo.class);
            // A stored user without an id also becomes the guest user "0".
            if (userinfo.getUserID() == null) {
                userinfo.setUserID("0");
                userinfo.setUserPass("");
            }
        }
        return userinfo;
    }

    public void SetUserInfo(UserInfo info) {
        // The in-memory copy is replaced first, so the next GetUserInfo returns info without
        // reading the settings again.
        userinfo = info;
        SettingHelper.SetSettingValue(this, "userinfo", JSON.toJSONString(info));
    }

    /**
     * This build opens a plain main page, not a sliding menu.
     */
    public boolean IsSliding(Context ctx) {
        return false;
    }

    public boolean IsSingleBook(Context ctx) {
        // Compared without regard to case, so "BOOK" also counts as a single-book client.
        return SettingValue.clienttype.equalsIgnoreCase("book");
    }

    /**
     * The "sex" setting: "0" synthesis, "1" boy, "2" yq, "3" suspense, "4" fantasy.
     */
    public String GetReadSex(Context ctx) {
        // "0" when the reader has never chosen.
        return SettingHelper.GetSettingValue(ctx, "sex", "0");
    }

    /**
     * Same value as GetReadSex, under a second name.
     */
    public String getReadsex(Context ctx) {
        return GetReadSex(ctx);
    }

    public boolean getIsOnLineBookDownloadBusy() {
        return isonlinebookdownloadbusy;
    }

    public void setIsOnLineBookDownloadBusy(boolean busy) {
        isonlinebookdownloadbusy = busy;
    }

    public void setBookshelfneedrefresh(boolean value) {
        bookshelfneedrefresh = value;
    }

    public void setUsercenterneedrefresh(boolean value) {
        usercenterneedrefresh = value;
    }

    public AppAdInfo GetAppAdInfo(Context ctx) {
        return LocalData.getInstance(ctx).GetAdInfo();
    }

    public void setWebviewcachemode(int mode) {
        webviewcachemode = mode;
    }

    public int getWebviewcachemode() {
        return webviewcachemode;
    }

    public String GetAutoLoginOpenSite(Context ctx) {
        return "android";
    }

    public BookShelfTopRecom getUserRecom() {
        return userrecom;
    }

    public void setUserRecom(BookShelfTopRecom recom) {
        userrecom = recom;
    }

    public long getChangDuEndTime() {
        return changduendtime;
    }

    public void setChangDuEndTime(long time) {
        changduendtime = time;
    }

    public String getChangDuURL() {
        return changduurl;
    }

    public void setChangDuURL(String url) {
        changduurl = url;
    }

    public String GetBookId(Context ctx) {
        return SettingValue.bookid;
    }

    public HashMap<String, IndexData> getIndexdataprepare() {
        // Returns the live map, so changes made by callers are seen by every other screen.
        return indexdataprepare;
    }

    public void setBookShelfTopRecoms(List<BookShelfTopRecom> list) {
        bookshelftoprecoms = list;
    }

    public String GetMiPushAppId(Context ctx) {
        return "2882303761517516378";
    }

    public String GetMiPushKey(Context ctx) {
        return "5931751690378";
    }
}
