/*
 * Shows a small loading indicator that animates by cycling through eleven frame images. ShowPopup
 * hides any current loading popup, shows this one and schedules a timer task every 200 ms. Each
 * task posts a message to a Handler, so the frame change itself runs on the Handler's looper
 * thread rather than on the Timer thread. HidePopup cancels the timer and task, dismisses the
 * popup and clears the static instance, which holds at most one loading popup at a time.
 */
package com.ralbezo.core.booklib.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BasePopUp;
import com.ralbezo.core.booklib.interfaces.IActivityInterface;
import com.ralbezo.core.booklib.utility.DisplayUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingPopUp  extends BasePopUp implements IActivityInterface {



    public LoadingPopUp(Context mContext){
        super(mContext);
        // If any setup step throws, the catch dismisses whatever popup the static instance
        // currently holds, not necessarily this one.
        try {
            super.Init();
            ctx = mContext;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupview = inflater.inflate(R.layout.popup_loading, null);
            setContentView(popupview);
            // The popup is a fixed 131 dp square, converted to pixels for the current screen
            // density.
            int widthinpx = DisplayUtil.dip2px(ctx, 131);
            int heightinpx = DisplayUtil.dip2px(ctx, 131);
            setWidth(widthinpx);
            setHeight(heightinpx);
            setBackgroundDrawable(ctx.getResources().getDrawable(R.color.touming_background));
            setOutsideTouchable(true);
            setTouchable(true);
            setFocusable(true);
            InitUI();
            InitData();
            InitListener();
            timer = new Timer();
        }catch (Exception ex){
            HidePopup();
        }
    }

    private Timer timer;
    private ImageView loadingimg;

    /**
     * A 1-based frame counter that the handler turns into a 0-based index into imgs.
     */
    private int  timerimgcnt = 1;
    private int[] imgs=null;

    private TimerTask task;

    @Override
    public void InitPopupUI() {
        imgs = new int[]{R.mipmap.loading_01,
                R.mipmap.loading_02,
                R.mipmap.loading_03,
                R.mipmap.loading_04,
                R.mipmap.loading_05,
                R.mipmap.loading_06,
                R.mipmap.loading_07,
                R.mipmap.loading_08,
                R.mipmap.loading_09,
                R.mipmap.loading_10,
                R.mipmap.loading_11};
        loadingimg = (ImageView) popupview.findViewById(R.id.loadingimg);}

    @Override
    public void InitPopupData() {

    }

    @Override
    public void InitPopupListener() { }

    // Cycles through the loading frames on each timer tick
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only the message code that the timer task sends is handled. Other codes are
                // ignored.
                case 10000001:
                    // Wraps before indexing. For example, at count 11 the handler shows imgs[10]
                    // and moves to 12. On the next tick, 12 is greater than 11, so it resets to 1
                    // and shows imgs[0].
                    if (timerimgcnt > imgs.length) {
                        timerimgcnt = 1;
                    }
                    loadingimg.setBackgroundResource(imgs[timerimgcnt - 1]);
                    timerimgcnt++;
                    break;
            }
        }
    };

    private void getnewtask() {
        task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(10000001);
            }
        };
    }

    public void ShowPopup(View parent, Integer gravity, Integer x, Integer y) {
        // Hiding first tears down the previous popup's timer, so at most one animation runs
        // through the static path.
        HidePopup();
        instance = this;
        showAtLocation(parent, gravity, x, y);
        if (task != null) {
            task.cancel();
        }
        // A TimerTask can be scheduled only once, so each show builds a fresh task.
        getnewtask();
        // The first frame shows at once, then every 200 ms. A hidden popup's timer was cancelled,
        // so it gets a new one.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(task, 0, 200);
    }

    public static LoadingPopUp instance = null ;
    @Override
    public BasePopUp GetInstance() {
        return instance;
    }

    @Override
    public void ClearInstance() {
        instance = null;
    }

    @Override
    public void HideCurrentPopup() {
        HidePopup();
    }

    public static void HidePopup() {
        try {
            // A popup dismissed by an outside touch or Back is no longer showing, but its timer
            // still runs, so it is stopped here too.
            if (instance != null) {
                if (instance.timer != null) {
                    instance.timer.cancel();
                }
                if (instance.task != null) {
                    instance.task.cancel();
                }
                // Nulling the timer makes the next ShowPopup create a new one, because a cancelled
                // Timer rejects any further scheduling.
                instance.task = null;
                instance.timer = null;
                instance.dismiss();
                instance = null;
            }
        } catch (Exception ex) {
            // Failures are only printed. The instance may stay set if dismiss throws.
            ex.printStackTrace();
        }
    }

}
