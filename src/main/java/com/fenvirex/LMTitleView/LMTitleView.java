/*
 * Builds a title bar from the lmtitleview layout and offers setters that change its parts after
 * inflation: the bar and underline colours, the title text, the left and right images and texts,
 * click handlers on the left and right areas, and whether the right area shows. Only the title can
 * come from XML, through the titleName attribute.
 */
package com.fenvirex.LMTitleView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tianyou.jinducon.R;

/**
 * The screens' title bar: a coloured bar with a title, a left and a right click area (image or text)
 * and a line below. The layout may give the title (titleName); setTitleName replaces it.
 */
public class LMTitleView extends RelativeLayout {

	private final View titleRelativeLayout;
	private final TextView titleTextView;
	private final View leftRelativeLayout;
	private final ImageView leftImageView;
	private final TextView leftTextView;
	private final View rightRelativeLayout;
	private final ImageView rightImageView;
	private final TextView rightTextView;
	private final View lineView;

	public LMTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching the inflated layout to this view lets the findViewById calls below find its
		// parts; the layout must hold all nine ids, or the matching setter fails on a null field.
		LayoutInflater.from(context).inflate(R.layout.lmtitleview, this, true);
		titleRelativeLayout = findViewById(R.id.titleRelativeLayout);
		titleTextView = findViewById(R.id.titleTextView);
		leftRelativeLayout = findViewById(R.id.leftRelativeLayout);
		leftImageView = findViewById(R.id.leftImageView);
		leftTextView = findViewById(R.id.leftTextView);
		rightRelativeLayout = findViewById(R.id.rightRelativeLayout);
		rightImageView = findViewById(R.id.rightImageView);
		rightTextView = findViewById(R.id.rightTextView);
		lineView = findViewById(R.id.lineView);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LMTitleView);
		// getString gives null when the layout leaves titleName out, which leaves the title empty.
		titleTextView.setText(a.getString(R.styleable.LMTitleView_titleName));
		a.recycle();
	}

	/**
	 * Color.parseColor takes strings such as "#RRGGBB" or "#AARRGGBB" and throws
	 * IllegalArgumentException on anything it cannot read.
	 */
	public void setTitleRelativeLayoutColor(String color) {
		titleRelativeLayout.setBackgroundColor(Color.parseColor(color));
	}

	public void setTitleName(String name) {
		titleTextView.setText(name);
	}

	public void setTitleLineViewColor(String color) {
		lineView.setBackgroundColor(Color.parseColor(color));
	}

	public void setLeftImageViewImage(int image) {
		leftImageView.setImageResource(image);
	}

	public void setLeftTextViewName(String name) {
		leftTextView.setText(name);
	}

	public void setLeftRelativeLayoutClick(OnClickListener listener) {
		leftRelativeLayout.setOnClickListener(listener);
	}

	public void setRightImageViewImage(int image) {
		rightImageView.setImageResource(image);
	}

	public void setRightTextViewName(String name) {
		rightTextView.setText(name);
	}

	public void setRightRelativeLayoutClick(OnClickListener listener) {
		rightRelativeLayout.setOnClickListener(listener);
	}

	public void setRightRelativeLayoutVisibility(boolean visible) {
		// GONE also frees the area's space in the bar, unlike INVISIBLE.
		rightRelativeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
