/*
 * convert takes a latitude and a longitude and returns a new LatLng; the class keeps no state.
 */
package com.Valrerel.Carry_S.Tools;

import com.baidu.mapapi.model.LatLng;

/**
 * 坐标转换: Baidu map coordinates (BD-09) to the common ones (GCJ-02, Baidu's CoordType.COMMON),
 * the reverse of com.baidu.mapapi.utils.CoordinateConverter from COMMON. Waybill positions are
 * stored in COMMON form and handed to other map apps in it.
 */
public class CoordinateConverter2 {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static LatLng convert(double lat, double lon) {
        // The fixed offsets are removed first. Then the radius and the angle of the shifted point
        // each get a small sine or cosine correction before being turned back into latitude and
        // longitude.
        double x = lon - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        // LatLng takes latitude first, so the sine part is the latitude and the cosine part the
        // longitude.
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
