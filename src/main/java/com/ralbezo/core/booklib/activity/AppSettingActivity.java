/*
 * Shows the app's settings screen and saves each choice to local storage as soon as it is tapped.
 * After the views are looked up, InitData reads the saved reading preference (key "sex") and the
 * bookshelf-first flag and highlights the matching buttons. The click handlers then write new
 * values back through SettingHelper and LocalData. Switching account, checking for an update and
 * wiping the local book cache each run in an AsyncTask, and onPostExecute handles the result on
 * the UI thread. The CommandHelper built in dealLogicBeforeInitUI is shared by the update and
 * profile handlers.
 */
package com.ralbezo.core.booklib.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.cache.SettingHelper;
import com.ralbezo.core.booklib.db.LocalData;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.user.AppUpdateInfo;
import com.ralbezo.core.booklib.entity.user.ChangeAccountInfo;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.popup.ChangeAccountPopUp;
import com.ralbezo.core.booklib.user.UserLoginActivity;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.FastClickUtil;
import com.ralbezo.core.booklib.utility.NetStatus;
import com.ralbezo.core.booklib.utility.file.FileUtils;
import com.ralbezo.core.booklib.webservice.UserDataService;

import java.io.File;
import java.util.List;

public class AppSettingActivity extends BaseActivity {
    /**
     * Five mutually exclusive reading-preference buttons. They store "sex" codes 0 (synthesis), 1
     * (boy), 2 (yq), 3 (suspense) and 4 (fantasy), and InitData maps the same codes back to a
     * highlighted button.
     */
    private Button btn_synthesis, btn_boy, btn_yq, btn_suspense, btn_fantasy;

    /**
     * The bookshelf-first row and its divider line are shown or hidden together, depending on
     * application.IsSliding.
     */
    private RelativeLayout appsetting_bookshelffirst_rl;
    private ImageView appsetting_bookshelffirst_line;

    /**
     * Tapping these rows wipes the downloaded book cache, opens the profile screen through helper,
     * or asks the server for a newer app version.
     */
    private RelativeLayout clearbookcache, updateinfo, checkversion;
    private LinearLayout changeaccount;
    //是否开启下载P图仅wifi下
    private RelativeLayout rl_downloadpiconwifi;
    /**
     * Label of the profile row; InitData overwrites its text on every call.
     */
    private TextView updateinfo_text;
    private RelativeLayout header;
    private TextView center_title;
    /**
     * Created in dealLogicBeforeInitUI with a null second argument. The version-check and profile
     * click handlers dereference it, so it must exist before those rows can be tapped.
     */
    private CommandHelper helper;

    /**
     * Two-state toggle for the bookshelf-first setting: open stores true and close stores false in
     * LocalData.
     */
    private Button appsetting_open, appsetting_close;
    /**
     * Filled only in InitData and used only to pick the button highlighted at start; the
     * open/close handlers write LocalData directly and leave this field unchanged.
     */
    boolean bookshelffirst;

    @Override
    public void initParam(Bundle parms) {
        // Sets the inherited status-bar flag; the parms bundle is not read.
        isSetStatusBar = true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_appsetting;
    }

    @Override
    public void dealLogicBeforeInitUI() {
        // The helper is built here so that the listeners registered later find it non-null.
        helper = new CommandHelper(this, null);
    }

    @Override
    public void InitUI() {
        header = (RelativeLayout) findViewById(R.id.header);
        center_title = (TextView) findViewById(R.id.center_title);
        updateinfo = (RelativeLayout) findViewById(R.id.appsetting_updateinfo);
        checkversion = (RelativeLayout) findViewById(R.id.appsetting_checkversion);
        clearbookcache = (RelativeLayout) findViewById(R.id.appsetting_clearbookcache);
        updateinfo_text = (TextView) findViewById(R.id.appsetting_updateinfo_text);
        changeaccount = (LinearLayout) findViewById(R.id.appsetting_changeaccount);
        rl_downloadpiconwifi = (RelativeLayout) findViewById(R.id.rl_downloadpiconwifi);
        btn_synthesis = (Button) findViewById(R.id.appsetting_like_synthesis);
        btn_boy = (Button) findViewById(R.id.appsetting_like_boy);
        btn_yq = (Button) findViewById(R.id.appsetting_like_yq);
        btn_suspense = (Button) findViewById(R.id.appsetting_like_suspense);
        btn_fantasy = (Button) findViewById(R.id.appsetting_like_fantasy);

        appsetting_bookshelffirst_rl = (RelativeLayout) findViewById(R.id.appsetting_bookshelffirst_rl);
        appsetting_bookshelffirst_line = (ImageView) findViewById(R.id.appsetting_bookshelffirst_line);
        // In sliding mode the bookshelf-first row is hidden, so the open/close buttons below can't
        // be reached there even though InitData still highlights one of them.
        if (application.IsSliding(this)) {
            appsetting_bookshelffirst_rl.setVisibility(View.GONE);
            appsetting_bookshelffirst_line.setVisibility(View.GONE);
        } else {
            appsetting_bookshelffirst_rl.setVisibility(View.VISIBLE);
            appsetting_bookshelffirst_line.setVisibility(View.VISIBLE);
        }

        appsetting_open = (Button) findViewById(R.id.appsetting_open);
        appsetting_close = (Button) findViewById(R.id.appsetting_close);
        // InitData runs from here, after every view field is assigned, because it writes to
        // center_title, updateinfo_text and the toggle buttons.
        InitData();
    }

