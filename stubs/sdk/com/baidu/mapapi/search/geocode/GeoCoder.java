// Stand-in for the Baidu search SDK's GeoCoder. Baidu's server can't be had: a reverse geocode is
// computed from the stand-in's place data (search/core/PoiData, pois.tsv) and handed to the
// listener on the main looper. The places within 1000 m, nearest first, are the result's POIs and
// the nearest one's address is its address; with none that near, the address is the city of the
// nearest place within 50 km; beyond that nothing is found.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class GeoCoder {
    private static final int POI_RADIUS = 1000, CITY_RADIUS = 50000, MAX_POIS = 10;

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option.location == null) return false;
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        List<PoiInfo> near = PoiData.find(null, null, option.location, CITY_RADIUS);
        if (near.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            PoiInfo nearest = near.get(0);
            int count = 0;
            while (count < near.size() && count < MAX_POIS
                    && DistanceUtil.getDistance(option.location, near.get(count).location) <= POI_RADIUS)
                count++;
            result.poiList = near.subList(0, count);
            result.address = count > 0 ? nearest.address : cityOf(nearest.address);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    /** No reply reaches the listener after this. */
    public void destroy() {
        listener = null;
    }

    private static String cityOf(String address) {
        int end = address.indexOf('市');
        return end < 0 ? address : address.substring(0, end + 1);
    }
}
