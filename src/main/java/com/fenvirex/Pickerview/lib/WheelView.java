package com.fenvirex.Pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.Collections;
import java.util.List;

/**
 * A wheel of texts: the item in the middle, between the two divider lines, is the selected one. A
 * drag or a fling turns it, and it always comes to rest with an item in the middle. A cyclic wheel
 * runs on from its last item to its first.
 */
public class WheelView extends View implements Runnable {

	public enum DividerType { FILL }

	public enum LineType { FILL }

	/** Told the index of the item in the middle each time the wheel comes to rest. */
	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector gestures;
	private List<?> items = Collections.emptyList();
	private OnItemSelectedListener listener;
	private String label;
	private boolean cyclic;
	private boolean centerLabel = true;
	private float lineSpacingMultiplier = 1.6f;
	private int textColorCenter = 0xff2a2a2a;
	private int textColorOut = 0xffa8a8a8;
	private int dividerColor = 0xffd5d5d5;
	/** How far the wheel is turned, in items: item i is in the middle when pos is i. */
	private float pos;
	private int selected;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		setTextSize(18);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(WheelView.this);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dy is in pixels and positive when the finger moves up; dividing by the item
				// height turns it into items. Non-cyclic wheels stop at their ends.
				pos += dy / itemHeight();
				if (!cyclic) {
					pos = Math.max(0, Math.min(items.size() - 1, pos));
				}
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				int h = itemHeight();
				// Cyclic wheels get a wide range around zero, kept at half of int's range so the
				// fling arithmetic cannot overflow.
				int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
				int max = cyclic ? Integer.MAX_VALUE / 2 : Math.max(0, items.size() - 1) * h;
				scroller.fling(0, Math.round(pos * h), 0, (int) -vy, 0, 0, min, max);
				// The fling's end moves to an item boundary so it rests on an item: with h 40, 130
				// becomes 120.
				scroller.setFinalY(Math.round(scroller.getFinalY() / (float) h) * h);
				postOnAnimation(WheelView.this);
				return true;
			}
		});
	}

	public void setItems(List<?> items) {
		// null is taken as no items. The current index is kept and fitted to the new list through
		// setCurrentItem.
		this.items = items == null ? Collections.emptyList() : items;
		setCurrentItem(selected);
	}

	public int getCurrentItem() {
		return selected;
	}

	public void setCurrentItem(int index) {
		// Stops a fling or snap so the wheel does not turn on past the item just set.
		scroller.forceFinished(true);
		removeCallbacks(this);
		selected = index(index);
		// For cyclic wheels this folds a far-turned pos back into 0..size-1.
		pos = selected;
		invalidate();
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	/** The text size in sp. */
	public void setTextSize(float size) {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
		requestLayout();
	}

	public void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
	}

	/** Text put after the item in the middle (or after every item, if not centerLabel); null for none. */
	public void setLabel(String label) {
		this.label = label;
	}

	public void setCenterLabel(boolean centerLabel) {
		this.centerLabel = centerLabel;
	}

	/** An item's height as a multiple of the text size, from 1 to 4. */
	public void setLineSpacingMultiplier(float multiplier) {
		lineSpacingMultiplier = Math.max(1f, Math.min(4f, multiplier));
		requestLayout();
	}

	public void setTextColorCenter(int color) {
		textColorCenter = color;
	}

	public void setTextColorOut(int color) {
		textColorOut = color;
	}

	public void setDividerColor(int color) {
		dividerColor = color;
	}

	private int itemHeight() {
		// At least 1 pixel, so dividing by the item height can never divide by zero.
		return Math.max(1, Math.round(paint.getTextSize() * lineSpacingMultiplier));
	}

	/** The item shown at place i: cyclic wheels wrap round, others stop at their ends. */
	private int index(int i) {
		if (items.isEmpty()) {
			return 0;
		}
		// With 12 items a cyclic wheel maps -1 to 11 and 13 to 1; a non-cyclic one maps -1 to 0
		// and 13 to 11.
		return cyclic ? Math.floorMod(i, items.size()) : Math.max(0, Math.min(items.size() - 1, i));
	}

	/** One animation frame; the last one selects the item in the middle. */
	@Override
	public void run() {
		if (scroller.computeScrollOffset()) {
			pos = scroller.getCurrY() / (float) itemHeight();
			invalidate();
			postOnAnimation(this);
			return;
		}
		// The listener hears the index every time the wheel comes to rest, even when it has not
		// changed.
		setCurrentItem(Math.round(pos));
		if (listener != null) {
			listener.onItemSelected(selected);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (!gestures.onTouchEvent(event) && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			int h = itemHeight();
			// Snaps to the nearest item: with h 40 and pos 2.3 it scrolls from 92 by -12 to 80.
			scroller.startScroll(0, Math.round(pos * h), 0, Math.round(Math.round(pos) * h - pos * h), 200);
			postOnAnimation(this);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * itemHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float middle = getHeight() / 2f;
		// Covers every place from the top edge to the bottom edge, plus a partly visible one at
		// each end.
		int last = (int) Math.ceil(pos + middle / h);
		for (int i = (int) Math.floor(pos - middle / h); i <= last; i++) {
			// Non-cyclic wheels leave places beyond their ends blank; an empty wheel draws only
			// the dividers.
			if (items.isEmpty() || !cyclic && (i < 0 || i >= items.size())) {
				continue;
			}
			// The item within half an item of the middle gets the centre colour and, when
			// centerLabel is set, the only label.
			boolean centre = Math.abs(i - pos) < 0.5f;
			String text = items.get(index(i)) + (label != null && (centre || !centerLabel) ? label : "");
			paint.setColor(centre ? textColorCenter : textColorOut);
			// Subtracting half of ascent plus descent centres the text vertically on its place.
			canvas.drawText(text, getWidth() / 2f, middle + (i - pos) * h - (paint.ascent() + paint.descent()) / 2, paint);
		}
		// The shared paint's colour is set after the texts, so the dividers must be drawn last.
		paint.setColor(dividerColor);
		canvas.drawLine(0, middle - h / 2f, getWidth(), middle - h / 2f, paint);
		canvas.drawLine(0, middle + h / 2f, getWidth(), middle + h / 2f, paint);
	}
}
