// Stand-in for the Baidu location SDK's LocationClient. The device position is the Java system
// property carry.location, "lat,lon,cityCode,address" (e.g. 39.9087,116.3975,131,北京市东城区),
// in GCJ-02 like a real client's default fixes.
// After start(), and on each requestLocation() while started, one fix built from it is posted to
// the main looper and handed to every registered listener. Unset or malformed: no fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends one fix per start whatever the scan span. The SDK's client repeats fixes at every span
     * of 1000 ms or more.
     */
    public void start() {
        if (!started) {
            started = true;
            postFix();
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 when a fix is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) return 1;
        postFix();
        return 0;
    }

    /** "bd09ll" gives the fix in the map's BD-09 coordinates; other types return it as it is. */
    public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
        if (!"bd09ll".equals(coorType)) return location;
        LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
        return new BDLocation(bd.latitude, bd.longitude, location.getRadius(), location.getDirection(),
                location.getLocType(), location.getNetworkLocationType(), location.getCityCode(),
                location.getAddrStr());
    }

    private void postFix() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BDLocation location = readDevice();
                if (location == null || !started) return;
                for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            }
        });
    }

    private BDLocation readDevice() {
        String setting = System.getProperty("carry.location");
        if (setting == null) return null;
        String[] parts = setting.split(",", 4);
        if (parts.length < 4) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim()), lon = Double.parseDouble(parts[1].trim());
            boolean address = option.needAddress;
            // Accuracy and type come only from the GPS wish: a 10 m GPS fix, or a 40 m network fix
            // marked wf. They are not measured as the SDK's are.
            return new BDLocation(lat, lon, option.openGps ? 10f : 40f, 0f,
                    option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
                    option.openGps ? null : "wf",
                    address ? parts[2].trim() : null, address ? parts[3].trim() : null);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
