// Stand-in for Baidu's location SDK: a named place near the position (see BDLocation).
package com.baidu.location;

public class Poi {

	private final String name;

	Poi(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
