/*
 * Lays out a left and a right panel at 80% of the width under a full-width centre view, and shifts
 * the centre sideways to reveal one panel. The two static flags record which panel is open. The
 * show methods and a finished drag set them, stateOffset turns them into an offset, and moveTo
 * applies it while toggling panel visibility. onInterceptTouchEvent checks touches first, so a
 * horizontal drag is taken from child views once it passes the slop. Children draw in the order
 * they are added, so setCenterView must come after the side views for the centre to cover them.
 */
package com.ralratra.slidingmenu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ralratra.slidingmenu.activity.SlidingActivity;

/**
 * Holds a left and a right view behind a centre view; the centre slides aside to show one of them.
 */
public class SlidingMenu extends ViewGroup {
	/**
	 * Static, so every instance and any other code share one open state; the code here never
	 * leaves both flags true.
	 */
	public static boolean hasClickLeft, hasClickRight;
	private View leftView, rightView, centerView;
	private boolean canSlideLeft, canSlideRight;
	private boolean dragging;
	private float downX, downY;
	/**
	 * The offset at the start of a drag and the range the centre may move in during it, all fixed
	 * when the drag begins.
	 */
	private int startOffset, dragMin, dragMax;
	private int touchSlop;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLeftView(View view) {
		leftView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setRightView(View view) {
		rightView = view;
		// Hidden until an offset below zero shows it, so the left panel is the one behind a closed
		// centre.
		view.setVisibility(INVISIBLE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCenterView(View view) {
		centerView = view;
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCanSliding(boolean left, boolean right) {
		canSlideLeft = left;
		canSlideRight = right;
	}

	/**
	 * Toggles, so a second call closes the left panel again; opening one side always closes the
	 * other.
	 */
	public void showLeftView() {
		hasClickLeft = !hasClickLeft;
		hasClickRight = false;
		moveTo(stateOffset());
	}

	public void showRightView() {
		hasClickRight = !hasClickRight;
		hasClickLeft = false;
		moveTo(stateOffset());
	}

	public void showCenterView() {
		hasClickLeft = false;
		hasClickRight = false;
		moveTo(0);
	}

	/**
	 * Panel width, truncated: a 1080-pixel view gives 864.
	 */
	private int sideWidth() {
		return (int) (getWidth() * 0.8f);
	}

	/**
	 * On that 1080-pixel view, left open gives +864, right open gives -864, and neither open gives
	 * 0.
	 */
	private int stateOffset() {
		return hasClickLeft ? sideWidth() : hasClickRight ? -sideWidth() : 0;
	}

	/**
	 * A negative offset shows the right panel and hides the left, and zero or more does the
	 * reverse. The centre is shifted by its distance from the current left edge, so it lands
	 * exactly at offset.
	 */
	private void moveTo(int offset) {
		if (leftView != null) {
			leftView.setVisibility(offset < 0 ? INVISIBLE : VISIBLE);
		}
		if (rightView != null) {
			rightView.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
		}
		if (centerView != null) {
			centerView.offsetLeftAndRight(offset - centerView.getLeft());
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view takes whatever size its parent allows. The centre is measured at full width and
		// each panel at 80%, all at full height.
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		int side = MeasureSpec.makeMeasureSpec((int) (w * 0.8f), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(child == centerView ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : side, hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t, side = sideWidth();
		if (leftView != null) {
			leftView.layout(0, 0, side, h);
		}
		if (rightView != null) {
			rightView.layout(w - side, 0, w, h);
		}
		if (centerView != null) {
			// During a drag the centre keeps its current position, so a layout pass does not snap
			// it back to the stored state.
			int offset = dragging ? centerView.getLeft() : stateOffset();
			centerView.layout(offset, 0, offset + w, h);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Claiming ACTION_DOWN keeps later move events coming here when no child took the touch.
		return handleTouch(ev) || ev.getAction() == MotionEvent.ACTION_DOWN;
	}

	private boolean handleTouch(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			dragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging) {
				// A drag starts only when the horizontal movement exceeds the touch slop,
				// outweighs the vertical movement and is a direction canStart allows. Until then,
				// children keep the events.
				if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY) || !canStart(dx)) {
					return false;
				}
				dragging = true;
				startOffset = stateOffset();
				// The drag works on the left panel if it is open, or on it from closed when moving
				// right; otherwise it works on the right panel.
				boolean left = hasClickLeft || (!hasClickRight && dx > 0);
				dragMin = left ? 0 : -sideWidth();
				dragMax = left ? sideWidth() : 0;
			}
			// The position is clamped to that range: with 800-pixel panels, dragging right by 900
			// from closed stops at 800. Returning true makes the intercept take the rest of the
			// gesture.
			moveTo(Math.max(dragMin, Math.min(dragMax, startOffset + (int) dx)));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging) {
				return false;
			}
			dragging = false;
			// On release the centre snaps at half the panel width. With 800-pixel panels half is
			// 400, so stopping at 450 opens the left panel and stopping at 300 closes it.
			int offset = centerView.getLeft(), half = sideWidth() / 2;
			hasClickLeft = offset > half;
			hasClickRight = offset < -half;
			moveTo(stateOffset());
			return true;
		}
		return false;
	}

	/**
	 * An open panel can only be dragged shut toward the centre. From closed, a right swipe needs
	 * canSlideLeft and a pager fragment that is absent or at its first page. A left swipe needs
	 * canSlideRight and a pager that is absent or at its end. This way the pager keeps swipes
	 * between its pages.
	 */
	private boolean canStart(float dx) {
		if (hasClickLeft) {
			return dx < 0;
		}
		if (hasClickRight) {
			return dx > 0;
		}
		if (dx > 0) {
			return canSlideLeft && (SlidingActivity.viewPageFragment == null || SlidingActivity.viewPageFragment.isFirst());
		}
		return canSlideRight && (SlidingActivity.viewPageFragment == null || SlidingActivity.viewPageFragment.isEnd());
	}
}
