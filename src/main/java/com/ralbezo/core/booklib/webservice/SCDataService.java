/*
 * Fetches listing pages from the SCApi service, each call returning an ObjectParsing of IndexData.
 * Both methods take a ready-made parameter string, split it with LeDuUtil.GetPara to read its
 * cache key, choose the flag for SignUtils.GetRequestUrl from that key, then fetch through
 * HttpUtil and load the JSON. Offline calls return the unloaded parser and any exception returns
 * null.
 */
package com.ralbezo.core.booklib.webservice;

import android.content.Context;

import com.ralbezo.core.R;
import com.ralbezo.core.booklib.entity.sc.IndexData;
import com.ralbezo.core.booklib.parser.ObjectParsing;
import com.ralbezo.core.booklib.utility.LeDuUtil;
import com.ralbezo.core.booklib.utility.NetStatus;
import com.ralbezo.core.booklib.utility.SignUtils;

import java.util.HashMap;

public class SCDataService {
	
	/**
	 * 获取公用列表
	 * @param context
	 * @param oppara
	 * @return
	 */
	public static ObjectParsing<IndexData> GetCommonPage(Context context,String oppara)
	{
		ObjectParsing<IndexData> parsing= new ObjectParsing<IndexData>();
		try {
			
			if (NetStatus.isNetworkAvailable(context)) {
				
				String requesturl ="";
				
				//处理数据
				HashMap<String, String> map = LeDuUtil.GetPara(oppara, "&");
				// Only a cache value of false, in any letter case, selects the true flag;
				// cache=true, any other value or no cache key at all selects false. The full
				// oppara, cache key included, is still sent.
				if(map.containsKey("cache"))
				{
					if(map.get("cache").equalsIgnoreCase("false"))
					{
						requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.SCApi),"commonpage", oppara);
					}else
					{
						requesturl = SignUtils.GetRequestUrl(context,false,context.getString(R.string.SCApi),"commonpage", oppara);
					}
				}
				else
				{
					requesturl = SignUtils.GetRequestUrl(context,false,context.getString(R.string.SCApi),"commonpage", oppara);
				}
				
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, IndexData.class);
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}

	/**
	 * 获取TAB列表
	 * @param context
	 * @param oppara
	 * @return
	 */
	public static ObjectParsing<IndexData> GetTabList(Context context,String oppara)
	{
		ObjectParsing<IndexData> parsing= new ObjectParsing<IndexData>();
		try {
			
			if (NetStatus.isNetworkAvailable(context)) {
				
				String requesturl ="";
				
				//处理数据
				HashMap<String, String> map = LeDuUtil.GetPara(oppara, "&");
				if(map.containsKey("cache"))
				{
					// Same choice as in GetCommonPage: "cache=False&tab=1" is signed with the true
					// flag, while "tab=1" or "cache=yes&tab=1" is signed with false.
					if(map.get("cache").equalsIgnoreCase("false"))
					{
						requesturl = SignUtils.GetRequestUrl(context,true,context.getString(R.string.SCApi),"tablist", oppara);
					}else
					{
						requesturl = SignUtils.GetRequestUrl(context,false,context.getString(R.string.SCApi),"tablist", oppara);
					}
				}
				else
				{
					requesturl = SignUtils.GetRequestUrl(context,false,context.getString(R.string.SCApi),"tablist", oppara);
				}
				
				//请求API
				String result=HttpUtil.getJsonContent(requesturl);
				parsing.loadjson(result, IndexData.class);
			}
		} catch (Exception e) {
			parsing=null;
		}
		return parsing;
	}
	
}
