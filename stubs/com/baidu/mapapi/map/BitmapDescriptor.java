// Stand-in for Baidu's map SDK (a renderer, not served by any registry): an image for the map, kept
// as the resource or the view it was made from.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	/**
	 * Unlike Baidu's SDK, which turns the source into a bitmap, this holds the resource id or the
	 * view itself.
	 */
	final int resId;
	final View view;

	BitmapDescriptor(int resId, View view) {
		this.resId = resId;
		this.view = view;
	}
}
