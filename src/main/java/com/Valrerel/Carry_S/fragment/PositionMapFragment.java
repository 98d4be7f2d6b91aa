/*
 * Handles the map step of the position picker. On step 3 it centres a Baidu map on the shared
 * Position at its stored zoom. Whenever the map settles, updateLocation stores the centre in
 * converted form in that Position, replays the centre pointer animation and requests a reverse
 * geocode. The geocode reply then fills the address label and the Position's address. The map view
 * follows the fragment's pause, resume and destroy calls.
 */
package com.Valrerel.Carry_S.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.PositionActivity;
import com.Valrerel.Carry_S.R;
import com.Valrerel.Carry_S.Tools.CoordinateConverter2;
import com.Valrerel.Carry_S.listener.PositionListener;
import com.Valrerel.Carry_S.model.Position;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;

public class PositionMapFragment extends Fragment implements PositionActivity.StepListener {
    private String tag=getClass().getName();

    private PositionListener positionListener;
    private Position region;

    // UI
    private TextView addressText;
    private ImageView pointer;
    private AnimationSet pointerAnimation;
    private TextureMapView mapView;
    /**
     * Taken from mapView in initMap, which must run after initViews.
     */
    private BaiduMap baiduMap;

    // map data interactive
    private GeoCoder geoCoder;

    private BaiduMap.OnMapStatusChangeListener mapStatusListener=new BaiduMap.OnMapStatusChangeListener() {
        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) { }

        @Override
        public void onMapStatusChange(MapStatus mapStatus) { }

        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            // Only the settled centre starts a lookup, not each frame of a drag.
            updateLocation(mapStatus.target);
        }
    };

    private OnGetGeoCoderResultListener geoCoderListener =new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) { }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // On failure or an empty address only the label changes, so the Position keeps the
            // placeholder address set in updateLocation.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAddress().equals("")) {
                addressText.setText("地址未知");
            } else {
                List<PoiInfo> infos=result.getPoiList();
                // The name of the first nearby place is preferred over the full street address.
                if (infos != null && infos.size() > 0) {
                    addressText.setText(infos.get(0).name);
                    region.setAddr(infos.get(0).name);
                }else{
                    addressText.setText(result.getAddress());
                    region.setAddr(result.getAddress());
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            positionListener=(PositionListener)context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement OnPositionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_position_map,container,false);
        initViews(view);
        initMap();
        return view;
    }

    @Override
    public void onPause() {
        // The map view is paused and resumed along with the fragment.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        // Releases the map view and the geocoder created in initMap.
        geoCoder.destroy();
        super.onDestroy();
    }

    @Override
    public void onStepChanged(int type) {
        region =positionListener.getEntity();
        switch (type){
            case 3:
                region =positionListener.getEntity();
                // The stored position is in the converted form, so it is turned back into the map's
                // coordinates. Centres the map on it at its stored zoom, then looks up the address
                // at once.
                LatLng ll=new CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
                        .coord(new LatLng(region.getLat(),region.getLon())).convert();
                baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll,region.getZoom()));
                updateLocation(ll);
                break;
        }
    }

    private void initViews(View view){
        addressText=(TextView)view.findViewById(R.id.fragment_position_map_addr_text);
        pointer=(ImageView)view.findViewById(R.id.fragment_position_map_pointer);
        mapView=(TextureMapView)view.findViewById(R.id.fragment_position_map_mapview);
        pointerAnimation=new AnimationSet(true);
        pointerAnimation.addAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.fragment_position_map_pointer_up));
        pointerAnimation.addAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.fragment_position_map_pointer_down));
    }

    private void initMap(){
        baiduMap=mapView.getMap();
        baiduMap.setOnMapStatusChangeListener(mapStatusListener);
        geoCoder =GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
    }

    /**
     * Requests the address lookup and restarts the pointer animation. It then saves the converted
     * coordinates and sets a placeholder address of the region name plus an "unknown" suffix,
     * which a successful reply replaces.
     */
    private void updateLocation(LatLng ll){
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
        // Clearing first lets each new settle replay the animation from the start.
        pointer.clearAnimation();
        pointer.setAnimation(pointerAnimation);
        pointerAnimation.startNow();
        // The lookup uses the raw map coordinate, but the Position stores CoordinateConverter2's
        // form, the same form onStepChanged converts back.
        LatLng converted= CoordinateConverter2.convert(ll.latitude,ll.longitude);
        region.setLat(converted.latitude);
        region.setLon(converted.longitude);
        region.setAddr(region.getName()+"(地址未知)");
        addressText.setText("正在获取中...");
    }
}
