// Stand-in for Baidu's location SDK (not served by any registry; location is a device). Once started, it
// reports the position given by the setting jinducon.location ("纬度,经度,省,市,区,街道,地点") to its
// listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String DEFAULT = "38.4872,106.2309,宁夏回族自治区,银川市,兴庆区,解放西街,银川市民大厅";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	/**
	 * Ignored; unlike Baidu's SDK, start brings no periodic scans.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) return;
				BDLocation location = new BDLocation(System.getProperty("jinducon.location", DEFAULT));
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
