/*
 * Runs start-up work on background threads each time the service is started. It auto-logs the user
 * in, seeds an empty bookshelf from the server, caches the bookshelf top recommendations,
 * pre-fetches and caches the common index pages and ad data, and initialises push. Each job runs
 * on its own new thread with no order between them. The jobs share their results through the
 * CustumApplication instance and LocalData. The threads read ctx, which only onCreate sets. A
 * failed job leaves its cached values as they were, except the ad entries, which are cleared.
 */
package com.ralbezo.core.booklib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralbezo.core.booklib.base.CustumApplication;
import com.ralbezo.core.booklib.cache.IndexDataCache;
import com.ralbezo.core.booklib.db.LocalData;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.ad.AppAdInfo;
import com.ralbezo.core.booklib.entity.ad.AppSettingAdInfo;
import com.ralbezo.core.booklib.entity.sc.IndexData;
import com.ralbezo.core.booklib.entity.user.AutoLoginResultInfo;
import com.ralbezo.core.booklib.parser.ListObjectParsing;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.NetStatus;
import com.ralbezo.core.booklib.utility.SettingValue;
import com.ralbezo.core.booklib.utility.StringUtils;
import com.ralbezo.core.booklib.utility.SystemUtil;
import com.ralbezo.core.booklib.webservice.AdDataService;
import com.ralbezo.core.booklib.webservice.BookDataService;
import com.ralbezo.core.booklib.webservice.SCDataService;
import com.ralbezo.core.booklib.webservice.UserDataService;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 应用启动后台缓存数据服务
 */
