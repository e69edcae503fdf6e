/*
 * The auto-login answer: the user, a BookShelfTopRecom op for the award, and the ChangDu values
 * kept as strings, whereas BookChapter holds ChangduSeconds as a long.
 */
package com.ralbezo.core.booklib.entity.user;

import com.ralbezo.core.booklib.entity.BookShelfTopRecom;

/**
 * Answer of the auto-login: the user, the award recommendation and the ChangDu values.
 */
public class AutoLoginResultInfo {
    /**
     * The field has the same name as its type, and in declarations the name still resolves to the
     * type.
     */
    private UserInfo UserInfo;
    private BookShelfTopRecom UserRecom;
    private String ChangduSeconds;
    private String ChangduURL;

    public UserInfo getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfo value) {
        UserInfo = value;
    }

    public BookShelfTopRecom getUserRecom() {
        return UserRecom;
    }

    public void setUserRecom(BookShelfTopRecom value) {
        UserRecom = value;
    }

    public String getChangduSeconds() {
        return ChangduSeconds;
    }

    public void setChangduSeconds(String value) {
        ChangduSeconds = value;
    }

    public String getChangduURL() {
        return ChangduURL;
    }

    public void setChangduURL(String value) {
        ChangduURL = value;
    }
}
