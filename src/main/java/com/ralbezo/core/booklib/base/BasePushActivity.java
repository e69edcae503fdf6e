/*
 * Listens for AppNotifyInfo events only between onStart and onStop, so only a screen that is
 * visible shows the dialog. The op on OK goes through CommandHelper with this screen as its
 * context.
 */
package com.ralbezo.core.booklib.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ralbezo.core.booklib.entity.AppNotifyInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A screen that, while started, shows the push messages posted on EventBus: their title and text,
 * and OK runs the message's op and reports the click.
 */
public class BasePushActivity extends Activity {
    @Override
    protected void onStart() {
        super.onStart();
        // Paired with unregister in onStop, so each start has one registration and a stopped
        // screen gets no events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Push ops run against the screen resumed most recently.
        CustumApplication.TopContext = this;
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyEvent(final AppNotifyInfo notifyinfo) {
        new AlertDialog.Builder(this)
                .setTitle(notifyinfo.getNotifyTitle())
                .setMessage(notifyinfo.getNotifyText())
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A notice without an op only closes on OK, and no click is reported.
                        if (notifyinfo.getNotifyRecom() != null) {
                            // Passes no handler; the ops HandleOp can run do not use one.
                            new CommandHelper(BasePushActivity.this, null).HandleOp(notifyinfo.getNotifyRecom());
                            AppNotifyInfo.ReportNotificationClick(BasePushActivity.this, notifyinfo.getNotifyNO());
                        }
                    }
                }).show();
    }
}
