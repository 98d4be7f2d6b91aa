// Stand-in for the Baidu search SDK's BikingRouteResult. The stand-in RoutePlanSearch plans driving
// routes only, so none is ever delivered.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {
}