public class BackGroundDataService extends Service {
    /**
     * Set to the service itself in onCreate and used as the Context by every background thread.
     */
    private Context ctx;
    private final String TAG = "BackGroundDataService";
    private CustumApplication application = null;
    /**
     * Service class passed to PushManager.initialize when the Getui path is chosen.
     */
    private Class userPushService = GetuiPushService.class;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
        application = (CustumApplication) this.getApplicationContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every start command reaches this callback, so each start launches all the jobs again, with
     * their network requests.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // 启动自动登录
        application = (CustumApplication) this.getApplicationContext();
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking network call, which is why it runs on its own thread.
                    ObjectParsing<AutoLoginResultInfo> autologinresult = UserDataService.UserAutoLogin(ctx, application.GetAutoLoginOpenSite(ctx));
                    // The login counts only if a user ID is present and is not "0" (compared
                    // ignoring case). Any other result leaves the application's user state
                    // unchanged.
                    if (autologinresult != null && autologinresult.getData() != null && autologinresult.getData().getUserInfo() != null && StringUtils.isNotNull(autologinresult.getData().getUserInfo().getUserID())
                            && !autologinresult.getData().getUserInfo().getUserID().equalsIgnoreCase("0")) {
                        application.setUserRecom(autologinresult.getData().getUserRecom());
                        application.SetUserInfo(autologinresult.getData().getUserInfo());
                        // A null or non-numeric changdu value is caught here after user recom and
                        // info are already set. The URL and the analytics sign-in are then
                        // skipped. The value is the window's seconds left from now.
                        try {
                            // Example: "3600" gives an end time 3600 * 1000 = 3,600,000 ms after
                            // the current time.
                            application.setChangDuEndTime(System.currentTimeMillis() + Long.parseLong(autologinresult.getData().getChangduSeconds()) * 1000);
                            application.setChangDuURL(autologinresult.getData().getChangduURL());
                            MobclickAgent.onProfileSignIn(autologinresult.getData().getUserInfo().getUserID());
                        } catch (NumberFormatException ex) {
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 本地书架为空时获取在线书源
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!SettingValue.clienttype.equalsIgnoreCase("book")) {// 单本书不执行下面的代码
                        List<LeduBookInfo> shelfbooks = LeduBookInfo.GetBookInfoList(ctx, 0);
                        // Seeding happens only when the local shelf has no books; a shelf with any
                        // book is left alone.
                        if (shelfbooks.size() == 0) {
                            String bookid = "0";
                            // bookid stays "0" when GetBookId throws NumberFormatException; any
                            // other exception ends this thread.
                            try {
                                bookid = application.GetBookId(ctx);
                            } catch (NumberFormatException ex) {
                            }
                            ListObjectParsing<LeduBookInfo> initdata = BookDataService.GetBookShelfData(ctx, bookid);// 获取在线书源
                            List<LeduBookInfo> initbooks = new ArrayList<LeduBookInfo>();
                            if (initdata != null && initdata.getData() != null)
                                initbooks.addAll(initdata.getData());
                            // Books are saved from last to first, each stamped with a new Date.
                            // The first book in the server's list is saved last and gets the
                            // latest or an equal read date: for [A,B,C], C is stamped first and A
                            // last. A failed save is logged and the loop goes on.
                            for (int i = initbooks.size() - 1; i >= 0; i--) {
                                LeduBookInfo book = initbooks.get(i);
                                try {
                                    book.setLastReadDate(new Date());
                                    book.SaveToDB(ctx);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
        }
        // 缓存书架顶部推荐数据
        try {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // With no network, the top recommendations already stored stay as they are.
                    if (NetStatus.isNetworkAvailable(ctx)) {
                        ListObjectParsing<BookShelfTopRecom> parsing = UserDataService.GetBookShelfTopRecom(ctx);
                        // Only a response with code 0 and at least one entry replaces the list; it
                        // is written both to LocalData and to the application instance.
                        if (parsing != null && parsing.getCode() == 0 && parsing.getData() != null && parsing.getData().size() > 0) {
                            LocalData.getInstance(ctx).SetBookShelfTopRecomList(parsing.getData());
                            application.setBookShelfTopRecoms(parsing.getData());
                        }
                    }
                }
            }).start();
        } catch (Exception e) {
        }
        // 执行预请求
        try {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The pages below are fetched one after another on this thread. A null
                    // response or null data only skips that page and does not stop the ones after
                    // it.
                    IndexDataCache<IndexData> cachehelper = new IndexDataCache<IndexData>(ctx, "indexdata");
                    String readsex1oppara = "listtype=v4.index&readsex=1";
                    String readsex2oppara = "listtype=v4.index&readsex=2";
                    String readsex4oppara = "listtype=v4.index&readsex=4";
                    // The rank, end, class and search queries embed the reader's current readsex
                    // value. The three index queries fix readsex at 1, 2 and 4.
                    String rankoppara = "listtype=v4.rankindex&readsex=" + application.getReadsex(ctx);
                    String endoppara = "listtype=v4.end&readsex=" + application.getReadsex(ctx);
                    String classoppara = "listtype=v4.classindex&readsex=" + application.getReadsex(ctx);
                    String searchoppara = "listtype=v4.search&readsex=" + application.getReadsex(ctx);
                    String usercenterslidemenu = "listtype=v4.usercenter&cache=false&mode=slidemenu";
                    String usercenter = "listtype=v4.usercenter&cache=false";

                    ObjectParsing<IndexData> parsing = SCDataService.GetCommonPage(ctx, readsex1oppara);
                    if (parsing != null && parsing.getData() != null) {
                        // Each page is cached under "commonpage" with its query string. It is also
                        // placed in the application's indexdataprepare map under a fixed key.
                        cachehelper.CacheIndexData("commonpage", readsex1oppara, parsing.getData(), 1);
                        application.getIndexdataprepare().put("commonpage_listtype=readsex1.index", parsing.getData());
                    }
                    ObjectParsing<IndexData> parsingreadsex2 = SCDataService.GetCommonPage(ctx, readsex2oppara);
                    if (parsingreadsex2 != null && parsingreadsex2.getData() != null) {
                        cachehelper.CacheIndexData("commonpage", readsex2oppara, parsingreadsex2.getData(), 1);
                        application.getIndexdataprepare().put("commonpage_listtype=readsex2.index", parsingreadsex2.getData());
                    }
                    ObjectParsing<IndexData> parsingreadsex3 = SCDataService.GetCommonPage(ctx, readsex4oppara);
                    if (parsingreadsex3 != null && parsingreadsex3.getData() != null) {
                        cachehelper.CacheIndexData("commonpage", readsex4oppara, parsingreadsex3.getData(), 1);
                        // The readsex=4 page is put in the map under the key ending
                        // "readsex3.index", so a lookup for this page must use that key.
                        application.getIndexdataprepare().put("commonpage_listtype=readsex3.index", parsingreadsex3.getData());
                    }
                    ObjectParsing<IndexData> parsingrank = SCDataService.GetCommonPage(ctx, rankoppara);
                    if (parsingrank != null && parsingrank.getData() != null) {
                        cachehelper.CacheIndexData("commonpage", rankoppara, parsingrank.getData(), 1);
                        application.getIndexdataprepare().put("commonpage_listtype=rankindex", parsingrank.getData());
                    }
                    ObjectParsing<IndexData> parsingend = SCDataService.GetCommonPage(ctx, endoppara);
                    if (parsingend != null && parsingend.getData() != null) {
                        cachehelper.CacheIndexData("commonpage", endoppara, parsingend.getData(), 1);
                        application.getIndexdataprepare().put("commonpage_listtype=endindex", parsingend.getData());
                    }
                    ObjectParsing<IndexData> parsingclass = SCDataService.GetCommonPage(ctx, classoppara);
                    if (parsingclass != null && parsingclass.getData() != null) {
                        cachehelper.CacheIndexData("commonpage", classoppara, parsingclass.getData(), 1);
                        application.getIndexdataprepare().put("commonpage_listtype=classindex", parsingclass.getData());
                    }
                    ObjectParsing<IndexData> parsingsearch = SCDataService.GetCommonPage(ctx, searchoppara);
                    if (parsingsearch != null && parsingsearch.getData() != null) {
                        cachehelper.CacheIndexData("commonpage", searchoppara, parsingsearch.getData(), 1);
                        application.getIndexdataprepare().put("commonpage_listtype=searchindex", parsingsearch.getData());
                    }
                    // 用户中心
                    ObjectParsing<IndexData> parsingusercenterslidemenu = SCDataService.GetCommonPage(ctx, usercenterslidemenu);
                    if (parsingusercenterslidemenu != null && parsingusercenterslidemenu.getData() != null) {
                        cachehelper.CacheIndexData("commonpage", usercenterslidemenu, parsingusercenterslidemenu.getData(), 1);
                        // The slide-menu variant of the user center is the one put in the map as
                        // "commonpage_listtype=usercenter".
                        application.getIndexdataprepare().put("commonpage_listtype=usercenter", parsingusercenterslidemenu.getData());
                    }
                    ObjectParsing<IndexData> parsingusercenter = SCDataService.GetCommonPage(ctx, usercenter);
                    if (parsingusercenter != null && parsingusercenter.getData() != null) {
                        // The full user center page is only cached; it is not put in the
                        // indexdataprepare map.
                        cachehelper.CacheIndexData("commonpage", usercenter, parsingusercenter.getData(), 1);
                    }
                    ObjectParsing<AppAdInfo> parsingad = AdDataService.GetRightFloatAd(ctx);
                    // Unlike the pages above, the ad entry is overwritten on every run. A failed
                    // request or a non-zero code stores null, which clears any ad kept from
                    // before.
                    if (parsingad != null && parsingad.getCode() == 0 && parsingad.getData() != null) {
                        LocalData.getInstance(ctx).SetAdInfo(parsingad.getData());
                    } else {
                        LocalData.getInstance(ctx).SetAdInfo(null);
                    }
                    // 设置广告
                    ObjectParsing<AppSettingAdInfo> appsettingparsing = AdDataService.GetSettingAd(ctx, false);
                    // Same rule for the setting ad: code 0 with data stores it, and anything else
                    // stores null.
                    if (appsettingparsing != null && appsettingparsing.getCode() == 0 && appsettingparsing.getData() != null) {
                        LocalData.getInstance(ctx).SetSettingAdInfo(appsettingparsing.getData());
                    } else {
                        LocalData.getInstance(ctx).SetSettingAdInfo(null);
                    }
                }

            }).start();
        } catch (Exception e) {
        }
        // 启用push服务
        this.InitPush();
    }

    /**
     * 初始化Push
     */
    private void InitPush() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Single-book builds always use Getui. Other builds use Xiaomi push only when
                    // SystemUtil reports "sys_miui", and Getui otherwise.
                    if (!application.IsSingleBook(ctx)) {
                        if (SystemUtil.getPhoneSystem().equalsIgnoreCase("sys_miui")) {
                            InitMIPush();
                        } else {
                            InitGetuiPush();
                        }
                    } else {
                        InitGetuiPush();
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * Registers with the app ID and key supplied by the application. The register result comes
     * back through a PushMessageReceiver callback; MiPushReceiver's onReceiveRegisterResult
     * handles it by binding the ID.
     */
    private void InitMIPush() {
        //小米推送
        MiPushClient.registerPush(ctx, application.GetMiPushAppId(ctx), application.GetMiPushKey(ctx));
    }

    /**
     * Initialises the Getui client with userPushService, then registers GetuiIntentService as its
     * intent service.
     */
    private void InitGetuiPush() {
        //个推
        PushManager.getInstance().initialize(ctx, userPushService);
        PushManager.getInstance().registerPushIntentService(ctx, GetuiIntentService.class);
    }
}
