/*
 * Offers two buttons that store the setting "sex" as "1" or "2", then start BackGroundDataService
 * and open the main activity. onCreate makes the window fullscreen, records the "redsex" setting
 * as true, sizes both buttons to the screen and attaches their listeners.
 */
package com.ralbezo.core.booklib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BasePushActivity;
import com.ralbezo.core.booklib.base.CustumApplication;
import com.ralbezo.core.booklib.cache.IndexDataCache;
import com.ralbezo.core.booklib.cache.SettingHelper;
import com.ralbezo.core.booklib.interfaces.IActivityInterface;
import com.ralbezo.core.booklib.service.BackGroundDataService;
import com.ralbezo.core.booklib.utility.DisplayUtil;
import com.ralbezo.core.booklib.utility.LogUtils;

@SuppressWarnings("deprecation")
public class ChooseSexActivity extends BasePushActivity implements IActivityInterface{
	
	private Context ctx;
	private Button btn_man;
	private Button btn_girl;
	private int screenHeight;
	private int screenWidth;
	private IndexDataCache cache;
	private CustumApplication application=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ctx=ChooseSexActivity.this;
		application=(CustumApplication)ctx.getApplicationContext();
		setContentView(R.layout.activity_choose_sex);
		// Set as soon as the screen is created, before any choice is made, so it is true even if
		// the user leaves without tapping a button.
		SettingHelper.SetSettingValue(ctx, "redsex", true);
		this.InitUI();
		this.InitListener();

	}

	@Override
	public void InitUI() {
		screenWidth=DisplayUtil.getWidth(ctx);
		screenHeight=DisplayUtil.getHeight(ctx);
	    btn_man=(Button) findViewById(R.id.btn_man);
	    btn_girl=(Button) findViewById(R.id.btn_girl);
	    // Sizes scale from a 720 by 1280 reference layout, multiplying before dividing so integer
	    // division loses little. On a 1080 by 1920 screen the width is 1080*550/720 = 825, the
	    // height is 1920*85/1280 = 127 and the top margin is 1920*450/1280 = 675.
	    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) btn_man.getLayoutParams();
	    params.width=screenWidth*550/720;
	    params.height=screenHeight*85/1280;
	    params.topMargin=screenHeight*450/1280;
	    btn_man.setLayoutParams(params);
	    RelativeLayout.LayoutParams params_btn_girl=(RelativeLayout.LayoutParams) btn_girl.getLayoutParams();
	    params_btn_girl.width=screenWidth*550/720;
	    params_btn_girl.height=screenHeight*85/1280;
	    // Same size as the other button but lower down: 1090/1280 of the screen height, which is
	    // 1635 on a 1920-pixel screen.
	    params_btn_girl.topMargin=screenHeight*1090/1280;
	    btn_girl.setLayoutParams(params_btn_girl);
		
	}

	@Override
	public void InitData() {
	}

	@Override
	public void InitListener() {
		btn_man.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both buttons run the same steps and differ only in the stored value. Each saves
				// the choice, starts the service, opens the class returned by GetMainActivity,
				// then finishes so this screen leaves the back stack.
				SettingHelper.SetSettingValue(ctx, "sex", "1");
				LogUtils.e("watch", "k");
				Intent backgrounddataservice = new Intent(ChooseSexActivity.this,BackGroundDataService.class);
				ChooseSexActivity.this.startService(backgrounddataservice);
				LogUtils.e("watch", "l");
				Intent intent = new Intent(ctx, application.GetMainActivity(ctx));
				ChooseSexActivity.this.startActivity(intent);
				finish();
			}
		});
		btn_girl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SettingHelper.SetSettingValue(ctx, "sex", "2");
				LogUtils.e("watch", "k");
				Intent backgrounddataservice = new Intent(ChooseSexActivity.this,BackGroundDataService.class);
				ChooseSexActivity.this.startService(backgrounddataservice);
				LogUtils.e("watch", "l");
				Intent intent = new Intent(ctx, application.GetMainActivity(ctx));
				ChooseSexActivity.this.startActivity(intent);
				finish();
			}
		});
		
	}

}
