package com.ralbezo.core.booklib.utility;

public class FastClickUtil {
    private static long lastclicktime = 0;

    /**
     * true for a click within 500 ms of the last one.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastclicktime < 500;
        lastclicktime = now;
        return fast;
    }
}
