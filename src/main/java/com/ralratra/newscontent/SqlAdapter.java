/*
 * Shows the collected news rows from the SQLOpenHelper table, one list item per cursor row, each
 * with a remove button. newView inflates the layout passed to the constructor, colours the title
 * and time for night or day, and stores the child views in a ViewHolder kept as the view's tag.
 * CursorAdapter then calls bindView on new or recycled views to fill them from the current row.
 * Confirming a removal opens a fresh helper, deletes that row by _id and swaps in a cursor over
 * the rows that remain.
 */
package com.ralratra.newscontent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralratra.News.R;

/**
 * 数据库新闻显示的系列方法
 *
 */
public class SqlAdapter extends CursorAdapter{
	/**
	 * These names must match the columns that SQLOpenHelper creates, or getColumnIndex returns -1
	 * and the read fails.
	 */
	public static final String KEY_ID = "_id";
    public static final String KEY_NewsID = "newsid";//新闻ID
    public static final String KEY_Title = "newstitle";//新闻标题
    public static final String KEY_Time = "newstime";//新闻时间
    public static final String KEY_Type = "newstype"; //新闻类型，文字，专题，图片，视频
	/**
	 * Layout resource inflated for every item; it must contain the views that newView looks up by
	 * id.
	 */
	int res_layout;
	boolean night;
	
	
	public SqlAdapter(Context context, Cursor c,int res_object,boolean night) {
		super(context, c);
		res_layout = res_object;
		this.night = night;
	}

	@Override
	public void bindView(View view, final Context context, final Cursor c) {
		// 根据视图绑定相应的数据
		
		final ViewHolder holder = (ViewHolder) view.getTag();
		// The row's _id is kept as text in the holder so the click handler deletes the row last
		// bound to this view, because the cursor position moves on after binding.
		holder.id.setText( c.getString(c.getColumnIndex(KEY_ID)));
		holder.title.setText( c.getString(c.getColumnIndex(KEY_Title)));
		holder.time.setText(c.getString(c.getColumnIndex(KEY_Time)));
		String newstype = c.getString(c.getColumnIndex(KEY_Type));
		// The type is stored as text and parsed here, so non-numeric text throws
		// NumberFormatException. For example, "2" shows 图片, and any value outside 0 to 3, such as
		// "7", falls to 文字.
		int newstypint = Integer.parseInt(newstype);
		String type ;
		//"文字","专题","图片","视频" 0,1,2,3
		switch(newstypint)
		{
		case 0:
			type = "文字";
			break;
		case 1:
			type = "专题";
			break;
		case 2:
			type = "图片";
			break;
		case 3:
			type = "视频";
			break;
		default:
			type = "文字";
			
		}
		holder.type.setText(type);
		holder.removeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("删除收藏");
			
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		    			try{
		    				// The id is read when the button is clicked, not when the view is
		    				// bound, so a recycled view deletes whatever row it currently shows.
		    				long id = Long.parseLong(holder.id.getText().toString());
		    				SQLOpenHelper mHelper = new SQLOpenHelper(context);
		    				mHelper.open();
		    				mHelper.deleteData(id);
		    				// changeCursor closes the previous cursor and gives the new one to the
		    				// adapter, which redraws the list without the deleted row.
		    				Cursor newCursor = mHelper.fetchAllData();
		    				changeCursor(newCursor);
		    				notifyDataSetChanged();
		    				mHelper.close();
		
		    			}catch(Exception e){
		    				
		    			}

					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses the dialog and leaves the table unchanged.
						dialog.cancel();
					}
				}).show();
				
			}
		});

	}

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		// 创建视图，并按夜间模式设置文字颜色
		View view = View.inflate(context, res_layout, null);

		ViewHolder holder = new ViewHolder();
		holder.title = (TextView) view.findViewById(R.id.collect_textView_title);
		holder.time = (TextView) view.findViewById(R.id.collect_textView_time);
		holder.layout = (LinearLayout) view.findViewById(R.id.linearLayout_collectionitembg);
		// Only the title and time are recoloured; the type text keeps the colour set in the
		// layout.
		if(night)
		{
			holder.title.setTextColor(context.getResources().getColor(R.color.night_title_color));
			holder.time.setTextColor(context.getResources().getColor(R.color.night_title_color));
		}
		else
			{
			
				holder.title.setTextColor(context.getResources().getColor(R.color.black));
				holder.time.setTextColor(context.getResources().getColor(R.color.black));
			}
		holder.type = (TextView) view.findViewById(R.id.collect_textView_type);
		holder.removeButton = (Button) view.findViewById(R.id.collect_bt_remove);
		
		// This TextView is created in code and never added to the layout; it only carries the _id
		// text for the click handler.
		holder.id = new TextView(context);
		holder.id.setVisibility(View.INVISIBLE);

		view.setTag(holder);
		return view;

	}

	/**
	 * Created once per inflated view in newView and reused by every later bindView on that view.
	 */
	static final class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView type;
        public LinearLayout layout;
        public Button removeButton;
        public TextView id;
	}

}
