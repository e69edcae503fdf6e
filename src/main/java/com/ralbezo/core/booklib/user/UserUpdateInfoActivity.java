/*
 * Requires a password of at least six characters. It then sends nickname, phone, verify code and
 * an MD5 hash of the password to the server on a background task. The verify code is requested
 * separately through CommandHelper for the phone typed at that moment. When the server answers
 * code 0 with a user, that user replaces the one stored in the application and the screen closes.
 * Otherwise the server message or a generic failure toast is shown and the input stays.
 */
package com.ralbezo.core.booklib.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.entity.user.UserInfo;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.webservice.UserDataService;

/**
 * 完善用户资料: nickname, a phone confirmed with a verify code, and a password; the updated user
 * is stored.
 */
public class UserUpdateInfoActivity extends BaseActivity {
    private RelativeLayout header, submit;
    private TextView center_title;
    private EditText et_nickname, et_phone, et_verifycode, et_pwd;
    private Button btn_send_verifycode;

    @Override
    public void initParam(Bundle parms) {
        isSetStatusBar = true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_user_updateinfo;
    }

    @Override
    public void dealLogicBeforeInitUI() {
    }

    @Override
    public void InitUI() {
        header = (RelativeLayout) findViewById(R.id.header);
        center_title = (TextView) findViewById(R.id.center_title);
        et_nickname = (EditText) findViewById(R.id.user_nickname);
        et_phone = (EditText) findViewById(R.id.user_phone);
        et_verifycode = (EditText) findViewById(R.id.user_verifycode);
        et_pwd = (EditText) findViewById(R.id.user_pwd);
        btn_send_verifycode = (Button) findViewById(R.id.btn_send_verifycode);
        submit = (RelativeLayout) findViewById(R.id.submit_layout);
        // Called from InitUI, so the title is set only after center_title is found.
        InitData();
    }

    @Override
    public void InitData() {
        center_title.setText(getResources().getString(R.string.activity_userupdate_title));
    }

    @Override
    public void InitListener() {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_send_verifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is sent as typed, with no format check on this screen.
                new CommandHelper(UserUpdateInfoActivity.this, null).SendVerifyCode(et_phone.getText().toString(), "1");
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are read on the main thread for the background task; nickname,
                // phone and code are not checked locally.
                final String nickname = et_nickname.getText().toString();
                final String phone = et_phone.getText().toString();
                final String verifycode = et_verifycode.getText().toString();
                final String pwd = et_pwd.getText().toString();
                // The length counts characters as typed, so "12345" is refused and "123456"
                // passes; the password is hashed only after this check.
                if (pwd.length() < 6) {
                    CustomToAst.ShowToast(UserUpdateInfoActivity.this, "请设置6位以上的密码");
                    return;
                }
                new AsyncTask<Object, Object, ObjectParsing<UserInfo>>() {
                    @Override
                    protected ObjectParsing<UserInfo> doInBackground(Object... params) {
                        return UserDataService.UserUpdateInfo(UserUpdateInfoActivity.this, nickname, phone, verifycode, LeDuUtil.getMD5Str(pwd));
                    }

                    @Override
                    protected void onPostExecute(ObjectParsing<UserInfo> result) {
                        // A null answer gets a generic toast, since there is no server message.
                        if (result == null) {
                            CustomToAst.ShowToast(UserUpdateInfoActivity.this, "提交失败，请稍后再试");
                            return;
                        }
                        // The message is shown before the outcome check, for success and failure
                        // alike.
                        CustomToAst.ShowToast(UserUpdateInfoActivity.this, result.getMessage());
                        // Code 0 without a user keeps the screen open and stores nothing.
                        if (result.getCode() == 0 && result.getData() != null) {
                            application.SetUserInfo(result.getData());
                            finish();
                        }
                    }
                }.execute();
            }
        });
    }
}
