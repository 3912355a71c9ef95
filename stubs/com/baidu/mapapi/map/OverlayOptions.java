// Stand-in for Baidu's map SDK (a renderer, not served by any registry): what is laid over the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
