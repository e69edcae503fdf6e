/*
 * STAND-IN for the Xiaomi push SDK, which no public registry serves. No push server is reached:
 * registering gives this app a registration id at once, and results and messages are delivered to
 * the app's PushMessageReceiver as the broadcast PushMessageReceiver.ACTION.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.UUID;

public class MiPushClient {
    private static String regid = null;

    /**
     * Registers the app and delivers the result "register" with result code 0 and the reg id.
     */
    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regid == null) {
            regid = appId + "-" + UUID.randomUUID().toString().replace("-", "");
        }
        deliver(context, "register", new MiPushCommandMessage("register", Arrays.asList(regid), 0L));
    }

    /**
     * Subscribes to the topic and delivers the command result "subscribe-topic".
     */
    public static void subscribe(Context context, String topic, String category) {
        deliver(context, "command", new MiPushCommandMessage("subscribe-topic", Arrays.asList(topic), 0L));
    }

    /**
     * Delivers a message to the app's receiver: kind is "passthrough", "arrived" or "clicked".
     */
    public static void deliver(Context context, String kind, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("kind", kind).putExtra("message", message);
        context.sendBroadcast(intent);
    }
}
