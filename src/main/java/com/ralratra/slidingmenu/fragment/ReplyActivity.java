/*
 * Lets the user post a nickname and reply text for the item whose id arrives in the intent extra
 * "Id". The submit button runs check, then shows a progress dialog and starts ReplyTask.
 * ReplyTask's background step calls submitReply, which sends the form fields with
 * httpUtil.httppost. onPostExecute reads the JSON answer, closes the dialog, and finishes the
 * activity on success.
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivity extends Activity {

	EditText edit_info,edit_nickname;
	TextView txt_submit_reply;
	String complainId;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_layout);
		// Needs the starting intent to carry extras; when the "Id" key is absent, complainId
		// becomes the empty string.
		complainId=this.getIntent().getExtras().getString("Id", "");
		edit_info = (EditText) findViewById(R.id.edit_info);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		txt_submit_reply = (TextView) findViewById(R.id.txt_submit_reply);
		txt_submit_reply.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (check()) {
					DialogUtil.getInstance().show(ReplyActivity.this,
							"正在提交....");
					new ReplyTask()
							.execute();
				} 
			}
		});
	}
	
	public boolean check()
	{
		// The nickname is checked first, so when both fields are empty only the nickname prompt
		// appears.
		boolean flag = false;
		if (edit_nickname.getText().toString().equals("")) {
			Toast.makeText(this, "请输入昵称!", Toast.LENGTH_LONG).show();
		}else if(edit_info.getText().toString().equals("")){
			Toast.makeText(this, "请输入评论内容!", Toast.LENGTH_LONG).show();
		} else{
			flag= true;
		}
		return flag;
	}
	
	/**
	 * Both fields are trimmed and URL-encoded as UTF-8 before they go into the form; the method
	 * returns httppost's result, or "" if encoding throws.
	 */
	public String submitReply(){
		String result="";
		try {
			String urlString="http://service.example/ComplainSystem/ComplainServlet";
	        List<NameValuePair> params=new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("formFlag","reviewSaveNoVerCode"));
	        params.add(new BasicNameValuePair("complainId","" + complainId));
	        params.add(new BasicNameValuePair("showName", URLEncoder.encode(edit_nickname.getText().toString().trim(), "UTF-8")));
	        params.add(new BasicNameValuePair("reviewContent", URLEncoder.encode(edit_info.getText().toString().trim(), "UTF-8"))); 
	        params.add(new BasicNameValuePair("mainType","1"));
	        result=httpUtil.httppost(urlString, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        return result;
	}
	
	class ReplyTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs submitReply off the main thread, and its return value is passed to
			// onPostExecute.
			return submitReply();
		}

		/**
		 * A reply counts as success only when "isValidate" is the string "true". A failed post
		 * ("") is reported like an unreadable reply, and the progress dialog closes either way.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				JSONObject json = new JSONObject(result);
				// A reply without the "isValidate" key throws JSONException and goes to the catch
				// branch.
				if (json.getString("isValidate").equals("true")) {

					Toast.makeText(ReplyActivity.this, "评论成功!",
							Toast.LENGTH_LONG).show();
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// Hides the keyboard before the activity finishes.
					imm.hideSoftInputFromWindow(
							edit_nickname.getWindowToken(), 0);
					DialogUtil.getInstance().close();
					ReplyActivity.this.finish();
				} else {
					DialogUtil.getInstance().close();
					Toast.makeText(ReplyActivity.this, "评论失败!",
							Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {

				e.printStackTrace();
				DialogUtil.getInstance().close();
				Toast.makeText(ReplyActivity.this, "评论失败!"+e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}

		}

	}
}
