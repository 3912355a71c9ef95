// Stand-in for Baidu's map SDK (a renderer, not served by any registry): instead of map tiles it lists
// as text what it is given (centre, zoom, own position, markers, the open info window). Child 0 holds
// that list; child 1 stands where Baidu's logo is. A tap on the list is a map tap, a tap on a marker
// row a marker tap, a tap on the info window its click.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MapView extends LinearLayout {

	final LinearLayout board;
	final TextView status;
	private final BaiduMap map;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		board = new LinearLayout(context);
		board.setOrientation(VERTICAL);
		status = new TextView(context);
		board.addView(status);
		addView(board);
		TextView logo = new TextView(context);
		logo.setText("百度地图");
		addView(logo);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty here; Baidu's MapView uses these to run its renderer.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
