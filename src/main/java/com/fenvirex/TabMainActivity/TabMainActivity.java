/*
 * Builds the bottom tabs from the user type and moves between tab screens. This activity opens tab
 * 0 and finishes, openTab starts a tab's screen with its index in EXTRA_TAB, and a screen started
 * that way adds the bar through attachTabBar once MyActivity sees the extra. Clicking a tab calls
 * openTab again.
 */
package com.fenvirex.TabMainActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvirex.LMApplication.LMApplication;
import com.fenvirex.MyBase.MyActivity;
import com.ixbeto.APP.FuWuSheGong.FuWuSheGongActivity;
import com.ixbeto.APP.FuWuSheGong.GuanKongActivity;
import com.ixbeto.APP.FuWuXiDu.FuWuXiDuActivity;
import com.ixbeto.APP.LiaoTian.TongXunLuActivity;
import com.ixbeto.BTabSpec.BTabSpecActivity;
import com.ixbeto.DTabSpec.DTabSpecActivity;
import com.tianyou.jinducon.R;

import java.util.ArrayList;
import java.util.List;

//主界面：按用户类型给出底部标签，每个标签是一个界面，标签栏加在各标签界面的底部
public class TabMainActivity extends MyActivity {
	public static final String EXTRA_TAB = "tab";

	public static class Tab {
		public final String name;
		public final Class<?> screen;

		Tab(String name, Class<?> screen) {
			this.name = name;
			this.screen = screen;
		}
	}

	//社工("1")：服务、管控、学习、通讯录、我的；戒毒人员("11")：服务、学习、通讯录、我的
	public static List<Tab> tabs() {
		// The list is rebuilt on every call, so indices depend on the user type at that moment:
		// "学习" is index 2 for type "1" and index 1 otherwise.
		boolean worker = "1".equals(LMApplication.getUserType());
		List<Tab> tabs = new ArrayList<Tab>();
		if (worker) {
			tabs.add(new Tab("服务", FuWuSheGongActivity.class));
			tabs.add(new Tab("管控", GuanKongActivity.class));
		} else {
			tabs.add(new Tab("服务", FuWuXiDuActivity.class));
		}
		tabs.add(new Tab("学习", BTabSpecActivity.class));
		tabs.add(new Tab("通讯录", TongXunLuActivity.class));
		tabs.add(new Tab("我的", DTabSpecActivity.class));
		return tabs;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openTab(this, 0);
		// Finishing leaves only the tab screens in the back stack.
		finish();
	}

	public static void openTab(Activity activity, int index) {
		Intent intent = new Intent(activity, tabs().get(index).screen);
		intent.putExtra(EXTRA_TAB, index);
		// A tab screen that is already open is brought forward instead of being started again, and
		// it keeps the bar it built when first created.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		activity.startActivity(intent);
		// Passing 0 and 0 switches tabs without an animation.
		activity.overridePendingTransition(0, 0);
	}

	//把标签栏加到标签界面内容的下方
	public static void attachTabBar(final Activity activity, int current) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The first child of content is the layout set by setContentView, which has already run by
		// the time onPostCreate calls this.
		View page = content.getChildAt(0);
		content.removeView(page);
		LinearLayout column = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.tab_main, content, false);
		// The page is inserted above the bar at index 0, with height 0 and weight 1 so that it
		// fills the space the bar leaves.
		column.addView(page, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		content.addView(column);
		LinearLayout bar = column.findViewById(R.id.tab_bar);
		List<Tab> tabs = tabs();
		for (int i = 0; i < tabs.size(); i++) {
			final int index = i;
			TextView tab = new TextView(activity);
			tab.setText(tabs.get(i).name);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(15);
			// Only the current tab uses the user type's colour.
			tab.setTextColor(i == current ? Color.parseColor(LMApplication.getUserTypeColor()) : Color.GRAY);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTab(activity, index);
				}
			});
			bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}
}
