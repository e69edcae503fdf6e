/*
 * Shows an about screen with the app intro, app version, device codes, user ID, phone model,
 * Android version and customer-service contact lines. InitUI binds the views and then fills them
 * through InitData. The contact lines come from a local cache when one exists; otherwise they are
 * fetched on a background task, cached on success and then shown. Tapping the header closes the
 * screen.
 */
package com.ralbezo.core.booklib.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.entity.user.AppKefuInfo;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.utility.SettingValue;
import com.ralbezo.core.booklib.webservice.UserDataService;

/**
 * @description 关于我们
 * 
 */
public class AboutUsActivity extends BaseActivity{

	private RelativeLayout header;
	private TextView center_title, aboutus_intro, aboutus_version, aboutus_usercode, aboutus_userid, aboutus_android_phone_model, aboutus_android_version;

	@Override
	public int getLayoutRes() {
		return R.layout.activity_aboutus;
	}

	@Override
	public void initParam(Bundle parms) {
		isSetStatusBar = true;
	}

	@Override
	public void InitUI() {
		// All views must be bound here before InitListener runs, since it uses header and would
		// throw a NullPointerException if header were still null.
		header = (RelativeLayout) findViewById(R.id.header);
		center_title = (TextView) findViewById(R.id.center_title);
		aboutus_intro = (TextView) findViewById(R.id.aboutus_intro);
		aboutus_version = (TextView) findViewById(R.id.aboutus_version);
		aboutus_usercode = (TextView) findViewById(R.id.aboutus_usercode);
		aboutus_userid = (TextView) findViewById(R.id.aboutus_userid);
		aboutus_android_phone_model = (TextView) findViewById(R.id.aboutus_android_phone_model);
		aboutus_android_version = (TextView) findViewById(R.id.aboutus_android_version);
		// InitData writes into every view bound above, so it is called only after all of the
		// lookups.
		InitData();
	}

	@Override
	public void InitListener() {
		header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutUsActivity.this.finish();
			}
		});
	}

	@Override
	public void InitData() {
		// A cached value avoids the network call entirely.
		AppKefuInfo appKefuInfo = AppKefuInfo.GetAppKefuInfoFromCache(this);
		if(appKefuInfo != null){
			HandlePageData(appKefuInfo);
		}else{
			new AsyncTask<Object, Object, ObjectParsing<AppKefuInfo>>() {
				@Override
				protected void onPostExecute(ObjectParsing<AppKefuInfo> result) {
					super.onPostExecute(result);
					// A null result leaves the contact lines blank and shows no message.
					if(result != null){
						// Code 0 counts as success. The data is cached before it is displayed, so
						// later visits take the cached branch.
						if(result.getCode() == 0){
							AppKefuInfo.CacheAppKefuInfo(AboutUsActivity.this, result.getData());
							HandlePageData(result.getData());
						}else{
							CustomToAst.ShowToast(AboutUsActivity.this, result.getMessage());
						}
					}
				}
				@Override
				protected ObjectParsing<AppKefuInfo> doInBackground(Object... params) {
					return UserDataService.GetAppKefuInfo(AboutUsActivity.this);
				}
			}.execute();
		}
		// These lines run at once in both branches, so the contact lines may fill in after the
		// rest when they are fetched.
		center_title.setText(getResources().getString(R.string.activity_aboutus_title));
		
		aboutus_intro.setText(SettingValue.appintro);
		// Shows the IMEI followed by the media code in parentheses.
		aboutus_usercode.setText("    用户编码:" + LeDuUtil.GetIMEI(this) + "(" + LeDuUtil.getMediaCode(this) + ")");
		aboutus_version.setText("    当前版本:" + LeDuUtil.getVersionName(this));
		aboutus_userid.setText("    用户ID:" + application.GetUserInfo(this).getUserID());
		aboutus_android_phone_model.setText("    手机型号:" + LeDuUtil.getSystemModel());
		aboutus_android_version.setText("    Android系统版本号:"
				+ LeDuUtil.getSystemVersion());
	}

	/**
	 * Called on the main thread in both paths, because onPostExecute runs on the UI thread.
	 */
	private void HandlePageData(AppKefuInfo appKefuInfo){
		((TextView) findViewById(R.id.kefu_tel)).setText("    电话: " + appKefuInfo.getKefuTel());
		((TextView) findViewById(R.id.kefu_weixin)).setText("    微信: " + appKefuInfo.getKefuWeixin());
		((TextView) findViewById(R.id.kefu_qqqun)).setText("    QQ群: " + appKefuInfo.getKefuQQGroup());
	}
	
	private CommandHelper helper = null;
	@Override
	public void dealLogicBeforeInitUI() {
		helper = new CommandHelper(this, null);
	}

	private Boolean isload = true;

}
