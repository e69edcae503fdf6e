/*
 * Handles callbacks from the Getui push service: incoming message payloads and the client id,
 * while the service pid, online state and command results are only logged. A payload is decoded to
 * JSON text, its "data" field is taken when present, and that text is parsed into an AppNotifyInfo
 * to choose between PushReceiver's notification handler and its pass-through handler. A non-empty
 * client id starts an asynchronous account bind and tags the device with "v2".
 */
package com.ralbezo.core.booklib.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.ralbezo.core.booklib.entity.AppNotifyInfo;
import com.ralbezo.core.booklib.receiver.PushReceiver;
import com.ralbezo.core.booklib.utility.asynctask.AsyncTaskPushAccountBind;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

public class GetuiIntentService extends GTIntentService {

    private static final String TAG = "GetuiSdkDemo";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d(TAG, "onReceiveServicePid -> " + pid);
    }

	/**
	 * 接收服务器消息
	 */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // The bytes are decoded with the platform default charset, and newlines are stripped
            // before JSON parsing.
            String formatdata = new String(payload).replace("\n", "");
            String content = "";
            PushReceiver receiver = new PushReceiver();
            try {
                JSONObject packageobj = new JSONObject(formatdata);
                // A wrapped message such as {"data":"{...}"} yields the inner string. Any other
                // JSON object is used whole.
                if(packageobj.has("data")){
                    content = packageobj.getString("data");
                }
                else{
                    content = formatdata;
                }
            } catch (Exception e) {
                // If the text is not valid JSON, content stays the empty string, and the null
                // check below decides whether anything is handled.
                e.printStackTrace();
            }
            AppNotifyInfo notifyinfo = com.alibaba.fastjson.JSONObject.parseObject(content,AppNotifyInfo.class);
            if(notifyinfo == null)
                return;
            // A push type of "1" is shown as a notification and needs the context. Any other type
            // is handed over as pass-through content.
            if("1".equalsIgnoreCase(notifyinfo.getPushType()))
                receiver.HandleNotificationMessage(context,content);
            else
                receiver.HandlePassThrougMessage(content);
        }
    }

	/**
	* 接收 cid
	*/
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> " + "clientid = " + clientid);
        try{
            // A null clientid throws here, and the outer catch swallows it, so nothing is bound or
            // tagged.
            if(!clientid.equalsIgnoreCase("")) {
                AsyncTaskPushAccountBind account = null;
                // From HONEYCOMB on, the thread pool executor is used so the bind runs in parallel
                // with other AsyncTasks instead of queuing behind them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    account = new AsyncTaskPushAccountBind(context);
                    account.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getuiv2", clientid);
                } else {
                    account = new AsyncTaskPushAccountBind(context);
                    account.execute("getuiv2", clientid);
                }
                try {
                    Tag[] tags = new Tag[1];
                    for (int i = 0; i < tags.length; i++) {
                        Tag tag = new Tag();
                        tag.setName("v2");
                        tags[i] = tag;
                    }
                    // The current time in milliseconds is passed as the serial number of this
                    // setTag call.
                    PushManager.getInstance().setTag(context, tags, System.currentTimeMillis()+"");
                }
                catch (Exception e){

                }
            }
        }
        catch (Exception e){

        }
    }

	/**
	 * 检测网络状态
	 */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

	/**
	 * 各种事件处理回执
	 */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.d(TAG, "onReceiveCommandResult -> " + cmdMessage);
    }
}
