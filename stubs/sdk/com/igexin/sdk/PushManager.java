/*
 * STAND-IN for the Getui push SDK, which no public registry serves. No push server is reached:
 * once the app has initialized and then registered its GTIntentService, that service gets a client id,
 * and deliverMessage hands it a message, as the SDK's own service would.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager instance = new PushManager();
    private Context appctx = null;
    private Class<? extends GTIntentService> intentservice = null;
    private String clientid = null;
    private Tag[] tags = new Tag[0];

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized <T extends Service> void initialize(Context context, Class<T> pushService) {
        appctx = context.getApplicationContext();
        if (clientid == null) {
            clientid = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /**
     * After initialize, the service registered here gets the client id.
     */
    public synchronized <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> service) {
        intentservice = service;
        if (appctx != null) {
            NewService().onReceiveClientId(appctx, clientid);
        }
    }

    public synchronized int setTag(Context context, Tag[] tags, String sn) {
        this.tags = tags;
        NewService().onReceiveCommandResult(appctx, new GTCmdMessage(10009));
        return 0;
    }

    /**
     * Hands a message with this payload to the registered service.
     */
    public synchronized void deliverMessage(byte[] payload) {
        NewService().onReceiveMessageData(appctx, new GTTransmitMessage(payload));
    }

    private GTIntentService NewService() {
        try {
            return intentservice.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("no GTIntentService registered", e);
        }
    }
}
