/*
 * Lets the user reorder grid cells by dragging. A long press on any cell but the first records its
 * position, hides the adapter's drop item and stops the parent from taking the gesture. When the
 * finger lifts over another cell that is not the first, the adapter swaps the two. On lift or
 * cancel, the drop item is shown again, the grid is refreshed and the drag is cleared. The adapter
 * must be a DateAdapter.
 */
package com.ralratra.edtitle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/** Column grid: a long press picks a cell (not the first) up, releasing it over another cell moves it there. */
public class DragGrid extends GridView {
	/**
	 * Position of the picked cell, or INVALID_POSITION when no drag is active; up and cancel
	 * events do extra work only while a drag is active.
	 */
	private int dragPosition = INVALID_POSITION;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The first cell stays fixed, and returning false leaves the long press unhandled.
				if (position == 0) {
					return false;
				}
				dragPosition = position;
				((DateAdapter) getAdapter()).showDropItem(false);
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (dragPosition != INVALID_POSITION && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			DateAdapter adapter = (DateAdapter) getAdapter();
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			// pointToPosition gives INVALID_POSITION (-1) off the cells, so to > 0 rules out both
			// the first cell and a release outside the grid. A cancel never swaps.
			if (action == MotionEvent.ACTION_UP && to > 0 && to != dragPosition) {
				adapter.exchange(dragPosition, to);
			}
			adapter.showDropItem(true);
			adapter.notifyDataSetChanged();
			dragPosition = INVALID_POSITION;
		}
		// The event always goes on to the grid's own handling.
		return super.onTouchEvent(ev);
	}
}
