// Stand-in for Baidu's location SDK (not served by any registry; location is a device): a position read
// from the setting jinducon.location, see LocationClient.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final String[] parts;
	private final List<Poi> poiList = new ArrayList<Poi>();

	// "纬度,经度,省,市,区,街道,地点"
	BDLocation(String setting) {
		parts = setting.split(",", 7);
		poiList.add(new Poi(parts[6]));
	}

	public double getLatitude() { return Double.parseDouble(parts[0]); }
	public double getLongitude() { return Double.parseDouble(parts[1]); }
	public String getProvince() { return parts[2]; }
	public String getCity() { return parts[3]; }
	public String getDistrict() { return parts[4]; }
	public String getStreet() { return parts[5]; }
	public List<Poi> getPoiList() { return poiList; }
	/**
	 * Fixed here; Baidu's SDK reports the fix's actual type and accuracy.
	 */
	public int getLocType() { return TypeGpsLocation; }
	public float getRadius() { return 10f; }
}
