// Stand-in for Baidu's map SDK (a renderer, not served by any registry): a bubble shown at a position.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	final BitmapDescriptor bitmap;
	final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		// Position and yOffset are dropped here; Baidu's InfoWindow keeps them.
		this.bitmap = bitmap;
		this.listener = listener;
	}
}
