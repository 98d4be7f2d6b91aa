// Not part of the Baidu SDK: the place data behind the stand-ins for Baidu's search services
// (PoiSearch, GeoCoder), read from pois.tsv beside this package (columns: city, kind P/B/S for
// point/bus line/subway line, tags, name, address, phone, lat, lon; points in BD-09 like Baidu's
// search results).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PoiData {
    private static List<String[]> rows;

    private PoiData() {
    }

    /**
     * New PoiInfo objects for the places in city (any city if null) that match keyword (any place
     * if null) and lie within radius metres of centre (anywhere if centre is null). Nearest first
     * when a centre is given, otherwise the best match of the keyword first.
     */
    public static List<PoiInfo> find(String city, String keyword, final LatLng centre, double radius) {
        List<Object[]> found = new ArrayList<>();
        for (String[] row : rows()) {
            if (city != null && !cityName(row[0]).equals(cityName(city))) continue;
            int score = keyword == null ? 0 : match(row, keyword.trim());
            if (score < 0) continue;
            PoiInfo info = info(row);
            double distance = centre == null ? 0 : DistanceUtil.getDistance(centre, info.location);
            if (centre != null && (distance < 0 || distance > radius)) continue;
            found.add(new Object[]{info, centre == null ? score : distance});
        }
        Collections.sort(found, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Double.compare(((Number) a[1]).doubleValue(), ((Number) b[1]).doubleValue());
            }
        });
        List<PoiInfo> result = new ArrayList<>();
        for (Object[] f : found) result.add((PoiInfo) f[0]);
        return result;
    }

    /** 0 name, 1 tags, 2 address contain the keyword, 3 the name holds its characters in order, -1 no match. */
    private static int match(String[] row, String keyword) {
        if (keyword.isEmpty() || row[3].contains(keyword)) return 0;
        if (row[2].contains(keyword)) return 1;
        if (row[4].contains(keyword)) return 2;
        int at = 0;
        for (int i = 0; i < row[3].length() && at < keyword.length(); i++)
            if (row[3].charAt(i) == keyword.charAt(at)) at++;
        return at == keyword.length() ? 3 : -1;
    }

    private static String cityName(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    private static PoiInfo info(String[] row) {
        PoiInfo info = new PoiInfo();
        info.type = row[1].equals("B") ? PoiInfo.POITYPE.BUS_LINE
                : row[1].equals("S") ? PoiInfo.POITYPE.SUBWAY_LINE : PoiInfo.POITYPE.POINT;
        info.name = row[3];
        info.address = row[4];
        info.phoneNum = row[5];
        if (!row[6].isEmpty())
            info.location = new LatLng(Double.parseDouble(row[6]), Double.parseDouble(row[7]));
        return info;
    }

    private static synchronized List<String[]> rows() {
        if (rows == null) {
            List<String[]> list = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    PoiData.class.getResourceAsStream("/com/baidu/mapapi/search/pois.tsv"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.trim().isEmpty() || line.startsWith("#")) continue;
                    String[] row = line.split("\t", -1);
                    if (row.length == 8) list.add(row);
                }
            } catch (IOException e) {
                throw new IllegalStateException("pois.tsv unreadable", e);
            }
            rows = list;
        }
        return rows;
    }
}
