// Stand-in for the Baidu search SDK's PoiIndoorResult. The stand-in PoiSearch makes no indoor
// searches, so none is ever delivered.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
