package com.ralbezo.core.booklib.entity.user;

/**
 * Answer of a change-account request: whether a confirmation is needed, whether the user is a temporary one, and the message to show.
 */
public class ChangeAccountInfo implements java.io.Serializable {
    private int NeedComfirm;
    private int IsTempUser;
    private String Message;

    public int getNeedComfirm() {
        return NeedComfirm;
    }

    public void setNeedComfirm(int value) {
        NeedComfirm = value;
    }

    public int getIsTempUser() {
        return IsTempUser;
    }

    public void setIsTempUser(int value) {
        IsTempUser = value;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String value) {
        Message = value;
    }
}
