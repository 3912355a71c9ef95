package app.util.bar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色：颜色、内容是否避开状态栏、键盘弹出时是否调整布局、状态栏文字是否为深色。
 * 设置后调用apply()生效。
 */
public class CacheManager {

	private final Activity activity;
	private int color = Color.BLACK;
	private boolean fitsSystemWindows;
	private boolean keyboardEnabled;
	private boolean darkStatusFont;

	private CacheManager(Activity activity) {
		this.activity = activity;
	}

	public static CacheManager with(Activity activity) {
		return new CacheManager(activity);
	}

	public void setColor(String color) {
		this.color = Color.parseColor(color);
	}

	public void setFitsSystemWindows(boolean fitsSystemWindows) {
		this.fitsSystemWindows = fitsSystemWindows;
	}

	public void setKeyboardEnabled(boolean keyboardEnabled) {
		this.keyboardEnabled = keyboardEnabled;
	}

	public void setDarkStatusFont(boolean darkStatusFont) {
		this.darkStatusFont = darkStatusFont;
	}

	public void apply() {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
		View decor = window.getDecorView();
		int flags = decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		decor.setSystemUiVisibility(darkStatusFont ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content.getChildCount() > 0) content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
		if (keyboardEnabled) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	// 不持有任何需释放的资源，留给页面销毁时调用
	public void destroy() {
	}
}
