package com.ralbezo.core.booklib.entity.user;

/**
 * A user account: id, the password hash the server knows it by, nickname and phone.
 */
public class UserInfo {
    private String UserID;
    private String UserPass;
    private String NickName;
    private String Phone;

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String value) {
        UserID = value;
    }

    public String getUserPass() {
        return UserPass;
    }

    public void setUserPass(String value) {
        UserPass = value;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String value) {
        NickName = value;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String value) {
        Phone = value;
    }
}
