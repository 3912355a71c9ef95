package com.fenvirex.LMWheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The wheel of the date and option dialogs: a TosGallery with a line above and below the middle
 * row.
 */
public class LMWheelView extends TosGallery {

	private final Paint linePaint = new Paint();

	public LMWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xffd7d7d7);
		linePaint.setStrokeWidth(2);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The canvas is drawn in scrolled coordinates, so adding getScrollY keeps the lines fixed
		// on screen around the middle row. They are drawn after the rows so they lie on top.
		float top = getScrollY() + (getHeight() - rowHeight()) / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + rowHeight(), getWidth(), top + rowHeight(), linePaint);
	}
}
