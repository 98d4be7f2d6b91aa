// Stand-in for the Baidu location SDK's BDLocation: one fix of the stand-in LocationClient.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private final double latitude, longitude;
    private final float radius, direction;
    private final int locType;
    private final String networkLocationType, cityCode, addrStr;

    /**
     * The constructor is package-private and there are no setters, so only this package builds
     * fixes. The SDK's BDLocation has a public constructor and setters.
     */
    BDLocation(double latitude, double longitude, float radius, float direction, int locType,
               String networkLocationType, String cityCode, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.direction = direction;
        this.locType = locType;
        this.networkLocationType = networkLocationType;
        this.cityCode = cityCode;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy in metres. */
    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public int getLocType() {
        return locType;
    }

    /** "wf" or "cl" for a network fix, null otherwise. */
    public String getNetworkLocationType() {
        return networkLocationType;
    }

    /** Baidu city code; null unless the option asked for the address. */
    public String getCityCode() {
        return cityCode;
    }

    /** Null unless the option asked for the address. */
    public String getAddrStr() {
        return addrStr;
    }
}
