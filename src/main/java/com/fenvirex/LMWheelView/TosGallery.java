/*
 * Lays every adapter row out in one vertical column and turns the wheel by changing scrollY, so
 * scrollY divided by the row height, rounded, gives the row in the middle. Drags move scrollY
 * directly, while flings and releases hand it to a Scroller whose frames run() applies; the final
 * frame updates selected. Row height is the first child's measured height, so it is known only
 * after measuring.
 */
package com.fenvirex.LMWheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * A vertical wheel of an adapter's rows (all of one height): the row in the middle is the
 * selected one. A drag or a fling turns it, and it always comes to rest with a row in the middle.
 */
public class TosGallery extends ViewGroup implements Runnable {

	/** Rows shown when the layout leaves the height to the wheel. */
	private static final int VISIBLE_ROWS = 3;

	private final Scroller scroller;
	private final GestureDetector gestures;
	private int selected;

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any turn in progress and drops its pending frame, so the finger
				// catches the wheel where it is.
				scroller.forceFinished(true);
				removeCallbacks(TosGallery.this);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dy is positive when the finger moves up, which raises scrollY; the clamp keeps
				// the first and last rows from leaving the middle.
				scrollTo(0, Math.max(0, Math.min(maxScroll(), getScrollY() + (int) dy)));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				scroller.fling(0, getScrollY(), 0, (int) -vy, 0, 0, 0, maxScroll());
				// Snapping the fling's end to a multiple of the row height makes it stop with a
				// row in the middle; with 40px rows, an end of 130 becomes 120.
				scroller.setFinalY(nearest(scroller.getFinalY()) * rowHeight());
				postOnAnimation(TosGallery.this);
				return true;
			}
		});
	}

	public void setAdapter(BaseAdapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		selected = 0;
		scrollTo(0, 0);
	}

	public int getSelectedItemPosition() {
		return selected;
	}

	public void setSelectedItem(int position, boolean animate) {
		selected = Math.max(0, Math.min(getChildCount() - 1, position));
		// Animating needs measured rows; before layout the scroll is set directly and onLayout
		// reapplies it.
		if (animate && isLaidOut()) {
			turnTo(selected);
		} else {
			scrollTo(0, selected * rowHeight());
		}
	}

	protected int rowHeight() {
		return getChildCount() == 0 ? 0 : getChildAt(0).getMeasuredHeight();
	}

	private int maxScroll() {
		return Math.max(0, (getChildCount() - 1) * rowHeight());
	}

	private int nearest(int scrollY) {
		int h = rowHeight();
		// With 40px rows and scrollY 70, 1.75 rounds to row 2; the clamp keeps the result within
		// the existing rows.
		return h == 0 ? 0 : Math.max(0, Math.min(getChildCount() - 1, Math.round(scrollY / (float) h)));
	}

	private void turnTo(int row) {
		scroller.startScroll(0, getScrollY(), 0, row * rowHeight() - getScrollY(), 200);
		postOnAnimation(this);
	}

	/** One animation frame; the last one selects the row in the middle. */
	@Override
	public void run() {
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postOnAnimation(this);
		} else if (nearest(getScrollY()) != selected) {
			selected = nearest(getScrollY());
			playSoundEffect(SoundEffectConstants.CLICK);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// A release the detector does not consume, such as the end of a slow drag, turns the wheel
		// to the nearest row.
		if (!gestures.onTouchEvent(event) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			turnTo(nearest(getScrollY()));
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(VISIBLE_ROWS * rowHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = rowHeight();
		// Row 0 starts at this offset so that at scrollY 0 it sits in the middle of the wheel.
		int top = (getHeight() - h) / 2;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, top + i * h, getWidth(), top + (i + 1) * h);
		}
		// While a turn runs, the scroll is left alone so that a relayout does not cut the turn
		// short.
		if (scroller.isFinished()) {
			scrollTo(0, selected * h);
		}
	}

	/** A row's size, given by the adapter's views. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
