package com.ralbezo.core.booklib.utility;

import android.os.Build;

public class SystemUtil {
    /**
     * "sys_miui" on Xiaomi phones, "sys_other" elsewhere.
     */
    public static String getPhoneSystem() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ? "sys_miui" : "sys_other";
    }
}
