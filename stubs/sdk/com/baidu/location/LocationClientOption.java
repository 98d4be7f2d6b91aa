// Stand-in for the Baidu location SDK's LocationClientOption: what a LocationClient is asked for.
// The stand-in device reads the GPS and address wishes; it gives one fix per start or request,
// whatever the scan span.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps, needAddress;

    public enum LocationMode {
        Hight_Accuracy
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /**
     * The span is dropped; in the SDK it sets the interval of repeated fixes.
     */
    public void setScanSpan(int scanSpan) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
    }
}
