/*
 * Collects a consumer complaint or consultation form, optionally with one photo, and posts it to a
 * web service. onCreate starts loading the category list in the background and wires up several
 * controls: the picker dialogs for city, district and category, the two type tabs, the photo
 * chooser and the submit button. The photo path is set in showPhoto and stored in tempFile by
 * onActivityResult; btnSubmit later uploads that file with toUploadFile before sending the form
 * fields. Submitting runs MainTask only after check passes and a progress dialog opens: btnSubmit
 * runs off the UI thread, and onPostExecute closes the dialog and finishes the activity on
 * success.
 */
package com.ralratra.slidingmenu.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralratra.News.R;
import com.ralratra.bean.AreaUtil;
import com.ralratra.bean.DialogUtil;
import com.ralratra.http.httpUtil;
import com.ralratra.loading.GpsImagePackage;
import com.ralratra.loading.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumePublishActivity extends Activity {
	
	/**
	 * Form inputs; check requires every one except edit_tel, pay_total and sell_phone to be
	 * non-empty, and btnSubmit sends each of them as a request parameter.
	 */
	EditText edit_title,edit_bumen,edit_type,
	edit_realname,edit_mobile,edit_mail,edit_city,edit_qu,edit_xiangxi,edit_tel
	,pay_total,sell_phone;
	/**
	 * Request code for the gallery picker; with no initializer it is 0, and onActivityResult tells
	 * the two picker results apart by comparing against it and CASE_CAMERA.
	 */
	private static int SELECT_PICTURE;
	private static int CASE_CAMERA=0x7c2;
	ImageView img_view;
	TextView txt_submit,txt_first,txt_second,red_bottom_one,red_bottom_two;
	RelativeLayout rl_com,rl_acp;
	/**
	 * Sent as the Types parameter; starts at the first tab's value and is switched by the rl_com
	 * and rl_acp tabs.
	 */
	String messageType="投诉";
	String[]city_array;
	/**
	 * Last chosen city; the district dialog looks up its list with this name.
	 */
	String cityString="";
	String quString="";
	DisplayImageOptions options;
	ImageLoader imageLoader;
	/**
	 * Starts empty so the category dialog shows no items until getCategory's response replaces it.
	 */
	String []categoryArray=new String[0];
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_publish_layout);
		
		// ImageLoader is a process-wide singleton and must be initialised before displayImage is
		// called in onActivityResult.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(ConsumePublishActivity.this));
		// While loading, for an empty URI, or on failure, the preview shows the list_logo
		// drawable; decoded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(R.drawable.list_logo)
		.showImageOnLoading(R.drawable.list_logo)
		.showImageForEmptyUri(R.drawable.list_logo)
		.showImageOnFail(R.drawable.list_logo)
		.cacheOnDisc(true).build();

		// Asynchronous: returns before the categories arrive, and categoryArray is filled later
		// from the callback.
		getCategory();
		
		city_array=getResources().getStringArray(R.array.city);
		txt_submit=(TextView)findViewById(R.id.txt_submit);
		txt_first=(TextView)findViewById(R.id.txt_first);
		red_bottom_one=(TextView)findViewById(R.id.red_bottom_one);
		txt_second=(TextView)findViewById(R.id.txt_second);
		red_bottom_two=(TextView)findViewById(R.id.red_bottom_two);
		img_view=(ImageView)findViewById(R.id.img_view);
		edit_mail=(EditText)findViewById(R.id.edit_mail);
		pay_total=(EditText)findViewById(R.id.pay_total);
		edit_mobile=(EditText)findViewById(R.id.edit_mobile);
		edit_tel=(EditText)findViewById(R.id.edit_tel);
		edit_title=(EditText)findViewById(R.id.edit_title);
		edit_bumen=(EditText)findViewById(R.id.edit_bumen);
		edit_realname=(EditText)findViewById(R.id.edit_realname);
		edit_city=(EditText)findViewById(R.id.edit_city);
		edit_qu=(EditText)findViewById(R.id.edit_qu);
		sell_phone=(EditText)findViewById(R.id.sell_phone);
		edit_xiangxi=(EditText)findViewById(R.id.edit_xiangxi);
		edit_type=(EditText)findViewById(R.id.edit_type);
		
		img_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPhoto();
			}
		});
		edit_city.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b=new AlertDialog.Builder(ConsumePublishActivity.this);
				b.setTitle("市列表");
				b.setItems(city_array, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						cityString=city_array[which];
						edit_city.setText(cityString);
						// A new city invalidates the previous district, so the district field is
						// cleared and must be picked again before check passes.
						edit_qu.setText("");
					}
				}).show();
			}
		});
		edit_qu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b=new AlertDialog.Builder(ConsumePublishActivity.this);
				b.setTitle("区列表");
				// The list depends on cityString, so it is built each time the dialog opens rather
				// than once.
				final String[]qu=AreaUtil.getQuByCityName(cityString);
				b.setItems(qu, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quString=qu[which];
						edit_qu.setText(quString);
					}
				}).show();
			}
		});
		edit_type.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder b=new AlertDialog.Builder(ConsumePublishActivity.this);
				b.setTitle("类别");
				b.setItems(categoryArray, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						quString=categoryArray[which];
						edit_type.setText(quString);
					}
				}).show();
			}
		});
		
		rl_com=(RelativeLayout)findViewById(R.id.rl_com);
		rl_acp=(RelativeLayout)findViewById(R.id.rl_acp);
		rl_com.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Besides setting the type, each tab shows its own red underline and turns its
				// label white while dimming the other.
				messageType="投诉";
				red_bottom_one.setVisibility(View.VISIBLE);
				red_bottom_two.setVisibility(View.INVISIBLE);
				txt_first.setTextColor(getResources().getColor(R.color.white));
				txt_second.setTextColor(getResources().getColor(R.color.night_title_color));
			}
		});
		rl_acp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messageType="咨询";
				red_bottom_one.setVisibility(View.INVISIBLE);
				red_bottom_two.setVisibility(View.VISIBLE);
				txt_first.setTextColor(getResources().getColor(R.color.night_title_color));
				txt_second.setTextColor(getResources().getColor(R.color.white));
			}
		});
		
		txt_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress dialog opens only after validation passes; MainTask's onPostExecute
				// closes it in each outcome it handles.
				if (check()) {
					DialogUtil.getInstance().show(ConsumePublishActivity.this, "正在提交....");
					new MainTask().execute();
				}
			}
		});
	}
	

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3) {
			Toast.makeText(ConsumePublishActivity.this, "requestCode", 1000).show();
		}
		// Cancelled or failed picks leave tempFile unchanged, so an earlier photo stays selected
		// and will still be uploaded.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == SELECT_PICTURE) {
				// imagePath was set by showPhoto just before launching the picker, which was asked
				// to write its cropped output there.
				tempFile=new File(imagePath);
				// A picker that does not write the output file hands back the picked image's Uri.
				if (!tempFile.exists()) {
					try (InputStream in = getContentResolver().openInputStream(data.getData());
							OutputStream out = new FileOutputStream(tempFile)) {
						IoUtils.copyStream(in, out);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				String imageUrl = ImageDownloader.Scheme.FILE.wrap(tempFile.getAbsolutePath());
				imageLoader.displayImage(imageUrl, img_view, options);
			}
			if (requestCode == CASE_CAMERA) {
				// The File used for both preview and upload is whatever ImageUtil.getImageUrl
				// returns for the capture path.
				tempFile=ImageUtil.getImageUrl(imagePath);
				String imageUrl = ImageDownloader.Scheme.FILE.wrap(tempFile.getAbsolutePath());
				imageLoader.displayImage(imageUrl, img_view, options);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Photo chosen for upload; while it is null btnSubmit sends no image.
	 */
	private File tempFile;
	String imagePath;
	/**
	 * Offers gallery or camera, assigns a fresh millisecond-stamped imagePath, and starts the
	 * chosen source for a result handled by onActivityResult.
	 */
	public void showPhoto(){
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setTitle("上传图片");
		String[]str={"相册图片","现在拍照"};
		b.setItems(str, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int position) {
				Uri imageFileUri;
				Intent intent;
				switch (position) {
				case 0:
					// For example, a time of 123456789 ms gives /sdcard/123456789.jpg; the stamp
					// keeps successive picks from overwriting each other.
					imagePath="/sdcard/"+System.currentTimeMillis()+".jpg";
					intent=new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					// The crop and output extras ask the picker to crop and save a JPEG at
					// imagePath; pickers that ignore them are handled in onActivityResult.
					intent.putExtra("crop", "true");
					intent.putExtra("output", Uri.fromFile(new File(imagePath)));
					intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					ConsumePublishActivity.this.startActivityForResult(intent, SELECT_PICTURE);
					break;
				case 1:
					imagePath=Environment.getExternalStorageDirectory().getAbsolutePath()
					+"/"+System.currentTimeMillis()+".jpg";
					imageFileUri=Uri.fromFile(new File(imagePath));
					Intent cameraIntent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera save the full picture to imagePath instead of
					// returning a thumbnail in the result Intent.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri);
					ConsumePublishActivity.this.startActivityForResult(cameraIntent, CASE_CAMERA);
					break;
				default:
					break;
				}
			}
		}).show();
	}
	/**
	 * Checks the required fields in a fixed order and toasts only the first empty one; returns
	 * true only when all nine are non-empty. Whitespace counts as filled because the text is
	 * compared without trimming.
	 */
	public boolean check(){
		boolean flag=false;
		
		if (edit_title.getText().toString().equals("")) {
			Toast.makeText(ConsumePublishActivity.this, "请输入 标题!", Toast.LENGTH_LONG).show();
		}else if(edit_bumen.getText().toString().equals("")){
			Toast.makeText(ConsumePublishActivity.this, "请输入商家名称!", Toast.LENGTH_LONG).show();
		}else if(edit_type.getText().toString().equals("")){
			Toast.makeText(ConsumePublishActivity.this, "请输入类别!", Toast.LENGTH_LONG).show();
		}else if(edit_realname.getText().toString().equals("")){
			Toast.makeText(ConsumePublishActivity.this, "请输入真是姓名!", Toast.LENGTH_LONG).show();
		}else if(edit_mobile.getText().toString().equals("")){
			Toast.makeText(ConsumePublishActivity.this, "请输入手机号!", Toast.LENGTH_LONG).show();
		}else if(edit_mail.getText().toString().equals("")){
			Toast.makeText(ConsumePublishActivity.this, "请输Email!", Toast.LENGTH_LONG).show();
		}else if (edit_city.getText().toString().equals("")) {
			Toast.makeText(ConsumePublishActivity.this, "请选择城市!", Toast.LENGTH_LONG).show();
		}else if (edit_qu.getText().toString().equals("")) {
			Toast.makeText(ConsumePublishActivity.this, "请选择区!", Toast.LENGTH_LONG).show();
		}else if (edit_xiangxi.getText().toString().equals("")) {
			Toast.makeText(ConsumePublishActivity.this, "请选输入详情!", Toast.LENGTH_LONG).show();
		}else {
			flag=true;
		}
		
		
		return flag;
	}
	
	/**
	 * categoryArray is replaced only when the reply's isValidate is "true", taking each data
	 * item's Category1 value in order. A failed request or malformed JSON keeps the previous
	 * array, which is empty at first.
	 */
	public void getCategory(){
		String url = "http://consumer-api.example/service.aspx?type=category";
		httpUtil.get(url, null, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String isValidate = jsonObject.getString("isValidate");
					if (isValidate.equals("true")) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// Sized from the response so the dialog lists exactly the returned
						// entries; an empty data array yields an empty list.
						categoryArray=new String[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							String name = jsonArray.getJSONObject(i).getString("Category1");
							categoryArray[i]=name;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
			}

			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Runs btnSubmit on a background thread and handles the server's JSON reply on the UI thread.
	 */
	class MainTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			return btnSubmit();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A reply that is not JSON or lacks isValidate throws JSONException and is
				// reported as a failure below.
				JSONObject jsonObject=new JSONObject(result);
				if (jsonObject.getString("isValidate").equals("true")) {
					Toast.makeText(ConsumePublishActivity.this, "提交成功!", Toast.LENGTH_LONG).show();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
					// Hides the soft keyboard opened by the form before the activity closes.
					imm.hideSoftInputFromWindow(edit_title.getWindowToken(), 0); 
					DialogUtil.getInstance().close();
					finish();
				}else {
					Toast.makeText(ConsumePublishActivity.this, "提交失败!", Toast.LENGTH_LONG).show();
					// Closing the dialog without finishing leaves the form filled so the user can
					// submit again.
					DialogUtil.getInstance().close();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ConsumePublishActivity.this, "提交失败!", Toast.LENGTH_LONG).show();
				DialogUtil.getInstance().close();
			}
		}
	}
	@SuppressLint("SimpleDateFormat")
	public String btnSubmit() {
		String imageUrl = "";
		if (tempFile != null) {
			try {
				imageUrl = toUploadFile(tempFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				imageUrl="";
			} 
		}
		String url="http://consumer-api.example/service.aspx?type=addComment";
		List<NameValuePair>params=new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("Realname", edit_realname.getText().toString()));
		// Only Tel and Sub_area are trimmed; the other fields are sent as typed.
		params.add(new BasicNameValuePair("Tel", edit_tel.getText().toString().trim()));
		params.add(new BasicNameValuePair("Mobile", edit_mobile.getText().toString()));
		params.add(new BasicNameValuePair("Email", edit_mail.getText().toString()));
		// Area carries the city and Sub_area the district, both chosen from the dialogs.
		params.add(new BasicNameValuePair("Area", edit_city.getText().toString()));
		params.add(new BasicNameValuePair("ComType", edit_type.getText().toString()));
		params.add(new BasicNameValuePair("Com_user", edit_bumen.getText().toString()));
		params.add(new BasicNameValuePair("Com_image", imageUrl));
		params.add(new BasicNameValuePair("Com_subject", edit_title.getText().toString()));
		params.add(new BasicNameValuePair("Sub_area", edit_qu.getText().toString().trim()));
		params.add(new BasicNameValuePair("Types", messageType));
		params.add(new BasicNameValuePair("ComText", edit_xiangxi.getText().toString()));
		params.add(new BasicNameValuePair("totalvalue", pay_total.getText().toString()));
		params.add(new BasicNameValuePair("Sellerphone", sell_phone.getText().toString()));
		return httpUtil.httppost(url, params);
	}

	
	public void cBack(View v){
		finish();
	}

	/**
	 * Reads the whole file into memory, posts it as a chunked binary/octet-stream body and returns
	 * the uploadResult field of the JSON reply. A status other than 200, unparsable JSON, or an
	 * I/O or protocol error yields an empty string; only a missing file is thrown to the caller.
	 */
	public static String toUploadFile(File file) throws FileNotFoundException {
		String resultString = "";
		long requestTime = System.currentTimeMillis();
		final HttpParams httpParameters = new BasicHttpParams();
		// 30000 ms, that is 30 seconds, each for connecting and for waiting on socket data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		String path=file.getAbsolutePath();
		byte[] bytes = null ;
		File myfile = new File(path);
		try (InputStream is = new FileInputStream(path)) {
			// The buffer is sized from the file length cast to int, so the whole file must fit in
			// one array.
			bytes = new byte[(int)myfile.length()];
			int curLen = 0;
			// read may return fewer bytes than asked, so the loop keeps filling from curLen. For a
			// 10000-byte file read as 4096, 4096 and 1808 bytes, the next call asks for 0 bytes,
			// returns 0, and ends the loop.
			while(true){
				int len = is.read(bytes, curLen, bytes.length - curLen);
				if(len <= 0)break;
				curLen += len;
			}
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
		}
		GpsImagePackage.getPacket("", bytes);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost("http://consumer-api.example/UploadService.svc/upload");
		InputStream input = new ByteArrayInputStream(bytes);
		// Length -1 marks the size as unknown, which together with chunked encoding sends the body
		// without a Content-Length header.
		InputStreamEntity reqEntity = new InputStreamEntity(input, -1);
		reqEntity.setContentType("binary/octet-stream");
		reqEntity.setChunked(true);
		httpPost.setEntity(reqEntity);
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpPost);
			int elapsedSeconds = (int)((System.currentTimeMillis()-requestTime)/1000);
			int statusCode = httpResponse.getStatusLine().getStatusCode(); 
			if(statusCode == HttpStatus.SC_OK){
			    HttpEntity responseEntity = httpResponse.getEntity();  
		        // Buffering the entity lets the whole reply be copied into memory before it is
		        // decoded as text.
		        BufferedHttpEntity bhe = new BufferedHttpEntity(responseEntity);  
		        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
		        bhe.writeTo(byteArrayOutputStream);  
		        //得到返回的数据  
		        String jsonString = new String(byteArrayOutputStream.toByteArray());  
		        JSONObject json;
				try {
					json = new JSONObject(jsonString);
					resultString = json.getString("uploadResult"); 
				} catch (JSONException e) {
					e.printStackTrace();
				}  
			}
			// Reached for every status code; non-200 responses return the initial empty string.
			return resultString;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return resultString;
		} catch (IOException e) {
			e.printStackTrace();
			return resultString;
		}
	}
}
