// Stand-in for the Baidu map SDK's CoordinateConverter: from COMMON (GCJ-02, what the stand-in
// LocationClient reports and what the app stores) to the map's BD-09 coordinates.
// Tools.CoordinateConverter2 is its reverse.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private LatLng coord;

    public enum CoordType {
        COMMON
    }

    /**
     * Ignores the type here, unlike the SDK; every point is taken as GCJ-02.
     */
    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    /** Null when no point was given. */
    public LatLng convert() {
        if (coord == null) return null;
        double x = coord.longitude, y = coord.latitude;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
