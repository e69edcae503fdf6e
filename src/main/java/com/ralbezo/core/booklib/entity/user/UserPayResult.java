package com.ralbezo.core.booklib.entity.user;

/**
 * Answer of a top-up: the balance after it.
 */
public class UserPayResult {
    private int UserMoney;

    public int getUserMoney() {
        return UserMoney;
    }

    public void setUserMoney(int value) {
        UserMoney = value;
    }
}
