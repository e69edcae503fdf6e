package com.ralbezo.core.booklib.entity.user;

/**
 * Answer of a login: the logged-in user.
 */
public class UserLoginResult {
    private UserInfo UserInfo;

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfo value) {
        UserInfo = value;
    }
}
