// Stand-in for DrivingRouteOverlay, the helper class of Baidu's map demo that shows a driving route
// on a BaiduMap: here a start and a terminal marker at the route's ends (the stand-in map draws no
// lines).
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
    private final BaiduMap baiduMap;
    private final List<Overlay> overlays = new ArrayList<>();
    private DrivingRouteLine route;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    /** Subclasses give the pictures of the route's ends. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** Replaces what this overlay put on the map before. */
    public void addToMap() {
        for (Overlay o : overlays) o.remove();
        overlays.clear();
        if (route == null) return;
        overlays.add(baiduMap.addOverlay(new MarkerOptions()
                .position(route.getStarting().getLocation()).icon(getStartMarker())));
        overlays.add(baiduMap.addOverlay(new MarkerOptions()
                .position(route.getTerminal().getLocation()).icon(getTerminalMarker())));
    }

    public List<Overlay> getOverlayList() {
        return overlays;
    }

    /** Fits the map to this overlay's markers. */
    public void zoomToSpan() {
        if (overlays.isEmpty()) return;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay o : overlays)
            if (o instanceof Marker) builder.include(((Marker) o).getPosition());
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }
}
