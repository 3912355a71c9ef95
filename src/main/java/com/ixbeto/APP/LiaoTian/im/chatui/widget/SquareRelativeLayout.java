/*
 * A RelativeLayout whose height is measured from its width, so its children are laid out inside a
 * square box.
 */
package com.ixbeto.APP.LiaoTian.im.chatui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {
	public SquareRelativeLayout(Context context) {
		super(context);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 高度使用宽度的测量规格，保持正方形
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Passing the width spec twice means that an exact 300px width gives an exact 300px
		// height, whatever height the parent offered.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

}
