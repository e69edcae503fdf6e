package com.ralbezo.core.booklib.utility;

import android.content.Context;

import com.ralbezo.core.booklib.base.CustumApplication;

/**
 * Builds the API's request URLs: api + method + "?" + the call's parameters, the common parameters
 * and a sign, the MD5 of the query followed by the key the server shares.
 */
public class SignUtils {
    private static final String SIGNKEY = "booklib-sign-2016";

    /**
     * isdynamic adds the user id and a time stamp, so the answer belongs to this user and this moment.
     */
    public static String GetRequestUrl(Context ctx, boolean isdynamic, String api, String method, String oppara) {
        CustumApplication application = (CustumApplication) ctx.getApplicationContext();
        StringBuilder query = new StringBuilder();
        if (StringUtils.isNotNull(oppara)) {
            query.append(oppara).append("&");
        }
        query.append("appversion=").append(LeDuUtil.getVersionName(ctx))
                .append("&imei=").append(LeDuUtil.GetIMEI(ctx))
                .append("&readsex=").append(application.GetReadSex(ctx));
        if (isdynamic) {
            query.append("&userid=").append(application.GetUserInfo(ctx).getUserID())
                    .append("&timestamp=").append(System.currentTimeMillis());
        }
        return api + method + "?" + query + "&sign=" + LeDuUtil.getMD5Str(query + SIGNKEY);
    }

    /**
     * The same request on the ChangDu URL the server handed out; it always names the user.
     */
    public static String GetVipRequestUrl(Context ctx, String url, String method, String oppara) {
        return GetRequestUrl(ctx, true, url, method, oppara);
    }
}
