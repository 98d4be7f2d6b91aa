// Stand-in for the Baidu search SDK's WalkingRouteResult. The stand-in RoutePlanSearch plans driving
// routes only, so none is ever delivered.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Empty here; the SDK's result also lists its route lines.
 */
public class WalkingRouteResult extends SearchResult {
}
