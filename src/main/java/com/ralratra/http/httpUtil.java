package com.ralratra.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class httpUtil {
	 
			/**
			 * One static client serves all get overloads; getClient exposes it, so changes made
			 * there affect every caller.
			 */
			private static AsyncHttpClient client = new AsyncHttpClient() {
				/**
				 * Each request gets its own context over the shared one, since the connection in use
				 * is kept in the context and requests run in parallel; and its handler is held until
				 * its replies are handled.
				 */
				@Override
				protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
						HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
					RequestHandle handle = super.sendRequest(httpClient, new BasicHttpContext(httpContext), uriRequest,
							contentType, responseHandler, context);
					keep(responseHandler, handle);
					return handle;
				}
			};
			static {
				// Timeout in milliseconds, 11 seconds, shared by every request through this single
				// client.
				client.setTimeout(11000);
			}

			/**
			 * The client's handlers reach their response handler only through a weak reference, so
			 * a handler is held here until its replies are handled on the main looper.
			 */
			private static final Map<ResponseHandlerInterface, RequestHandle> pending = new HashMap<ResponseHandlerInterface, RequestHandle>();

			private static synchronized void keep(ResponseHandlerInterface res, RequestHandle handle) {
				final List<ResponseHandlerInterface> done = new ArrayList<ResponseHandlerInterface>();
				for (Map.Entry<ResponseHandlerInterface, RequestHandle> e : pending.entrySet())
					if (e.getValue().isFinished())
						done.add(e.getKey());
				// A finished request has already queued its replies, so they are handled before this runs.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						synchronized (httpUtil.class) {
							pending.keySet().removeAll(done);
						}
					}
				});
				pending.put(res, handle);
			}

			public static void get(String urlString, AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
			{
				client.get(urlString, res);
			}

			public static void get(String urlString, RequestParams params,AsyncHttpResponseHandler res) // url里面带参数
			{
				client.get(urlString, params, res);
			}

			public static void get(String urlString, JsonHttpResponseHandler res) // 不带参数，获取json对象或者数组
			{
				client.get(urlString, res);
			}

			public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res) // 带参数，获取json对象或者数组
			{
				client.get(urlString, params, res);
			}

			public static void get(String uString, BinaryHttpResponseHandler bHandler) // 下载数据
			{
				client.get(uString, bHandler);
			}
			public static AsyncHttpClient getClient(){
				return client;
			}
			
			
	
			 
		/**
		 * Blocking POST of form pairs encoded as UTF-8; it must not run on the UI thread. Returns
		 * "" when any exception is caught, which callers read as a failed post, and the response body
		 * as text otherwise, whatever the status code.
		 */
		public static String httppost(String urlString, List<NameValuePair> pairs )
	    { 
	        String data = "";  
	        HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(urlString);  
	        try
	        {   
	        	HttpEntity entity = new UrlEncodedFormEntity(pairs, "UTF-8");
	        	HttpPost httpPost = new HttpPost(urlString);
	        	httpPost.setEntity(entity); 
				HttpClient httpClient2 = new DefaultHttpClient();
				// Reassigned so the finally block shuts down the client that actually executed the
				// request.
				httpClient = httpClient2;

				HttpResponse response = httpClient2.execute(httpPost);
				data = EntityUtils.toString(response.getEntity()); 
	        } catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}catch (ClientProtocolException e)
			{
				e.printStackTrace();
			}catch (IOException e)
			{
				e.printStackTrace();
			}finally
			{
				// Shutting down releases the connection; each call builds and discards its own
				// client.
				httpClient.getConnectionManager().shutdown();
			}  
			return data;

	    
	    } 
		 
}
