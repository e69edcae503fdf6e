/*
 * Wraps each book-related web API call in a static method that returns a parser object loaded from
 * the JSON reply. Most methods follow one sequence: check connectivity with NetStatus, build an
 * ampersand-joined parameter string, have SignUtils turn the BookApi base address, an operation
 * name and the parameters into a request URL, fetch it through HttpUtil, then hand the text to
 * loadjson. Callers must handle three outcomes: a loaded parser, an unloaded parser when the
 * network is unavailable, or null when a step inside the try throws. GetBookChapterInfo also reads
 * and writes a reading-window end time and URL kept on the application object, so one chapter
 * response can change how later chapter requests are built.
 */
package com.ralbezo.core.booklib.webservice;

import android.content.Context;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.base.CustumApplication;
import com.ralbezo.core.booklib.entity.LeduBookInfo;
import com.ralbezo.core.booklib.entity.book.BookChapter;
import com.ralbezo.core.booklib.entity.book.BookChapterList;
import com.ralbezo.core.booklib.entity.book.BookDownDataInfo;
import com.ralbezo.core.booklib.entity.book.BookDownInfo;
import com.ralbezo.core.booklib.entity.book.BookPriceInfo;
import com.ralbezo.core.booklib.parser.BaseParsing;
import com.ralbezo.core.booklib.parser.ListObjectParsing;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.NetStatus;
import com.ralbezo.core.booklib.utility.SignUtils;
import com.ralbezo.core.booklib.utility.StringUtils;

import java.net.URLEncoder;
import java.util.List;

public class BookDataService {
	
