/*
 * Collects a complaint form, posts it to a remote servlet in the background and reports the JSON
 * reply. City and district come from picker dialogs: choosing a city clears the district, and the
 * district list is looked up for the chosen city. Two tabs set messageType to "1" or "2", which is
 * sent with the form. Submit first checks that all nine fields are filled, then shows a progress
 * dialog and runs MainTask. MainTask posts through btnSubmit and then either finishes the activity
 * or shows the error.
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratra.News.R;
import com.ralratra.bean.AreaUtil;
import com.ralratra.bean.DialogUtil;
import com.ralratra.http.httpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFrameActivity extends Activity {

	EditText edit_title, edit_nickname, edit_realname, edit_bumen, edit_phone,
			edit_city, edit_qu, edit_xiangxi, edit_mail;
	TextView txt_submit, txt_first, txt_second, red_bottom_one, red_bottom_two;
	RelativeLayout rl_com, rl_acp;
	/**
	 * messageType starts at "1" to match the first tab; cityString and quString hold the picked
	 * values and are joined into the address on submit.
	 */
	String messageType = "1", cityString = "", quString = "";
	String[] city_array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout);
		city_array = getResources().getStringArray(R.array.city);
		txt_submit = (TextView) findViewById(R.id.txt_submit);
		txt_first = (TextView) findViewById(R.id.txt_first);
		red_bottom_one = (TextView) findViewById(R.id.red_bottom_one);
		txt_second = (TextView) findViewById(R.id.txt_second);
		red_bottom_two = (TextView) findViewById(R.id.red_bottom_two);

		edit_mail = (EditText) findViewById(R.id.edit_mail);
		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_bumen = (EditText) findViewById(R.id.edit_bumen);
		edit_realname = (EditText) findViewById(R.id.edit_realname);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		edit_city = (EditText) findViewById(R.id.edit_city);
		edit_qu = (EditText) findViewById(R.id.edit_qu);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_xiangxi = (EditText) findViewById(R.id.edit_xiangxi);
		
		edit_city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						MainFrameActivity.this);
				b.setTitle("市列表");
				b.setItems(city_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int which) {
						MainFrameActivity.this.cityString = MainFrameActivity.this.city_array[which];
						edit_city.setText(MainFrameActivity.this.cityString);
						// Districts belong to a city, so a new city clears the old district and
						// forces a new pick.
						edit_qu.setText("");
					}
				}).show();
			}
		});

		edit_qu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						MainFrameActivity.this);
				b.setTitle("区列表");
				// The list depends on the current cityString, so its contents change with the city
				// picked above.
				final String[] qu = AreaUtil
						.getQuByCityName(MainFrameActivity.this.cityString);
				b.setItems(qu, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int which) {
						MainFrameActivity.this.quString = qu[which];
						edit_qu.setText(MainFrameActivity.this.quString);
					}
				}).show();
			}
		});

		rl_com = (RelativeLayout) findViewById(R.id.rl_com);
		rl_acp = (RelativeLayout) findViewById(R.id.rl_acp);

		// Each tab sets messageType, shows its own underline and hides the other, and turns its
		// label white.
		rl_com.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				messageType = "1";
				red_bottom_one.setVisibility(View.VISIBLE);
				red_bottom_two.setVisibility(View.INVISIBLE);
				txt_first.setTextColor(getResources().getColor(R.color.white));
				txt_second.setTextColor(getResources().getColor(
						R.color.night_title_color));

			}
		});
		rl_acp.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				messageType = "2";
				red_bottom_one.setVisibility(View.INVISIBLE);
				red_bottom_two.setVisibility(View.VISIBLE);
				txt_first.setTextColor(getResources().getColor(
						R.color.night_title_color));
				txt_second
						.setTextColor(getResources().getColor(R.color.white));
			}
		});
		txt_submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a complete form starts the dialog and the background post.
				if (check() == true) {
					DialogUtil.getInstance()
							.show(MainFrameActivity.this, "正在提交....");
					new MainTask().execute();
				}

			}
		});
	}

	/**
	 * Checks all nine fields for non-empty text; the text is not trimmed here, so a field holding
	 * only spaces passes.
	 */
	public boolean check() {
		if (edit_title.getText().toString().equals("")
				|| edit_bumen.getText().toString().equals("")
				|| edit_realname.getText().toString().equals("")
				|| edit_nickname.getText().toString().equals("")
				|| edit_city.getText().toString().equals("")
				|| edit_qu.getText().toString().equals("")
				|| edit_phone.getText().toString().equals("")
				|| edit_xiangxi.getText().toString().equals("")
				|| edit_mail.getText().toString().equals("")) {
			Toast.makeText(this, "请将信息填写完整!", Toast.LENGTH_LONG).show();
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Runs on MainTask's worker thread; it returns the raw reply from httpUtil.httppost, or an
	 * empty string if URL encoding throws.
	 */
	@SuppressLint("SimpleDateFormat")
	public String btnSubmit() {
		String result = "";
		try {
			SimpleDateFormat sDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The pattern gives a 24-hour timestamp: year-month-day, then hours:minutes:seconds.
			String date = sDateFormat.format(new Date());
			String url = "http://service.example/MingShengComplain/ComplainServlet";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("formFlag", "complainPhoneSave"));
			// Free-text fields are URL-encoded as UTF-8 before they are added; phone, mail, time
			// and the fixed flags are passed as they are.
			params.add(new BasicNameValuePair("realName", URLEncoder.encode(
					edit_realname.getText().toString().trim(), "UTF-8")));
			params.add(new BasicNameValuePair("showName", URLEncoder.encode(
					edit_nickname.getText().toString().trim(), "UTF-8")));
			params.add(new BasicNameValuePair("complainDept", URLEncoder
					.encode(edit_bumen.getText().toString().trim(), "UTF-8")));
			params.add(new BasicNameValuePair("complainTitle", URLEncoder
					.encode(edit_title.getText().toString().trim(), "UTF-8")));
			params.add(new BasicNameValuePair("userPhone", edit_phone.getText()
					.toString().trim()));
			// No separator is added: city "A" and district "B" give the address "AB".
			String address = cityString + quString;
			params.add(new BasicNameValuePair("userAddress", URLEncoder.encode(
					address, "UTF-8")));
			params.add(new BasicNameValuePair("userMail", edit_mail.getText()
					.toString()));
			params.add(new BasicNameValuePair("complainTime", date));
			params.add(new BasicNameValuePair("complainContent", URLEncoder
					.encode(edit_xiangxi.getText().toString().trim(), "UTF-8")));
			params.add(new BasicNameValuePair("imgPath", ""));
			params.add(new BasicNameValuePair("registId", "0"));
			params.add(new BasicNameValuePair("mainType", "1"));
			params.add(new BasicNameValuePair("messageType", messageType));
			result = httpUtil.httppost(url, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	class MainTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return btnSubmit();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// An empty result (also a failed post) or a non-JSON one throws JSONException and is
				// reported as a failed submit.
				JSONObject jsonObject = new JSONObject(result);
				// Success needs the exact string "true" under isValidate; any other value shows
				// the failure toast with the server's message field.
				if (jsonObject.getString("isValidate").equals("true")) {
					Toast.makeText(MainFrameActivity.this, "提交成功!",
							Toast.LENGTH_LONG).show();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							edit_nickname.getWindowToken(), 0);
					DialogUtil.getInstance().close();
					MainFrameActivity.this.finish();
				} else {
					DialogUtil.getInstance().close();
					Toast.makeText(MainFrameActivity.this,
							"提交失败!" + jsonObject.getString("message"),
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtil.getInstance().close();
				Toast.makeText(MainFrameActivity.this,
						"提交失败!" + e.getMessage(), Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Takes a View so it can serve as a layout click handler; it only finishes the activity.
	 */
	public void back(View v) {
		finish();
	}
}
