/*
 * Tests the nearby-vehicles map and the map tools screen, with a fixed location given through the
 * carry.location system property, which noFix clears after each test. VehicleTest.owner puts
 * vehicles on the server at offsets from a centre point. tapMarker reaches map pins by tapping a
 * grid over the whole map until a condition on the screen holds. The tools tests work out the
 * expected nearest places themselves, with PoiData.find around the converted fix, and compare them
 * with the info panel's texts.
 */
package com.Valrerel.Carry_S;

import static com.Valrerel.Carry_S.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.CircumActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Activity.ToolsActivity;
import com.Valrerel.Carry_S.Activity.UInfoActivity;
import com.Valrerel.Carry_S.Activity.VInfoActivity;
import com.Valrerel.Carry_S.Activity.VehicleActivity;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** V2 nearby vehicles, V4 map tools. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Centre of the fix and of the owners' offsets, as raw coordinates that are converted before
     * any search.
     */
    static final double LAT = 39.9087, LON = 116.3975;

    @After
    public void noFix() {
        // Clears the property so a fix from one test never carries into the next.
        System.clearProperty("carry.location");
    }

    /** Taps the map all over, as a user looking for a pin, until the screen shows what is wanted. */
    static void tapMarker(int mapId, BooleanSupplier wanted) {
        View map = Host.top().findViewById(mapId);
        // Taps at 10, 35, 60 px and so on in both directions, stopping at the first tap after
        // which the condition holds.
        for (int y = 10; y < map.getHeight(); y += 25) {
            for (int x = 10; x < map.getWidth(); x += 25) {
                // Down and up share one down time and are 50 ms apart, so the map reads them as a
                // single short tap.
                long t = SystemClock.uptimeMillis();
                map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                if (wanted.getAsBoolean()) return;
            }
        }
        // A test asserts this exact message, so changing it breaks that test.
        fail("no such marker on the map");
    }

    @Test
    public void nearbyVehiclesShowAsMarkersAndOpenDetails() {
        // One owner 0.01° north, the other 0.05° north and east, bound for different cities; the
        // panel is checked for the second by licence.
        VehicleTest.owner("京A00001", 1, 2, 110000, "北京市", LAT + 0.01, LON, 120000, "天津市");
        VehicleTest.owner("京A00002", 2, 3, 110000, "北京市", LAT + 0.05, LON + 0.05, 130100, "石家庄市");
        Host.login(Host.newPhone());
        // The fix is given as latitude, longitude, a number and an address, separated by commas.
        System.setProperty("carry.location", LAT + "," + LON + ",131,北京市东城区");

        Host.start(VehicleActivity.class).findViewById(R.id.activity_vehicle_circum).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof CircumActivity);
        View panel = Host.top().findViewById(R.id.activity_circum_info);
        // Waits for a dialog that was shown and has closed, so no pins are tapped before it has
        // gone.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The licence is part of the condition, since a tap may first hit the other owner's pin.
        tapMarker(R.id.activity_circum_mapview, () -> panel.getVisibility() == View.VISIBLE
                && text(R.id.activity_circum_info_licence_text).equals("京A00002"));
        assertEquals("石家庄市", text(R.id.activity_circum_info_end_text));
        assertEquals("6.8米 平板车 10.5 吨", text(R.id.activity_circum_info_vehicle_text));

        panel.performClick();
        Host.follow();
        assertTrue(Host.top() instanceof VInfoActivity);
        assertEquals("京A00002", text(R.id.activity_vinfo_licence));
        // Back on the map, the same panel's header opens the owner's user info.
        Host.back();
        Host.top().findViewById(R.id.activity_circum_info_header).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof UInfoActivity);
    }

    @Test
    public void nearbyOwnersComeNearestFirstWithinReach() {
        // Owners about 44 km north, 2 km south and 8.5 km east of the centre, plus one in another
        // city, added in no order by distance.
        VehicleTest.owner("京C00003", 1, 1, 110000, "北京市", LAT + 0.4, LON, 120000, "天津市");
        VehicleTest.owner("京C00001", 1, 1, 110000, "北京市", LAT - 0.02, LON, 120000, "天津市");
        VehicleTest.owner("沪C00001", 1, 1, 310000, "上海市", 31.23, 121.47, 120000, "天津市");
        VehicleTest.owner("京C00002", 1, 1, 110000, "北京市", LAT, LON + 0.1, 120000, "天津市");
        // A one-element array lets the anonymous handler hand its message to the waitFor lambda.
        Message[] got = new Message[1];
        ApplicationEx.getAppManager().getClient().locationFind(LON, LAT, 30, 0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                got[0] = Message.obtain(msg);
            }
        });
        Host.waitFor(() -> got[0] != null);
        List<String> mine = new ArrayList<>();
        for (Object v : (List<?>) got[0].obj) {
            String licence = ((VehicleSchedule) v).getVehicle().getLicence();
            // Results include other tests' owners, so only these licences are kept; 沪C00001 also
            // ends in C00001, so the expected list shows the far owner was not returned. By
            // distance, 2, 8.5 and 44 km give C00001, C00002, C00003.
            if (licence.endsWith("C00001") || licence.endsWith("C00002") || licence.endsWith("C00003")) mine.add(licence);
        }
        assertEquals(Arrays.asList("京C00001", "京C00002", "京C00003"), mine);
    }

    @Test
    public void refreshBeforeAFixLeavesNoDialogUp() {
        Host.server();
        Host.start(CircumActivity.class).findViewById(R.id.activity_circum_refresh).performClick();
        Host.follow();
        // Refreshing before any fix must leave no loading dialog up; having no dialog at all also
        // passes.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toolsSearchPlacesNearTheFixAndShowOne() {
        Host.login(Host.newPhone());
        System.setProperty("carry.location", LAT + "," + LON + ",131,北京市东城区");
        Host.start(MainActivity.class).findViewById(R.id.activity_main_centre).performClick();
        Host.follow();
        Host.top().findViewById(R.id.fragment_main_centre_tools).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof ToolsActivity);
        // The fix goes through CoordinateConverter's default conversion, giving the centre the
        // expected places are searched around.
        LatLng here = new CoordinateConverter().coord(new LatLng(LAT, LON)).convert();
        List<PoiInfo> banks = PoiData.find(null, "银行", here, 5000);
        // The nearest bank is the one expected on the map.
        PoiInfo bank = banks.get(0);
        tapMarker(R.id.activity_tools_mapview, () -> text(R.id.activity_tools_title_text).equals(bank.name));
        // The distance is whole metres followed by m, so 1234.6 shows as 1235m.
        assertEquals(String.format("%1.0fm", DistanceUtil.getDistance(bank.location, here)), text(R.id.activity_tools_distance_text));
        assertEquals(bank.address, text(R.id.activity_tools_addr_text));

        Host.top().findViewById(R.id.activity_tools_call).performClick();
        // getNextStartedActivity takes the intent off the queue, so the navigation intent read
        // next is the following one.
        Intent call = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("tel:" + bank.phoneNum, call.getDataString());
        Host.top().findViewById(R.id.activity_tools_navigation).performClick();
        String geo = shadowOf(Host.app()).getNextStartedActivity().getDataString();
        assertTrue(geo, geo.startsWith("geo:") && geo.endsWith("?q=" + bank.name));
        // The coordinates between "geo:" and "?" are converted like the fix and must fall within 5
        // m of the bank's location.
        String[] ll = geo.substring(4, geo.indexOf('?')).split(",");
        LatLng back = new CoordinateConverter().coord(new LatLng(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]))).convert();
        assertTrue(DistanceUtil.getDistance(back, bank.location) < 5);

        Host.top().findViewById(R.id.activity_tools_tabwidget_gas).performClick();
        Host.follow();
        PoiInfo gas = PoiData.find(null, "加油站", here, 5000).get(0);
        tapMarker(R.id.activity_tools_mapview, () -> text(R.id.activity_tools_title_text).equals(gas.name));
    }

    @Test
    public void aCategoryWithNothingNearbyLeavesNoPinOfTheLastOne() {
        Host.login(Host.newPhone());
        // A fix where the hotel search finds nothing within 5000 but the food search does, as the
        // two checks below confirm.
        System.setProperty("carry.location", "39.975,116.39,131,北京市西城区");
        Host.start(MainActivity.class).findViewById(R.id.activity_main_centre).performClick();
        Host.follow();
        Host.top().findViewById(R.id.fragment_main_centre_tools).performClick();
        Host.follow();
        LatLng here = new CoordinateConverter().coord(new LatLng(39.975, 116.39)).convert();
        assertTrue(PoiData.find(null, "旅馆", here, 5000).isEmpty());
        PoiInfo food = PoiData.find(null, "饭店", here, 5000).get(0);
        View panel = Host.top().findViewById(R.id.activity_tools_info);
        Host.click(R.id.activity_tools_tabwidget_house);
        tapMarker(R.id.activity_tools_mapview, () -> text(R.id.activity_tools_title_text).equals(food.name));

        // With no hotels nearby, no food pin may remain, so tapping the whole map must fail with
        // tapMarker's own message.
        Host.click(R.id.activity_tools_tabwidget_hotel);
        try {
            tapMarker(R.id.activity_tools_mapview, () -> panel.getVisibility() == View.VISIBLE);
            fail();
        } catch (AssertionError e) {
            assertEquals("no such marker on the map", e.getMessage());
        }
        // Going back to the food tab brings its pin back, and its panel shows that place.
        Host.click(R.id.activity_tools_tabwidget_house);
        tapMarker(R.id.activity_tools_mapview, () -> panel.getVisibility() == View.VISIBLE
                && text(R.id.activity_tools_title_text).equals(food.name));
    }
}
