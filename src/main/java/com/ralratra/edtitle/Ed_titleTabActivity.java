/*
 * Lets the user manage news columns stored in a SQLColumn table, where a hidden value of 1 marks a
 * favorited column and -1 an unfavorited one. setbutton reads the table into parallel name and id
 * arrays and lays the unfavorited columns out as buttons, three to a row. It hands the favorited
 * names to the drag grid through the static array. Tapping a column flips its hidden value, gives
 * it a new id, renumbers favorites with updata and rebuilds the whole screen. onclickTF blocks
 * further taps until setbutton finishes, and leaving by back or the title button saves the dragged
 * order with updata.
 */
package com.ralratra.edtitle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralratra.News.R;
import com.ralratra.newscontent.SQLColumn;
import com.ralratra.slidingmenu.activity.SlidingActivity;

import java.util.ArrayList;

/**
 * 管理栏目类
 * 
 *
 */
public class Ed_titleTabActivity extends Activity {
	/**所有收藏栏目的数组*/
	String titledataT[] = {};
	/**所有未收藏栏目的数组*/
	String titledataF[] = {};
	/**存放各个栏目的button*/
	Button Btn[];
	Button BtnF[];
	/**定义一个栏目的数组,存放收藏栏目名称*/
	public static String[] array;
	/**定义一个栏目的数组,存放收藏栏目的id*/
	public static String[] titleT_id;
	/**定义一个栏目的数组,存放未收藏栏目的id*/
	public static String[] titleF_id;
	/**收藏栏目的数量*/
	int lengT = 0;
	/**未收藏栏目的数量*/
	int lengF = 0;
	/**收藏栏目中最后读到的id*/
	int lastid = 0;
	/**未收藏栏目中最后读到的id*/
	int lastidF = 0;
	/**定义一个判断点击的全局变量*/
	boolean onclickTF = true;
	/**定义一个判断更新的全局变量*/
	boolean updataTF = true;
	/**定义一个存放id的全局查询变量*/
	Cursor mCursor;
	/**定义手机的宽*/
	int width;
	/**定义手机的高*/
	int height;
	/**定义一个存放栏目的RelativeLayout*/
	RelativeLayout layout1;
	/**定义一个存放将拖动的栏目的GridView*/
	private DragGrid gridView;
	/**定义一个变长数组*/
	ArrayList<String> list;
	DateAdapter adapter;
	/**定义一个操作数据库的类*/
	SQLColumn mOpenHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ed_titlelayout);
		Application app=this.getApplication(); 
		    SharedPreferences pref =app.getSharedPreferences("default_night",Context.MODE_PRIVATE);
		    boolean isNight = pref.getBoolean("default_night", false);//获得是否为夜间模式
			ImageView img_night=(ImageView)this.findViewById(R.id.imageView_night_edtitle);//根据模式显示或隐藏图片	
			if(isNight){
				img_night.setVisibility(View.VISIBLE);
			}else {
				img_night.setVisibility(View.GONE);
			}
		layout1 = (RelativeLayout) findViewById(R.id.ly_edtitleaa);
		 DisplayMetrics dm = new DisplayMetrics();//定义一个DisplayMetrics对象
	        getWindowManager().getDefaultDisplay().getMetrics(dm);//导入屏幕宽度与高度
	         width = dm.widthPixels;//屏幕宽
	         height = dm.heightPixels;//屏幕高
		mOpenHelper =new SQLColumn(this.getApplicationContext());
		// setbutton queries through this helper, so it must be opened first; onDestroy closes it.
		mOpenHelper.open();
		setbutton();
	}
	@SuppressLint("InlinedApi")
	/**
	 * 设置页面UI
	 */
	private void setbutton() {
		//初始化点击事件，方便单击响应事件的监听以及查询收藏栏目和未收藏栏目的数量等
		lengT = 0;
		lengF = 0;
		lastidF = 0;
		layout1.removeAllViews();
		mCursor = mOpenHelper.fetchAllData();//游标查询所有数据
		// The first pass only counts rows with hidden 1 and -1 so the arrays can be sized; rows
		// with any other value are skipped in both passes.
		mCursor.moveToFirst();//游标移到第一行
		while (!mCursor.isAfterLast()) {//判断是否为最后一行
			int hiddenbyte = Integer.parseInt(mCursor.getString(mCursor.
					getColumnIndex("hidden")));//获取hidden的值
			if (hiddenbyte == 1) {//如果等于1则为收藏栏目
				lengT++;//收藏栏目加1
			}else if (hiddenbyte == -1) {//如果等于-1则为未收藏栏目
				lengF++;//未收藏栏目加1
			}
			mCursor.moveToNext();//游标加1
		}
		titledataT = new String[lengT];//存放收藏的栏目数组
		titledataF=new String[lengF];//存放未收藏的栏目数组
		titleT_id=new String[lengT];//存放收藏栏目id的数组
		titleF_id = new String[lengF];//存放未收藏栏目id的数组
		try {
			int i=0;//收藏栏目存入的角标
			int j = 0;//未收藏栏目存入的角标
			mCursor.moveToFirst();//游标第一行
			while (!mCursor.isAfterLast()) {//判断是否为最后一行
				int hiddenbyte = Integer.parseInt(mCursor.getString(mCursor.
						getColumnIndex("hidden")));//获得hidden值
				if (hiddenbyte == 1) {//如果hiddden值为1则为收藏栏目
					titledataT[i] = mCursor.getString(mCursor.getColumnIndex("columnname"));//把数据导入收藏栏目数组
					titleT_id[i] = mCursor.getString(mCursor.getColumnIndex("_id"));//把id导入id数组
					// Ends as the id of the last favorited row in cursor order; a newly favorited
					// column gets this plus one.
					lastid = Integer.parseInt(titleT_id[i]);//获得最后的id
					i = i+1;//收藏角标加1
				}else if (hiddenbyte == -1) {//如果收藏值为-1则为未收藏栏目
					titledataF[j] = mCursor.getString(mCursor.getColumnIndex("columnname"));//把数据导入未收藏栏目数组
					titleF_id[j] = mCursor.getString(mCursor.getColumnIndex("_id"));//把id导入未收藏id数组	
					lastidF = Integer.parseInt(titleF_id[j]);//获得未收藏栏目中最后的id
					j =j+1;//未收藏角标加1
				}
				mCursor.moveToNext();//游标加1
			}
		}catch (Exception e) {

		}
		mCursor.close();
		BtnF= new Button[lengF];//未收藏栏目的button数组
		int i = -1;//竖向排列的角标
		for (int j = 0; j < lengF; j++) {
			BtnF[j] = new Button(this);//每个栏目实例化一个button
			BtnF[j].setText(titledataF[j]);//设置button显示的栏目名称
			// The button id is its index in titledataF and titleF_id, which btaddonclick reads
			// back.
			BtnF[j].setId(j);//设置button的id方便后面点击响应时间的监听
			BtnF[j].setBackgroundResource(R.drawable.edit_title_buttonbg);
			BtnF[j].setOnClickListener(new btaddonclick());//设置点击事件
			RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
					(width-50)/3,height/12);//设置button布局大小
			if ((j % 3) == 0) {//竖向栏目个数
				i = i+1;//竖向加1
			}
			// Three buttons per row: with width 720 each is (720-50)/3 = 223 px wide, and j = 4
			// falls in column 1 of row 1, at left (20+223)*1+10 = 253 and top height/10+20.
			btParams.leftMargin = (20+(width-50)/3)*(j%3)+10;//设置每个栏目距离父类左边的距离
			btParams.topMargin = (height/10)*i+20;//设置每个栏目距离父类上边的距离
			layout1.addView(BtnF[j],btParams);//添加button
		}
		try {	
			array = titledataT;
			setgridviewUI();
		} catch (Exception e) {
		}
		onclickTF = true;
	}
	/**
	 * 设置可拖动的栏目UI
	 */
	private void setgridviewUI() {
		Configure.init(this);
		gridView = (DragGrid) findViewById(R.id.gridview_edtitle);
		// 数据源
		list = new ArrayList<String>();
		for (int i = 0; i < array.length; i++) {
			list.add("" + array[i]);
		}
		adapter = new DateAdapter(this, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
	}
	/**
	 * 弹出全部收藏栏目id
	 */
	@SuppressWarnings("unused")
	private void toast() {
		String str = "";
		for (int i = 0; i < titleT_id.length; i++) {
			str = str+titleT_id[i]+",";
		}
		str = str+"     ";
		for (int i = 0; i < titleF_id.length; i++) {
			str = str+titleF_id[i]+",";
		}
		Toast.makeText(this.getApplicationContext(), str, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 更新数据库
	 */
	private void updata() {
		if (updataTF) {
			updataTF = false;
			int cont = 100;//数据库更新数据临时id
			// Starts at 1, so the first favorited column keeps its id, and entries set to 0 by a
			// removal are skipped. Each remaining id moves first to 100, 101, ... so no two rows
			// share an id during renumbering.
			for (int i = 1; i < titleT_id.length; i++) {//首先更新数据库，只是id变了，防止id有重复的
				if (Integer.parseInt(titleT_id[i])!=0) {//只有收藏的栏目才会更新数据库
					mOpenHelper.update_id(titleT_id[i]+"", cont+"");
					cont=cont+1;
				}
			}
			int orderId = 2;//数据库顺序id
			// The temporary ids then become 2, 3, ... in array order. For example, favorite ids
			// 1,5,3 pass through 100 and 101 and end as 1,2,3 with the order kept.
			for (int i = 100; i < cont; i++) {
				mOpenHelper.update_id(i+"",orderId+"");//数据库更新
				orderId = orderId+1;
			}
			updataTF = true;
		}
	}
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        // Back saves the order before returning to SlidingActivity; every key, back or not,
	        // returns false without calling the superclass handler.
	        if(keyCode == KeyEvent.KEYCODE_BACK) {
	        	updata();
				Intent intent = new Intent(this, SlidingActivity.class);
				startActivity(intent);
				finish();
				this.overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);//页面切换动画
	        }  
	       return false;  
	 } 
	/**
	 * 返回按钮点击事件
	 * @param view 被点击的视图
	 */
	public void titlebreakonclick(View view) {
		updata();
		Intent intent = new Intent(this, SlidingActivity.class);
		startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.push_right_out,R.anim.push_right_in);//页面切换动画
	}
	/**
	 * 收藏栏单击栏目响应事件
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Position 0 cannot be removed, which matches updata leaving index 0 untouched.
			if (position==0) {
				Toast.makeText(Ed_titleTabActivity.this.getApplicationContext(), "此栏不可移除",Toast.LENGTH_SHORT).show();
			}
			else {
				if(onclickTF){
					onclickTF = false;
					// A removed column gets an id above 1000, after the last unfavorited id: 5
					// becomes 1006, while 1003 becomes 1004.
					if (lastidF<1000) {
						lastidF = lastidF+1000;
					}
					lastidF = lastidF+1;
					mOpenHelper.updatecolumnvisibility(array[position],"-1");
					mOpenHelper.update_id(titleT_id[position], lastidF+"");//把点击的栏目id设为未收藏栏目之后的id
					// Zero marks the slot so updata renumbers the remaining favorites without
					// touching the removed row.
					titleT_id[position] = 0+"";//赋值为0，更新数据库时跳过该栏目
					updata();
					setbutton();
				}
			}
		}
	}
	/**
	 *未收藏栏目点击响应事件 
	 */
	public class btaddonclick implements View.OnClickListener{
		public void onClick(View v) {
			if (onclickTF) {
				onclickTF = false;
				int id = v.getId();
				mOpenHelper.updatecolumnvisibility(titledataF[id],"1");
				// The new favorite takes the id after the last favorited one, so it lands at the
				// end; updata then compacts the older favorites.
				lastid = lastid+1;
				mOpenHelper.update_id(titleF_id[id], lastid+"");
				updata();
				setbutton();
			}		
		}
	}
	@Override//销毁函数
	protected void onDestroy() {
		mOpenHelper.close();	
		super.onDestroy();
	}

}
