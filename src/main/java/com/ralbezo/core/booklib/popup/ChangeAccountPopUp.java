/*
 * Shows the server's explanation passed in the ChangeAccountInfo extra. It lets the user request a
 * verify code for a phone and then bind that phone. Only a bind answered with code 0 opens the
 * login screen and closes this popup. Any other answer just shows the server's message, so the
 * user can retry. Cancel closes without binding.
 */
package com.ralbezo.core.booklib.popup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.entity.user.ChangeAccountInfo;
import com.ralbezo.core.booklib.parser.BaseParsing;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.user.UserLoginActivity;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.webservice.UserDataService;

/**
 * Shown before a temporary user changes account (extra "info"): the phone is bound with a verify
 * code first, so the reading data stays with the account, then the login screen opens.
 */
public class ChangeAccountPopUp extends BaseActivity {
    private ChangeAccountInfo info = null;
    private TextView tv_message;
    private EditText et_phone, et_verifycode;
    private Button btn_send, btn_submit, btn_cancel;

    @Override
    public void initParam(Bundle parms) {
        // Read from the activity's own intent rather than from parms; a missing extra leaves info
        // null.
        info = (ChangeAccountInfo) getIntent().getSerializableExtra("info");
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_changeaccount;
    }

    @Override
    public void dealLogicBeforeInitUI() {
    }

    @Override
    public void InitUI() {
        tv_message = (TextView) findViewById(R.id.tvDialogMessage);
        et_phone = (EditText) findViewById(R.id.changeaccount_phone_et);
        et_verifycode = (EditText) findViewById(R.id.changeaccount_verifycode_et);
        btn_send = (Button) findViewById(R.id.changeaccount_code_send);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // InitData runs from InitUI, so the message is set only after tv_message has been found.
        InitData();
    }

    @Override
    public void InitData() {
        // Without info or its message, the layout's default text stays.
        if (info != null && info.getMessage() != null) {
            tv_message.setText(info.getMessage());
        }
    }

    @Override
    public void InitListener() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone text is sent as typed, without a check here; a new CommandHelper is
                // made for each tap.
                new CommandHelper(ChangeAccountPopUp.this, null).SendVerifyCode(et_phone.getText().toString(), "3");
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read on the main thread before the task starts, because views
                // must not be touched from doInBackground.
                final String phone = et_phone.getText().toString();
                final String verifycode = et_verifycode.getText().toString();
                new AsyncTask<Object, Object, ObjectParsing<BaseParsing>>() {
                    @Override
                    protected ObjectParsing<BaseParsing> doInBackground(Object... params) {
                        return UserDataService.UserBindPhone(ChangeAccountPopUp.this, phone, verifycode);
                    }

                    @Override
                    protected void onPostExecute(ObjectParsing<BaseParsing> result) {
                        // A null answer gets a generic failure toast, because there is no server
                        // message to show.
                        if (result == null) {
                            CustomToAst.ShowToast(ChangeAccountPopUp.this, "绑定失败，请稍后再试");
                            return;
                        }
                        // The server's message is shown for success and failure alike.
                        CustomToAst.ShowToast(ChangeAccountPopUp.this, result.getMessage());
                        if (result.getCode() == 0) {
                            // The login screen is started before this popup finishes, so the user
                            // lands on it instead of the previous screen.
                            startActivity(new Intent(ChangeAccountPopUp.this, UserLoginActivity.class));
                            finish();
                        }
                    }
                }.execute();
            }
        });
    }
}
