/*
 * Backs a drag-reorder grid with a list of column names and keeps Ed_titleTabActivity's static
 * name and id arrays in the same order. exchange moves one item from a start index to an end index
 * in both the static arrays and the list, records the end index and refreshes. getView then hides
 * that index unless showDropItem(true) has been called.
 */
package com.ralratra.edtitle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralratra.News.R;

import java.util.List;

public class DateAdapter extends BaseAdapter {

	private Context context;
	//所要显示的数据
	private List<String> lstDate;
	private TextView txtAge;
	//数据是否已经交换过
	private boolean isChanged = false;
	//在拖动状态下，拖动哪一个item
	private int holdPosition;
	//控制要不要显示某一个item（隐藏、显示）
	private boolean ShowItem = false;
	public DateAdapter(Context mContext, List<String> list){
		context = mContext;
		lstDate = list;
	}
	
	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 负责数据交换
	 * 
	 * @param startPosition
	 *            开始下标
	 * @param endPosition
	 *            结束下标
	 */
	public void exchange(int startPosition, int endPosition) {
		System.out.println(startPosition+"--"+endPosition);
		 holdPosition = endPosition;//滑动的下标
		Object startObject = getItem(startPosition);//拖动某一个item
		String[] names = new String[Ed_titleTabActivity.array.length];
		String[] ids = new String[Ed_titleTabActivity.titleT_id.length];
		String str="数组:";
		int j=0;
		// Rebuilds both arrays with the start item taken out and put back beside the end item.
		// Dragging back from 1 to 3 turns A,B,C,D into A,C,D,B, and dragging forward from 3 to 1
		// turns it into A,D,B,C.
		for (int i = 0; i < Ed_titleTabActivity.array.length;i++) {
			if (startPosition < endPosition) {//向后拖动，后来的下标比起始值大
				if (i!=startPosition) {
					if (i==endPosition) {
						names[j] = Ed_titleTabActivity.array[endPosition];
						ids[j] = Ed_titleTabActivity.titleT_id[endPosition];
						j=j+1;
						names[j] = Ed_titleTabActivity.array[startPosition];
						ids[j] = Ed_titleTabActivity.titleT_id[startPosition];
						j=j+1;
					}
					else {
						names[j] = Ed_titleTabActivity.array[i];
						ids[j] = Ed_titleTabActivity.titleT_id[i];
						j=j+1;
					}
				}			
			} else {//向前拖动，后来的下标比起始的小
				if (i!=startPosition) {
					if (i==endPosition) {
						names[j] = Ed_titleTabActivity.array[startPosition];
						ids[j] = Ed_titleTabActivity.titleT_id[startPosition];
						j=j+1;
						names[j] = Ed_titleTabActivity.array[endPosition];
						ids[j] = Ed_titleTabActivity.titleT_id[endPosition];
						j=j+1;
					}
					else {
						names[j] = Ed_titleTabActivity.array[i];
						ids[j] = Ed_titleTabActivity.titleT_id[i];
						j=j+1;
					}
				}	
			}
		}
		for (int i = 0; i < names.length; i++) {
				str = str+ids[i]+",";
		}
		Ed_titleTabActivity.array = names;
		Ed_titleTabActivity.titleT_id = ids;
		// The list gets the same move: adding B at 4 gives A,B,C,D,B, then index 1 is removed.
		// Going forward, the add at the end index shifts the old item one place, hence removing
		// startPosition + 1.
		if (startPosition < endPosition) {
			lstDate.add(endPosition + 1, (String) startObject);
			lstDate.remove(startPosition);
		} else {
			lstDate.add(endPosition, (String) startObject);
			lstDate.remove(startPosition + 1);
		}
		// Never cleared once set, so after the first exchange only ShowItem decides whether the
		// item at holdPosition is hidden.
		isChanged = true;
		notifyDataSetChanged();
	}

	/**
	 * 设置某个item隐藏or显示
	 * 
	 * @param showItem
	 */
	public void showDropItem(boolean showItem) {
		ShowItem = showItem;
	}

	/**
	 * A fresh view is inflated on every call rather than reusing convertView, and its text view is
	 * tagged with the position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 加载item视图
		View view = LayoutInflater.from(context).inflate(R.layout.edtitle_item, null);
		txtAge = (TextView) view.findViewById(R.id.txt_userAge);
		txtAge.setText(lstDate.get(position));
		txtAge.setTag(position);

		if (isChanged && (position == holdPosition) && !ShowItem) {
			// 如果数据源已经交换，而且交换的是当前需要操作的item
			// 做隐藏被移走的item操作
			view.setVisibility(View.INVISIBLE);
		}
		return view;
	}

}
