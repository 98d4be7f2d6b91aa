// Stand-in for the Baidu search SDK's PoiDetailResult. The stand-in PoiSearch makes no detail
// searches, so none is ever delivered.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
