/*
 * Tests for the first-run and background paths. They cover ChooseSexActivity saving the reading
 * sex, the login and cache seeding done by BackGroundDataService, push binding, notifications
 * delivered through MiPushClient and PushManager, and BookUpdateCheckService marking books that
 * have new chapters. Results are read back from SettingHelper, LeduBookInfo, the app object, the
 * local setting table and the reports the test server records. NOTIFY is a format template whose
 * only placeholder is PushType, so one payload serves both message kinds.
 */
package com.ralbezo.core.booklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.activity.BookPageActivity;
import com.ralbezo.core.booklib.activity.ChooseSexActivity;
import com.ralbezo.core.booklib.activity.MainActivity;
import com.ralbezo.core.booklib.cache.IndexDataCache;
import com.ralbezo.core.booklib.cache.SettingHelper;
import com.ralbezo.core.booklib.db.LocalData;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.sc.IndexData;
import com.ralbezo.core.booklib.service.BackGroundDataService;
import com.ralbezo.core.booklib.service.BookUpdateCheckService;
import com.igexin.sdk.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class FirstRunPushTest extends TestBase {
    /**
     * PushType "1" makes the recommendation open a book page, and "2" shows NotifyText in a
     * dialog, as the notification test checks.
     */
    private static final String NOTIFY = "{\"NotifyNO\":\"n7\",\"NotifyTitle\":\"新书推荐\",\"NotifyText\":\"春风不度已完本\","
            + "\"PushType\":\"%s\",\"NotifyRecom\":{\"RecomOp\":\"bookpage\",\"OpPara\":\"booktype=2&bookid=7\"}}";

    @Test
    public void choosingASexSavesItStartsTheServiceAndOpensTheMainScreen() {
        // Clearing first makes getNextStartedService return the service started by the click, not
        // one started earlier, such as the update check service.
        shadowOf(app).clearStartedServices();
        for (int id : new int[]{R.id.btn_man, R.id.btn_girl}) {
            // Each button needs a fresh activity because a click finishes the screen.
            ChooseSexActivity choose = Robolectric.buildActivity(ChooseSexActivity.class).setup().get();
            choose.findViewById(id).performClick();
            // btn_man stores "1" and btn_girl stores "2".
            assertEquals(id == R.id.btn_man ? "1" : "2", SettingHelper.GetSettingValue(app, "sex", ""));
            assertEquals(BackGroundDataService.class.getName(), shadowOf(choose).getNextStartedService().getComponent().getClassName());
            assertEquals(MainActivity.class.getName(), shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
            assertTrue(choose.isFinishing());
        }
    }

    @Test
    public void backgroundServiceLogsInSeedsTheShelfCachesPagesAndBindsGetui() throws Exception {
        // Sex "1" turns up as readsex=1 in the rank page's cache key checked below.
        SettingHelper.SetSettingValue(app, "sex", "1");
        RunBackGroundService();
        // Login sets the changdu base URL and user id 20001.
        waitFor(() -> "http://127.0.0.1:18266/api/vip/".equals(app.getChangDuURL()));
        assertEquals("20001", app.GetUserInfo(app).getUserID());
        waitFor(() -> LeduBookInfo.GetBookInfoList(app, 0).size() == 1);
        assertEquals("青云剑歌", LeduBookInfo.GetBookInfoList(app, 0).get(0).getBookName());
        // Prepared pages are keyed by page type, an underscore and the query.
        waitFor(() -> app.getIndexdataprepare().containsKey("commonpage_listtype=usercenter"));
        assertEquals("精选", app.getIndexdataprepare().get("commonpage_listtype=readsex3.index").getTitle());
        // The disk cache named "indexdata" is looked up with the page type and the query
        // separately.
        IndexData cached = new IndexDataCache<IndexData>(app, "indexdata").GetCacheData("commonpage", "listtype=v4.rankindex&readsex=1");
        assertEquals("排行", cached.getTitle());
        waitFor(() -> app.GetAppAdInfo(app) != null);
        waitFor(() -> {
            // try-with-resources closes the cursor on every poll, including polls that find no
            // row.
            try (Cursor c = LocalData.getInstance(app).getReadableDatabase().rawQuery("SELECT value FROM setting WHERE name = ?", new String[]{"bookshelftoprecom"})) {
                return c.moveToFirst() && c.getString(0).contains("bookid=7");
            }
        });
        waitFor(() -> server.Reports("pushbind").size() == 1);
        // With the default manufacturer the bind report names getuiv2.
        assertEquals("getuiv2", server.Reports("pushbind").get(0).get("pushname"));

        server.Stop();
        java.util.List<Throwable> crashes = Collections.synchronizedList(new java.util.ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any uncaught exception from any thread is collected instead of ending the run; the old
        // handler is put back in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The second run has the server stopped, and the one-second sleep gives the background
            // work time to fail.
            RunBackGroundService();
            Thread.sleep(1000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void xiaomiRegisterResultBindsTheRegId() throws Exception {
        // With this manufacturer set, the bind goes through the MiPush channel instead.
        ShadowBuild.setManufacturer("Xiaomi");
        RunBackGroundService();
        waitFor(() -> server.Reports("pushbind").size() == 1);
        assertEquals("xiaomiv2", server.Reports("pushbind").get(0).get("pushname"));
        // The reported pushid begins with the MiPush app id.
        assertTrue(server.Reports("pushbind").get(0).get("pushid").startsWith(app.GetMiPushAppId(app)));
    }

    @Test
    public void notificationsOpenTheirBookPageFromTheFirstRunScreenAndPassThroughShowsOnIt() throws Exception {
        // The first-run screen is in front, so notification clicks start activities from it.
        ChooseSexActivity open = Robolectric.buildActivity(ChooseSexActivity.class).setup().get();
        MiPushClient.deliver(app, "clicked", new MiPushMessage("", Collections.singletonMap("data", String.format(NOTIFY, "1"))));
        PushManager.getInstance().initialize(app, com.ralbezo.core.booklib.service.GetuiPushService.class);
        PushManager.getInstance().registerPushIntentService(app, com.ralbezo.core.booklib.service.GetuiIntentService.class);
        // The same type-1 payload is sent through both channels; the PushManager copy is wrapped
        // in a {"data":...} object.
        PushManager.getInstance().deliverMessage(("{\"data\":" + String.format(NOTIFY, "1") + "}").getBytes("UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
        // One book page intent per channel, both with book 7's oppara.
        for (int i = 0; i < 2; i++) {
            Intent page = shadowOf(open).getNextStartedActivity();
            assertEquals(BookPageActivity.class.getName(), page.getComponent().getClassName());
            assertEquals("booktype=2&bookid=7", page.getStringExtra("oppara"));
        }
        // Each click is reported, two in total, and the report carries NotifyNO as notifyno.
        waitFor(() -> server.Reports("notifyclick").size() == 2);
        assertEquals("n7", server.Reports("notifyclick").get(1).get("notifyno"));

        // Type 2 does not open a page; it shows an AlertDialog whose message is NotifyText.
        PushManager.getInstance().deliverMessage(("{\"data\":" + String.format(NOTIFY, "2") + "}").getBytes("UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("春风不度已完本", shadowOf(dialog).getMessage().toString());

        // A plain-text payload and a data object holding only a title and text are delivered; only
        // the latest dialog is checked.
        PushManager.getInstance().deliverMessage("新书推荐".getBytes("UTF-8"));
        PushManager.getInstance().deliverMessage("{\"data\":{\"NotifyTitle\":\"公告\",\"NotifyText\":\"今晚维护\"}}".getBytes("UTF-8"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今晚维护", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void updateCheckMarksTheBooksWithNewChapters() throws Exception {
        // The app has already started the update check service before the test does anything.
        assertEquals(BookUpdateCheckService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        for (String id : new String[]{"5", "7"}) {
            LeduBookInfo book = new LeduBookInfo();
            book.setBookID(id);
            book.setBookType("2");
            book.SaveToDB(app);
        }
        // startCommand(0, 1) passes flags 0 and start id 1.
        BookUpdateCheckService service = Robolectric.buildService(BookUpdateCheckService.class).create().startCommand(0, 1).get();
        // The private handle field is read by reflection, and message 2 is sent on it to set off
        // the check.
        java.lang.reflect.Field handle = BookUpdateCheckService.class.getDeclaredField("handle");
        handle.setAccessible(true);
        ((Handler) handle.get(service)).sendEmptyMessage(2);
        waitFor(() -> LeduBookInfo.GetBookInfo(app, "5").getIsUpdate() == 1);
        // The request lists each id followed by ';', and the assertion accepts either order.
        assertTrue(server.requests.stream().anyMatch(r -> r.contains("booksinfo=5;7;") || r.contains("booksinfo=7;5;")));
        // Only book 5 is marked as updated; book 7 keeps 0.
        assertEquals(0, LeduBookInfo.GetBookInfo(app, "7").getIsUpdate());
    }
}
