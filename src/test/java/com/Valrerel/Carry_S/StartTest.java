package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.Valrerel.Carry_S.Activity.GuideActivity;
import com.Valrerel.Carry_S.Activity.LaunchActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.controller.LaunchController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S1: the app's start, from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheGuideThenStartsOpenMainOnItsHomeTab() {
        Host.server();
        Host.start(LaunchActivity.class);
        Host.idleFor(2500);
        assertTrue(Host.top() instanceof GuideActivity);

        new LaunchController().markGuideShown();
        Host.start(LaunchActivity.class);
        Host.idleFor(2000);
        assertTrue(Host.top() instanceof LaunchActivity);
        Host.idleFor(1000);
        assertTrue(Host.top() instanceof MainActivity);
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.fragment_main_index_vehicle).getVisibility());
    }
}
