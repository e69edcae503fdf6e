/*
 * Wraps each remote user-service action in a static method that follows one pattern. It checks
 * connectivity with NetStatus, builds a query fragment from the arguments, asks
 * SignUtils.GetRequestUrl for a URL against the R.string.UserApi base with an action name, fetches
 * the body with HttpUtil.getJsonContent, and loads it into an ObjectParsing or ListObjectParsing
 * holder. The class keeps no state, so the methods can be called in any order, but each one
 * performs blocking network I/O. Every method can end in one of three ways: a loaded holder, an
 * unloaded holder when offline, or null after any exception.
 */
package com.ralbezo.core.booklib.webservice;

import android.content.Context;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.CustumApplication;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.SplashInfo;
import com.ralbezo.core.booklib.entity.user.AppKefuInfo;
import com.ralbezo.core.booklib.entity.user.AppUpdateInfo;
import com.ralbezo.core.booklib.entity.user.AutoLoginResultInfo;
import com.ralbezo.core.booklib.entity.user.ChangeAccountInfo;
import com.ralbezo.core.booklib.entity.user.FontItem;
import com.ralbezo.core.booklib.entity.user.ShuBiQuanInfo;
import com.ralbezo.core.booklib.entity.user.UserInfo;
import com.ralbezo.core.booklib.entity.user.UserLoginResult;
import com.ralbezo.core.booklib.entity.user.UserLuckInfo;
import com.ralbezo.core.booklib.entity.user.UserLuckResult;
import com.ralbezo.core.booklib.entity.user.UserPayGiftInfo;
import com.ralbezo.core.booklib.entity.user.UserPayResult;
import com.ralbezo.core.booklib.entity.user.UserUpdateInfo;
import com.ralbezo.core.booklib.parser.BaseParsing;
import com.ralbezo.core.booklib.parser.ListObjectParsing;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.utility.NetStatus;
import com.ralbezo.core.booklib.utility.SignUtils;
import com.ralbezo.core.booklib.utility.StringUtils;

import java.net.URLEncoder;

/**
 * Callers must tell "offline" from "failed". When the network is unavailable the freshly
 * constructed holder comes back without loadjson ever being called. When building the URL, the
 * HTTP fetch or parsing throws, the method returns null instead.
 */
