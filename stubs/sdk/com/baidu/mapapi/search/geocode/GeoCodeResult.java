// Stand-in for the Baidu search SDK's GeoCodeResult. The stand-in GeoCoder makes no forward
// geocoding, so none is ever delivered.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
