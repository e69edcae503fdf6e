/*
 * Shows a chapter purchase screen that offers up to four price options for one chapter and buys
 * the chosen one over the network. The chapter, price list and book id arrive as intent extras in
 * initParam. InitUI binds the views and calls InitData, which fills the option rows from the price
 * list and gives all rows one shared click listener. A click picks a buy type by view id and runs
 * the purchase in an AsyncTask. On success the screen closes and message 40000021 is posted to the
 * handler.
 */
package com.ralbezo.core.booklib.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.BaseActivity;
import com.ralbezo.core.booklib.base.CommandHelper;
import com.ralbezo.core.booklib.entity.BookShelfTopRecom;
import com.ralbezo.core.booklib.entity.book.BookChapter;
import com.ralbezo.core.booklib.entity.book.BookPriceInfo;
import com.ralbezo.core.booklib.parser.BaseParsing;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.popup.ChapterBuyPopUp;
import com.ralbezo.core.booklib.utility.CustomToAst;
import com.ralbezo.core.booklib.utility.FastClickUtil;
import com.ralbezo.core.booklib.utility.NetStatus;
import com.ralbezo.core.booklib.utility.StringUtils;
import com.ralbezo.core.booklib.utility.imageloader.ImageLoader;
import com.ralbezo.core.booklib.webservice.BookDataService;

public class ChapterBuyActivity extends BaseActivity{
	private RelativeLayout popupheader;
	public static ChapterBuyPopUp instance=null;
	/**
	 * Read from BookReadActivity.callback once, when this activity object is constructed, so it
	 * holds whatever handler that static field had at that moment. Both the header tap and a
	 * successful purchase post to it.
	 */
	private Handler handler = BookReadActivity.callback;
	private String bookid;
	private BookChapter buychapter;
	private LinearLayout discountpanel2,batch1,batch2,batch3,batch4;
	private ImageView batch1_img,batch2_img,batch3_img,batch4_img;
	private TextView batch1_text,batch2_text,batch3_text,batch4_text;
	private RelativeLayout part_kefu_parent;
	private ImageLoader loader=null;
	private CommandHelper helper=null;
	/**
	 * Set only from the BookPriceInfo extra; it stays null when the intent lacks that extra, a
	 * case the click listener checks.
	 */
	private BookPriceInfo priceinfo=null;
	@Override
	public void initParam(Bundle parms) {
		isAllowFullScreen = true;
		// Each extra is read only when present, so a missing one leaves its field null.
		if (getIntent().hasExtra("chapter"))
			buychapter = (BookChapter) getIntent().getSerializableExtra("chapter");
		if (getIntent().hasExtra("BookPriceInfo"))
			priceinfo = (BookPriceInfo) getIntent().getSerializableExtra("BookPriceInfo");
		if (getIntent().hasExtra("bookid")) {
			bookid=getIntent().getStringExtra("bookid");
		}
	}

	@Override
	public int getLayoutRes() {
		return R.layout.popup_chapterbuy;
	}

	@Override
	public void dealLogicBeforeInitUI() {	
		// Creates the helper and the image loader that InitData and the listeners use, so this
		// must run before InitUI fills the rows.
		helper=new CommandHelper(this,handler);	
		loader = new ImageLoader(this, true);
	}
	
	@Override
	public void InitUI() {
		popupheader=(RelativeLayout) findViewById(R.id.popup_header);
		discountpanel2=(LinearLayout) findViewById(R.id.discountpanel2);
		// Hidden by default. Only the three- and four-option cases below show this second panel,
		// so with one or two options it stays gone.
		discountpanel2.setVisibility(View.GONE);
		batch1=(LinearLayout) findViewById(R.id.batch1);
		batch2=(LinearLayout) findViewById(R.id.batch2);
		batch3=(LinearLayout) findViewById(R.id.batch3);
		batch4=(LinearLayout) findViewById(R.id.batch4);
		batch1_text=(TextView) findViewById(R.id.batch1_text);
		batch2_text=(TextView) findViewById(R.id.batch2_text);
		batch3_text=(TextView) findViewById(R.id.batch3_text);
		batch4_text=(TextView) findViewById(R.id.batch4_text);
		batch1_img=(ImageView) findViewById(R.id.batch1_img);
		batch2_img=(ImageView) findViewById(R.id.batch2_img);
		batch3_img=(ImageView) findViewById(R.id.batch3_img);
		batch4_img=(ImageView) findViewById(R.id.batch4_img);
		part_kefu_parent=(RelativeLayout) findViewById(R.id.part_kefu_parent);
		InitData();
	}