    @Override
    public void InitData() {
        center_title.setText(getResources().getString(R.string.activity_appsetting_title));
        updateinfo_text.setText("完善用户资料");
        //初始化设置状态
        if (application.IsSingleBook(this)) {
            bookshelffirst = LocalData.getInstance(this).getbookshelffirst(true);
        } else {
            bookshelffirst = LocalData.getInstance(this).getbookshelffirst(false);
        }
        // Exactly one of open/close gets the selected background and white text; the other keeps
        // its layout styling.
        if (bookshelffirst) {
            appsetting_open.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
            appsetting_open.setTextColor(getResources().getColor(R.color.white_color));
        } else {
            appsetting_close.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
            appsetting_close.setTextColor(getResources().getColor(R.color.white_color));
        }

        // The application's GetReadSex value is the fallback when no "sex" setting is stored. If
        // the resulting string is not "0" to "4", none of the five buttons is highlighted.
        String sex = SettingHelper.GetSettingValue(this, "sex", application.GetReadSex(this));
        if (sex.equalsIgnoreCase("0")) {
            btn_synthesis.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
            btn_synthesis.setTextColor(getResources().getColor(R.color.white_color));
        } else if (sex.equalsIgnoreCase("1")) {
            btn_boy.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
            btn_boy.setTextColor(getResources().getColor(R.color.white_color));
        } else if (sex.equalsIgnoreCase("2")) {
            btn_yq.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
            btn_yq.setTextColor(getResources().getColor(R.color.white_color));
        } else if (sex.equalsIgnoreCase("3")) {
            btn_suspense.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
            btn_suspense.setTextColor(getResources().getColor(R.color.white_color));
        } else if (sex.equalsIgnoreCase("4")) {
            btn_fantasy.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
            btn_fantasy.setTextColor(getResources().getColor(R.color.white_color));
        }

    }

