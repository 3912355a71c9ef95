/*
 * Shows a spinning icon with text while something loads, then switches to a failure or timeout
 * image, or hides itself, once the caller reports an outcome. Clicks go through the
 * OnStateListener: a click while not loading restarts the spinner and passes the current state
 * back, so the caller can retry. showLoading sets loading and setState clears it, and clicks are
 * ignored while it is set or while no listener is bound. Binding the listener with setOnListener
 * starts a first load at once.
 */
package com.fenvirex.FriendlyReminderView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.res.LayoutRes;
import app.res.MiscIds;
import app.res.ViewIds;

public class FriendlyReminderView extends RelativeLayout {
	
	public Context context;
	public ImageView icon;
	public TextView nameText;
	public int state = 1;		// 1默认  2失败  3超时
	public OnStateListener listener;
	/**
	 * Set by showLoading and cleared by setState; while it is true, clicks do nothing.
	 */
	public Boolean loading = false;
	
	//定制回调接口，处理点击后事件
	public interface OnStateListener {
		public abstract void onState(int state);
	}
	
	//View加载的时调用的构造函数
	public FriendlyReminderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(LayoutRes.friendly_reminder, null);
		// -1 is MATCH_PARENT, so the inflated layout fills this view in both directions.
		this.addView(view, -1, -1);
		icon = (ImageView)view.findViewById(ViewIds.icoImageview);
		nameText = (TextView)view.findViewById(ViewIds.nameTextView);
		//设置不让子组件获取焦点
		view.setFocusable(false);
		view.setClickable(false);
		//设置让自己处理点击事件
		this.setClickable(true);
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					if (!loading) {
						// Switching to loading before the callback means a second tap during the
						// request is ignored.
						FriendlyReminderView.restartLoading(FriendlyReminderView.this);
						listener.onState(state);
					}
				}
				else {
					Log.e("FriendlyReminderView", "未设置OnListener事件");
				}
			}
		});
	}
	
	// "正在加载"重新显示
	public static void restartLoading(FriendlyReminderView view) {
		view.showLoading();
	}
	
	// 设置正在加载状态
	public final void showLoading() {
		loading = true;
		// Pivot type 1 is RELATIVE_TO_SELF, so the icon turns about its centre; 1800 degrees over
		// 5000 ms is five turns every five seconds, repeated without end.
		Animation animation = new RotateAnimation(0.0F, 1800.0F, 1, 0.5F, 1, 0.5F);
		animation.setDuration(5000L);
        animation.setRepeatCount(Animation.INFINITE);
        icon.startAnimation(animation);
        icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), MiscIds.friendly_reminder_load));
        nameText.setText("正在加载");
	}
	
	// 设置失败状态
	public void setFriendlyReminderStateFailure(String text) {
		this.setState(2, text);
	}
	
	// 设置超时状态
	public void setFriendlyReminderStateOvertime(String text) {
		this.setState(3, text);
	}
	
	// 绑定事件监听
	public void setOnListener(OnStateListener listener) {
		this.listener = listener;
		this.showLoading();
		// Binding fires onState(2) straight away, so the caller starts its first request as soon
		// as it registers.
		listener.onState(2);
	}
	
	// 执行隐藏操作
	public void hide() {
		this.setState(1, "隐藏");
	}
	
	// 统一控制
	public final void setState(int state, String text) {
		this.state = state;
		loading = false;
		this.setVisibility(View.VISIBLE);
		// A zero-angle, zero-length rotation replaces the endless spin from showLoading, which
		// stops the icon turning.
		Animation animation = new RotateAnimation(0.0F, 0.0F);
		animation.setDuration(0L);
        icon.startAnimation(animation);
        nameText.setText(text);
		switch (state) {
			case 1:
				// State 1 hides the view and leaves the icon as it was; any value other than 1 to
				// 3 keeps the view visible with only the text changed.
				this.setVisibility(View.GONE);
				break;
			case 2:
				icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), MiscIds.friendly_reminder_failure));
				break;
			case 3:
				icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), MiscIds.friendly_reminder_overtime));
				break;
		}
	}
}
