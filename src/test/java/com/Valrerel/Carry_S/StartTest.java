/*
 * Drives the app's start under Robolectric against the server from Host.server(). On a first start
 * the splash gives way to the guide. Once the guide is marked as shown, the splash hands over to
 * the main screen instead. The splash picture comes from the server once it has been fetched and
 * stored. Each test calls Host.server() before the first activity starts, so the server's state is
 * in place for every request. Timing is checked by giving idle time through Host.idleFor and then
 * asserting which activity is on top.
 */
package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Valrerel.Carry_S.Activity.GuideActivity;
import com.Valrerel.Carry_S.Activity.LaunchActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Client.AdClient;
import com.Valrerel.Carry_S.controller.LaunchController;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** S1: the app's start, from the launcher activity; S2: the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheGuideThenStartsOpenMainOnItsHomeTab() {
        Host.server();
        Host.start(LaunchActivity.class);
        Host.idleFor(2500);
        // On a first start, with no guide mark stored, the splash has given way to the guide
        // within 2.5 s.
        assertTrue(Host.top() instanceof GuideActivity);

        // After the mark, the splash is still on top at 2 s and MainActivity is on top by 3 s, so
        // the hand-over happens between those points.
        new LaunchController().markGuideShown();
        Host.start(LaunchActivity.class);
        Host.idleFor(2000);
        assertTrue(Host.top() instanceof LaunchActivity);
        Host.idleFor(1000);
        assertTrue(Host.top() instanceof MainActivity);
        // The main screen opens on its home tab, where the vehicle entry of the index is visible.
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.fragment_main_index_vehicle).getVisibility());

        // Back on the splash: nothing opens afterwards
        Host.start(LaunchActivity.class);
        // Backing out of the splash before its delay ends must drop the pending hand-over: 3 s
        // later nothing is on top, so MainActivity never opened.
        Host.back();
        Host.idleFor(3000);
        assertNull(Host.top());
    }

    @Test
    public void theSplashShowsTheServersLaunchPictureOnceFetchedElseItsOwn() {
        // The server's "launch" entry is changed in place to a picture it cannot serve, and the
        // finally puts the real path back so later starts see it.
        JSONObject launch = Host.server().ad.getJSONObject("launch");
        String path = launch.getString("path");
        launch.put("path", "pic/none.png");
        try {
            Host.start(LaunchActivity.class);
            // The wait ends once AdClient has logged a message ending in the bad path, which shows
            // the fetch was attempted.
            Host.waitFor(() -> ShadowLog.getLogsForTag(AdClient.class.getName()).stream()
                    .anyMatch(l -> l.msg.endsWith("pic/none.png")));
        } finally {
            launch.put("path", path);
        }
        // the server's picture could not be had: the splash keeps its own
        assertEquals(180, splash(Host.start(LaunchActivity.class)).getIntrinsicWidth());
        // This start fetches the real picture, and the wait holds until LaunchController's
        // preferences contain a "path" key.
        Host.waitFor(() -> Host.app().getSharedPreferences("LaunchController", 0).contains("path"));

        // The next splash shows the stored picture: 360x640, which differs from the 180-wide
        // default.
        Drawable picture = splash(Host.start(LaunchActivity.class));
        assertEquals(360, picture.getIntrinsicWidth());
        assertEquals(640, picture.getIntrinsicHeight());
    }

    @Test
    public void guideDotsFollowThePagesAndTheLastPageOpensMainForThisVersion() {
        Host.server();
        Host.start(LaunchActivity.class);
        Host.idleFor(2500);
        GuideActivity guide = (GuideActivity) Host.top();
        ViewPager pager = guide.findViewById(R.id.activity_guide_viewpager);
        ViewGroup dots = guide.findViewById(R.id.activity_guide_point);
        // There is one dot per page in activity_guide_point, and the enabled dot marks the current
        // page.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());

        // Clicking the third dot pages to index 2 without leaving the guide, and the enabled state
        // moves from dot 1 to dot 2.
        dots.getChildAt(2).performClick();
        Host.follow();
        assertSame(guide, Host.top());
        assertEquals(2, pager.getCurrentItem());
        assertTrue(dots.getChildAt(2).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());

        // Every page child that has a click listener is clicked, and the test expects this to open
        // MainActivity.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) pager.getChildAt(i).performClick();
        }
        Host.follow();
        assertTrue(Host.top() instanceof MainActivity);

        // With the guide done for this version, a new start skips it: MainActivity is on top after
        // 2.5 s.
        Host.start(LaunchActivity.class);
        Host.idleFor(2500);
        assertTrue(Host.top() instanceof MainActivity);
    }

    /**
     * Returns the drawable the splash ImageView holds at the moment it is called.
     */
    private static Drawable splash(LaunchActivity launch) {
        return ((ImageView) launch.findViewById(R.id.activity_launch_imageview)).getDrawable();
    }
}
