// Stand-in for Baidu's location SDK: receives the position that LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
