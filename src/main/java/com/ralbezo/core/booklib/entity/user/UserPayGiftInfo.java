package com.ralbezo.core.booklib.entity.user;

/**
 * What the pay screen offers: its text and the amount.
 */
public class UserPayGiftInfo {
    private String GiftInfo;
    private String PayMoney;

    public String getGiftInfo() {
        return GiftInfo;
    }

    public void setGiftInfo(String value) {
        GiftInfo = value;
    }

    public String getPayMoney() {
        return PayMoney;
    }

    public void setPayMoney(String value) {
        PayMoney = value;
    }
}
