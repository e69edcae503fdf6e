/*
 * Polls the server for book chapter updates while the service runs. A Timer fires five minutes
 * after the first start and then every two hours, and posts a check message to a Handler when the
 * network is up. The handler starts a thread for the update request. When the server returns code
 * 0 with data, that data comes back as an update message, and another thread passes it to
 * LeduBookInfo.SetBookUpdate. The timer is created once and cancelled in onDestroy; each start
 * only records the latest intent.
 */
package com.ralbezo.core.booklib.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.parser.BaseParsing;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.NetStatus;
import com.ralbezo.core.booklib.webservice.BookDataService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 书籍更新轮询检测服务,2个小时执行一次
 */
public class BookUpdateCheckService extends Service {
    private Context ctx;
    private Timer checktimer = null;// 检测Timer
    /**
     * The last intent the service was started with, kept so stopService can start the service
     * again with it.
     */
    private Intent lastintent = null;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (checktimer != null) {
            checktimer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        lastintent = intent;
        StartNotify();
    }

    private void StartNotify() {
        // The null check means repeated starts never schedule a second task, so there is one timer
        // per service instance.
        if (checktimer == null) {
            checktimer = new Timer();
            // The task runs on the Timer's own thread and only posts a message to the handler. The
            // delay is 5 * 60 * 1000 = 300,000 ms; the period is 2 * 60 * 60 * 1000 = 7,200,000
            // ms.
            checktimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Without network this tick is skipped until the next period, two hours later.
                    if (NetStatus.isNetworkAvailable(ctx))// 检测网络
                    {
                        try {
                            Message msg = new Message();
                            msg.what = CallBack_BookCheck;
                            handle.sendMessage(msg);

                        } catch (Exception ee) {

                        }
                    }
                }
            }, 5 * 60 * 1000, 2 * 60 * 60 * 1000);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastintent = intent;
        // This override does not call super, so onStart is not run from here. Both entry points
        // call StartNotify, and its null check makes repeated calls harmless.
        StartNotify();
        // The system may restart the service after a kill with a null intent.
        return START_STICKY;
    }

    @Override
    public boolean stopService(Intent name) {
        // Starts the service again with the last intent instead of stopping it, and returns false.
        startService(lastintent);
        return false;
    }

    private final int CallBack_BookUpdate = 1;
    private final int CallBack_BookCheck = 2;
    /**
     * Built with the no-argument constructor, so the handler is bound to the looper of the thread
     * that creates the service instance. Its two message codes form a check-then-update chain with
     * the worker threads.
     */
    private Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case CallBack_BookCheck:// 检测书籍更新
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Network call off the handler's thread. A null result, a non-zero
                                // code or null data ends the chain with no update message.
                                ObjectParsing<BaseParsing> result = BookDataService.CheckBookChapterUpdate(ctx);
                                if (result != null && result.getCode() == 0 && result.getData() != null) {
                                    Message msg = new Message();
                                    msg.what = CallBack_BookUpdate;
                                    msg.obj = result.getData();
                                    handle.sendMessage(msg);
                                }
                            }
                        }).start();
                        break;
                    case CallBack_BookUpdate:// 书籍更新
                        final String para = (String) msg.obj;
                        // SetBookUpdate runs on its own thread so the handler's thread is not
                        // blocked by it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LeduBookInfo.SetBookUpdate(ctx, para);
                            }
                        }).start();
                        break;
                    default:
                        break;
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    };

}
