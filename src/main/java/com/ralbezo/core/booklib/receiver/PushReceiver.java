/*
 * Turns a JSON push payload into an AppNotifyInfo and acts on it. Pass-through payloads are posted
 * on EventBus. Clicked-notification payloads run their recommended operation through CommandHelper
 * and report the click with the notification number. Both methods strip newlines first, and they
 * log and swallow every exception.
 */
package com.ralbezo.core.booklib.receiver;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.base.CustumApplication;
import com.ralbezo.core.booklib.entity.AppNotifyInfo;

import org.greenrobot.eventbus.EventBus;

public class PushReceiver {
    public void HandlePassThrougMessage(String msg) {
        try {
            msg = msg.replace("\n", "");
            AppNotifyInfo notifyinfo = JSONObject.parseObject(msg, AppNotifyInfo.class);
            EventBus.getDefault().post(notifyinfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void HandleNotificationMessage(Context context, String msg) {
        try {
            CustumApplication application = (CustumApplication) context.getApplicationContext();
            // CommandHelper works against the static CustumApplication.TopContext, not the context
            // passed in.
            CommandHelper commandHelper = new CommandHelper(CustumApplication.TopContext, null);
            msg = msg.replace("\n", "");
            AppNotifyInfo notifyinfo = JSONObject.parseObject(msg, AppNotifyInfo.class);
            // A payload without a NotifyRecom is ignored, so no click is reported for it.
            if (notifyinfo != null && notifyinfo.getNotifyRecom() != null) {
                commandHelper.HandleOp(notifyinfo.getNotifyRecom());
                AppNotifyInfo.ReportNotificationClick(context, notifyinfo.getNotifyNO());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
