// Stand-in for the Baidu map SDK's OverlayOptions: the description BaiduMap.addOverlay builds an
// Overlay from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay create();
}
