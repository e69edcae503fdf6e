/*
 * STAND-IN for Umeng analytics, which no public registry serves: nothing is sent anywhere; the
 * signed-in user id is only recorded.
 */
package com.umeng.analytics;

public class MobclickAgent {
    private static String profileid = null;

    public static void onProfileSignIn(String userId) {
        profileid = userId;
    }
}
