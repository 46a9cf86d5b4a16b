/*
 * Lets the user post a nicknamed reply to an existing complaint. onCreate reads the complaint's Id
 * and title from the launching Intent, and the submit button runs check, opens a progress dialog
 * and starts ReplyTask. ReplyTask calls submitReply off the UI thread and then, on the UI thread,
 * closes the dialog and finishes the activity when the server's isValidate is "true".
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratra.News.R;
import com.ralratra.bean.DialogUtil;
import com.ralratra.http.httpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeReplyActivity extends Activity {
	
	TextView txt_submit_reply;
	String complainId;
	String title;
	EditText edit_info,edit_nickname;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_reply_layout);
		// getExtras must not be null, so this activity has to be started with an extras bundle;
		// missing keys default to empty strings.
		complainId=getIntent().getExtras().getString("Id","");
		title=getIntent().getExtras().getString("title","");
		edit_info=(EditText)findViewById(R.id.edit_info);
		edit_nickname=(EditText)findViewById(R.id.edit_nickname);
		txt_submit_reply=(TextView)findViewById(R.id.txt_submit_reply);
		txt_submit_reply.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (check()) {
					DialogUtil.getInstance().show(ConsumeReplyActivity.this, "正在提交....");
					new ReplyTask().execute();
				}
			}
		});
	}
	/**
	 * The nickname is checked before the content, and only the first empty one is reported.
	 */
	public boolean check(){
		boolean flag=false;
		
		if (edit_nickname.getText().toString().equals("")) {
			Toast.makeText(ConsumeReplyActivity.this, "请输入昵称!", Toast.LENGTH_LONG).show();
		}else if (edit_info.getText().toString().equals("")) {
			Toast.makeText(ConsumeReplyActivity.this, "请输入评论内容!", Toast.LENGTH_LONG).show();
		}else {
			flag=true;
		}
		
		
		return flag;
	}
	class ReplyTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			return submitReply();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject=new JSONObject(result);
				if (jsonObject.getString("isValidate").equals("true")) {
					Toast.makeText(ConsumeReplyActivity.this, "评论成功!", Toast.LENGTH_LONG).show();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
					imm.hideSoftInputFromWindow(edit_nickname.getWindowToken(), 0); 
					DialogUtil.getInstance().close();
					finish();
				}else {
					Toast.makeText(ConsumeReplyActivity.this, "评论失败!", Toast.LENGTH_LONG).show();
					DialogUtil.getInstance().close();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike the other failure toast, this one appends the JSON error message to show
				// why the reply could not be read.
				Toast.makeText(ConsumeReplyActivity.this, "评论失败!"+e.getMessage(), Toast.LENGTH_LONG).show();
				DialogUtil.getInstance().close();
			}
		}
	}
	
	/**
	 * Blocking POST run from ReplyTask.doInBackground; title and com_id come from the launching
	 * Intent, and both text fields are trimmed before sending.
	 */
	public String submitReply(){
		String url="http://consumer-api.example/service.aspx?type=reply";
		List<NameValuePair>params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("com_id", complainId));
		params.add(new BasicNameValuePair("sug_name", edit_nickname.getText().toString().trim()));
		params.add(new BasicNameValuePair("suggestion", edit_info.getText().toString().trim()));
		return httpUtil.httppost(url, params);
	}
	
	/**
	 * Closes the screen without posting.
	 */
	public void consumeclick(View v){
		finish();
	}
}
