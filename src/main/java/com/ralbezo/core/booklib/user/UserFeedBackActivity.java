/*
 * Collects phone, WeChat and feedback text, refuses a blank text locally, then sends all three on
 * a background task. The screen closes only when the server answers code 0. Otherwise the server's
 * message or a generic failure toast is shown, and the typed text stays for another try.
 */
package com.ralbezo.core.booklib.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.webservice.UserDataService;

/**
 * 意见反馈: phone, WeChat and the feedback text go to the server.
 */
public class UserFeedBackActivity extends BaseActivity {
    private RelativeLayout header, submit;
    private TextView center_title;
    private EditText et_tel, et_weixin, et_text;

    @Override
    public void initParam(Bundle parms) {
        isSetStatusBar = true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_feedback;
    }

    @Override
    public void dealLogicBeforeInitUI() {
    }

    @Override
    public void InitUI() {
        header = (RelativeLayout) findViewById(R.id.header);
        center_title = (TextView) findViewById(R.id.center_title);
        et_tel = (EditText) findViewById(R.id.feedback_tel);
        et_weixin = (EditText) findViewById(R.id.feedback_weixin);
        et_text = (EditText) findViewById(R.id.feedback_text);
        submit = (RelativeLayout) findViewById(R.id.submit_layout);
        // InitData is called from InitUI, so the title is set once the views exist.
        InitData();
    }

    @Override
    public void InitData() {
        center_title.setText(getResources().getString(R.string.activity_feedback_title));
    }

    @Override
    public void InitListener() {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header closes the screen without sending.
                finish();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are captured on the main thread for the background task; phone and
                // WeChat may be empty, and only the text is checked.
                final String tel = et_tel.getText().toString();
                final String weixin = et_weixin.getText().toString();
                final String text = et_text.getText().toString();
                // trim makes a text of only spaces count as empty, so "   " is refused.
                if (text.trim().equals("")) {
                    CustomToAst.ShowToast(UserFeedBackActivity.this, "反馈内容不能为空");
                    return;
                }
                new AsyncTask<Object, Object, ObjectParsing<Object>>() {
                    @Override
                    protected ObjectParsing<Object> doInBackground(Object... params) {
                        return UserDataService.UserFeedBack(UserFeedBackActivity.this, tel, weixin, text);
                    }

                    @Override
                    protected void onPostExecute(ObjectParsing<Object> result) {
                        // A null answer gets a generic toast, since there is no server message.
                        if (result == null) {
                            CustomToAst.ShowToast(UserFeedBackActivity.this, "提交失败，请稍后再试");
                            return;
                        }
                        // The server's message is shown whatever the code.
                        CustomToAst.ShowToast(UserFeedBackActivity.this, result.getMessage());
                        if (result.getCode() == 0) {
                            finish();
                        }
                    }
                }.execute();
            }
        });
    }
}
