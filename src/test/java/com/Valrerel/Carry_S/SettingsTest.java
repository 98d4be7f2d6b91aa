/*
 * Checks the settings screen's image-cache size and clearing, its notification switch, and the
 * about screen's update check. Both tests enter from Main's centre tiles through SocialTest.open
 * with a fresh phone. The notification test reopens settings the same way to see the saved choice.
 * The update test changes the server's app info and restores it in a finally block, so later tests
 * see version 1.0.0 again.
 */
package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.AboutActivity;
import com.Valrerel.Carry_S.Activity.SetingActivity;
import com.Valrerel.Carry_S.controller.UserController;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import stubserver.StubServer;

/** U16 settings and U17 about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowAndClearTheImageCacheAndSaveTheNotificationChoice() throws Exception {
        // Starting from an empty disk cache makes the size exact: two 3000-byte files make 6000
        // bytes. That shows as 5KB, since 6000 / 1024 is about 5.86 and the fraction is dropped.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().getDiskCache().save("http://pic.example/a.png", new ByteArrayInputStream(new byte[3000]), null);
        ImageLoader.getInstance().getDiskCache().save("http://pic.example/b.png", new ByteArrayInputStream(new byte[3000]), null);
        SocialTest.open(Host.newPhone(), R.id.fragment_main_centre_seting);
        SetingActivity a = (SetingActivity) Host.top();
        TextView size = (TextView) a.findViewById(R.id.activity_seting_clear_text);
        assertEquals("5KB", size.getText().toString());
        a.findViewById(R.id.activity_seting_clear).performClick();
        assertEquals("0KB", size.getText().toString());
        // Clearing empties the cache directory itself, not only the label.
        assertEquals(0, ImageLoader.getInstance().getDiskCache().getDirectory().list().length);

        CheckBox notify = (CheckBox) a.findViewById(R.id.activity_seting_silence);
        // For a new user the box starts checked, meaning notifications are on.
        assertTrue(notify.isChecked());
        notify.performClick();
        assertEquals(0, UserController.getInstance().getSilence());
        // Unchecking stores silence 0 and a whole-day silence window in JPush's preferences.
        assertEquals("00:00-23:59", Host.app().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("silenceTime", null));
        a.findViewById(R.id.activity_seting_back).performClick();
        Host.follow();
        Host.top().findViewById(R.id.fragment_main_centre_seting).performClick();
        Host.follow();
        notify = (CheckBox) Host.top().findViewById(R.id.activity_seting_silence);
        // The unchecked state survives leaving and reopening the screen.
        assertFalse(notify.isChecked());
        notify.performClick();
        assertEquals(1, UserController.getInstance().getSilence());
        // Checking again stores silence 1 and an empty window from 00:00 to 00:00.
        assertEquals("00:00-00:00", Host.app().getSharedPreferences("jpush", Context.MODE_PRIVATE).getString("silenceTime", null));
    }

    /** The dialog shown over the activity (Main checks for updates too). */
    static Dialog shown(Activity a) {
        // Matches on the dialog's base context because Main may show its own update dialog, so the
        // latest dialog need not belong to this screen. Returns null until one is shown over a.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (((ContextWrapper) d.getContext()).getBaseContext() == a) return d;
        return null;
    }

    @Test
    public void aboutShowsTheVersionAndOffersANewerOneElseSaysItIsNewest() {
        StubServer server = Host.server();
        SocialTest.open(Host.newPhone(), R.id.fragment_main_centre_about);
        AboutActivity a = (AboutActivity) Host.top();
        assertEquals("1.0.0", ((TextView) a.findViewById(R.id.activity_about_ver)).getText().toString());
        try {
            server.setAppInfo("1.0.1", 0);
            a.findViewById(R.id.activity_about_update).performClick();
            Host.waitFor(() -> shown(a) != null);
            Dialog d = shown(a);
            assertEquals("发现新版本", ((TextView) d.findViewById(R.id.general_dialog_title)).getText().toString());
            assertTrue(((TextView) d.findViewById(R.id.general_dialog_message)).getText().toString().contains("1.0.1"));
            assertTrue(d.findViewById(R.id.general_dialog_negative).isShown());
            d.findViewById(R.id.general_dialog_negative).performClick();
            // Declining only closes the dialog.
            assertFalse(d.isShowing());
        } finally {
            server.setAppInfo("1.0.0", 0);
        }
        // Waiting for the button to be enabled again keeps the second tap from landing while the
        // first check is still running.
        Host.waitFor(() -> a.findViewById(R.id.activity_about_update).isEnabled());
        a.findViewById(R.id.activity_about_update).performClick();
        Host.waitFor(() -> "已经是最新版本!感谢您的支持!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
