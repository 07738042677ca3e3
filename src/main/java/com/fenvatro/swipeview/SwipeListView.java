package com.fenvatro.swipeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.galbelia.mm.R;

/**
 * A ListView whose rows have a front view (R.id.front) covering a back view with buttons. Swiping
 * a row to the left slides its front view by the left offset and so opens the row; one row is open
 * at a time. Tapping a front view closes the open row, or, when none is open, reports the tap.
 */
public class SwipeListView extends ListView {
	/** Swipe modes: 0 none, 1 both, 2 right, 3 left; rows open to the left only, so 1 and 3 allow it. */
	public static final int SWIPE_MODE_NONE = 0, SWIPE_MODE_BOTH = 1, SWIPE_MODE_RIGHT = 2, SWIPE_MODE_LEFT = 3;

	private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
	private int swipeMode = SWIPE_MODE_BOTH;
	private float offsetLeft;
	private long animationTime;
	private boolean openOnLongPress = true;
	private int openPosition = INVALID_POSITION;

	private final int touchSlop;
	private float downX, downY, startX;
	private int downPosition;
	private View downFront;
	private boolean swiping;

	private final OnClickListener frontClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (openPosition != INVALID_POSITION)
				closeAnimate(openPosition);
			else
				listener.onClickFrontView(getPositionForView(v) - getHeaderViewsCount());
		}
	};

	private final OnLongClickListener frontLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (!openOnLongPress)
				return false;
			openAnimate(getPositionForView(v) - getHeaderViewsCount());
			return true;
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	/** How far, in pixels, an open row's front view is moved to the left. */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	public void openAnimate(int position) {
		if (openPosition != INVALID_POSITION && openPosition != position)
			closeAnimate(openPosition);
		openPosition = position;
		slide(position, -offsetLeft, null);
	}

	public void closeAnimate(int position) {
		if (openPosition == position)
			openPosition = INVALID_POSITION;
		slide(position, 0, null);
	}

	/** Slides the row's front view out, then reports the row to onDismiss and puts the front view back. */
	public void dismiss(final int position) {
		if (openPosition == position)
			openPosition = INVALID_POSITION;
		slide(position, -getWidth(), new Runnable() {
			@Override
			public void run() {
				listener.onDismiss(new int[] { position });
				requestLayout();
			}
		});
	}

	private View frontAt(int position) {
		View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(R.id.front);
	}

	private void slide(int position, float x, Runnable end) {
		View front = frontAt(position);
		if (front == null) {
			if (end != null)
				end.run();
			return;
		}
		front.animate().translationX(x).setDuration(animationTime).withEndAction(end);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// rows are recycled: each front view gets the listeners and the place of its current row
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(R.id.front);
			if (front == null)
				continue;
			front.setOnClickListener(frontClick);
			front.setOnLongClickListener(frontLongClick);
			if (!(swiping && front == downFront))
				front.setTranslationX(getFirstVisiblePosition() + i - getHeaderViewsCount() == openPosition
						? -offsetLeft : 0);
		}
	}

	private void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		int position = pointToPosition((int) downX, (int) downY);
		View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		downFront = row == null ? null : row.findViewById(R.id.front);
		downPosition = position - getHeaderViewsCount();
		startX = downFront == null ? 0 : downFront.getTranslationX();
		swiping = false;
	}

	/** Starts a swipe on a sideways drag of a row: to the left to open, to the right to close an open one. */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (swipeMode == SWIPE_MODE_NONE || swipeMode == SWIPE_MODE_RIGHT || downFront == null
				|| Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)
				|| (dx > 0 && startX == 0))
			return false;
		swiping = true;
		if (openPosition != INVALID_POSITION && openPosition != downPosition)
			closeAnimate(openPosition);
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			down(ev);
		else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !swiping && startSwipe(ev))
			return true;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN)
			down(ev);
		if (!swiping && !(action == MotionEvent.ACTION_MOVE && startSwipe(ev)))
			return super.onTouchEvent(ev);
		float x = Math.min(0, Math.max(-offsetLeft, startX + ev.getX() - downX));
		if (action == MotionEvent.ACTION_MOVE) {
			downFront.setTranslationX(x);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			swiping = false;
			if (action == MotionEvent.ACTION_UP && x < -offsetLeft / 2)
				openAnimate(downPosition);
			else
				closeAnimate(downPosition);
		}
		return true;
	}
}
