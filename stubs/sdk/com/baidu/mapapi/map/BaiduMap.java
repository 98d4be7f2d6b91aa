// Stand-in for the Baidu map SDK's BaiduMap: the state of one map view (status, overlays, the
// device's location layer) and the listeners it calls. Nothing is drawn. Status changes call the
// status listener at once (start, change, finish). Screen points follow a Web Mercator map of
// 256 * 2^zoom pixels around the world, the status target at the view's centre; MapView turns a
// tap into a marker click (the marker nearest the tap, within 24dp of its point) or a map click,
// and a drag into a pan.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

    private final View view;
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private final List<Overlay> overlays = new ArrayList<>();
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener statusListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    BaiduMap(View view) {
        this.view = view;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        follow();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        follow();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        follow();
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(resolve(update));
    }

    /**
     * Applies the update at once and reports start, change and finish before returning. The SDK's
     * map animates the move and finishes later.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(resolve(update));
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.create();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay; the location layer stays. */
    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
        overlay.map = null;
    }

    /** In FOLLOWING and COMPASS mode the map keeps the device's location at its centre. */
    private void follow() {
        if (!myLocationEnabled || myLocationData == null || myLocationConfiguration == null
                || myLocationConfiguration.locationMode == MyLocationConfiguration.LocationMode.NORMAL)
            return;
        if (status.target.latitude != myLocationData.latitude || status.target.longitude != myLocationData.longitude)
            moveTo(new MapStatus(new LatLng(myLocationData.latitude, myLocationData.longitude), status.zoom));
    }

    private MapStatus resolve(MapStatusUpdate update) {
        if (update.bounds != null) return fit(update.bounds);
        if (update.status == null) return status;
        LatLng target = update.status.target != null ? update.status.target : status.target;
        float zoom = Float.isNaN(update.status.zoom) ? status.zoom : clampZoom(update.status.zoom);
        return new MapStatus(target, zoom);
    }

    private MapStatus fit(LatLngBounds bounds) {
        double x1 = worldX(bounds.southwest.longitude), x2 = worldX(bounds.northeast.longitude);
        double y1 = worldY(bounds.northeast.latitude), y2 = worldY(bounds.southwest.latitude);
        LatLng centre = new LatLng(latitude((y1 + y2) / 2), longitude((x1 + x2) / 2));
        double dx = (x2 - x1) * 256, dy = (y2 - y1) * 256;
        if (dx == 0 && dy == 0) return new MapStatus(centre, status.zoom);
        int width = view.getWidth() > 0 ? view.getWidth() : 480, height = view.getHeight() > 0 ? view.getHeight() : 800;
        double zoom = Math.log(Math.min(dx > 0 ? width / dx : Double.MAX_VALUE,
                dy > 0 ? height / dy : Double.MAX_VALUE)) / Math.log(2);
        return new MapStatus(centre, clampZoom((float) zoom));
    }

    private void moveTo(MapStatus next) {
        if (statusListener != null) statusListener.onMapStatusChangeStart(status);
        status = next;
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
            statusListener.onMapStatusChangeFinish(status);
        }
    }

    /** A drag by (dx, dy) pixels moves the centre the other way; finish ends the gesture. */
    void pan(float dx, float dy, boolean first, boolean finish) {
        if (first && statusListener != null) statusListener.onMapStatusChangeStart(status);
        double scale = scale();
        status = new MapStatus(new LatLng(latitude(worldY(status.target.latitude) + dy / scale),
                longitude(worldX(status.target.longitude) + dx / scale)), status.zoom);
        if (statusListener != null) {
            statusListener.onMapStatusChange(status);
            if (finish) statusListener.onMapStatusChangeFinish(status);
        }
    }

    void tap(float x, float y) {
        Marker hit = null;
        double best = 24 * view.getResources().getDisplayMetrics().density;
        for (Overlay o : overlays) {
            if (!(o instanceof Marker) || ((Marker) o).getPosition() == null) continue;
            LatLng p = ((Marker) o).getPosition();
            double d = Math.hypot(screenX(p) - x, screenY(p) - y);
            if (d <= best) {
                best = d;
                hit = (Marker) o;
            }
        }
        if (hit != null && markerClickListener != null) {
            markerClickListener.onMarkerClick(hit);
        } else if (mapClickListener != null) {
            double scale = scale();
            mapClickListener.onMapClick(new LatLng(
                    latitude(worldY(status.target.latitude) + (y - view.getHeight() / 2f) / scale),
                    longitude(worldX(status.target.longitude) + (x - view.getWidth() / 2f) / scale)));
        }
    }

    private double screenX(LatLng p) {
        return view.getWidth() / 2f + (worldX(p.longitude) - worldX(status.target.longitude)) * scale();
    }

    private double screenY(LatLng p) {
        return view.getHeight() / 2f + (worldY(p.latitude) - worldY(status.target.latitude)) * scale();
    }

    private double scale() {
        return 256 * Math.pow(2, status.zoom);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double longitude(double x) {
        double longitude = x * 360 - 180;
        return longitude - 360 * Math.floor((longitude + 180) / 360);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