	@Override
	public void InitData() {
		// The list size picks the layout. One option fills batch1 and makes batch2 invisible, so
		// it still takes space. Two options fill batch1 and batch2. Three or four also show
		// discountpanel2 and fill the next rows. For any other size no row text is set.
		if(priceinfo.getChapterPriceList().size()==1)
		{
			discountpanel2.setVisibility(View.GONE);
			batch1_text.setText(priceinfo.getChapterPriceList().get(0).getPriceName());
			
			// The discount image is loaded only when StringUtils reports its URL as not null, so a
			// row without a discount keeps the layout's default image.
			if(StringUtils.isNotNull(priceinfo.getChapterPriceList().get(0).getDiscountImg())){
				loader.loadImage(priceinfo.getChapterPriceList().get(0).getDiscountImg(), batch1_img);
			}
			// The tag holds the row's price entry; the click listener does not read it and uses
			// the view id instead.
			batch1.setTag(priceinfo.getChapterPriceList().get(0));
			batch2.setVisibility(View.INVISIBLE);
		}
		else if(priceinfo.getChapterPriceList().size()==2){
			
			batch1_text.setText(priceinfo.getChapterPriceList().get(0).getPriceName());
			

			if(StringUtils.isNotNull(priceinfo.getChapterPriceList().get(0).getDiscountImg())){
				loader.loadImage(priceinfo.getChapterPriceList().get(0).getDiscountImg(), batch1_img);
			}
			batch1.setTag(priceinfo.getChapterPriceList().get(0));
			
			batch2_text.setText(priceinfo.getChapterPriceList().get(1).getPriceName());
			

			if(StringUtils.isNotNull(priceinfo.getChapterPriceList().get(1).getDiscountImg())){
				loader.loadImage(priceinfo.getChapterPriceList().get(1).getDiscountImg(), batch2_img);
			}
			batch2.setTag(priceinfo.getChapterPriceList().get(1));
			
		}else if(priceinfo.getChapterPriceList().size()==3){
			
			discountpanel2.setVisibility(View.VISIBLE);
			batch1_text.setText(priceinfo.getChapterPriceList().get(0).getPriceName());
			

			if(StringUtils.isNotNull(priceinfo.getChapterPriceList().get(0).getDiscountImg())){
				loader.loadImage(priceinfo.getChapterPriceList().get(0).getDiscountImg(), batch1_img);
			}
			batch1.setTag(priceinfo.getChapterPriceList().get(0));
			
			batch2_text.setText(priceinfo.getChapterPriceList().get(1).getPriceName());
			

			if(StringUtils.isNotNull(priceinfo.getChapterPriceList().get(1).getDiscountImg())){
				loader.loadImage(priceinfo.getChapterPriceList().get(1).getDiscountImg(), batch2_img);
			}
			batch2.setTag(priceinfo.getChapterPriceList().get(1));
			
			batch3_text.setText(priceinfo.getChapterPriceList().get(2).getPriceName());
			

			if(StringUtils.isNotNull(priceinfo.getChapterPriceList().get(2).getDiscountImg())){
				loader.loadImage(priceinfo.getChapterPriceList().get(2).getDiscountImg(), batch3_img);
			}
			batch3.setTag(priceinfo.getChapterPriceList().get(2));
			
		}else if(priceinfo.getChapterPriceList().size()==4){
			
			// In this four-option branch the rows get text and images but no tags.
			discountpanel2.setVisibility(View.VISIBLE);
			batch1_text.setText(priceinfo.getChapterPriceList().get(0).getPriceName());

			if(StringUtils.isNotNull(priceinfo.getChapterPriceList().get(0).getDiscountImg())){
				loader.loadImage(priceinfo.getChapterPriceList().get(0).getDiscountImg(), batch1_img);
			}
			
			
			batch2_text.setText(priceinfo.getChapterPriceList().get(1).getPriceName());

			if(StringUtils.isNotNull(priceinfo.getChapterPriceList().get(1).getDiscountImg())){
				loader.loadImage(priceinfo.getChapterPriceList().get(1).getDiscountImg(), batch2_img);
			}
			
			
			batch3_text.setText(priceinfo.getChapterPriceList().get(2).getPriceName());

			if(StringUtils.isNotNull(priceinfo.getChapterPriceList().get(2).getDiscountImg())){
				loader.loadImage(priceinfo.getChapterPriceList().get(2).getDiscountImg(), batch3_img);
			}
			
			
			batch4_text.setText(priceinfo.getChapterPriceList().get(3).getPriceName());

			if(StringUtils.isNotNull(priceinfo.getChapterPriceList().get(3).getDiscountImg())){
				loader.loadImage(priceinfo.getChapterPriceList().get(3).getDiscountImg(), batch4_img);
			}
			
		}
		// Listeners go on all four rows whatever the list size, so a row that received no price
		// entry can still be clicked.
		batch1.setOnClickListener(BTNClickListener);
		batch2.setOnClickListener(BTNClickListener);
		batch3.setOnClickListener(BTNClickListener);
		batch4.setOnClickListener(BTNClickListener);
	}

