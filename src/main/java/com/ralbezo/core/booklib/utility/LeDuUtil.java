/*
 * Small helpers shared by the screens: query-string splitting with defaulted lookups, and a device
 * id created once and kept in the settings. There are also device and app details, MD5 hex hashing
 * for passwords, dialling, clipboard copying, a foreground check and a bounded substring.
 */
package com.ralbezo.core.booklib.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ralbezo.core.booklib.cache.SettingHelper;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class LeDuUtil {
    /**
     * Splits "k=v&k=v" (with the given separator) into a map. An entry without "=" maps to "".
     */
    public static HashMap<String, String> GetPara(String query, String separator) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Pattern.quote makes the separator literal, so "|" splits on that character rather than
        // acting as a regex.
        for (String item : query.split(java.util.regex.Pattern.quote(separator))) {
            int pos = item.indexOf('=');
            // pos > 0 requires a non-empty key: "a=1&b&=2" gives a→1 and b→"", while "=2" is
            // dropped; a repeated key keeps its last value.
            if (pos > 0) {
                map.put(item.substring(0, pos), item.substring(pos + 1));
            } else if (item.length() > 0) {
                map.put(item, "");
            }
        }
        return map;
    }

    public static int GetParaValue(HashMap<String, String> map, String key, int defaultvalue) {
        try {
            // A missing key (null) or a non-number such as "12a" makes parseInt throw, which
            // yields the default.
            return Integer.parseInt(map.get(key));
        } catch (Exception e) {
            return defaultvalue;
        }
    }

    public static String GetParaValue(HashMap<String, String> map, String key, String defaultvalue) {
        String value = map.get(key);
        return value == null ? defaultvalue : value;
    }

    /**
     * The id this device is known by: made once and then kept in the settings.
     */
    public static synchronized String GetIMEI(Context ctx) {
        String imei = SettingHelper.GetSettingValue(ctx, "imei", "");
        // An empty stored value means there is no id yet: the first call takes 15 hex characters
        // of a random UUID and stores them, and later calls return the stored id.
        if (imei.equals("")) {
            imei = UUID.randomUUID().toString().replace("-", "").substring(0, 15);
            SettingHelper.SetSettingValue(ctx, "imei", imei);
        }
        return imei;
    }

    public static String getMediaCode(Context ctx) {
        return SettingValue.mediacode;
    }

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isMobile(String phone) {
        // Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more; null gives
        // false.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static String getMD5Str(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, so the
                // result is 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Java platforms must provide UTF-8 and MD5, so the checked exceptions are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the dialler with the number filled in.
     */
    public static void CallPhoneAction(Activity activity, String tel) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    public static void Copystr(Context ctx, String text) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        CustomToAst.ShowToast(ctx, "已复制：" + text);
    }

    public static boolean isRunningForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only the process named like the package is checked; when none matches or the
                // list is null, the answer is false.
                if (process.processName.equals(ctx.getPackageName())) {
                    return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * The characters from start to end, or fewer when the text is shorter.
     */
    public static String GetSubString(String s, int start, int end) {
        // Both bounds are clamped to the length, e.g. "abc" with 1 and 10 gives "bc"; a start
        // greater than the clamped end still throws.
        return s.substring(Math.min(start, s.length()), Math.min(end, s.length()));
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }
}
