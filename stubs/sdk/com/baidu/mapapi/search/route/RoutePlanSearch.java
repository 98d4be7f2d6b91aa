// Stand-in for the Baidu search SDK's RoutePlanSearch. Baidu's server can't be had: a driving
// route is the straight line between the two nodes, with its great-circle length and the time at
// an average 60 km/h, handed to the listener on the main looper. Ends missing or outside China
// give RESULT_NOT_FOUND.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;

public class RoutePlanSearch {
    private static final double SPEED = 60 / 3.6;

    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng from = option.from == null ? null : option.from.location;
        LatLng to = option.to == null ? null : option.to.location;
        if (inChina(from) && inChina(to)) {
            double distance = DistanceUtil.getDistance(from, to);
            // Rounded to whole metres and seconds at about 16.7 m/s, so 10 km gives 600 s; the SDK
            // returns the server's road-route figures instead.
            result.routeLines = Collections.singletonList(new DrivingRouteLine(new RouteNode(from),
                    new RouteNode(to), (int) Math.round(distance), (int) Math.round(distance / SPEED)));
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    /** No reply reaches the listener after this. */
    public void destroy() {
        listener = null;
    }

    private static boolean inChina(LatLng p) {
        return p != null && p.latitude > 3 && p.latitude < 54 && p.longitude > 73 && p.longitude < 136;
    }
}