	@Override
	public void InitListener() {
		popupheader.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Closing from the header sends the same message, 40000021, that a successful
				// purchase sends.
				finish();
				handler.sendEmptyMessage(40000021);
			}
		});
		
		part_kefu_parent.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Hands a BookShelfTopRecom built from the "tokefu" op to CommandHelper.HandleOp.
				helper.HandleOp(new BookShelfTopRecom("tokefu"));
			}
		});
	}
	private View.OnClickListener BTNClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The guards run in order: missing price info, then no network, then a rapid repeat
			// click. The first two show a toast. All three return before any request is made.
			if(priceinfo==null)
			{
				CustomToAst.ShowToast(ChapterBuyActivity.this, "书籍信息尚未加载完成，请稍后再试");
				return;
			}	
			if(!NetStatus.isNetworkAvailable(ChapterBuyActivity.this))
			{
				CustomToAst.ShowToast(ChapterBuyActivity.this, "没有连接到网络或者网络信号不好，请稍后再试");
				return;
			}
			
			if(FastClickUtil.isFastDoubleClick())
				return;
		
			String discounttype;
			// The clicked view id maps to a list index, from batch1 as 0 through batch4 as 3, and
			// any other id falls back to 0. For example, tapping batch3 sends the buy type of the
			// third price entry.
			if(v.getId()==R.id.batch1)
			{
				discounttype=priceinfo.getChapterPriceList().get(0).getBuyType();
			}else if(v.getId()==R.id.batch2){
				discounttype=priceinfo.getChapterPriceList().get(1).getBuyType();
			}else if(v.getId()==R.id.batch3){
				discounttype=priceinfo.getChapterPriceList().get(2).getBuyType();
			}else if(v.getId()==R.id.batch4){
				discounttype=priceinfo.getChapterPriceList().get(3).getBuyType();
			}else{
				discounttype=priceinfo.getChapterPriceList().get(0).getBuyType();
			}
			// Copied into a final local so the anonymous task below can read it.
			final String buytype=discounttype;
			new AsyncTask<Object, Object, ObjectParsing<BaseParsing>>()
			{
				@Override
				protected ObjectParsing<BaseParsing> doInBackground(
						Object... params) {
					// Runs on a background thread. The book id and chapter id come from the intent
					// extras read in initParam.
					return BookDataService.UserBuyBook(ChapterBuyActivity.this,bookid,buychapter.getChapterID(),buytype);
				}
				
				@Override
				protected void onPostExecute(ObjectParsing<BaseParsing> result) {
					super.onPostExecute(result);
					// onPostExecute runs on the UI thread. Code 0 marks the user center for
					// refresh, shows the server message, closes the screen and notifies the
					// handler. Code 888 shows the message and passes the result's follow-up op to
					// the helper. Code 1 only shows the message. Any other code does nothing and
					// leaves the screen open.
					if (result.getCode() == 0) {
						ChapterBuyActivity.this.application.setUsercenterneedrefresh(true);
						CustomToAst.ShowToast(ChapterBuyActivity.this, result.getMessage());
						ChapterBuyActivity.this.finish();
						handler.sendEmptyMessage(40000021);
					} else if(result.getCode()==888){
				     	CustomToAst.ShowToast(ChapterBuyActivity.this, result.getMessage());
				    	helper.HandleOp(result.getRecomop());
				    } else if(result.getCode()==1){
							CustomToAst.ShowToast(ChapterBuyActivity.this, result.getMessage());
					}  
				}
				
			}.execute();
					
		}
	};

}
