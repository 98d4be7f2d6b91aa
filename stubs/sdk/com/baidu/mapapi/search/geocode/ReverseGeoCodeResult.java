// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address of a point and the
// places around it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    String address = "";
    List<PoiInfo> poiList;

    public String getAddress() {
        return address;
    }

    /** Nearest first. */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
