/*
 * Drives the password-reset screen, where the user enters a phone number, an SMS verification code
 * and a new password twice. The send-code button validates the phone number and requests a code of
 * type "2" in an AsyncTask. On success it starts a background countdown thread that posts messages
 * to the main-thread Handler, which updates and later re-enables the button. The submit area
 * checks each field in a fixed order, then sends the phone number, the code and the MD5 of the
 * password to UserResetPassWord, and it closes the screen when the result code is 0. The title is
 * filled in on the first window focus.
 */
package com.ralbezo.core.booklib.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.parser.BaseParsing;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.webservice.UserDataService;

public class UserForgetPswActivity extends BaseActivity {
    /**
     * Set to false after the first window focus, so InitData runs only once.
     */
    private Boolean isload = true;

    //标题
    private TextView center_title;
    private RelativeLayout header;
    private RelativeLayout rl_submit;
    private EditText et_phonenum;
    private Button btn_send_verifycode;
    private EditText et_verifycode;
    private EditText et_pwd;
    private EditText et_verify_pwd;
    private ImageView account_result;
    private ImageView pwd_result;
    private ImageView verify_pwd_result;

    /**
     * Remaining countdown seconds. The countdown thread decrements it, and the Handler resets it
     * to 60 once the countdown ends, so the next countdown starts from 60 again.
     */
    private int seconds = 60;
    /**
     * Kept so onDestroy can interrupt a running countdown.
     */
    private Thread startcount = null;

    /**
     * Runs on the main thread, the only place where the countdown's button changes are made,
     * because the worker thread must not touch views.
     */
    private Handler callback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //等待倒计时
                case 1010:
                    // Shows the remaining seconds posted by the countdown thread, such as "(60)"
                    // down to "(1)".
                    btn_send_verifycode.setText("(" + msg.arg1 + ")");
                    break;
                case 1011:
                    // Sent once the countdown loop ends, to re-enable the button and restore the
                    // counter for a later resend.
                    btn_send_verifycode.setEnabled(true);
                    btn_send_verifycode.setText("重新发送");
                    seconds = 60;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initParam(Bundle parms) {
        // Flag read by BaseActivity, so this screen uses its status-bar handling.
        isSetStatusBar = true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_user_forget_psw;
    }

    @Override
    public void dealLogicBeforeInitUI() {

    }

    @Override
    public void InitUI() {
        center_title = (TextView) findViewById(R.id.center_title);

        header = (RelativeLayout) findViewById(R.id.header);
        rl_submit = (RelativeLayout) findViewById(R.id.submit_layout);
        et_phonenum = (EditText) findViewById(R.id.input_phonenum);
        btn_send_verifycode = (Button) findViewById(R.id.btn_send_verifycode);
        et_verifycode = (EditText) findViewById(R.id.input_verifycode);
        et_pwd = (EditText) findViewById(R.id.input_password);
        et_verify_pwd = (EditText) findViewById(R.id.input_verify_password);
        account_result = (ImageView) findViewById(R.id.user_account_result);
        pwd_result = (ImageView) findViewById(R.id.user_password_result);
        verify_pwd_result = (ImageView) findViewById(R.id.user_verify_password_result);
    }

    @Override
    public void InitData() {
        center_title.setText(getResources().getString(R.string.activity_userforgetpsw_title));
    }

