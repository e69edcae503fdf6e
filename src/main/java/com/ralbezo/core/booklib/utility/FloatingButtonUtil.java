/*
 * Creates a 60 dp ad image at the top right of the activity's content frame the first time it is
 * needed, and can later hide it or take it out of the view tree. The ad's image is loaded once at
 * creation. Taps pass the ad's recommendation to the CommandHelper.
 */
package com.ralbezo.core.booklib.utility;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.entity.ad.AppAdInfo;
import com.ralbezo.core.booklib.utility.imageloader.ImageLoader;

/**
 * The ad button floating at the right edge of a screen; a tap runs the ad's op.
 */
public class FloatingButtonUtil {
    private final Activity activity;
    private final CommandHelper helper;
    private final AppAdInfo adinfo;
    private ImageView floatview = null;

    public FloatingButtonUtil(Activity activity, CommandHelper helper, AppAdInfo adinfo) {
        this.activity = activity;
        this.helper = helper;
        this.adinfo = adinfo;
    }

    /**
     * Shows the button y pixels from the top; a button already made is only shown again.
     */
    public void createFloatView(int y) {
        // Only the first call builds the view; later calls ignore y and just make it visible,
        // until removeFloatView resets floatview.
        if (floatview == null) {
            floatview = new ImageView(activity);
            // 60 dp is converted to pixels, so the button has the same physical size at any screen
            // density.
            int size = DisplayUtil.dip2px(activity, 60);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.TOP);
            params.topMargin = y;
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatview, params);
            new ImageLoader(activity, true).loadImage(adinfo.getAdImg(), floatview);
            floatview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ad without a recommendation makes the tap do nothing.
                    if (adinfo.getAdRecom() != null) {
                        helper.HandleOp(adinfo.getAdRecom());
                    }
                }
            });
        }
        floatview.setVisibility(View.VISIBLE);
    }

    public void hideFloatView() {
        if (floatview != null) {
            floatview.setVisibility(View.GONE);
        }
    }

    public void removeFloatView() {
        if (floatview != null) {
            ((ViewGroup) floatview.getParent()).removeView(floatview);
            // Clearing the field lets the next createFloatView build and place a fresh button.
            floatview = null;
        }
    }
}
