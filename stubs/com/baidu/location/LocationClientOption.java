// Stand-in for Baidu's location SDK: the request options; the stand-in's answer does not depend on them.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

	public void setLocationMode(LocationMode mode) {}
	public void setCoorType(String type) {}
	public void setScanSpan(int span) {}
	public void setOpenGps(boolean open) {}
	public void setIsNeedAddress(boolean need) {}
	public void setLocationNotify(boolean notify) {}
	public void setIsNeedLocationDescribe(boolean need) {}
	public void setIsNeedLocationPoiList(boolean need) {}
	public void setIgnoreKillProcess(boolean ignore) {}
	public void SetIgnoreCacheException(boolean ignore) {}
	public void setEnableSimulateGps(boolean enable) {}
}