    @Override
    public void InitListener() {
        // Tapping anywhere on the header closes the screen.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettingActivity.this.finish();
            }
        });

        //登录页面
        changeaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are dropped so that only one account request is started.
                if (FastClickUtil.isFastDoubleClick())
                    return;
                // With no user info the tap does nothing, and no request is sent.
                if (application.GetUserInfo(AppSettingActivity.this) != null) {
                    new AsyncTask<Object, Object, ObjectParsing<ChangeAccountInfo>>() {
                        @Override
                        protected void onPostExecute(ObjectParsing<ChangeAccountInfo> changeAccountInfo) {
                            super.onPostExecute(changeAccountInfo);
                            // A null result or a non-zero code is silently ignored, and no screen
                            // opens.
                            if (changeAccountInfo != null && changeAccountInfo.getCode() == 0) {
                                // The confirmation popup opens only when the server asks for
                                // confirmation and the current user is a temporary one (both
                                // fields equal to 1); any other combination, for example
                                // NeedComfirm 1 with IsTempUser 0, goes straight to the login
                                // screen.
                                if (changeAccountInfo.getData().getNeedComfirm() == 1 && changeAccountInfo.getData().getIsTempUser() == 1) {
                                    Intent intent = new Intent(AppSettingActivity.this, ChangeAccountPopUp.class);
                                    // The popup receives the whole ChangeAccountInfo under the
                                    // "info" extra.
                                    intent.putExtra("info", changeAccountInfo.getData());
                                    AppSettingActivity.this.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(AppSettingActivity.this, UserLoginActivity.class);
                                    AppSettingActivity.this.startActivity(intent);
                                }
                            }
                        }

                        @Override
                        protected ObjectParsing<ChangeAccountInfo> doInBackground(Object... params) {
                            // The network call runs off the UI thread; its result goes back to
                            // onPostExecute above.
                            return UserDataService.UserChangeAccount(AppSettingActivity.this);
                        }
                    }.execute();
                }
            }
        });
        //更新
        checkversion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FastClickUtil.isFastDoubleClick())
                    return;

                // The availability check happens before any task is created, so there is no
                // request and only a toast when the device is offline.
                if (NetStatus.isNetworkAvailable(AppSettingActivity.this) == false) {
                    CustomToAst.ShowToast(AppSettingActivity.this, "当前无网络或者网络较差，无法检查新版本");
                    return;
                } else {
                    new AsyncTask<Object, Object, ObjectParsing<AppUpdateInfo>>() {
                        @Override
                        protected void onPostExecute(ObjectParsing<AppUpdateInfo> appUpdateInfo) {
                            super.onPostExecute(appUpdateInfo);
                            // A null result is reported as "no newer version". A non-null result
                            // with a non-zero code shows nothing.
                            if (appUpdateInfo != null) {
                                if (appUpdateInfo.getCode() == 0) {
                                    // HasUpdate 0 only shows the server's message. Any other value
                                    // also shows it and then passes the server-supplied URL to
                                    // helper.ToUpdate.
                                    if (appUpdateInfo.getData().getHasUpdate() == 0) {
                                        CustomToAst.ShowToast(AppSettingActivity.this, appUpdateInfo.getData().getUpdateMessage());
                                    } else {
                                        CustomToAst.ShowToast(AppSettingActivity.this, appUpdateInfo.getData().getUpdateMessage());
                                        helper.ToUpdate(appUpdateInfo.getData().getUpdateURL());
                                    }
                                }
                            } else {
                                CustomToAst.ShowToast(AppSettingActivity.this, "没有可以更新的新版本，谢谢您的关注");
                            }
                        }

                        @Override
                        protected ObjectParsing<AppUpdateInfo> doInBackground(Object... params) {
                            return UserDataService.GetAppUpdateInfo(AppSettingActivity.this);
                        }
                    }.execute();
                }

            }
        });
        clearbookcache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an online book download is in progress the wipe is refused with a toast,
                // so files are not deleted under a running download.
                if (application.getIsOnLineBookDownloadBusy()) {
                    CustomToAst.ShowToast(AppSettingActivity.this, "当前有书籍在下载,请稍候重试！");
                    return;
                }
                // The task yields true when every step finished without an exception and false
                // otherwise.
                new AsyncTask<Object, Object, Boolean>() {
                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);
                        if (aBoolean)
                            CustomToAst.ShowToast(AppSettingActivity.this, "清除本地下载书籍数据成功。");
                        else
                            CustomToAst.ShowToast(AppSettingActivity.this, "清除本地下载书籍数据失败。");

                        // The bookshelf is flagged for refresh on success and on failure, because
                        // books may already have been marked as failed even when the folder
                        // deletion then threw.
                        application.setBookshelfneedrefresh(true);
                    }

                    @Override
                    protected Boolean doInBackground(Object... params) {
                        try {
                            // Every book returned for argument 0 is marked as a failed download
                            // before its files are removed. An empty list skips straight to the
                            // folder deletion.
                            List<LeduBookInfo> listAll = LeduBookInfo.GetBookInfoList(AppSettingActivity.this, 0);
                            for (LeduBookInfo bookInfo : listAll) {
                                //表示该书籍下载失败
                                LeduBookInfo.SetBookDownFail(AppSettingActivity.this, bookInfo.getBookID());
                            }
                            // The subpath is appended with no separator of its own, so the final
                            // path depends on GetAppFold ending in one. A missing folder counts as
                            // success.
                            String bookcachefile = FileUtils.GetAppFold(AppSettingActivity.this) + "cache/book/";
                            File fold = new File(bookcachefile);
                            if (fold.exists()) {
                                FileUtils.deleteFile(fold);
                            }
                        } catch (Exception e) {
                            // Any exception, from the database loop or from the file deletion,
                            // ends the task with false; books flagged before the exception stay
                            // flagged.
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                }.execute();
            }
        });
        updateinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile-edit screen is opened through the shared helper, without the
                // fast-click guard used by the account and version rows.
                helper.ShowUserUpdateActivity();
            }
        });

        //按钮控件事件(综合)
        btn_synthesis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_synthesis.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
                btn_synthesis.setTextColor(getResources().getColor(R.color.white_color));
                btn_boy.setTextColor(getResources().getColor(R.color.color_999999));
                btn_yq.setTextColor(getResources().getColor(R.color.color_999999));
                btn_suspense.setTextColor(getResources().getColor(R.color.color_999999));
                btn_fantasy.setTextColor(getResources().getColor(R.color.color_999999));
                btn_boy.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_yq.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_suspense.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_fantasy.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                // Code "0" matches the first branch of InitData, so reopening the screen
                // highlights this button again.
                SettingHelper.SetSettingValue(AppSettingActivity.this, "sex", "0");
                CustomToAst.ShowToast(AppSettingActivity.this, "设置成功，重启应用后生效");
            }
        });

        //按钮控件事件(男生)
        btn_boy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_boy.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
                btn_boy.setTextColor(getResources().getColor(R.color.white_color));
                btn_synthesis.setTextColor(getResources().getColor(R.color.color_999999));
                btn_yq.setTextColor(getResources().getColor(R.color.color_999999));
                btn_suspense.setTextColor(getResources().getColor(R.color.color_999999));
                btn_fantasy.setTextColor(getResources().getColor(R.color.color_999999));
                btn_synthesis.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_yq.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_suspense.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_fantasy.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                // Code "1" is the value InitData maps back to btn_boy.
                SettingHelper.SetSettingValue(AppSettingActivity.this, "sex", "1");
                CustomToAst.ShowToast(AppSettingActivity.this, "设置成功，重启应用后生效");
            }
        });

        //按钮控件事件(女生)
        btn_yq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_yq.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
                btn_yq.setTextColor(getResources().getColor(R.color.white_color));
                btn_synthesis.setTextColor(getResources().getColor(R.color.color_999999));
                btn_boy.setTextColor(getResources().getColor(R.color.color_999999));
                btn_suspense.setTextColor(getResources().getColor(R.color.color_999999));
                btn_fantasy.setTextColor(getResources().getColor(R.color.color_999999));
                btn_synthesis.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_boy.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_suspense.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_fantasy.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                // Code "2" is the value InitData maps back to btn_yq.
                SettingHelper.SetSettingValue(AppSettingActivity.this, "sex", "2");
                CustomToAst.ShowToast(AppSettingActivity.this, "设置成功，重启应用后生效");
            }
        });

        //按钮控件事件(悬疑)
        btn_suspense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_suspense.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
                btn_suspense.setTextColor(getResources().getColor(R.color.white_color));
                btn_synthesis.setTextColor(getResources().getColor(R.color.color_999999));
                btn_boy.setTextColor(getResources().getColor(R.color.color_999999));
                btn_yq.setTextColor(getResources().getColor(R.color.color_999999));
                btn_fantasy.setTextColor(getResources().getColor(R.color.color_999999));
                btn_synthesis.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_boy.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_yq.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_fantasy.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                // Code "3" is the value InitData maps back to btn_suspense.
                SettingHelper.SetSettingValue(AppSettingActivity.this, "sex", "3");
                CustomToAst.ShowToast(AppSettingActivity.this, "设置成功，重启应用后生效");
            }
        });

        //按钮控件事件(玄幻)
        btn_fantasy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_fantasy.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
                btn_fantasy.setTextColor(getResources().getColor(R.color.white_color));
                btn_synthesis.setTextColor(getResources().getColor(R.color.color_999999));
                btn_boy.setTextColor(getResources().getColor(R.color.color_999999));
                btn_yq.setTextColor(getResources().getColor(R.color.color_999999));
                btn_suspense.setTextColor(getResources().getColor(R.color.color_999999));
                btn_synthesis.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_boy.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_yq.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                btn_suspense.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                // Code "4" is the value InitData maps back to btn_fantasy. The save happens at
                // once, but the toast tells the user the effect waits for a restart.
                SettingHelper.SetSettingValue(AppSettingActivity.this, "sex", "4");
                CustomToAst.ShowToast(AppSettingActivity.this, "设置成功，重启应用后生效");
            }
        });

        //书架页面默认
        appsetting_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appsetting_open.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
                appsetting_open.setTextColor(getResources().getColor(R.color.white_color));
                appsetting_close.setTextColor(getResources().getColor(R.color.color_999999));
                appsetting_close.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
                // The flag is saved without the single-book argument that InitData passes when
                // reading it.
                LocalData.getInstance(AppSettingActivity.this).setbookshelffirst(true);
            }
        });

        // The mirror of the open handler: it stores false first, then moves the highlight to close
        // and greys out open.
        appsetting_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalData.getInstance(AppSettingActivity.this).setbookshelffirst(false);
                appsetting_close.setBackgroundResource(R.drawable.drawable_btn_rectangle_selected);
                appsetting_close.setTextColor(getResources().getColor(R.color.white_color));
                appsetting_open.setTextColor(getResources().getColor(R.color.color_999999));
                appsetting_open.setBackgroundResource(R.drawable.drawable_btn_rectangle_unselected);
            }
        });
    }
}
