/*
 * STAND-IN for the Getui push SDK, which no public registry serves: a message sent to the app.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final String appid, taskid, messageid, pkgname, clientid;
    private final byte[] payload;

    public GTTransmitMessage(String appid, String taskid, String messageid, String pkgname, String clientid, byte[] payload) {
        this.appid = appid;
        this.taskid = taskid;
        this.messageid = messageid;
        this.pkgname = pkgname;
        this.clientid = clientid;
        this.payload = payload;
    }

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskid;
    }

    public String getMessageId() {
        return messageid;
    }

    public String getPkgName() {
        return pkgname;
    }

    public String getClientId() {
        return clientid;
    }

    public byte[] getPayload() {
        return payload;
    }
}
