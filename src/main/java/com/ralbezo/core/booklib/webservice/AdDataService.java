/*
 * Fetches ad data from the ad API. Each call checks the network, builds a signed URL, downloads
 * the JSON and loads it into an ObjectParsing of the ad type.
 */
package com.ralbezo.core.booklib.webservice;

import android.content.Context;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.entity.ad.AppAdInfo;
import com.ralbezo.core.booklib.entity.ad.AppSettingAdInfo;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.NetStatus;
import com.ralbezo.core.booklib.utility.SignUtils;

/**
 * Same contract as the book calls: an unloaded parser when offline, null on any exception.
 */
public class AdDataService {
    /**
     * 右侧悬浮广告
     */
    public static ObjectParsing<AppAdInfo> GetRightFloatAd(Context ctx) {
        ObjectParsing<AppAdInfo> result = new ObjectParsing<AppAdInfo>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                // Always dynamic, so the URL carries the user id and a fresh time stamp.
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.AdApi), "getrightfloatad", null);
                result.loadjson(HttpUtil.getJsonContent(paraurl), AppAdInfo.class);
            }
        } catch (Exception ex) {
            // Any exception from building the URL, the request or loadjson ends up here, so
            // callers must test for null before reading the result.
            result = null;
        }
        return result;
    }

    /**
     * 设置页广告; isdynamic asks for this user's ad.
     */
    public static ObjectParsing<AppSettingAdInfo> GetSettingAd(Context ctx, boolean isdynamic) {
        ObjectParsing<AppSettingAdInfo> result = new ObjectParsing<AppSettingAdInfo>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                // With isdynamic false, the URL carries no user id and no time stamp.
                String paraurl = SignUtils.GetRequestUrl(ctx, isdynamic, ctx.getString(R.string.AdApi), "getsettingad", null);
                result.loadjson(HttpUtil.getJsonContent(paraurl), AppSettingAdInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }
}
