/*
 * Shows a Baidu map that follows the device's position and marks nearby vehicle schedules on it.
 * Location fixes arrive about once a second through the location listener, which keeps
 * currentLocation up to date; the first fix zooms in and starts queryNearby. On success,
 * queryNearby replaces entities and calls drawMarkers, which rebuilds markers in the same order,
 * so marker i always stands for entity i. A marker tap uses that index to pick selectedEntity and
 * fill the info panel, whose views open detail screens carrying that entity. The location button
 * switches between follow and compass modes, while fitting the markers or panning more than 5
 * metres away drops the map to normal mode.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.Client.UserClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.Expand.GeneralProgressDialog;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.dao.LengthTypeDao;
import com.Valrerel.Carry_S.dao.OwnerDao;
import com.Valrerel.Carry_S.dao.VehicleTypeDao;
import com.Valrerel.Carry_S.model.DateLabel;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.Valrerel.Library.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CircumActivity extends AppCompatActivity {

    private String className = getClass().getName();

    // 地图控件
    private MapView mapView;

    private BaiduMap baiduMap;

    private ImageView locationImage;

    /**
     * Mirrors the mode last passed to setMyLocationConfigeration; the location button toggles it
     * between FOLLOWING and COMPASS, and drawMarkers and onMapStatusChangeFinish set it to NORMAL.
     */
    private MyLocationConfiguration.LocationMode locationMode;

    private LinearLayout infoPanel;

    private CircleImageView headerImage;

    private TextView beginText, endText, dateText, licenceText, vehicleText, remarkText;

    private ImageView signatureItem1, signatureItem2;

    private LinearLayout noReadLayout;

    /**
     * Stays true until the first location callback, which clears it and runs the only automatic
     * zoom and queryNearby; later fixes just move the position dot.
     */
    private boolean firstLocate = true;

    /**
     * Raw latitude/longitude from the last fix, not converted to bd09ll; it stays null until a fix
     * arrives, and queryNearby does nothing while it is null. drawMarkers and
     * onMapStatusChangeFinish convert it from COMMON before using it on the map.
     */
    private LatLng currentLocation;

    /**
     * Parallel to entities: drawMarkers adds one marker per entity in list order, and
     * markerClickListener turns a marker's index back into its entity.
     */
    private List<Marker> markers = new ArrayList<>();

    private BitmapDescriptor markerIcon;

    /**
     * Set only by a marker tap; showInfo reads it, and the info panel click handlers pass it to
     * the detail activities under the key "entity".
     */
    private VehicleSchedule selectedEntity;
    private List<VehicleSchedule> entities = new ArrayList<>();

    private UserClient userClient;

    /**
     * The steps run in this order; the location listener and the click handlers later use
     * baiduMap, locationImage and the info panel views that these steps look up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circum);

        initToolbar();
        initMap();
        initLocation();
        initInfoViews();
        bindClicks();
    }

    /**
     * MapView has to receive the activity's pause and resume calls so the map can stop and restart
     * its rendering.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    /**
     * Location updates are stopped first, so onReceiveLocation stops passing data to the map
     * before the map view is destroyed.
     */
    @Override
    protected void onDestroy() {
        locationClient.stop();

        baiduMap.setMyLocationEnabled(false);

        mapView.onDestroy();
        mapView = null;

        super.onDestroy();
    }

    /**
     * The first Back press hides an open info panel and consumes the key; only when the panel is
     * already GONE does Back reach the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && infoPanel.getVisibility() != View.GONE) {
            infoPanel.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_circum_toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * The map starts at zoom 4, a wide view, until the first fix zooms to 16. The configuration's
     * true argument enables the direction arrow, and null keeps the default location icon.
     * markerIcon is built once and shared by all markers.
     */
    private void initMap() {
        locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;

        mapView = (MapView) findViewById(R.id.activity_circum_mapview);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().zoom(4.0f).build()
        ));
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
        baiduMap.setOnMapClickListener(mapClickListener);
        baiduMap.setOnMarkerClickListener(markerClickListener);
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);

        markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.activity_circum_map_v);
    }

    private LocationClient locationClient;

    /**
     * High-accuracy mode with GPS and a 1000 ms scan span gives a callback roughly every second;
     * device direction is requested so the dot's arrow and compass mode have a heading.
     */
    private void initLocation() {
        locationImage = (ImageView) findViewById(R.id.activity_circum_location_imageview);
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setScanSpan(1000);
        option.setNeedDeviceDirect(true);
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    private void initInfoViews() {
        infoPanel = (LinearLayout) findViewById(R.id.activity_circum_info);

        headerImage = (CircleImageView) findViewById(R.id.activity_circum_info_header);
        beginText = (TextView) findViewById(R.id.activity_circum_info_begin_text);
        endText = (TextView) findViewById(R.id.activity_circum_info_end_text);
        dateText = (TextView) findViewById(R.id.activity_circum_info_date_text);
        licenceText = (TextView) findViewById(R.id.activity_circum_info_licence_text);
        vehicleText = (TextView) findViewById(R.id.activity_circum_info_vehicle_text);
        remarkText = (TextView) findViewById(R.id.activity_circum_info_remake_text);

        signatureItem1 = (ImageView) findViewById(R.id.activity_circum_info_signature_item1);
        signatureItem2 = (ImageView) findViewById(R.id.activity_circum_info_signature_item2);
        noReadLayout = (LinearLayout) findViewById(R.id.activity_circum_info_noread);
    }

    private void bindClicks() {
        findViewById(R.id.activity_circum_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_circum_refresh).setOnClickListener(clickListener);
        findViewById(R.id.activity_circum_location).setOnClickListener(clickListener);
        findViewById(R.id.activity_circum_info).setOnClickListener(clickListener);
        findViewById(R.id.activity_circum_info_header).setOnClickListener(clickListener);
        findViewById(R.id.activity_circum_info_operation).setOnClickListener(clickListener);
    }

    /**
     * Handles the toolbar back, refresh and location buttons and the three clickable parts of the
     * info panel.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_circum_back:
                    finish();
                    break;

                case R.id.activity_circum_refresh:
                    queryNearby();
                    break;

                case R.id.activity_circum_location:
                    // COMPASS goes to FOLLOWING, FOLLOWING goes to COMPASS, and any other mode,
                    // such as NORMAL after drawMarkers or a pan, goes to FOLLOWING. The button
                    // image is changed to match the new mode.
                    switch (locationMode) {
                        case COMPASS:
                            locationImage.setImageResource(R.drawable.general_mapview_follow);
                            locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                            break;

                        case FOLLOWING:
                            locationImage.setImageResource(R.drawable.general_mapview_compass);
                            locationMode = MyLocationConfiguration.LocationMode.COMPASS;
                            break;

                        default:
                            locationImage.setImageResource(R.drawable.general_mapview_follow);
                            locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
                            break;
                    }
                    // The new mode takes effect only when a new configuration is passed to the
                    // map.
                    baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
                    break;

                // The header opens UInfoActivity with the selected schedule.
                case R.id.activity_circum_info_header: {
                    Intent intent_h = new Intent();
                    Bundle bundle_h = new Bundle();
                    bundle_h.putSerializable("entity", selectedEntity);
                    intent_h.putExtras(bundle_h);
                    intent_h.setClass(CircumActivity.this, UInfoActivity.class);
                    startActivity(intent_h);
                    break;
                }

                // Used by the info panel itself and its operation view: both open VInfoActivity
                // with the schedule and a "type" of 0, stored as an Integer.
                default: {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("entity", selectedEntity);
                    bundle.putSerializable("type", 0);
                    intent.putExtras(bundle);
                    intent.setClass(CircumActivity.this, VInfoActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * Hides the panel first, because the markers are redrawn and the shown schedule may go away.
     * Without a fix it returns before any dialog is shown. It sends longitude before latitude
     * together with the fixed arguments 30 and 0, and the dialog is dismissed whatever message the
     * reply carries.
     */
    private void queryNearby() {
        infoPanel.setVisibility(View.GONE);
        if (currentLocation == null) return;

        // 显示Dialog
        final GeneralProgressDialog dialog = new GeneralProgressDialog.ProgressDialogBuilder(CircumActivity.this)
                .setMessage("正在获取中...")
                .create();
        dialog.show();

        // The client is fetched lazily from the application on the first query and reused after
        // that.
        if (userClient == null)
            userClient = ApplicationEx.getAppManager().getClient();

        // 通过UserClient获取数据
        if (currentLocation != null)
            userClient.locationFind(currentLocation.longitude, currentLocation.latitude, 30, 0, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // -1 shows the error text from msg.obj, and 0 carries the schedule list. Any
                    // other code only dismisses the dialog and leaves the markers unchanged.
                    switch (msg.what) {
                        case -1:
                            Toast.makeText(ApplicationEx.getAppContext(), "数据获取失败:" + (String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;

                        case 0:
                            // entities is cleared and refilled before drawMarkers, so the new
                            // markers line up index by index with the new list.
                            entities.clear();
                            for (VehicleSchedule entity : (List<VehicleSchedule>) msg.obj) {
                                entities.add(entity);
                            }
                            drawMarkers();
                            break;
                    }
                    dialog.dismiss();
                }
            });
    }

    /**
     * Needs selectedEntity with its begin place, end place and vehicle set. The header falls back
     * to the default picture when the URL is null or empty. The date line shows today's date, not
     * a date from the schedule, and the remark text is fixed.
     */
    private void showInfo() {
        if (selectedEntity.getHeadPicUrl() != null && selectedEntity.getHeadPicUrl().length() > 0)
            ImageLoader.getInstance().displayImage(selectedEntity.getHeadPicUrl(), headerImage);
        else
            headerImage.setImageResource(R.drawable.fragment_centre_header_normal);

        beginText.setText(selectedEntity.getReleaseBegin().getName());
        endText.setText(selectedEntity.getReleaseEnd().getName());
        dateText.setText(new DateLabel().setDate(new Date()).formatLabel().getText());
        licenceText.setText(selectedEntity.getVehicle().getLicence());
        // The vehicle line is built as "<length-type name> <vehicle-type name> <weight> 吨", using
        // the names that the two DAOs return for the vehicle's codes.
        vehicleText.setText(
                LengthTypeDao.getInstance().getLengthType(selectedEntity.getVehicle().getLength()).getName() + " " +
                        VehicleTypeDao.getInstance().getVehicleType(selectedEntity.getVehicle().getType()).getName() + " " +
                        selectedEntity.getVehicle().getWeight() + " 吨"
        );
        remarkText.setText("无备注信息");

        // The "not read" marker shows unless OwnerDao reports this schedule as read.
        noReadLayout.setVisibility(OwnerDao.getInstance().isRead(selectedEntity) ? View.GONE : View.VISIBLE);

        // The first signature icon shows only when getProtectState() is exactly 1.
        signatureItem1.setVisibility(selectedEntity.getProtectState() == 1 ? View.VISIBLE : View.GONE);

        infoPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Only runs from queryNearby's success path, after currentLocation has been checked as
     * non-null. Clearing overlays and markers together keeps both lists empty before they are
     * rebuilt. The bounds always include the converted current position, so with no schedules the
     * camera fits that single point.
     */
    private void drawMarkers() {
        baiduMap.clear();
        markers.clear();

        LatLng convert;

        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(new CoordinateConverter()
                .from(CoordinateConverter.CoordType.COMMON)
                .coord(currentLocation)
                .convert());

        for (VehicleSchedule entity : entities) {
            // Each marker goes at the schedule's release-begin point, converted from COMMON
            // coordinates to the map's own.
            convert = new CoordinateConverter()
                    .from(CoordinateConverter.CoordType.COMMON)
                    .coord(new LatLng(
                            entity.getReleaseBegin().getLat(),
                            entity.getReleaseBegin().getLon()))
                    .convert();
            // The anchor puts the point 28.5% across the icon and at its bottom edge on the
            // coordinate.
            MarkerOptions mo = new MarkerOptions()
                    .position(convert)
                    .icon(markerIcon)
                    .draggable(true)
                    .anchor(0.285f, 1.0f);
            mo.animateType(MarkerOptions.MarkerAnimateType.grow);
            // addOverlay returns the Overlay it created; it is cast to Marker and stored at the
            // same index as the entity.
            markers.add((Marker) baiduMap.addOverlay(mo));
            builder.include(convert);
        }
        // After the view is fitted to all the points, the mode is set to NORMAL so that location
        // updates in follow mode do not pull the view back to the device.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        locationImage.setImageResource(R.drawable.general_mapview_location);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
    }

    /**
     * Ignores callbacks with no location or no map. currentLocation keeps the raw coordinates,
     * while the dot on the map uses the bd09ll form, with its radius used as accuracy and its
     * direction as the heading.
     */
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && baiduMap != null) {
                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

                BDLocation bdLocationInCoorType = LocationClient.getBDLocationInCoorType(location, "bd09ll");
                LatLng ll = new LatLng(bdLocationInCoorType.getLatitude(), bdLocationInCoorType.getLongitude());
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(bdLocationInCoorType.getRadius())
                        .direction(bdLocationInCoorType.getDirection())
                        .latitude(ll.latitude)
                        .longitude(ll.longitude)
                        .build();
                baiduMap.setMyLocationData(locData);
                // Only the first fix moves the camera, to zoom 16 on the position, and starts a
                // query; later fixes leave the view to the current location mode.
                if (firstLocate) {
                    firstLocate = false;
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(16.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    queryNearby();
                }
            }
        }
    };

    /**
     * Tapping empty map hides an open info panel; POI taps return false and are not handled here.
     */
    private BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            if (infoPanel.getVisibility() != View.GONE)
                infoPanel.setVisibility(View.GONE);
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            return false;
        }
    };

    /**
     * Finds the tapped marker by identity in markers and shows the entity at the same index. It
     * returns true even when no marker matches, so the event is always consumed.
     */
    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            for (int i = 0; i < markers.size(); i++) {
                if (marker == markers.get(i)) {
                    selectedEntity = entities.get(i);
                    showInfo();
                    break;
                }
            }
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

        // DistanceUtil gives metres. If a move, including the camera change made by drawMarkers,
        // ends with the centre more than 5 metres from the converted current position, the mode
        // drops to NORMAL and the button image switches to match.
        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            if (DistanceUtil.getDistance(
                    mapStatus.target,
                    new CoordinateConverter()
                            .from(CoordinateConverter.CoordType.COMMON)
                            .coord(currentLocation)
                            .convert()
            ) > 5.0) {
                locationImage.setImageResource(R.drawable.general_mapview_location);
                locationMode = MyLocationConfiguration.LocationMode.NORMAL;
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));
            }
        }
    };
}
