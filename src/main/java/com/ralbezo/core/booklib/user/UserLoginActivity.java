/*
 * Checks that account and password are non-empty, hashes the password with MD5 and logs in on a
 * background task. Phone or nickname login is chosen by whether the account looks like a mobile
 * number. Success stores the returned user in the application, broadcasts the login, shows the
 * server message and closes the screen. A failure shows the server message or a generic toast and
 * keeps the screen open. The header closes the screen, and the forgot-password link opens the
 * reset screen.
 */
package com.ralbezo.core.booklib.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.entity.user.UserLoginResult;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.webservice.UserDataService;

/**
 * 登录: a phone number or a nickname with the password. A login stores the user and announces it
 * with the broadcast "android.intent.action.user_userloginsuccess".
 */
public class UserLoginActivity extends BaseActivity {
    private RelativeLayout header;
    private TextView center_title, forgetpwd;
    private EditText et_account, et_pwd;
    private Button btn_login;

    @Override
    public void initParam(Bundle parms) {
        isSetStatusBar = true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_user_login;
    }

    @Override
    public void dealLogicBeforeInitUI() {
    }

    @Override
    public void InitUI() {
        header = (RelativeLayout) findViewById(R.id.header);
        center_title = (TextView) findViewById(R.id.center_title);
        et_account = (EditText) findViewById(R.id.user_account);
        et_pwd = (EditText) findViewById(R.id.user_pwd);
        btn_login = (Button) findViewById(R.id.user_login);
        forgetpwd = (TextView) findViewById(R.id.user_forget_pwd);
        // Called from InitUI, so the title is set after center_title is found.
        InitData();
    }

    @Override
    public void InitData() {
        center_title.setText("登录");
    }

    @Override
    public void InitListener() {
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        forgetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen stays underneath, so returning from the reset screen lands back
                // here.
                startActivity(new Intent(UserLoginActivity.this, UserForgetPswActivity.class));
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read on the main thread, since doInBackground must not touch
                // views.
                final String account = et_account.getText().toString();
                final String pwd = et_pwd.getText().toString();
                // Only exact emptiness is refused; an account of spaces passes and is sent as
                // typed.
                if (account.equals("") || pwd.equals("")) {
                    CustomToAst.ShowToast(UserLoginActivity.this, "账号和密码不能为空");
                    return;
                }
                new AsyncTask<Object, Object, ObjectParsing<UserLoginResult>>() {
                    @Override
                    protected ObjectParsing<UserLoginResult> doInBackground(Object... params) {
                        // 1 logs in by phone number, 2 by nickname.
                        return UserDataService.UserLogin(UserLoginActivity.this, LeDuUtil.isMobile(account) ? 1 : 2,
                                account, LeDuUtil.getMD5Str(pwd));
                    }

                    @Override
                    protected void onPostExecute(ObjectParsing<UserLoginResult> result) {
                        // A null answer gets a generic toast, because there is no server message
                        // to show.
                        if (result == null) {
                            CustomToAst.ShowToast(UserLoginActivity.this, "登录失败，请稍后再试");
                        } else if (result.getCode() == 0 && result.getData() != null) {
                            // The user is stored before the broadcast is sent, so it is already in
                            // place when the broadcast goes out.
                            application.SetUserInfo(result.getData().getUserInfo());
                            sendBroadcast(new Intent("android.intent.action.user_userloginsuccess"));
                            CustomToAst.ShowToast(UserLoginActivity.this, result.getMessage());
                            finish();
                        } else {
                            CustomToAst.ShowToast(UserLoginActivity.this, result.getMessage());
                        }
                    }
                }.execute();
            }
        });
    }
}
