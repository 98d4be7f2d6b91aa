// Stand-in for the Baidu search SDK's PoiInfo: one place of a search result.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String phoneNum;
    /** Null for bus and subway lines. */
    public LatLng location;
    public POITYPE type;

    public enum POITYPE {
        POINT, BUS_LINE, SUBWAY_LINE
    }
}
