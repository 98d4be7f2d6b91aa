// Stand-in for the Baidu search SDK's PoiSearch. Baidu's server can't be had: the answer is
// computed from the request and the stand-in's place data (search/core/PoiData, pois.tsv) and
// handed to the listener on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Places of the city whose name, tags or address match the keyword. */
    public boolean searchInCity(PoiCitySearchOption option) {
        return answer(PoiData.find(option.city, option.keyword, null, 0), option.pageNum, option.pageCapacity);
    }

    /** Places matching the keyword within the radius, nearest first. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.location == null) return false;
        return answer(PoiData.find(null, option.keyword, option.location, option.radius),
                option.pageNum, option.pageCapacity);
    }

    /** No reply reaches the listener after this. */
    public void destroy() {
        listener = null;
    }

    private boolean answer(List<PoiInfo> all, int pageNum, int pageCapacity) {
        final PoiResult result = new PoiResult();
        int from = pageNum * pageCapacity;
        if (from >= 0 && from < all.size() && pageCapacity > 0)
            result.pois = new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageCapacity)));
        else
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }
}
