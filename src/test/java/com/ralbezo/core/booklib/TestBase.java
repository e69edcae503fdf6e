package com.ralbezo.core.booklib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralbezo.core.booklib.activity.BookReadActivity;
import com.ralbezo.core.booklib.base.CustumApplication;
import com.ralbezo.core.booklib.service.BackGroundDataService;
import com.ralbezo.core.booklib.utility.FastClickUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/**
 * Each test runs against a fresh API server stand-in and starts without the screens and clicks
 * an earlier test left in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    protected ApiServer server;
    protected CustumApplication app;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.Start();
        app = (CustumApplication) RuntimeEnvironment.getApplication();
        CustumApplication.TopContext = null;
        BookReadActivity.instance = null;
        AllowNextClick();
    }

    /** Makes the next click count even when one came less than 500 ms before (FastClickUtil). */
    protected static void AllowNextClick() throws Exception {
        java.lang.reflect.Field last = FastClickUtil.class.getDeclaredField("lastclicktime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    /** Starts the background service as the first-run screen does. */
    protected void RunBackGroundService() {
        BackGroundDataService service = Robolectric.buildService(BackGroundDataService.class).create().get();
        service.onStart(new Intent(app, BackGroundDataService.class), 1);
    }

    @After
    public void stopServer() {
        server.Stop();
    }

    /** Lets background work and the main looper run until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
