package com.ralbezo.core.booklib.pay;

import android.app.Activity;
import android.os.Handler;

import com.ralbezo.core.booklib.base.CustumApplication;
import com.ralbezo.core.booklib.utility.CustomToAst;

/**
 * Payment for the pay screen and the outcome a screen receives back. The payment provider is a
 * stand-in: no payment service is built in, so every payment answers unpaid unless a test has
 * called SetTestPayAnswer(true).
 */
public class PayUtility {
    private static boolean testpayanswer = false;
    private Activity activity;

    /**
     * For tests only: the answer the payment stand-in gives.
     */
    public static void SetTestPayAnswer(boolean paid) {
        testpayanswer = paid;
    }

    public void InitUtility(Activity activity, Handler handler) {
        this.activity = activity;
    }

    /**
     * Asks the payment provider to take the money; true when it was paid.
     */
    public boolean Pay(String paymoney, String tradeno) {
        return testpayanswer;
    }

    /**
     * "success" is a finished payment: it is announced and the user center is marked for
     * refresh. Any other result is announced as not paid.
     */
    public void HandleWeiXinPayResult(String result) {
        if ("success".equalsIgnoreCase(result)) {
            ((CustumApplication) activity.getApplicationContext()).setUsercenterneedrefresh(true);
            CustomToAst.ShowToast(activity, "支付成功");
        } else {
            CustomToAst.ShowToast(activity, "支付未完成");
        }
    }
}
