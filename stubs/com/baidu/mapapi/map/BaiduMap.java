// Stand-in for Baidu's map SDK (a renderer, not served by any registry): keeps the map state and
// shows it in its MapView as text.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private MapStatus mapStatus;
	private boolean myLocationEnabled;
	private MyLocationData myLocation;
	private OnMarkerClickListener markerClickListener;
	private View infoWindowView;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * The type is ignored here; Baidu's map switches between its map kinds with it.
	 */
	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		show();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocation = data;
		show();
	}

	/**
	 * The status is applied at once here, with no animation, unlike Baidu's map, which animates to
	 * it.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = update.mapStatus;
		show();
	}

	public Marker addOverlay(OverlayOptions options) {
		final Marker marker = new Marker((MarkerOptions) options);
		TextView row = new TextView(view.getContext());
		row.setText("标注 " + marker.position);
		if (marker.icon != null && marker.icon.resId != 0) {
			row.setCompoundDrawablesWithIntrinsicBounds(marker.icon.resId, 0, 0, 0);
		}
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
			}
		});
		view.board.addView(row);
		return marker;
	}

	public void setOnMapClickListener(final OnMapClickListener listener) {
		view.status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMapClick(mapStatus == null ? null : mapStatus.target);
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void showInfoWindow(final InfoWindow window) {
		hideInfoWindow();
		infoWindowView = window.bitmap.view;
		infoWindowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window.listener != null) window.listener.onInfoWindowClick();
			}
		});
		view.board.addView(infoWindowView);
	}

	public void hideInfoWindow() {
		if (infoWindowView != null) view.board.removeView(infoWindowView);
		infoWindowView = null;
	}

	private void show() {
		String text = mapStatus == null ? "地图" : "地图 " + mapStatus.target + " 缩放 " + mapStatus.zoom;
		if (myLocationEnabled && myLocation != null) {
			text += "\n我的位置 " + myLocation.latitude + "," + myLocation.longitude;
		}
		view.status.setText(text);
	}
}