	/**
	 * 获取书籍收费接口
	 * @param context
	 * @param bookid
	 * @param chapterid
	 * @return
	 */
	public static ObjectParsing<BookPriceInfo> GetBookPriceInfo(Context context,String bookid,String chapterid)
	{
		// Created before the network check so that an offline call returns this unloaded parser
		// rather than null; only an exception turns the result into null.
		ObjectParsing<BookPriceInfo> parsing= new ObjectParsing<BookPriceInfo>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {
				
				// Values are concatenated without URL encoding, so callers must pass ids free of &
				// and =; the same bookid also forms the last path segment, e.g. bookid 123 gives
				// the BookApi string followed by 123/.
				String oppara="bookid="+bookid+"&chapterid="+chapterid;
				// The boolean passed to GetRequestUrl is true here; in this class false is passed
				// only for the chapter-0 request, the chapter download, the non-dynamic chapter
				// list and the shelf request, and the difference is handled inside SignUtils.
				String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","getbookpriceinfo", oppara);
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, BookPriceInfo.class);
			}
		} catch (Exception e) {
			// Any failure, from signing, the HTTP fetch or JSON loading, is swallowed and reported
			// only as a null return, so callers must null-check before reading the parser.
			parsing=null;
		}
		return parsing;
	}
	
	/**
	 * 数字阅读购买书籍接口
	 * @param context
	 * @param bookid
	 * @param chapterid
	 * @param buytype
	 * @return
	 */
	public static ObjectParsing<BaseParsing> UserBuyBook(Context context,String bookid,String chapterid,String buytype)
	{
		ObjectParsing<BaseParsing> parsing= new ObjectParsing<BaseParsing>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {
				
				String oppara="bookid="+bookid+"&chapterid="+chapterid+"&buytype="+buytype;
				String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","userbuybook", oppara);
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, BaseParsing.class);
			}
		} catch (Exception e) {
			
			parsing=null;
		}
		return parsing;
	}
	
	/**
	 * 获取章节内容接口
	 * @param context
	 * @param bookid
	 * @param chapterid
	 * @param chapterurl
	 * @return
	 */
	public static ObjectParsing<BookChapter> GetBookChapterInfo(Context context,String bookid,String chapterid,String chapterurl)
	{
		ObjectParsing<BookChapter> parsing= new ObjectParsing<BookChapter>();
		try {
			// The cast sits inside the try, so an application object of another class makes this
			// method return null instead of throwing.
			CustumApplication myApp=(CustumApplication)context.getApplicationContext();
			if (NetStatus.isNetworkAvailable(context)) {
				
				String oppara="bookid="+bookid+"&chapterid="+chapterid;
				String requesturl="";
				// A null chapterid throws here and the catch turns it into a null result. Chapter
				// 0 always goes to the API with the false flag, even when a chapter URL or reading
				// window exists.
				if(chapterid.equalsIgnoreCase("0"))
				{
					requesturl = SignUtils.GetRequestUrl(context,false,context.getString(R.string.BookApi)+ bookid +"/","getbookchapterinfo", oppara);
				}
				else
				{
					// A non-empty caller-supplied chapterurl is fetched as is, with no signing and
					// no reading-window substitution.
					if(StringUtils.isNotNull(chapterurl))
					{
						requesturl = chapterurl;
					}else
					{
						requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+ bookid +"/","getbookchapterinfo", oppara);
					   //畅读有效期内且有畅读地址时，改用畅读地址请求
						if(System.currentTimeMillis()<myApp.getChangDuEndTime() && StringUtils.isNotNull(myApp.getChangDuURL()))
						{
							// The window URL replaces the signed URL already built and names the
							// getbookchapterdowninfo operation instead of getbookchapterinfo.
							requesturl = SignUtils.GetVipRequestUrl(context, myApp.getChangDuURL(), "getbookchapterdowninfo", "bookid="+bookid+"&chapterid="+chapterid);
						}
					}
				}

				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, BookChapter.class);
				
				// The window update below reads the parsed chapter, so it can only run after
				// loadjson; if loading throws, the stored window stays unchanged.
				BookChapter currentinfo =parsing.getData();
				
				//判断悦读体验时间
				if(currentinfo.isVip() && currentinfo.getChangduSeconds()>0 && StringUtils.isNotNull(currentinfo.getChangduURL()))
				{
					// The window granted by this response is stored only after the request, so it
					// affects later chapter requests, not this one. With changduSeconds 600 at
					// time T, the stored end time is T+600 s (T+600000 ms).
					long calculateTime = System.currentTimeMillis()+currentinfo.getChangduSeconds()*1000;
					myApp.setChangDuEndTime(calculateTime);
					myApp.setChangDuURL(currentinfo.getChangduURL());
				}
				
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}

	/**
	 * 数字阅读书籍下载接口
	 * @param context
	 * @param bookid
	 * @param chapterid
	 * @return
	 */
	public static ObjectParsing<BookChapter> GetBookChapterDownInfo(Context context,String bookid,String chapterid)
	{
		ObjectParsing<BookChapter> parsing= new ObjectParsing<BookChapter>();
		try {

			if (NetStatus.isNetworkAvailable(context)) {
				
				String oppara="bookid="+bookid+"&chapterid="+chapterid;
				// Uses the false flag, like the chapter-0 request in GetBookChapterInfo, with the
				// same getbookchapterdowninfo operation name that the reading-window URL uses.
				String requesturl = SignUtils.GetRequestUrl(context,false,context.getString(R.string.BookApi)+bookid+"/","getbookchapterdowninfo", oppara);
				
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, BookChapter.class);
			}
		} catch (Exception e) {
			parsing=null;
		}
		
		return parsing;
	}
	
	/**
	 * 数字阅读获得书籍章节列表接口
	 * @param context
	 * @param bookid
	 * @param isdynamicapi
	 * @return
	 */
	public static ObjectParsing<BookChapterList> GetBookChapterList(Context context,String bookid,Boolean isdynamicapi)
	{
		ObjectParsing<BookChapterList> parsing= new ObjectParsing<BookChapterList>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {

				String oppara="bookid="+bookid;
				String requesturl ="";
				// isdynamicapi is a Boolean object, so passing null fails on unboxing here and the
				// method returns null; true selects the true flag, false the false one.
				if(isdynamicapi)
				{
					requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","getbookchapterlist", oppara);
				}else
				{
					requesturl = SignUtils.GetRequestUrl(context,false,context.getString(R.string.BookApi)+bookid+"/","getbookchapterlist", oppara);
				}
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, BookChapterList.class);
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}
	
	/**
	 * 获取书籍下载信息
	 * @param context
	 * @param bookid
	 * @return
	 */
	public static ObjectParsing<BookDownInfo> GetBookDownInfo(Context context,String bookid)
	{
		ObjectParsing<BookDownInfo> parsing= new ObjectParsing<BookDownInfo>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {
				
				String oppara="bookid="+bookid;
				
				String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","getbookdowninfo", oppara);
				
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, BookDownInfo.class);
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}

	/**
	 * 用户购买书籍的下载接口
	 * @param context
	 * @param bookid
	 * @param buytype
	 * @return
	 */
	public static ObjectParsing<BaseParsing> UserBuyBookDownload(Context context,String bookid,String buytype)
	{
		ObjectParsing<BaseParsing> parsing= new ObjectParsing<BaseParsing>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {
				
				String oppara="bookid="+bookid+"&buytype="+buytype;
				String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","userbuybookdownload", oppara);
				
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, BookDownInfo.class);
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}
	
	/**
	 * 获取书籍下载数据
	 * @param context
	 * @param bookid
	 * @return
	 */
	public static ObjectParsing<BookDownDataInfo> GetBookDownData(Context context,String bookid)
	{
		ObjectParsing<BookDownDataInfo> parsing= new ObjectParsing<BookDownDataInfo>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {
				
				String oppara="bookid="+bookid;

				String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","getbookdowndata", oppara);
				
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, BookDownDataInfo.class);
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}
	
	/**
	 * 返回推荐书籍
	 * @param context
	 * @param recomtype
	 * @param recompara
	 * @param cnt
	 * @return
	 */
	public static ListObjectParsing<LeduBookInfo> GetUserRecommendBook(Context context,String recomtype,String recompara,String cnt)
	{
		ListObjectParsing<LeduBookInfo> parsing= new ListObjectParsing<LeduBookInfo>();
		try {
			// Recommendations are not tied to one book, so the path segment is fixed at 0, giving
			// the BookApi string followed by 0/.
			String bookid="0";
			
			if (NetStatus.isNetworkAvailable(context)) {
				
				String oppara="recomtype="+recomtype+"&recompara="+recompara+"&cnt="+cnt;
				String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","getuserrecommendbook", oppara);

				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, LeduBookInfo.class);
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}
	
	/**
	 * 获取书架数据
	 * @param context
	 * @param bookid	书籍Id，其中的dxb会被去掉
	 * @return
	 */
	public static ListObjectParsing<LeduBookInfo> GetBookShelfData(Context context,String bookid)
	{
		ListObjectParsing<LeduBookInfo> parsing= new ListObjectParsing<LeduBookInfo>();
		// Unlike in GetBookChapterInfo, this cast is outside the try, so an application object of
		// another class throws ClassCastException to the caller instead of producing a null
		// result.
		CustumApplication myApp=(CustumApplication)context.getApplicationContext();
		try {
			if (NetStatus.isNetworkAvailable(context)) {
				
				String clienttype="";
				String clientpara="";
				String oppara="";
				
				// A null or empty bookid falls back to 0; otherwise every dxb occurrence is
				// removed, so dxb123 becomes 123, and that cleaned id is used in the URL path and,
				// in single-book mode, as clientpara.
				String newbookid="0";
				if(StringUtils.isNotNull(bookid))
				{
					newbookid =bookid.replace("dxb", "");
				}
				//单本书
				if(myApp.IsSingleBook(context))
				{
					clienttype = "dxb";
					clientpara=newbookid;
				}else
				{
					//按阅读性别
					clienttype="readsex";
					clientpara= myApp.getReadsex(context);
				}
				
				oppara="clienttype="+clienttype+"&clientpara="+ clientpara;
				
				String requesturl = SignUtils.GetRequestUrl(context,false,context.getString(R.string.BookApi)+newbookid+"/","getbookshelfdata", oppara);
				
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, LeduBookInfo.class);
				
				
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}
	
	/**
	 * 上报书籍已经阅读
	 * @param context
	 * @param bookid
	 * @param chapterid
	 * @return
	 */
	public static ObjectParsing<BaseParsing> ReportBookChapterRead(Context context,String bookid,String chapterid)
	{
		ObjectParsing<BaseParsing> parsing= new ObjectParsing<BaseParsing>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {

				String oppara="bookid="+bookid+"&chapterid="+chapterid;
				String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","userreportreadchapter", oppara);
				
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, LeduBookInfo.class);
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}
	
	/**
	 * 上报书籍阅读时长
	 * @param context
	 * @param bookid
	 * @param readtime  阅读时长
	 * @return
	 */
	public static ObjectParsing<BaseParsing> UserReportReadTime(Context context,String bookid,int readtime)
	{
		ObjectParsing<BaseParsing> parsing= new ObjectParsing<BaseParsing>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {

				// readtime is an int and is appended as its decimal digits, e.g. bookid 5 and
				// readtime 120 give bookid=5&readtime=120.
				String oppara="bookid="+bookid+"&readtime="+readtime;
				String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","userreportreadtime", oppara);
				
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, LeduBookInfo.class);
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}
	
	/**
	 * 添加书籍评论
	 * @param context
	 * @param bookid
	 * @param parentid
	 * @param bookcomment
	 * @return
	 */
	public static ObjectParsing<BaseParsing> AddBookComment(Context context,String bookid,String parentid,String bookcomment)
	{
		ObjectParsing<BaseParsing> parsing= new ObjectParsing<BaseParsing>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {
				
				// Only the comment text is URL-encoded as UTF-8, so spaces and non-ASCII
				// characters stay intact in the query string, e.g. "a b" becomes a+b; bookid and
				// parentid are appended raw. A null comment makes encode throw, and the method
				// returns null.
				String oppara="bookid="+bookid+"&parentid="+parentid+"&bookcomment="+URLEncoder.encode(bookcomment,"UTF-8");
				String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","addbookcomment", oppara);
				
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, LeduBookInfo.class);
				
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}
	
	/**
	 * 检测书籍是否已经更新
	 * @param context
	 * @return
	 */
	public static ObjectParsing<BaseParsing> CheckBookChapterUpdate(Context context)
	{
		ObjectParsing<BaseParsing> parsing= new ObjectParsing<BaseParsing>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {
				
				//得到数据库里面书籍信息，格式为bookid;
				String booksinfo="";
				// The update check covers several books at once, so the path segment uses the
				// fixed id 0.
				String bookid ="0";
				try {
					// The inner catch swallows a failed database read, leaving booksinfo empty or
					// holding only the ids gathered before the failure, and the method carries on
					// with whatever it has.
					List<LeduBookInfo> blist = LeduBookInfo.GetBookInfoList(context, 2);
					for(int i=0;i<blist.size();i++)
					{
						// Each id is followed by a semicolon, including the last, so ids 12 and 34
						// give 12;34;.
						booksinfo+=blist.get(i).getBookID()+";";
					}
				} catch (Exception e) {
				}
				
				//如果不为空，就去请求API
				if(!StringUtils.isNullOrEmpty(booksinfo))
				{
					String oppara="booksinfo="+booksinfo;
					String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi)+bookid+"/","checkbookchapterupdate", oppara);

					//请求API
					String result=HttpUtil.getJsonContent(requesturl);
					parsing.loadjson(result, null);
				}
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}

	/**
	 * 用户上报已经下载完成的书籍
	 * @param context
	 * @param bookid
	 * @return
	 */
	public static ObjectParsing<BaseParsing> UserReportDownBookSuccess(Context context,String bookid)
	{
		ObjectParsing<BaseParsing> parsing= new ObjectParsing<BaseParsing>();
		try {
			if (NetStatus.isNetworkAvailable(context)) {
				
				String oppara="bookid="+bookid;

				// The base address here is the BookApi string alone, without the bookid/ segment
				// the other calls append; bookid travels only in the parameters.
				String requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.BookApi),"userreportdownbooksuccess",oppara);
				
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, BaseParsing.class);

			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}

}
