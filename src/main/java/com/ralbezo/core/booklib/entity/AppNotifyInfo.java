package com.ralbezo.core.booklib.entity;

import android.content.Context;

import com.ralbezo.core.booklib.webservice.UserDataService;

/**
 * A push message: its number, title and text, the op it carries, its push type ("1" is a
 * notification, anything else a pass-through message) and the tag set on arrival.
 */
public class AppNotifyInfo {
    private String NotifyNO;
    private String NotifyTitle;
    private String NotifyText;
    private BookShelfTopRecom NotifyRecom;
    private String PushType;
    private String NotifyType;

    /**
     * Reports the click to the server off the calling thread.
     */
    public static void ReportNotificationClick(final Context ctx, final String notifyno) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserDataService.ReportNotifyClick(ctx, notifyno);
            }
        }).start();
    }

    public String getNotifyNO() {
        return NotifyNO;
    }

    public void setNotifyNO(String notifyNO) {
        NotifyNO = notifyNO;
    }

    public String getNotifyTitle() {
        return NotifyTitle;
    }

    public void setNotifyTitle(String notifyTitle) {
        NotifyTitle = notifyTitle;
    }

    public String getNotifyText() {
        return NotifyText;
    }

    public void setNotifyText(String notifyText) {
        NotifyText = notifyText;
    }

    public BookShelfTopRecom getNotifyRecom() {
        return NotifyRecom;
    }

    public void setNotifyRecom(BookShelfTopRecom notifyRecom) {
        NotifyRecom = notifyRecom;
    }

    public String getPushType() {
        return PushType;
    }

    public void setPushType(String pushType) {
        PushType = pushType;
    }

    public String getNotifyType() {
        return NotifyType;
    }

    public void setNotifyType(String notifyType) {
        NotifyType = notifyType;
    }
}
