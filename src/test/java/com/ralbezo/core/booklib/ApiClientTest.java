/*
 * Exercises the webservice classes against the server that TestBase runs, through the same static
 * calls the app uses. One test checks that every call gets a parsed answer with code 0, and that a
 * few answers carry the expected data. The other tests check that a server error code and message
 * pass through unchanged, that an offline device gets an unloaded parser, and that a stopped
 * server makes the calls return null.
 */
package com.ralbezo.core.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.book.BookChapter;
import com.ralbezo.core.booklib.entity.sc.IndexData;
import com.ralbezo.core.booklib.entity.user.AppKefuInfo;
import com.ralbezo.core.booklib.parser.BaseParsing;
import com.ralbezo.core.booklib.parser.ListObjectParsing;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.webservice.AdDataService;
import com.ralbezo.core.booklib.webservice.BookDataService;
import com.ralbezo.core.booklib.webservice.SCDataService;
import com.ralbezo.core.booklib.webservice.UserDataService;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ApiClientTest extends TestBase {
    @Test
    public void everyServiceCallGetsAParsedAnswer() {
        Context c = app;
        // Answers are gathered first and checked afterwards. A call that throws stops the test
        // before any check, while a bad answer is reported by its index in this list.
        List<BaseParsing> answers = new ArrayList<BaseParsing>();
        answers.add(UserDataService.UserPay(c, 5, 1, 0, "10", "usercenter", "T1"));
        answers.add(BookDataService.GetBookPriceInfo(c, "5", "503"));
        answers.add(BookDataService.UserBuyBook(c, "5", "503", "1"));
        answers.add(BookDataService.GetBookChapterInfo(c, "5", "0", ""));
        answers.add(BookDataService.GetBookChapterDownInfo(c, "5", "501"));
        answers.add(BookDataService.GetBookChapterList(c, "5", true));
        answers.add(BookDataService.GetBookDownInfo(c, "5"));
        answers.add(BookDataService.UserBuyBookDownload(c, "7", "all"));
        answers.add(BookDataService.GetBookDownData(c, "5"));
        answers.add(BookDataService.GetUserRecommendBook(c, "1", "5", "2"));
        answers.add(BookDataService.GetBookShelfData(c, "0"));
        answers.add(BookDataService.ReportBookChapterRead(c, "5", "501"));
        answers.add(BookDataService.UserReportReadTime(c, "5", 60));
        answers.add(BookDataService.AddBookComment(c, "5", "0", "好看"));
        answers.add(BookDataService.UserReportDownBookSuccess(c, "5"));
        answers.add(SCDataService.GetCommonPage(c, "listtype=v4.index&readsex=1"));
        answers.add(SCDataService.GetTabList(c, "listtype=v4.tab&readsex=1"));
        answers.add(AdDataService.GetRightFloatAd(c));
        answers.add(AdDataService.GetSettingAd(c, false));
        answers.add(UserDataService.GetFontList(c));
        answers.add(UserDataService.GetBookShelfTopRecom(c));
        answers.add(UserDataService.UserAutoLogin(c, "android"));
        answers.add(UserDataService.UserRegister(c, 0, "", "", ""));
        answers.add(UserDataService.UserLogin(c, 2, "reader", "e10adc3949ba59abbe56e057f20f883e"));
        answers.add(UserDataService.GetPhoneVerifyCode(c, "13900000001", "1"));
        answers.add(UserDataService.UserFeedBack(c, "", "", "很好用"));
        answers.add(UserDataService.GetSplashInfo(c));
        answers.add(UserDataService.UserBindPushAccount(c, "getuiv2", "cid1"));
        answers.add(UserDataService.GetUserRecoverBooks(c));
        answers.add(UserDataService.GetUserUpdateInfo(c));
        answers.add(UserDataService.GetUserPayGiftInfo(c, "payscene=usercenter"));
        answers.add(UserDataService.GetUserShuBiQuanInfo(c, 1));
        answers.add(UserDataService.UserActiveShuBiQuan(c, 1));
        answers.add(UserDataService.ReportAppComparePoint(c, "start"));
        answers.add(UserDataService.GetLuckInfo(c, 1));
        answers.add(UserDataService.UserLuckResult(c, 1));
        answers.add(UserDataService.UserChangeAccount(c));
        answers.add(UserDataService.GetAppUpdateInfo(c));
        answers.add(UserDataService.GetAppKefuInfo(c));
        answers.add(UserDataService.ReportNotifyDisplay(c, "n1"));
        answers.add(UserDataService.ReportNotifyClick(c, "n1"));
        answers.add(UserDataService.UserIgnoreNotify(c, "1"));
        answers.add(UserDataService.UserGetFreeGift(c, "NEWUSER"));
        answers.add(UserDataService.UserCommonRecom(c, "bookid=5"));
        answers.add(UserDataService.UserGetShuBiQuan(c, "WELCOME100"));
        answers.add(UserDataService.GetDefaultFont(c));
        // Index i counts from 0 in the order of the add calls above; for example, "call 17" is
        // GetRightFloatAd.
        for (int i = 0; i < answers.size(); i++) {
            // A null answer means the service caught an exception, such as a failed request.
            assertNotNull("call " + i, answers.get(i));
            // The server's message goes into the failure text, so a non-zero code explains itself.
            assertEquals("call " + i + ": " + answers.get(i).getMessage(), 0, answers.get(i).getCode());
        }
        ObjectParsing<IndexData> page = SCDataService.GetCommonPage(c, "listtype=v4.bookpage&booktype=2&bookid=5&readsex=1");
        assertEquals("青云剑歌", page.getData().getTitle());
        ListObjectParsing<BookShelfTopRecom> recoms = UserDataService.GetBookShelfTopRecom(c);
        assertEquals("bookpage", recoms.getData().get(0).getRecomOp());
        // The same chapter request as one in the list, so the server must answer it the same way
        // on a second call.
        ObjectParsing<BookChapter> chapter = BookDataService.GetBookChapterInfo(c, "5", "0", "");
        assertEquals("501", chapter.getData().getChapterID());
    }

    @Test
    public void badInputGetsTheServersCodeAndMessage() {
        // The verify-code request comes first; only the reset's answer is checked.
        UserDataService.GetPhoneVerifyCode(app, "13800000000", "2");
        // Code 1 and the message come from the server, and the service passes both through
        // unchanged.
        ObjectParsing<BaseParsing> reset = UserDataService.UserResetPassWord(app, "13800000000", "000000x", "abc");
        assertEquals(1, reset.getCode());
        assertEquals("验证码错误", reset.getMessage());
        // An unknown book id still yields a parsed answer that carries the server's own message.
        assertEquals("书籍不存在", SCDataService.GetCommonPage(app, "listtype=v4.bookpage&bookid=404").getMessage());
    }

    @Test
    public void offlineGivesAnUnloadedParser() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's shadow clears the active network, so NetStatus reports offline and no
        // request is made.
        shadowOf(cm).setActiveNetworkInfo(null);
        ObjectParsing<AppKefuInfo> kefu = UserDataService.GetAppKefuInfo(app);
        // The service returns its parser untouched, whose code is -1 and whose data is null.
        assertEquals(-1, kefu.getCode());
        assertNull(kefu.getData());
    }

    @Test
    public void serverDownGivesNull() {
        // Stopping the server makes each request throw, and the services turn that into null
        // rather than a parser.
        server.Stop();
        assertNull(UserDataService.GetAppKefuInfo(app));
        assertNull(BookDataService.GetBookShelfData(app, "0"));
    }
}
