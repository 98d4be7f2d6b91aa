/*
 * Shows a waybill's route and its vehicle on a Baidu map. onCreate reads the Order passed as
 * "entity", starts one-second location updates, asks for a driving route between the waybill's
 * begin and end points, starts the owner polling loop on the handler, and shows a loading dialog.
 * The driving result draws the route, or plain start/end pins when planning fails, writes the
 * distance text, refits the map and dismisses the dialog. The handler is handed to
 * userClient.queryOwner, and its message 0 with a VehicleSchedule places or moves the car marker,
 * then refits the map. Waybill and vehicle coordinates are converted from COMMON on every use,
 * while the location listener keeps currentLocation, which fitMapToBounds and the map status
 * listener read.
 */
package com.Valrerel.Carry_S.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 显示运单行进路线的页面.<br>
 * 向Activity中传递WaybillEntity类型的{@code entity},表示一个运单实体.
 */
public class JourneyActivity extends AppCompatActivity {

    /**
     * Used only as the log tag.
     */
    private String tag = getClass().getName();
    /**
     * Cleared by the first location fix, so only that fix centres the map on the user at zoom 16;
     * later fixes leave the view alone.
     */
    private boolean firstLocation = true;
    private Order waybill;//运单实体

    /**
     * Shared by the fallback pins, the car marker and RouteOverlay, so a drawn route and the
     * fallback pins use the same start and end icons.
     */
    private BitmapDescriptor carBitmap = BitmapDescriptorFactory.fromResource(R.drawable.activity_journey_map_v),
            startBitmap = BitmapDescriptorFactory.fromResource(R.drawable.activity_journey_start),
            endBitmap = BitmapDescriptorFactory.fromResource(R.drawable.activity_journey_end);
    /**
     * carMarker stays null until the first vehicle position arrives. startMarker and endMarker are
     * only set by addRouteMarkers, which runs when route planning fails, so fitMapToBounds uses
     * them to tell the two cases apart.
     */
    private Marker carMarker, startMarker, endMarker;
    private ImageView locationImageView;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    /**
     * The user's last fix in bd09ll, null until the listener receives one.
     */
    private LatLng currentLocation;
    /**
     * Starts as NORMAL, is cycled by the location button, and drops back to NORMAL when the map
     * centre ends up more than 5 m from the user.
     */
    private MyLocationConfiguration.LocationMode locationMode;
    private TextView distanceText;
    private GeneralProgressDialog loadingDialog;
    private RoutePlanSearch routeSearch;
    private RouteOverlay routeOverlay;
    private UserClient userClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // waybill must be loaded first because setupRouteSearch and the handler read it. setupMap
        // must come before setupRouteSearch because RouteOverlay is built on baiduMap.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journey);
        loadEntity();
        setupToolbar();
        setupDistanceText();
        setupMap();
        setupLocation();
        setupClickListeners();
        setupRouteSearch();
        loadOwner();
        showLoadingDialog();
    }

    @Override
    protected void onPause() {
        // MapView needs its host's lifecycle calls forwarded to pause and resume rendering.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Location updates, owner polling and route search are stopped before the map is torn
        // down. mapView is set to null so that a reply still on its way skips refitting the map
        // (see addEntityMarker).
        handler.removeMessages(1);
        locationClient.stop();
        routeSearch.destroy();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    private void loadEntity() {
        // Only a wrong extra type is rewrapped with a clearer message. Missing extras are not
        // caught here.
        try {
            waybill = (Order) getIntent()
                    .getExtras().getSerializable("entity");
        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must put entity on WaybillEntity");
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_journey_toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupDistanceText() {
        distanceText = (TextView) findViewById(R.id.activity_journey_distance_text);
    }

    private void setupMap() {
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        mapView = (MapView) findViewById(R.id.activity_journey_mapview);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        // Starts at zoom 4 so the first location fix can animate in to zoom 16.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().zoom(4.0f).build()));
        // The true argument turns on the direction arrow, and null keeps the SDK's default
        // location icon.
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                locationMode, true, null));
        baiduMap.setOnMarkerClickListener(markerClickListener);
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
    }

    private void setupLocation() {
        locationImageView = (ImageView) findViewById(R.id.activity_journey_location_imageview);
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // The 1000 ms scan span asks for a fix about once a second. Device direction feeds the
        // arrow through MyLocationData.direction.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setScanSpan(1000);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    private void setupClickListeners() {
        findViewById(R.id.activity_journey_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_journey_location).setOnClickListener(clickListener);
    }

    private void setupRouteSearch() {
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(routePlanListener);
        // The begin point is converted from COMMON into the map's coordinate system, matching the
        // markers added in addRouteMarkers.
        LatLng startLatlng = new CoordinateConverter()
                .from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(waybill.getBegin().getLat(),
                        waybill.getBegin().getLon())).convert();
        PlanNode stNode = PlanNode.withLocation(startLatlng);
        LatLng endLatlng = new CoordinateConverter()
                .from(CoordinateConverter.CoordType.COMMON)
                .coord(new LatLng(waybill.getEnd().getLat(),
                        waybill.getEnd().getLon())).convert();
        PlanNode enNode = PlanNode.withLocation(endLatlng);
        // The search is asynchronous, and its result arrives at
        // routePlanListener.onGetDrivingRouteResult.
        routeSearch.drivingSearch((new DrivingRoutePlanOption())
                .from(stNode).to(enNode));
        // The route callback draws into this overlay and fitMapToBounds reads its markers.
        routeOverlay = new RouteOverlay(baiduMap);
    }

    private void loadOwner() {
        userClient = ApplicationEx.getAppManager().getClient();
        // Message 1 starts the polling loop at once, and the handler reposts it while the waybill
        // qualifies.
        handler.sendEmptyMessage(1);
    }

    private void showLoadingDialog() {
        // The dialog is dismissed only in onGetDrivingRouteResult, so it stays up until route
        // planning answers.
        loadingDialog = new GeneralProgressDialog.ProgressDialogBuilder(JourneyActivity.this).
                setMessage("正在获取中...").
                create();
        loadingDialog.show();
    }

    /**
     * Called only from the failure branch of the route callback, so the start and end still appear
     * when there is no route line.
     */
    private void addRouteMarkers() {
        MarkerOptions mo = new MarkerOptions()
                .position(new CoordinateConverter()
                        .from(CoordinateConverter.CoordType.COMMON)
                        .coord(new LatLng(waybill.getBegin().getLat(),
                                waybill.getBegin().getLon()))
                        .convert())
                .icon(startBitmap).draggable(true)
                .anchor(0.285f, 1.0f)
                .animateType(MarkerOptions.MarkerAnimateType.grow);
        startMarker = (Marker) baiduMap.addOverlay(mo);
        mo = new MarkerOptions()
                .position(new CoordinateConverter()
                        .from(CoordinateConverter.CoordType.COMMON)
                        .coord(new LatLng(waybill.getEnd().getLat(),
                                waybill.getEnd().getLon()))
                        .convert())
                .icon(endBitmap).draggable(true)
                .anchor(0.285f, 1.0f)
                .animateType(MarkerOptions.MarkerAnimateType.grow);
        endMarker = (Marker) baiduMap.addOverlay(mo);
    }

    private void addEntityMarker(VehicleSchedule entity) {
        // The first vehicle position creates the marker, and every later one only moves it, so
        // polling never stacks markers.
        if (carMarker == null) {
            MarkerOptions mo = new MarkerOptions()
                    .position(new CoordinateConverter()
                            .from(CoordinateConverter.CoordType.COMMON)
                            .coord(new LatLng(entity.getPosition().getLat(),
                                    entity.getPosition().getLon()))
                            .convert())
                    .icon(carBitmap).draggable(true)
                    .anchor(0.285f, 1.0f)
                    .animateType(MarkerOptions.MarkerAnimateType.grow);
            carMarker = (Marker) baiduMap.addOverlay(mo);
        } else {
            carMarker.setPosition(new CoordinateConverter()
                    .from(CoordinateConverter.CoordType.COMMON)
                    .coord(new LatLng(entity.getPosition().getLat(),
                            entity.getPosition().getLon()))
                    .convert());
        }
        if (mapView != null) {
            fitMapToBounds();
        }
    }

    /**
     * Fits the view around the user, the car, and either the fallback pins or the route markers.
     * The user is left out until the location listener sets currentLocation. All these points
     * are already in the map's bd09ll coordinates.
     */
    private void fitMapToBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        if (currentLocation != null) {
            builder.include(currentLocation);
        }
        if (carMarker != null) {
            builder.include(carMarker.getPosition());
        }
        // Both fallback pins exist only after a failed search. Otherwise the start and end markers
        // drawn by routeOverlay supply the route ends.
        if (startMarker != null && endMarker != null) {
            builder.include(startMarker.getPosition());
            builder.include(endMarker.getPosition());
        } else {
            for (Overlay item : routeOverlay.getOverlayList()) {
                if (item instanceof Marker) {
                    builder.include(((Marker) item).getPosition());
                }
            }
        }
        // The bounds update applied on the next line comes after zoomToSpan, so it sets the final
        // view.
        routeOverlay.zoomToSpan();
        baiduMap.setMapStatus(MapStatusUpdateFactory
                .newLatLngBounds(builder.build()));
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.activity_journey_back:
                    JourneyActivity.this.finish();
                    break;
                case R.id.activity_journey_location:
                    // The button cycles NORMAL to FOLLOWING, then FOLLOWING and COMPASS alternate,
                    // and the icon is switched to match the new mode.
                    switch (locationMode) {
                        case COMPASS:
                            locationImageView.setImageResource(R.drawable.general_mapview_follow);
                            locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                            break;
                        case FOLLOWING:
                            locationImageView.setImageResource(R.drawable.general_mapview_compass);
                            locationMode = MyLocationConfiguration.LocationMode.COMPASS;
                            break;
                        default:
                            locationImageView.setImageResource(R.drawable.general_mapview_follow);
                            locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                            break;
                    }
                    // The map only uses the new mode once a fresh configuration is set.
                    baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                            locationMode, true, null));
                    break;
                default:
                    break;
            }
        }
    };

    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes can still arrive while baiduMap is unset, and those are dropped.
            if (location == null || baiduMap == null) {
                return;
            }
            // Converts the fix to bd09ll so it shares a coordinate system with the converted
            // markers and the bounds built from them.
            BDLocation bdLocation = LocationClient.getBDLocationInCoorType(
                    location, "bd09ll");
            LatLng latLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            currentLocation = latLng;
            MyLocationData data = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                    .direction(bdLocation.getDirection())
                    .latitude(latLng.latitude)
                    .longitude(latLng.longitude)
                    .build();
            baiduMap.setMyLocationData(data);
            currentLocation = new LatLng(bdLocation.getLatitude(),
                    bdLocation.getLongitude());
            // Only the first fix moves the camera. Following the user afterwards depends on
            // locationMode.
            if (firstLocation) {
                firstLocation = false;
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(latLng).zoom(16);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }
    };

    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (marker == carMarker) {

            }
            Log.d(tag, "onMarkerClick: " + marker);
            return true;
        }
    };

    private BaiduMap.OnMapStatusChangeListener mapStatusListener = new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {

        }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Distance in metres between the map centre and the user. For example, dragging the
            // map 200 m away gives 200 > 5, so the mode falls back to NORMAL and the button shows
            // the plain location icon.
            double distance = DistanceUtil.getDistance(mapStatus.target,
                    currentLocation);
            if (distance > 5) {
                locationImageView.setImageResource(R.drawable.general_mapview_location);
                locationMode = MyLocationConfiguration.LocationMode.NORMAL;
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                        locationMode, true, null));
            }
        }
    };

    private OnGetRoutePlanResultListener routePlanListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // A null result or any error code takes this branch, so the start and end still show
            // as plain pins with a failure message.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR
                    || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                addRouteMarkers();
                distanceText.setText("路径规划失败.");
            } else {
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Only the first planned route line is drawn and measured.
                    DrivingRouteLine route = result
                            .getRouteLines().get(0);
                    if (route != null) {
                        routeOverlay.setData(route);
                        routeOverlay.addToMap();
                        // Distance is divided into kilometres and duration into hours, each with
                        // one decimal. For example, 123456 and 5400 give "约 123.5公里 / 1.5小时".
                        distanceText.setText("约 " +
                                String.format("%.1f", ((float) route.getDistance()) / 1000f) +
                                "公里 / " +
                                String.format("%.1f", ((float) route.getDuration()) / 3600f) +
                                "小时");
                    }
                }
            }
            // Runs on success and on failure, so the map is framed and the dialog closed either
            // way.
            fitMapToBounds();
            loadingDialog.dismiss();
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // -1 shows a failure toast, 0 carries a vehicle position in obj, and 1 drives the
            // polling loop.
            switch (msg.what) {
                case -1:
                    Toast.makeText(ApplicationEx.getAppContext(),
                            "获取车辆信息失败,请稍后重试.", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 0:
                    // message 0 must carry a VehicleSchedule in obj, or this cast throws.
                    VehicleSchedule entity = (VehicleSchedule) msg.obj;
                    addEntityMarker(entity);
                    break;
                case 1:
                    // Polls only while the waybill is under way (state 4 or 6) with an owner;
                    // otherwise no further message 1 is posted.
                    if (waybill.getState() == 4 ||
                            waybill.getState() == 6) {
                        int ownerID = waybill.getOwner().getId();
                        if (ownerID != 0) {
                            // The handler itself is passed to queryOwner.
                            userClient.queryOwner(ownerID, this);
                            // Reposts itself 30 s later, and onDestroy removes any pending message
                            // 1.
                            sendEmptyMessageDelayed(1, 30000);
                        } else {
                            Log.e(tag, "query owner failure, id == 0");
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Draws the driving route with the same start and end bitmaps as the fallback pins.
     */
    private class RouteOverlay extends DrivingRouteOverlay {

        public RouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return startBitmap;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return endBitmap;
        }
    }
}