public class UserDataService {
    /**
     * Requests the list of fonts with no extra parameters and parses the body as a list of
     * FontItem. It passes false as the second GetRequestUrl argument, as GetSplashInfo,
     * GetAppUpdateInfo, GetAppKefuInfo and GetDefaultFont do; every other method here passes true.
     */
    public static ListObjectParsing<FontItem> GetFontList(Context pContext) {
        ListObjectParsing<FontItem> result = new ListObjectParsing<FontItem>();
        try {
            if (NetStatus.isNetworkAvailable(pContext)) {
                String paraurl = SignUtils.GetRequestUrl(pContext, false, pContext.getString(R.string.UserApi), "getfontlist", null);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, FontItem.class);
            }
        } catch (Exception ex) {
            // Any exception, from the URL builder, the fetch or loadjson, discards the partly
            // filled holder, so the caller sees null rather than a half-loaded list.
            result = null;
        }
        return result;
    }

    /**
     * Fetches the list shown at the top of the bookshelf as BookShelfTopRecom items; unlike
     * GetFontList it passes true to GetRequestUrl and sends no query fragment.
     */
    public static ListObjectParsing<BookShelfTopRecom> GetBookShelfTopRecom(Context pContext) {
        ListObjectParsing<BookShelfTopRecom> result = new ListObjectParsing<BookShelfTopRecom>();
        try {
            if (NetStatus.isNetworkAvailable(pContext)) {
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "getbookshelftoprecom", null);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BookShelfTopRecom.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Sends an automatic login built from three values: the caller's opensite, the device
     * identifier from LeDuUtil.GetIMEI, and the password of the user stored in the application
     * object.
     */
    public static ObjectParsing<AutoLoginResultInfo> UserAutoLogin(Context pContext, String opensite) {
        ObjectParsing<AutoLoginResultInfo> result = new ObjectParsing<AutoLoginResultInfo>();
        try {
            String oppara = "";
            if (NetStatus.isNetworkAvailable(pContext)) {
                // The application context is cast to CustumApplication. If that cast fails, or
                // GetUserInfo returns null so getUserPass throws, the catch below turns the call
                // into a null result.
                UserInfo tempUser = ((CustumApplication) pContext.getApplicationContext()).GetUserInfo(pContext);
                // The values are joined raw with no URL encoding, so opensite and the stored
                // password must already be safe to place in a query string. An example fragment is
                // "opensite=X&openid=<id>&userpass=<pass>".
                oppara ="opensite=" + opensite + "&openid=" + LeDuUtil.GetIMEI(pContext)+ "&userpass=" + tempUser.getUserPass();
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "userautologin", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, AutoLoginResultInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Registers an account. Only regtype 1 sends the phone, verification code and password; any
     * other regtype value sends just the type, and the remaining arguments are ignored.
     */
    public static ObjectParsing<UserInfo> UserRegister(Context pContext, int regtype, String phone, String verifycode, String userpass) {
        ObjectParsing<UserInfo> result = new ObjectParsing<UserInfo>();
        try {
            String oppara = "";
            if (NetStatus.isNetworkAvailable(pContext)) {
                // For example, regtype 1 with phone P, code C and pass S yields
                // "regtype=1&phone=P&verifycode=C&userpass=S", while regtype 2 yields only
                // "regtype=2".
                if (regtype == 1) {
                    oppara = "regtype=" + regtype + "&phone=" + phone + "&verifycode=" + verifycode + "&userpass=" + userpass;
                }else{
                    oppara = "regtype=" + regtype;
                }
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "userregister", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, UserInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Logs in by phone when logintype is 1 or by nickname when it is 2. For any other value oppara
     * stays empty, and the request is still sent with only the signing parameters.
     */
    public static ObjectParsing<UserLoginResult> UserLogin(Context pContext, int logintype,String account, String userpass) {
        ObjectParsing<UserLoginResult> result = new ObjectParsing<UserLoginResult>();
        try {
            String oppara = "";
            if (NetStatus.isNetworkAvailable(pContext)) {
                if(logintype == 1){
                    oppara = "logintype=" + logintype + "&phone=" + account + "&userpass="+ userpass;
                }else if(logintype == 2){
                    // Only the nickname is URL-encoded as UTF-8, because it may hold spaces or
                    // non-ASCII text; for instance "a b" is sent as "a+b". An
                    // UnsupportedEncodingException, or a null account that makes encode throw,
                    // ends in a null result.
                    oppara = "logintype=" + logintype + "&nickname=" + URLEncoder.encode(account, "UTF-8") + "&userpass="+ userpass;
                }
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "userlogin", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, UserLoginResult.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Asks the server to send a verification code to a phone. codetype is passed through as given
     * and is not checked here.
     */
    public static ObjectParsing<Object> GetPhoneVerifyCode(Context pContext, String phone, String codetype) {
        ObjectParsing<Object> result = new ObjectParsing<Object>();
        try {
            if (NetStatus.isNetworkAvailable(pContext)) {
                String oppara = "phone=" + phone + "&codetype=" + codetype;
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "getphoneverifycode", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                // The holder is typed as Object, yet loadjson is given BaseParsing.class, so the
                // parsed payload is whatever loadjson builds for that class.
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Submits user feedback. Only the free-text feedback is URL-encoded; phone and weixin are
     * placed in the query as given. A null feedback makes URLEncoder.encode throw, which yields
     * null.
     */
    public static ObjectParsing<Object> UserFeedBack(Context pContext, String phone, String weixin, String feedback) {
        ObjectParsing<Object> result = new ObjectParsing<Object>();
        try {
            if (NetStatus.isNetworkAvailable(pContext)) {
                String oppara = "phone=" + phone + "&weixin=" + weixin + "&feedback=" + URLEncoder.encode(feedback, "UTF-8");
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "userfeedback", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Fetches splash-screen data without query parameters, and passes false to GetRequestUrl like
     * the other unparameterised startup lookups.
     */
    public static ObjectParsing<SplashInfo> GetSplashInfo(Context pContext) {
        ObjectParsing<SplashInfo> result = new ObjectParsing<SplashInfo>();
        try {
            if (NetStatus.isNetworkAvailable(pContext)) {
                String paraurl = SignUtils.GetRequestUrl(pContext, false, pContext.getString(R.string.UserApi), "getsplashinfo", null);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, SplashInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Links a push-service registration to the user by sending pushname and pushid unencoded; the
     * reply is parsed only as a BaseParsing status.
     */
    public static ObjectParsing<BaseParsing> UserBindPushAccount(Context pContext, String pushname, String pushid) {
        ObjectParsing<BaseParsing> result = new ObjectParsing<BaseParsing>();
        try {
            String oppara = "";
            if (NetStatus.isNetworkAvailable(pContext)) {
                oppara = "pushname=" + pushname + "&pushid="+ pushid;
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "userbindpushaccount", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }


    /**
     * Returns the books the server lists for recovery into the user's shelf, parsed as a list of
     * LeduBookInfo. No parameters are sent.
     */
    public static ListObjectParsing<LeduBookInfo> GetUserRecoverBooks(Context pContext) {
        ListObjectParsing<LeduBookInfo> result = new ListObjectParsing<LeduBookInfo>();
        try {
            if (NetStatus.isNetworkAvailable(pContext)) {
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "getuserrecoverbooks", null);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, LeduBookInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Fetches the user's current editable profile fields as a UserUpdateInfo before a change is
     * made with UserUpdateInfo below.
     */
    public static ObjectParsing<UserUpdateInfo> GetUserUpdateInfo(Context pContext) {
        ObjectParsing<UserUpdateInfo> result = new ObjectParsing<UserUpdateInfo>();
        try {
            if (NetStatus.isNetworkAvailable(pContext)) {
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "getuserupdateinfo", null);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, UserUpdateInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Submits the profile change and parses the updated UserInfo. The nickname is URL-encoded as
     * UTF-8, so a null nickname throws and yields null; phone, code and password are appended raw.
     */
    public static ObjectParsing<UserInfo> UserUpdateInfo(Context pContext, String nickname, String phone, String verifycode, String userpass) {
        ObjectParsing<UserInfo> result = new ObjectParsing<UserInfo>();
        try {
            String oppara = "";
            if (NetStatus.isNetworkAvailable(pContext)) {
                oppara = "nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&phone=" + phone + "&verifycode="+ verifycode + "&userpass="+ userpass;
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "userupdateinfo", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, UserInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Resets the password from a phone number and verification code. The code is typically first
     * obtained through GetPhoneVerifyCode; this method does not check that.
     */
    public static ObjectParsing<BaseParsing> UserResetPassWord(Context pContext,String phone, String verifycode, String userpass) {
        ObjectParsing<BaseParsing> result = new ObjectParsing<BaseParsing>();
        try {
            String oppara = "";
            if (NetStatus.isNetworkAvailable(pContext)) {
                oppara = "phone=" + phone + "&verifycode="+ verifycode + "&userpass="+ userpass;
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "userresetpassword", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Fetches payment-gift data. userpaygiftpara is a ready-made query fragment supplied by the
     * caller, and it is extended with the app package name and an empty scheme value.
     */
    public static ObjectParsing<UserPayGiftInfo> GetUserPayGiftInfo(Context pContext,String userpaygiftpara){
        ObjectParsing<UserPayGiftInfo> result = new ObjectParsing<UserPayGiftInfo>();
        try {
            String oppara = "";
            if (NetStatus.isNetworkAvailable(pContext)) {
                // When StringUtils.isNotNull rejects the fragment, oppara stays empty and the
                // request goes out with no package or scheme. For example, "money=6" becomes
                // "money=6&package=<app package>&scheme=".
                if(StringUtils.isNotNull(userpaygiftpara)){
                    oppara = userpaygiftpara + "&package=" + LeDuUtil.getPackageName(pContext)+ "&scheme=";
                }
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "getuserpaygiftinfo", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, UserPayGiftInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Reports a payment. The three int values are printed in decimal, and the string values are
     * appended unencoded, so a null pluspara or tradeno is sent as the text "null".
     */
    public static ObjectParsing<UserPayResult> UserPay(Context pContext, int bookid, int paytype,int specialpaytype, String paymoney, String pluspara, String tradeno){
        ObjectParsing<UserPayResult> result = new ObjectParsing<UserPayResult>();
        try {
            String oppara = "";
            if (NetStatus.isNetworkAvailable(pContext)) {
                // For example, bookid 12, paytype 3 and specialpaytype 0 give
                // "bookid=12&paytype=3&specialpaytype=0&paymoney=..." followed by pluspara and
                // tradeno in that order.
                oppara = "bookid=" + bookid + "&paytype=" + paytype + "&specialpaytype="+ specialpaytype + "&paymoney="+ paymoney + "&pluspara="+ pluspara + "&tradeno="+ tradeno;
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "userpay", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, UserPayResult.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Looks up one ShuBiQuanInfo record by its numeric quanId, which is sent as "quanid=<n>".
     */
    public static ObjectParsing<ShuBiQuanInfo> GetUserShuBiQuanInfo(Context ctx,int quanId){
        ObjectParsing<ShuBiQuanInfo> result = new ObjectParsing<ShuBiQuanInfo>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String oppara = "quanid=" + quanId;
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "getusershubiquaninfo", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, ShuBiQuanInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Activates the record whose id is given, using the same "quanid" parameter name as
     * GetUserShuBiQuanInfo; only the status is parsed.
     */
    public static ObjectParsing<BaseParsing> UserActiveShuBiQuan(Context ctx,int quanId){
        ObjectParsing<BaseParsing> result = new ObjectParsing<BaseParsing>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String oppara = "quanid=" + quanId;
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "useractiveshubiquan", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Reports a named point to the server; pointname is sent unencoded, so it must not contain
     * '&', '=' or spaces.
     */
    public static ObjectParsing<BaseParsing> ReportAppComparePoint(Context ctx,String pointname){
        ObjectParsing<BaseParsing> result = new ObjectParsing<BaseParsing>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String oppara = "pointname=" + pointname;
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "reportappcomparepoint", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Fetches UserLuckInfo for a lucktype. UserLuckResult below sends the same single parameter to
     * a different action.
     */
    public static ObjectParsing<UserLuckInfo> GetLuckInfo(Context ctx, int lucktype){
        ObjectParsing<UserLuckInfo> result = new ObjectParsing<UserLuckInfo>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String oppara = "lucktype=" + lucktype;
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "getluckinfo", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, UserLuckInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Requests the outcome for the given lucktype and parses it as a UserLuckResult; the request
     * is identical to GetLuckInfo apart from the action name.
     */
    public static ObjectParsing<UserLuckResult> UserLuckResult(Context ctx, int lucktype){
        ObjectParsing<UserLuckResult> result = new ObjectParsing<UserLuckResult>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String oppara = "lucktype=" + lucktype;
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "userluckresult", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, UserLuckResult.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Binds a phone number to the current account using a verification code. Both values are
     * appended unencoded, and the reply is a plain status.
     */
    public static ObjectParsing<BaseParsing> UserBindPhone(Context pContext, String phone, String verifycode) {
        ObjectParsing<BaseParsing> result = new ObjectParsing<BaseParsing>();
        try {
            String oppara = "";
            if (NetStatus.isNetworkAvailable(pContext)) {
                oppara = "phone=" + phone + "&verifycode=" + verifycode;
                String paraurl = SignUtils.GetRequestUrl(pContext, true, pContext.getString(R.string.UserApi), "userbindphone", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Asks the server to switch accounts, sending no parameters of its own, and parses the reply
     * as a ChangeAccountInfo.
     */
    public static ObjectParsing<ChangeAccountInfo> UserChangeAccount(Context ctx) {
        ObjectParsing<ChangeAccountInfo> result = new ObjectParsing<ChangeAccountInfo>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "userchangeaccount", null);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, ChangeAccountInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Checks for an app update with no parameters, passing false to GetRequestUrl.
     */
    public static ObjectParsing<AppUpdateInfo> GetAppUpdateInfo(Context ctx){
        ObjectParsing<AppUpdateInfo> result = new ObjectParsing<AppUpdateInfo>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String paraurl = SignUtils.GetRequestUrl(ctx, false, ctx.getString(R.string.UserApi), "getappupdateinfo", null);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, AppUpdateInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Fetches the support-contact information as an AppKefuInfo, with no parameters, passing false
     * to GetRequestUrl.
     */
    public static ObjectParsing<AppKefuInfo> GetAppKefuInfo(Context ctx){
        ObjectParsing<AppKefuInfo> result = new ObjectParsing<AppKefuInfo>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String paraurl = SignUtils.GetRequestUrl(ctx, false, ctx.getString(R.string.UserApi), "getappkefuinfo", null);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, AppKefuInfo.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Reports that a notification was shown. The same notifyno value is later passed to
     * ReportNotifyClick if the user taps it.
     */
    public static ObjectParsing<BaseParsing> ReportNotifyDisplay(Context ctx, String notifyno) {
        ObjectParsing<BaseParsing> result = new ObjectParsing<BaseParsing>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String oppara = "notifyno=" + notifyno;
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "reportnotifydisplay", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Reports a notification tap. The request is identical to ReportNotifyDisplay apart from the
     * action name.
     */
    public static ObjectParsing<BaseParsing> ReportNotifyClick(Context ctx, String notifyno) {
        ObjectParsing<BaseParsing> result = new ObjectParsing<BaseParsing>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String oppara = "notifyno=" + notifyno;
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "reportnotifyclick", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Tells the server to stop a category of notifications. notifytype is a string sent unencoded
     * as "notifytype=<value>".
     */
    public static ObjectParsing<BaseParsing> UserIgnoreNotify(Context ctx, String notifytype) {
        ObjectParsing<BaseParsing> result = new ObjectParsing<BaseParsing>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String oppara = "notifytype=" + notifytype;
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "userignorenotify", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Claims the free gift identified by giftno; only success or failure is parsed from the reply.
     */
    public static ObjectParsing<BaseParsing> UserGetFreeGift(Context ctx, String giftno) {
        ObjectParsing<BaseParsing> result = new ObjectParsing<BaseParsing>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String oppara = "giftno=" + giftno;
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "usergetfreegift", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }



    /**
     * Fetches one BookShelfTopRecom using a query fragment that the caller builds in full. para
     * goes to GetRequestUrl untouched, so it may be null or already contain several parameters.
     */
    public static ObjectParsing<BookShelfTopRecom> UserCommonRecom(Context ctx, String para) {
        ObjectParsing<BookShelfTopRecom> result = new ObjectParsing<BookShelfTopRecom>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "usercommonrecom", para);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BookShelfTopRecom.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Claims a ShuBiQuan by its string quanno, unlike GetUserShuBiQuanInfo and
     * UserActiveShuBiQuan, which take an int quanid.
     */
    public static ObjectParsing<BaseParsing> UserGetShuBiQuan(Context ctx, String quanno) {
        ObjectParsing<BaseParsing> result = new ObjectParsing<BaseParsing>();
        try {
            if (NetStatus.isNetworkAvailable(ctx)) {
                String oppara = "quanno=" + quanno;
                String paraurl = SignUtils.GetRequestUrl(ctx, true, ctx.getString(R.string.UserApi), "usergetshubiquan", oppara);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, BaseParsing.class);
            }
        } catch (Exception ex) {
            result = null;
        }
        return result;
    }

    /**
     * Fetches a single FontItem rather than the list returned by GetFontList, passing false to
     * GetRequestUrl with no parameters.
     */
    public static ObjectParsing<FontItem> GetDefaultFont(Context pContext){
        ObjectParsing<FontItem> result = new ObjectParsing<FontItem>();
        try {
            if (NetStatus.isNetworkAvailable(pContext)) {
                String paraurl = SignUtils.GetRequestUrl(pContext, false, pContext.getString(R.string.UserApi), "getdefaultfont", null);
                String json = HttpUtil.getJsonContent(paraurl);
                result.loadjson(json, FontItem.class);
            }
        } catch (Exception ex) {
            // As in every method here, a thrown exception replaces the holder with null, so
            // callers must null-check before reading it.
            result = null;
        }
        return result;
    }

}
