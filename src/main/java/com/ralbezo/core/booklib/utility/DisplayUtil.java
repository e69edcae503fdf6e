/*
 * Screen size in pixels from the display metrics, and dp-to-pixel conversion.
 */
package com.ralbezo.core.booklib.utility;

import android.content.Context;

public class DisplayUtil {
    public static int getWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getSceenHeight(Context ctx) {
        return getHeight(ctx);
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 25 dp at density 1.5 is
        // 37.5, plus 0.5 gives 38.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }
}
