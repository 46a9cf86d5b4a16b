/*
 * Keeps one lazily created DialogUtil that shows a titled ProgressDialog on show and dismisses it
 * on close.
 */
package com.ralratra.bean;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 
 * <br>类描述:进度条显示
 * 
 *
 */
public class DialogUtil {
	/**定义一个全局的DialogUtil对象*/
	private static DialogUtil _instance;
	/**定义一个Context*/
	static Context context;
	/**定义一个ProgressDialog*/
	private ProgressDialog dialog=null;
	/**
	 * 用来获得一个单例的DialogUtil
	 * @return 返回本来的DialogUtil
	 */
	public static DialogUtil getInstance() {
		if (_instance == null) {
			_instance = new DialogUtil();
		}
		
		return _instance;
	}
	
	/**
	 * 用来显示进度条
	 * @param c 接收一个环境
	 * @param message 接收一个信息
	 */
	public void show(Context c, String message){
		// Each call builds a new dialog and drops the reference to any earlier one, so close
		// dismisses only the most recent.
		dialog = new ProgressDialog(c);
		dialog.setTitle("提示");
		dialog.setMessage(message);
		dialog.show();
	}
	
	/**
	 * 用来关闭进度条
	 */
	public void close(){
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	


}
