// Stand-in for Baidu's map SDK (a renderer, not served by any registry): makes map images.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		// Keeps the view; Baidu draws it into a bitmap at once.
		return new BitmapDescriptor(0, view);
	}
}
