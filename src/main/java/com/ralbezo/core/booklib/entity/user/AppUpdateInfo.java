package com.ralbezo.core.booklib.entity.user;

/**
 * Answer of the version check: whether there is an update, the message and the download URL.
 */
public class AppUpdateInfo {
    private int HasUpdate;
    private String UpdateMessage;
    private String UpdateURL;

    public int getHasUpdate() {
        return HasUpdate;
    }

    public void setHasUpdate(int value) {
        HasUpdate = value;
    }

    public String getUpdateMessage() {
        return UpdateMessage;
    }

    public void setUpdateMessage(String value) {
        UpdateMessage = value;
    }

    public String getUpdateURL() {
        return UpdateURL;
    }

    public void setUpdateURL(String value) {
        UpdateURL = value;
    }
}
