// Stand-in for Baidu's map SDK (a renderer, not served by any registry): a change of the map's status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	final MapStatus mapStatus;

	MapStatusUpdate(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}
}