    @Override
    public void InitListener() {
        //页头
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_send_verifycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonenum = et_phonenum.getText().toString();

                // Validates in order: first an empty number, then the mobile format. Only a number
                // that passes both disables the button and requests a code.
                if (phonenum.equalsIgnoreCase("")) {
                    account_result.setBackgroundResource(R.mipmap.tip_icon_error);
                    CustomToAst.ShowToast(UserForgetPswActivity.this, "手机号不能为空");
                } else {
                    boolean ismobile = LeDuUtil.isMobile(phonenum);
                    if (!ismobile) {
                        account_result.setBackgroundResource(R.mipmap.tip_icon_error);
                        CustomToAst.ShowToast(UserForgetPswActivity.this, "请输入正确的手机号");
                    } else {
                        account_result.setBackgroundResource(R.mipmap.tip_icon_ok);
                        //获取验证码
                        btn_send_verifycode.setEnabled(false);
                        GetVerifyCode(phonenum, "2");
                    }
                }
            }
        });

        rl_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phonenum = et_phonenum.getText().toString();
                String verifycode = et_verifycode.getText().toString();
                String pwd = et_pwd.getText().toString();
                String verifypwd = et_verify_pwd.getText().toString();
                // The hash is computed before validation, but it is only sent once every check
                // below has passed.
                String password = LeDuUtil.getMD5Str(pwd);

                if (phonenum.equalsIgnoreCase("")) {
                    account_result.setBackgroundResource(R.mipmap.tip_icon_error);
                    CustomToAst.ShowToast(UserForgetPswActivity.this, "手机号不能为空");
                } else {
                    boolean ismobile = LeDuUtil.isMobile(phonenum);
                    if (!ismobile) {
                        account_result.setBackgroundResource(R.mipmap.tip_icon_error);
                        CustomToAst.ShowToast(UserForgetPswActivity.this, "请输入正确的手机号");
                    } else {
                        account_result.setBackgroundResource(R.mipmap.tip_icon_ok);
                        // Checks stop at the first failure in this order: code empty, password
                        // empty, password shorter than 6 characters, then confirmation mismatch.
                        // For example, "12345" fails the length check and "123456" passes.
                        if (verifycode.equalsIgnoreCase(""))
                            CustomToAst.ShowToast(UserForgetPswActivity.this, "验证码不能为空");
                        else if (pwd.equalsIgnoreCase("")) {
                            pwd_result.setBackgroundResource(R.mipmap.tip_icon_error);
                            CustomToAst.ShowToast(UserForgetPswActivity.this, "密码不能为空");
                        } else if (pwd.length() < 6) {
                            pwd_result.setBackgroundResource(R.mipmap.tip_icon_error);
                            CustomToAst.ShowToast(UserForgetPswActivity.this, "请设置6位以上的密码");
                        } else {
                            pwd_result.setBackgroundResource(R.mipmap.tip_icon_ok);
                            if (!verifypwd.equalsIgnoreCase(pwd)) {
                                verify_pwd_result.setBackgroundResource(R.mipmap.tip_icon_error);
                                CustomToAst.ShowToast(UserForgetPswActivity.this, "两次密码不一致");
                            } else {
                                verify_pwd_result.setBackgroundResource(R.mipmap.tip_icon_ok);
                                //重置密码
                                AsyncTask<Object, Object, ObjectParsing<BaseParsing>> resetpassword = new AsyncTask<Object, Object, ObjectParsing<BaseParsing>>() {
                                    @Override
                                    protected void onPostExecute(ObjectParsing<BaseParsing> result) {
                                        super.onPostExecute(result);
                                        if (result != null) {
                                            // Code 0 means the reset succeeded. The server message
                                            // is shown, the keyboard is hidden and the screen
                                            // closes, while any other code only shows the server
                                            // message.
                                            if (result.getCode() == 0) {
                                                CustomToAst.ShowToast(UserForgetPswActivity.this, result.getMessage());
                                                hideSoftInput();
                                                finish();
                                            } else
                                                CustomToAst.ShowToast(UserForgetPswActivity.this, result.getMessage());
                                        } else {
                                            // A null result means no parsed response was returned
                                            // from the service call.
                                            CustomToAst.ShowToast(UserForgetPswActivity.this, "重置失败，请稍后再试或者重新提交");
                                        }
                                    }

                                    @Override
                                    protected ObjectParsing<BaseParsing> doInBackground(Object... params) {
                                        // Runs off the main thread. The phone number, code and
                                        // hash were captured at the moment of the click.
                                        return UserDataService.UserResetPassWord(UserForgetPswActivity.this, phonenum, verifycode, password);
                                    }
                                }.execute();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取验证码
     */
    private void GetVerifyCode(final String phonenum, final String codetype) {
        AsyncTask<Object, Object, ObjectParsing<Object>> getverify = new AsyncTask<Object, Object, ObjectParsing<Object>>() {
            @Override
            protected void onPostExecute(ObjectParsing<Object> result) {
                super.onPostExecute(result);
                // Re-enabled first, so a null result or a non-zero code leaves the user able to
                // request again.
                btn_send_verifycode.setEnabled(true);
                if (result != null) {
                    if (result.getCode() == 0) {
                        // On success the button stays disabled until the countdown's final message
                        // re-enables it.
                        btn_send_verifycode.setEnabled(false);
                        startSend();
                        CustomToAst.ShowToast(UserForgetPswActivity.this, result.getMessage());
                    } else
                        CustomToAst.ShowToast(UserForgetPswActivity.this, result.getMessage());
                } else {
                    CustomToAst.ShowToast(UserForgetPswActivity.this, "验证码获取失败，请稍后再试或者重新提交");
                }
            }

            @Override
            protected ObjectParsing<Object> doInBackground(Object... params) {
                return UserDataService.GetPhoneVerifyCode(UserForgetPswActivity.this, phonenum, codetype);
            }
        }.execute();
    }

    /**
     * 开始重新发送倒计时
     */
    private void startSend() {
        // With seconds at 60, the thread waits 1 second, then posts 60 and decrements. After 60
        // rounds (about a minute), posting 60 down to 1, seconds reaches 0 and the end message is
        // sent.
        startcount = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (seconds > 0) {
                        // wait requires holding the monitor of the object it is called on, which
                        // here is this Runnable. Without the synchronized block it would throw
                        // IllegalMonitorStateException.
                        synchronized (this) {
                            wait(1000);
                        }
                        Message msg = Message.obtain();
                        msg.what = 1010;
                        msg.arg1 = seconds;
                        callback.sendMessage(msg);
                        seconds--;
                    }
                    Message msg = Message.obtain();
                    msg.what = 1011;
                    callback.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        startcount.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (startcount != null) {
            // Stops the countdown thread so it does not keep posting to the Handler after the
            // activity is gone.
            startcount.interrupt();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // InitData is deferred to the first focus gain instead of running during creation, and
        // isload keeps later focus changes from repeating it.
        if (hasFocus && isload) {
            isload = false;
            InitData();
        }
    }
}
