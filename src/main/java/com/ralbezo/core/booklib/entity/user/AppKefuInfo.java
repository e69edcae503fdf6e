/*
 * Customer-service contact details, cached as one JSON string under the key "kefuinfo" in
 * SettingHelper's SharedPreferences. CacheAppKefuInfo serializes the whole object with fastjson,
 * and GetAppKefuInfoFromCache parses it back; fields missing from the stored JSON come back null.
 */
package com.ralbezo.core.booklib.entity.user;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.ralbezo.core.booklib.cache.SettingHelper;
import com.ralbezo.core.booklib.utility.StringUtils;

/**
 * Customer-service info: phone, WeChat, QQ group and its join key, QQ, working hours and a message.
 */
public class AppKefuInfo {
    private String KefuTel;
    private String KefuWeixin;
    private String KefuQQGroup;
    /**
     * The join key that goes with KefuQQGroup, held as a separate field.
     */
    private String KefuQQGroupKey;
    private String KefuQQ;
    /**
     * WorkTime and HolidayWorkTime are free text for normal and holiday hours.
     */
    private String WorkTime;
    private String HolidayWorkTime;
    private String KefuMessage;

    /**
     * The info stored by CacheAppKefuInfo, or null when nothing is stored.
     */
    public static AppKefuInfo GetAppKefuInfoFromCache(Context ctx) {
        String json = SettingHelper.GetSettingValue(ctx, "kefuinfo", "");
        // Parsing happens only when StringUtils.isNotNull accepts the stored text; otherwise the
        // caller gets null, not an empty object.
        return StringUtils.isNotNull(json) ? JSON.parseObject(json, AppKefuInfo.class) : null;
    }

    public static void CacheAppKefuInfo(Context ctx, AppKefuInfo info) {
        // Overwrites any earlier copy with the whole object, written synchronously through
        // SettingHelper's commit.
        SettingHelper.SetSettingValue(ctx, "kefuinfo", JSON.toJSONString(info));
    }

    public String getKefuTel() {
        return KefuTel;
    }

    public void setKefuTel(String value) {
        KefuTel = value;
    }

    public String getKefuWeixin() {
        return KefuWeixin;
    }

    public void setKefuWeixin(String value) {
        KefuWeixin = value;
    }

    public String getKefuQQGroup() {
        return KefuQQGroup;
    }

    public void setKefuQQGroup(String value) {
        KefuQQGroup = value;
    }

    public String getKefuQQGroupKey() {
        return KefuQQGroupKey;
    }

    public void setKefuQQGroupKey(String value) {
        KefuQQGroupKey = value;
    }

    public String getKefuQQ() {
        return KefuQQ;
    }

    public void setKefuQQ(String value) {
        KefuQQ = value;
    }

    public String getWorkTime() {
        return WorkTime;
    }

    public void setWorkTime(String value) {
        WorkTime = value;
    }

    public String getHolidayWorkTime() {
        return HolidayWorkTime;
    }

    public void setHolidayWorkTime(String value) {
        HolidayWorkTime = value;
    }

    public String getKefuMessage() {
        return KefuMessage;
    }

    public void setKefuMessage(String value) {
        KefuMessage = value;
    }
}
