/*
 * Receives callbacks from the Xiaomi push SDK and turns them into app actions. Pass-through
 * messages and clicked notifications are handed to a new PushReceiver. Notifications that arrive
 * while the app is in the foreground are parsed into AppNotifyInfo and posted on EventBus. A
 * successful registration binds the returned registration ID to the account in a background task
 * and subscribes to a topic. Notification payloads come from the "data" extra when present and
 * from the message content otherwise.
 */
package com.ralbezo.core.booklib.receiver;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.ralbezo.core.booklib.entity.AppNotifyInfo;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.utility.asynctask.AsyncTaskPushAccountBind;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 小米推送服务接收
 */
public class MiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushReceiver";
    /**
     * Set only by a successful register result in onReceiveRegisterResult and passed straight to
     * the bind task.
     */
    private String mRegId;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Log.v(TAG, "onReceivePassThroughMessage is called. " + miPushMessage.toString());
        try {
            String msg = miPushMessage.getContent();
            // PushReceiver has no fields, so a fresh instance per message is enough; it strips
            // newlines, parses the content as AppNotifyInfo and posts it on EventBus.
            PushReceiver pr = new PushReceiver();
            pr.HandlePassThrougMessage(msg);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Log.v(TAG, "onNotificationMessageClicked is called. " + miPushMessage.toString());
        try {
            Map<String, String> extra = miPushMessage.getExtra();
            String msg;
            // The "data" extra wins over the content: extra {data: X} with content Y yields X. A
            // missing or empty extra map falls back to the content.
            if (extra != null && extra.size() > 0 && extra.containsKey("data")) {
                msg = extra.get("data");
            } else {
                msg = miPushMessage.getContent();
            }
            PushReceiver pr = new PushReceiver();
            pr.HandleNotificationMessage(context, msg);
        } catch (Exception e) {
            CustomToAst.ShowToast(context, "有异常");
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Log.v(TAG, "onNotificationMessageArrived is called. " + miPushMessage.toString());
        String msg;
        Map<String, String> extra = miPushMessage.getExtra();
        if (extra != null && extra.size() > 0 && extra.containsKey("data")) {
            msg = extra.get("data");
        } else {
            msg = miPushMessage.getContent();
        }

        // Only a foreground app gets the notification as an EventBus event; in the background this
        // callback just logs.
        boolean isforeground = LeDuUtil.isRunningForeground(context);// 标识当前app是否在前台
        if (isforeground) {
            try {
                // A null msg throws here and is caught below, which shows the toast.
                msg = msg.replace("\n", "");
                AppNotifyInfo notifyinfo = JSONObject.parseObject(msg, AppNotifyInfo.class);
                // Tags the event "footnotify"; pass-through events posted by PushReceiver carry no
                // such type.
                notifyinfo.setNotifyType("footnotify");
                EventBus.getDefault().post(notifyinfo);
            } catch (Exception e) {
                CustomToAst.ShowToast(context, "有异常");
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.v(TAG, "onCommandResult is called. " + miPushCommandMessage.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.v(TAG, "onReceiveRegisterResult is called. " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // cmdArg1 is null when the SDK sends no arguments; for a register command the first
        // argument is taken as the registration ID.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // A result code of 0 means success; any other code leaves mRegId and the account
            // binding untouched.
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                AsyncTaskPushAccountBind bindtask = new AsyncTaskPushAccountBind(context);
                // From HONEYCOMB on, THREAD_POOL_EXECUTOR lets the bind task run beside other
                // AsyncTasks instead of waiting on the default serial executor. Older platforms
                // only have execute. Both paths pass "xiaomiv2" and the registration ID.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    bindtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "xiaomiv2", mRegId);
                else
                    bindtask.execute("xiaomiv2", mRegId);
                try {
                    // The "v2" topic subscription is best-effort: any exception is ignored, and
                    // the bind task has already started.
                    MiPushClient.subscribe(context, "v2", null);
                } catch (Exception e) {
                }
            }
        }
    }
}
