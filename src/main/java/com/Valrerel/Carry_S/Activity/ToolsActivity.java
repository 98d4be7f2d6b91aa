/*
 * Shows the device's position on a map, searches nearby places of a chosen category, pins the
 * results, and lets the user call or navigate to a tapped one. Location fixes set currentLocation;
 * the first fix centres the map and starts a search, and later tab changes start new ones. Results
 * reach poiResultListener, which replaces poiList and rebuilds the markers so both lists share
 * indices. A marker tap uses that index to set selectedPoi and fill the info panel, whose buttons
 * hand off to other apps. locationMode is shared by the locate button, map panning and result
 * display, and each change is pushed to the map's location layer.
 */
package com.Valrerel.Carry_S.Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Tools.CoordinateConverter2;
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
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolsActivity extends AppCompatActivity {
    private String className = getClass().getName();
    //目前的点类型
    private MyLocationConfiguration.LocationMode locationMode;
    /**
     * Delivers a fix about every second (scan span 1000 ms) to locationListener until it is
     * stopped in onDestroy.
     */
    private LocationClient locationClient;
    private MapView mapView;
    private BaiduMap baiduMap;
    private PoiSearch poiSearch;
    private ImageView locationImageView;
    private RadioGroup tabGroup;
    /**
     * Stays true until the first fix is handled, so centring the map and the first search happen
     * only once.
     */
    private boolean firstLocation = true;
    /**
     * currentIcon is the pin image for the running search, picked in searchNearby; the five others
     * are built once in initPoiSearch.
     */
    private BitmapDescriptor currentIcon, iconBank, iconHouse, iconHotel, iconGas, iconStop;
    //目前的坐标
    private LatLng currentLocation;
    /**
     * Kept index-aligned with poiList: markers.get(i) is the pin for poiList.get(i), which
     * markerClickListener depends on.
     */
    private List<Marker> markers = new ArrayList<>();
    private List<PoiInfo> poiList = new ArrayList<>();
    /**
     * Set only by a marker tap; showPoiInfo and the call and navigation buttons read it.
     */
    private PoiInfo selectedPoi;
    /**
     * Filled from a string-array resource; searchNearby reads indices 0 to 4, so fewer than five
     * entries would throw IndexOutOfBoundsException.
     */
    private List<String> titles = new ArrayList<>();
    //信息视图
    LinearLayout infoLayout;
    TextView titleText, distanceText, addressText;
    /**
     * Each tab sends a fixed keyword; before the first fix currentLocation is null, so nothing is
     * sent and the first fix runs the search instead.
     */
    private RadioGroup.OnCheckedChangeListener tabListener =
            new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.activity_tools_tabwidget_bank:
                            if (currentLocation != null) {
                                searchNearby(currentLocation, "银行");
                            }
                            break;
                        case R.id.activity_tools_tabwidget_house:
                            if (currentLocation != null) {
                                searchNearby(currentLocation, "饭店");
                            }
                            break;
                        case R.id.activity_tools_tabwidget_hotel:
                            if (currentLocation != null) {
                                searchNearby(currentLocation, "旅馆");
                            }
                            break;
                        case R.id.activity_tools_tabwidget_gas:
                            if (currentLocation != null) {
                                searchNearby(currentLocation, "加油站");
                            }
                            break;
                        case R.id.activity_tools_tabwidget_stop:
                            if (currentLocation != null) {
                                searchNearby(currentLocation, "停车场");
                            }
                            break;
                    }
                }
            };
    /**
     * One listener for the back, locate, call and navigation buttons, told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.activity_tools_back:
                    finish();
                    break;
                case R.id.activity_tools_location:
                    // The locate button toggles COMPASS and FOLLOWING; any other mode, such as
                    // NORMAL after a pan or a result display, goes to FOLLOWING, and the icon
                    // shows the new mode.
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
                    // A new mode only takes effect once a fresh configuration is pushed to the
                    // map.
                    baiduMap.setMyLocationConfigeration(
                            new MyLocationConfiguration(locationMode, true, null));
                    break;
                case R.id.activity_tools_call:
                    // A null or empty phone number gets a toast instead of an intent.
                    if (selectedPoi.phoneNum != null && !selectedPoi.phoneNum.equals("")) {
                        Uri telUri = Uri.parse(String.format("tel:%s", selectedPoi.phoneNum));
                        Intent callIntent = new Intent(Intent.ACTION_VIEW, telUri);
                        try {
                            startActivity(callIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ToolsActivity.this, "找不到关联的程序,链接打开失败!", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ToolsActivity.this, "没有查询到对方的联系电话.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.activity_tools_navigation:
                    // The POI's coordinates go through CoordinateConverter2 before the geo URI is
                    // built; %f prints six decimals, so 39.9, 116.4 becomes
                    // "geo:39.900000,116.400000?q=" plus the name.
                    LatLng ll = CoordinateConverter2.convert(
                            selectedPoi.location.latitude, selectedPoi.location.longitude);
                    Uri geoUri = Uri.parse(String.format("geo:%f,%f?q=%s",
                            ll.latitude, ll.longitude, selectedPoi.name));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
                    try {
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ToolsActivity.this, "找不到关联的程序,链接打开失败!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    // ===============================地图操作部分代码====================================
    private BDLocationListener locationListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && baiduMap != null) {
                // The fix is converted to the bd09ll coordinate type first; currentLocation and ll
                // hold the same values as separate objects.
                BDLocation bdLocation = LocationClient.getBDLocationInCoorType(location, "bd09ll");
                currentLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                // Radius and heading feed the location layer, so its accuracy circle and arrow
                // follow each fix.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(bdLocation.getRadius())
                        .direction(bdLocation.getDirection())
                        .latitude(ll.latitude)
                        .longitude(ll.longitude).build();
                baiduMap.setMyLocationData(locData);
                if (firstLocation) {
                    firstLocation = false;
                    // Zoom 16 replaces the wide zoom 4 set in initMap, now that a real position is
                    // known.
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(ll).zoom(16);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    // Until this first fix, currentLocation is null, and the tab listener skips
                    // searching; so the tab checked meanwhile, else the first, is searched now.
                    RadioButton checked = (RadioButton) findViewById(tabGroup.getCheckedRadioButtonId());
                    searchNearby(currentLocation, checked == null ? titles.get(0) : checked.getText().toString());
                }
            }
        }
    };
    private OnGetPoiSearchResultListener poiResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // The old list is dropped even when the new result is empty, and with it its pins.
            poiList.clear();
            // A null result or null list clears every overlay and the marker list, so no stale
            // pins remain.
            if (poiResult == null || poiResult.getAllPoi() == null) {
                baiduMap.clear();
                markers.clear();
                return;
            } else {
                // The result's list becomes poiList, and showPoisOnMap then builds markers in the
                // same order.
                poiList = poiResult.getAllPoi();
                showPoisOnMap();
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };
    private BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
        @Override
        public void onMapClick(LatLng latLng) {
            // Tapping bare map closes the info panel.
            infoLayout.setVisibility(View.GONE);
        }

        @Override
        public boolean onMapPoiClick(MapPoi mapPoi) {
            // Returning false leaves taps on the map's own POI labels unhandled here.
            return false;
        }
    };
    private BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Markers are compared by identity; the matching index picks the PoiInfo added at the
            // same position in showPoisOnMap.
            for (int i = 0; i < markers.size(); i++) {
                if (marker == markers.get(i)) {
                    selectedPoi = poiList.get(i);
                    showPoiInfo();
                    break;
                }
            }
            // Returning true consumes every marker tap, matched or not.
            return true;
        }
    };
    private BaiduMap.OnMapStatusChangeListener mapStatusListener =
            new BaiduMap.OnMapStatusChangeListener() {
                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {

                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {

                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    // A map centre more than 5 metres from the device after a pan or zoom means
                    // the user moved away, so the mode drops to NORMAL and the map stops
                    // following.
                    if (DistanceUtil.getDistance(mapStatus.target, currentLocation) > 5) {
                        locationImageView.setImageResource(R.drawable.general_mapview_location);
                        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
                        baiduMap.setMyLocationConfigeration(
                                new MyLocationConfiguration(locationMode, true, null));
                    }
                }
            };
//================================系统响应部分代码=======================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initMap must set baiduMap before initLocation registers the listener, and initTabs must
        // set tabGroup before initListeners attaches tabListener to it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        initToolbar();
        initMap();
        initLocation();
        initPoiSearch();
        initTabs();
        initInfoViews();
        initListeners();
    }

    @Override
    protected void onPause() {
        // The map view is given the activity's pause and resume so it can suspend and restart its
        // rendering.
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
        // Location updates and the search object are released and the location layer turned off
        // before the map view is destroyed.
        locationClient.stop();
        poiSearch.destroy();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        // When the info panel is open, Back only closes it instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && infoLayout.getVisibility() != View.GONE) {
            infoLayout.setVisibility(View.GONE);
        } else {
            // Other keys, and Back while the panel is hidden, get the default handling.
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
// ========================初始化部分代码====================================

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_tools_toolbar);
        setSupportActionBar(toolbar);
    }

    private void initMap() {
        // Starts in FOLLOWING with a wide zoom 4 view until the first fix arrives.
        locationMode = MyLocationConfiguration.LocationMode.FOLLOWING;
        mapView = (MapView) findViewById(R.id.activity_tools_mapview);
        baiduMap = mapView.getMap();
        //获取地图控件引用
        //开启定位图层
        baiduMap.setMyLocationEnabled(true);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().zoom(4).build()));
        baiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(locationMode, true, null));
        baiduMap.setOnMapClickListener(mapClickListener);
        baiduMap.setOnMarkerClickListener(markerClickListener);
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
    }

    private void initLocation() {
        locationImageView = (ImageView) findViewById(R.id.activity_tools_location_imageview);
        // 定位初始化
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS on; the requested device direction supplies the heading used
        // in locationListener.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选,设置定位模式，默认高精度
        option.setOpenGps(true);//可选，默认false,设置是否使用gps
        option.setScanSpan(1000);
        option.setNeedDeviceDirect(true);
        //设置locationClientOption
        locationClient.setLocOption(option);
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    private void initTabs() {
        // The order of these entries must match the bank, house, hotel, gas, stop icon order
        // tested in searchNearby.
        Collections.addAll(titles, getResources().getStringArray(R.array.activity_tools_title));
        tabGroup = (RadioGroup) findViewById(R.id.activity_tools_tabwidget);
    }

    private void initInfoViews() {
        infoLayout = (LinearLayout) findViewById(R.id.activity_tools_info);
        titleText = (TextView) findViewById(R.id.activity_tools_title_text);
        distanceText = (TextView) findViewById(R.id.activity_tools_distance_text);
        addressText = (TextView) findViewById(R.id.activity_tools_addr_text);
        findViewById(R.id.activity_tools_call).setOnClickListener(clickListener);
        findViewById(R.id.activity_tools_navigation).setOnClickListener(clickListener);
    }

    private void initListeners() {
        findViewById(R.id.activity_tools_back).setOnClickListener(clickListener);
        findViewById(R.id.activity_tools_location).setOnClickListener(clickListener);
        tabGroup.setOnCheckedChangeListener(tabListener);
    }

    private void initPoiSearch() {
        // One search object serves the whole activity and is destroyed in onDestroy.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiResultListener);
        // Descriptors are built once here and reused by every marker of a search.
        iconBank = BitmapDescriptorFactory.fromResource(R.drawable.activity_tools_y);
        iconHouse = BitmapDescriptorFactory.fromResource(R.drawable.activity_tools_f);
        iconHotel = BitmapDescriptorFactory.fromResource(R.drawable.activity_tools_l);
        iconGas = BitmapDescriptorFactory.fromResource(R.drawable.activity_tools_j);
        iconStop = BitmapDescriptorFactory.fromResource(R.drawable.activity_tools_t);
    }

// ========================地图操作部分代码====================================
    private void searchNearby(LatLng ll, String keyword) {
        // The panel is hidden because its POI belongs to the results about to be replaced.
        infoLayout.setVisibility(View.GONE);
        // The keyword is compared with every titles entry in turn; if none is equal, currentIcon
        // keeps its last value, which is null before any match.
        if (titles.get(0).equals(keyword)) {
            currentIcon = iconBank;
        }
        if (titles.get(1).equals(keyword)) {
            currentIcon = iconHouse;
        }
        if (titles.get(2).equals(keyword)) {
            currentIcon = iconHotel;
        }
        if (titles.get(3).equals(keyword)) {
            currentIcon = iconGas;
        }
        if (titles.get(4).equals(keyword)) {
            currentIcon = iconStop;
        }
        // Asks for the first page of at most 20 places within 5000 m of ll; the answer arrives
        // later in poiResultListener.
        poiSearch.searchNearby(new
                PoiNearbySearchOption()
                .location(ll)
                .keyword(keyword)
                .pageCapacity(20)
                .pageNum(0)
                .radius(5000));
    }

    private void showPoiInfo() {
        titleText.setText(selectedPoi.name);
        // "%1.0f" rounds to whole metres, so a distance of 1234.6 shows as "1235m".
        distanceText.setText(String.format("%1.0f",
                DistanceUtil.getDistance(selectedPoi.location, currentLocation)) + "m");
        addressText.setText(selectedPoi.address);
        infoLayout.setVisibility(View.VISIBLE);
    }

    private void showPoisOnMap() {
        // All overlays and the marker list are cleared so the new markers start at index 0, in
        // step with poiList.
        baiduMap.clear();
        markers.clear();
        // The bounds take in the device position and every result, so the map fits all of them in
        // view.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(currentLocation);
        for (PoiInfo poi : poiList) {
            MarkerOptions mo = new MarkerOptions()
                    .position(poi.location)
                    .icon(currentIcon)
                    .draggable(true)
                    .anchor(0.5f, 0.5f);
            mo.animateType(MarkerOptions.MarkerAnimateType.grow);
            // addOverlay returns an Overlay, cast to Marker; markers are added in poiList order.
            markers.add((Marker) baiduMap.addOverlay(mo));
            builder.include(poi.location);
        }
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        // NORMAL mode keeps the location layer from pulling the map back off the fitted bounds.
        locationImageView.setImageResource(R.drawable.general_mapview_location);
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        baiduMap.setMyLocationConfigeration(
                new MyLocationConfiguration(locationMode, true, null));
    }
}
