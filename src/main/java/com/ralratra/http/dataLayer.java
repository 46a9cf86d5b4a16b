/*
 * Fetches a list of entries with an HTTP GET and turns the JSON reply into ListBean objects.
 * getDataByType hands the request to httpUtil and returns an empty list at once. The success
 * callback later adds whatever ResolveData parses into that same list. The static field also
 * points at the list from the latest call.
 */
package com.ralratra.http;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralratra.bean.ListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dataLayer {
	private static ArrayList<ListBean> list;
	public static ArrayList<ListBean> getDataByType(String url,RequestParams params) { 
		// The one list is stored in the static field and captured by the callback, so a holder of
		// either reference sees entries only after the reply is parsed.
		final ArrayList<ListBean> result = list = new ArrayList<ListBean>();
 
		httpUtil.get(url,params, new AsyncHttpResponseHandler() {
			 
			@Override
			public void onSuccess(String content)
			{
			
				// Failure and finish do nothing, so on a failed request the returned list stays
				// empty.
				result.addAll(ResolveData(content));
				
			}

			@Override
			public void onFailure(Throwable error) 
			{
			}

			@Override
			public void onFinish()
			{
			}
		});
		  
 
		 // The request runs asynchronously: the returned list is filled when the reply arrives.
		 return result;
		
	}
	
	
	private static ArrayList<ListBean> ResolveData(String jsonString)  
	{ 
		ArrayList<ListBean>  list=new ArrayList<ListBean>();
		try
		{
			JSONObject jsonObject = new JSONObject(jsonString);
			// The "clist" array is read only when "isValidate" is the string "true"; any other
			// value gives an empty list.
			if(jsonObject.getString("isValidate").equals("true"))
			{
				JSONArray Array = jsonObject.getJSONArray("clist");
				for( int i = 0 ; i < Array.length() ; ++i )
				{
					ListBean entity = new ListBean();
					entity.setId(Array.getJSONObject(i).getString("complainId"));
					entity.setTitle(Array.getJSONObject(i).getString("answerTitle"));
					entity.setContent(Array.getJSONObject(i).getString("answerTitle"));
					entity.setTime(Array.getJSONObject(i).getString("updateTime"));
					entity.setAddress(Array.getJSONObject(i).getString("userAddress"));
				 
				 	list.add(entity); 
	 
				}
				return list;
			}
			}catch (JSONException e)
		{
				e.printStackTrace();
			}
			
		// A missing key inside an entry throws JSONException, so this can return the entries
		// parsed before the bad one: an empty list if the first entry fails.
		return list;

	}
}
