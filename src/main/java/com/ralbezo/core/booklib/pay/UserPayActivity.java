/*
 * Loads the offer for the scene in "para" on a background task and shows its text. The pay button
 * runs the payment, then reports the purchase to the server. giftinfo links the two steps: the pay
 * button does nothing until the offer has loaded. The header tap and each handled outcome go
 * through EndPay, which sets the result and closes the screen.
 */
package com.ralbezo.core.booklib.pay;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.entity.user.UserPayGiftInfo;
import com.ralbezo.core.booklib.entity.user.UserPayResult;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.webservice.UserDataService;

import java.util.HashMap;

/**
 * 充值: shows what the scene in the extra "para" offers and pays it. It always ends with
 * resultCode 1 and "pay_result": "success", "fail" or "cancel".
 */
public class UserPayActivity extends BaseActivity {
    /**
     * The caller's raw query string; it stays empty when no extra was given, so both requests
     * still get a non-null string.
     */
    private String para = "";
    /**
     * Set only by a successful offer load; while it is null the pay button is inert.
     */
    private UserPayGiftInfo giftinfo = null;
    private final PayUtility paytool = new PayUtility();
    private RelativeLayout header;
    private TextView center_title, tv_tips;
    private Button btn_pay;

    @Override
    public void initParam(Bundle parms) {
        isSetStatusBar = true;
        if (parms != null && parms.getString("para") != null) {
            para = parms.getString("para");
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_pay_yuedubi;
    }

    @Override
    public void dealLogicBeforeInitUI() {
        // Gives the payment helper this activity before any view exists; InitUtility does not
        // store the null Handler.
        paytool.InitUtility(this, null);
    }

    @Override
    public void InitUI() {
        header = (RelativeLayout) findViewById(R.id.header);
        center_title = (TextView) findViewById(R.id.center_title);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        btn_pay = (Button) findViewById(R.id.pay_yuedubi_submit);
        center_title.setText("充值");
        InitData();
    }

    @Override
    public void InitData() {
        new AsyncTask<Object, Object, ObjectParsing<UserPayGiftInfo>>() {
            @Override
            protected ObjectParsing<UserPayGiftInfo> doInBackground(Object... params) {
                return UserDataService.GetUserPayGiftInfo(UserPayActivity.this, para);
            }

            @Override
            protected void onPostExecute(ObjectParsing<UserPayGiftInfo> result) {
                // A null answer, a non-zero code or missing data all count as failure, which
                // leaves giftinfo null so paying stays disabled.
                if (result != null && result.getCode() == 0 && result.getData() != null) {
                    giftinfo = result.getData();
                    tv_tips.setText(giftinfo.getGiftInfo());
                } else {
                    CustomToAst.ShowToast(UserPayActivity.this, "获取充值信息失败，请稍后再试");
                }
            }
        }.execute();
    }

    @Override
    public void InitListener() {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EndPay("cancel");
            }
        });
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftinfo == null) {
                    return;
                }
                // The current time in milliseconds serves as the trade number and is passed both
                // to the payment and to the server report.
                final String tradeno = String.valueOf(System.currentTimeMillis());
                // A refused payment ends with "fail" without contacting the server.
                if (!paytool.Pay(giftinfo.getPayMoney(), tradeno)) {
                    EndPay("fail");
                    return;
                }
                new AsyncTask<Object, Object, ObjectParsing<UserPayResult>>() {
                    @Override
                    protected ObjectParsing<UserPayResult> doInBackground(Object... params) {
                        // bookid falls back to 0 when it is missing or not a number, and payscene
                        // falls back to an empty string; e.g. "bookid=12&payscene=vip" gives 12
                        // and "vip".
                        HashMap<String, String> map = LeDuUtil.GetPara(para, "&");
                        return UserDataService.UserPay(UserPayActivity.this, LeDuUtil.GetParaValue(map, "bookid", 0), 1, 0,
                                giftinfo.getPayMoney(), LeDuUtil.GetParaValue(map, "payscene", ""), tradeno);
                    }

                    @Override
                    protected void onPostExecute(ObjectParsing<UserPayResult> result) {
                        // Only code 0 from the server is reported as success.
                        EndPay(result != null && result.getCode() == 0 ? "success" : "fail");
                    }
                }.execute();
            }
        });
    }

    /**
     * The caller reads result code 1 and the pay_result extra; finish follows, so the screen
     * closes once the result is set.
     */
    private void EndPay(String payresult) {
        setResult(1, new Intent().putExtra("pay_result", payresult));
        finish();
    }
}
