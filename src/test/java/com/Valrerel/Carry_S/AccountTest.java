/*
 * Robolectric tests of the account screens, driven through the app against the StubServer from
 * Host. They cover logout from the personage page, the personal-centre tiles, picking or shooting
 * an avatar, the personage counters, and the public profile page. Media is an in-memory
 * ContentProvider under the "media" authority. Album browsing, inserted pictures and the camera's
 * output Uri all resolve against it. Each test gets Host.server() first, then logs a user in,
 * starts MainActivity and clicks through. It waits with Host.waitFor wherever a server reply
 * arrives asynchronously.
 */
package com.Valrerel.Carry_S;

import static com.Valrerel.Carry_S.Host.click;
import static com.Valrerel.Carry_S.Host.text;
import static com.Valrerel.Carry_S.LoginTest.toast;
import static com.Valrerel.Carry_S.LoginTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.Valrerel.Carry_S.Activity.AboutActivity;
import com.Valrerel.Carry_S.Activity.AlbumActivity;
import com.Valrerel.Carry_S.Activity.BankActivity;
import com.Valrerel.Carry_S.Activity.ClipActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Activity.MessageActivity;
import com.Valrerel.Carry_S.Activity.PersonageActivity;
import com.Valrerel.Carry_S.Activity.PhotoActivity;
import com.Valrerel.Carry_S.Activity.QrcodeActivity;
import com.Valrerel.Carry_S.Activity.SetingActivity;
import com.Valrerel.Carry_S.Activity.ShareActivity;
import com.Valrerel.Carry_S.Activity.TicklingActivity;
import com.Valrerel.Carry_S.Activity.ToolsActivity;
import com.Valrerel.Carry_S.Activity.UInfoActivity;
import com.Valrerel.Carry_S.Client.WaybillClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.Carry_S.model.DateLabel;
import com.Valrerel.Carry_S.model.Driver;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.Position;
import com.Valrerel.Carry_S.model.User;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** U3 logout, U4 personal centre, U5 avatar, U6 personage page, U8 public profiles. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** The phone's media store: images put in through the ContentResolver, newest first. */
    public static class Media extends ContentProvider {
        /**
         * Image paths in insertion order. A path's row id is its index plus one, because insert
         * returns the list size after adding.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A last segment made only of digits marks a single-item Uri, for example one ending
            // in 2, which returns only the second path. Any other Uri lists every path.
            boolean one = uri.getLastPathSegment().matches("\\d+");
            // Walks from the end so the newest picture comes first. Each row holds one value, so
            // the projection must have exactly one column for addRow to accept it.
            for (int i = paths.size() - 1; i >= 0; i--)
                if (!one || ContentUris.parseId(uri) == i + 1) cursor.addRow(new Object[]{paths.get(i)});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only the DATA path is kept. Every other value is ignored.
            paths.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The id is the new 1-based list size, so query can find the row again with parseId.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        /** MediaStore.scanFile: the file joins the store and its content Uri comes back. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call is treated as a scan. arg is the file path, and the new entry's Uri is
            // returned under EXTRA_STREAM, whatever the method name.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(arg)));
            return out;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports as JPEG, including list Uris.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A real 400x300 JPEG on the phone's storage, put into the media store. */
    static File picture(String dir, String name) throws Exception {
        // The path is relative to the external storage root, and mkdirs creates nested folders
        // such as DCIM/Camera.
        File f = new File(Environment.getExternalStorageDirectory(), dir + "/" + name);
        f.getParentFile().mkdirs();
        // A solid 400x300 image, so the 256x256 crop checked later differs in size from its
        // source.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // This insert needs Media already registered under the media authority, as the avatar test
        // does before its first call.
        Host.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values(f.getPath()));
        return f;
    }

    static ContentValues values(String path) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, path);
        return v;
    }

    /** Taps camera or album in the picture popup. */
    static void popup(int id) {
        // Acts on whichever popup window the app showed last, so no other popup may open in
        // between.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** Taps the first picture of PhotoActivity's grid. */
    static void pickFirstPhoto() {
        GridView grid = (GridView) Host.top().findViewById(R.id.activity_photo_gridview);
        // The click goes to the image view inside the first cell, not to the cell. Host.follow
        // then moves to the activity that click started.
        grid.getChildAt(0).findViewById(R.id.view_photo_gridview_imageview).performClick();
        Host.follow();
    }

    /** A waybill published by the logged-in shipper through the app's client. */
    static JSONObject release(StubServer server) {
        // Dated today, running from city code 110000 to 310000.
        Order o = new Order().setDate(new DateLabel().setDate(new Date()).formatLabel())
                .setBegin(new Position().setCode(110000).setName("北京市").setLat(39.9).setLon(116.4).setAddr("天安门"))
                .setEnd(new Position().setCode(310000).setName("上海市").setLat(31.2).setLon(121.5).setAddr("外滩"))
                .setCtype(1).setCount(5).setVtype(1).setVlength(1).setMoney(300).setContact("张先生").setRemark("");
        // 0 is the success result. A successful release sets the order's id, which keys
        // server.waybills.
        assertEquals(0, Host.await(h -> new WaybillClient().release(o, h)));
        // Returns the server's live record. Callers edit it, for example owner_id, state or
        // comments, to shape later replies.
        return server.waybills.get(o.getId());
    }

    /** Logs in a user who already logged in today, so no daily points popup covers the picture popup. */
    static void loginAgainToday(String phone) {
        // Setting signday to today's ISO date before logging in suppresses the daily points popup.
        Host.server().register(phone, 0, null).put("signday", java.time.LocalDate.now().toString());
        Host.login(phone);
    }

    static int id(String phone) {
        // The server's numeric user id, used for owner_id values and profile entities.
        return Host.server().userByPhone(phone).getIntValue("id");
    }

    @Test
    public void logoutFromPersonageEndsTheSessionAndShowsTheIndexTab() {
        StubServer server = Host.server();
        String phone = Host.newPhone();
        Host.login(phone);
        Host.start(MainActivity.class);
        // The auto login's device report marks the session as settled before the ticket is read.
        Host.waitFor(() -> server.userByPhone(phone).get("device") != null); // auto login done
        click(R.id.activity_main_centre);
        click(R.id.fragment_main_centre_personage);
        String ticket = user().getTicket();
        File cache = new File(Host.app().getFilesDir(), "LOGIN_CACHE");
        // Both preconditions must hold before logout: the local login cache file and the server
        // session.
        assertTrue(cache.exists() && server.sessions.containsKey(ticket));

        click(R.id.activity_personage_logout);
        Host.waitFor(() -> !server.sessions.containsKey(ticket));
        assertTrue(Host.top() instanceof MainActivity);
        // Logout has to clear both the app's login state and the cache file.
        assertFalse(ApplicationEx.getAppManager().isLoggedIn() || cache.exists());
        // The index tab is visible again and the centre tab is hidden.
        assertTrue(Host.top().findViewById(R.id.fragment_main_index_vehicle).isShown());
        assertFalse(Host.top().findViewById(R.id.fragment_main_centre_personage).isShown());
    }

    @Test
    public void centreShowsTheProfileTheServerSendsAndEachTileOpensItsScreen() {
        StubServer server = Host.server();
        String phone = Host.newPhone();
        Host.login(phone);
        // The profile fields are set on the server before Main starts, so the first profile fetch
        // returns them.
        server.userByPhone(phone).put("verifyname", "李四");
        server.userByPhone(phone).put("guaranteeStatus", 1);
        server.review(phone, true, null);
        Host.start(MainActivity.class);
        click(R.id.activity_main_centre);
        // The profile loads asynchronously, so the test waits for the name before checking the
        // other fields.
        Host.waitFor(() -> text(R.id.fragment_main_centre_name).equals("李四"));
        assertEquals(phone, text(R.id.fragment_main_centre_phone));
        assertTrue(Host.top().findViewById(R.id.fragment_main_centre_autonym).isShown());
        assertTrue(Host.top().findViewById(R.id.fragment_main_centre_protect).isShown());

        // The shop and insurance tiles only show a toast and open no screen.
        click(R.id.fragment_main_centre_shop);
        assertEquals("商城功能正在开发中,敬请期待!", toast());
        click(R.id.fragment_main_centre_insurance);
        assertEquals("保险功能正在开发中,敬请期待!", toast());
        // Each pair is a tile id and the activity it must open. Host.back returns to the centre
        // before the next tap.
        Object[][] tiles = {
                {R.id.fragment_main_centre_personage, PersonageActivity.class},
                {R.id.fragment_main_centre_qrcode, QrcodeActivity.class},
                {R.id.fragment_main_centre_bank, BankActivity.class},
                {R.id.fragment_main_centre_message, MessageActivity.class},
                {R.id.fragment_main_centre_tools, ToolsActivity.class},
                {R.id.fragment_main_centre_share, ShareActivity.class},
                {R.id.fragment_main_centre_talking, TicklingActivity.class},
                {R.id.fragment_main_centre_seting, SetingActivity.class},
                {R.id.fragment_main_centre_about, AboutActivity.class}};
        for (Object[] tile : tiles) {
            click((Integer) tile[0]);
            assertEquals(tile[1], Host.top().getClass());
            Host.back();
        }
        click(R.id.fragment_main_centre_contact);
        // The contact tile asks for confirmation first. Only the positive button starts the dial
        // intent, which peek reads without consuming it.
        ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_positive).performClick();
        assertEquals(Uri.parse("tel:4000123456"), shadowOf(Host.app()).peekNextStartedActivity().getData());
    }

    @Test
    public void avatarFromAnAlbumIsCroppedUploadedAndShownAndTheCameraGetsTheOutputFile() throws Exception {
        // Media must be registered before the pictures, because picture inserts through the
        // resolver.
        Robolectric.setupContentProvider(Media.class, "media");
        // Two pictures in different folders give the album two buckets of one photo each.
        picture("DCIM/Camera", "a.jpg");
        picture("Pictures", "b.jpg");
        StubServer server = Host.server();
        String phone = Host.newPhone();
        // No points popup appears, so the popup helper hits the picture popup.
        loginAgainToday(phone);
        Activity main = Host.start(MainActivity.class);
        click(R.id.activity_main_centre);
        click(R.id.fragment_main_centre_header);
        popup(R.id.general_popupwindow_selectpic_album);
        Host.follow();
        // Before a folder is chosen, the grid shows both pictures.
        assertEquals(2, ((GridView) Host.top().findViewById(R.id.activity_photo_gridview)).getCount());
        click(R.id.activity_photo_album);
        assertTrue(Host.top() instanceof AlbumActivity);
        ((View) Host.findText("Camera (1)").getParent()).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof PhotoActivity);
        assertEquals("Camera", text(R.id.activity_photo_title));
        assertEquals(1, ((GridView) Host.top().findViewById(R.id.activity_photo_gridview)).getCount());
        pickFirstPhoto();
        assertTrue(Host.top() instanceof ClipActivity);
        click(R.id.activity_clip_finsh);

        // headpic stays empty until the upload finishes.
        Host.waitFor(() -> !server.userByPhone(phone).getString("headpic").isEmpty());
        byte[] sent = server.pictures.get(server.userByPhone(phone).getString("headpic"));
        File header = new File(main.getExternalCacheDir(), "header.jpg");
        // The uploaded bytes equal the local header.jpg, so the cropped file is what gets sent.
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(header.toPath()), sent));
        Bitmap crop = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        // The crop comes out square at 256 from the 400x300 source.
        assertEquals(256, crop.getWidth());
        assertEquals(256, crop.getHeight());
        // the 64x64 placeholder gives way to the server's 256x256 picture, sampled to 128 for the 64dp view
        ImageView shown = (ImageView) Host.top().findViewById(R.id.fragment_main_centre_header);
        Host.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 128);

        click(R.id.fragment_main_centre_header);
        popup(R.id.general_popupwindow_selectpic_camera);
        // peek leaves the intent queued so it can be handed back as the result.
        Intent camera = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Android hands the camera the header file's media store entry (target SDK 22)
        Cursor out = Host.app().getContentResolver().query(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        assertTrue(out.moveToFirst() && out.getCount() == 1);
        assertEquals(header.getPath(), out.getString(0));
        // Simulates the camera finishing, with the request intent as the result.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Host.follow();
        // The clip screen receives the header file as its "in" extra.
        assertEquals(Uri.fromFile(header), Host.top().getIntent().getParcelableExtra("in"));

        // a crop that can't be written is no result
        Activity clip = Host.top();
        // Turns header.jpg into a directory so the crop cannot be written there.
        assertTrue(header.delete() && new File(header, "x").mkdirs());
        click(R.id.activity_clip_finsh);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());

        // Main rebuilt while the album is open: the picked photo is still cropped into the header file
        ActivityController<MainActivity> rebuilt = Robolectric.buildActivity(MainActivity.class).setup();
        rebuilt.get().findViewById(R.id.activity_main_centre).performClick();
        rebuilt.get().findViewById(R.id.fragment_main_centre_header).performClick();
        popup(R.id.general_popupwindow_selectpic_album);
        // The request code is kept from before the recreate so the result can be routed to the new
        // instance.
        int request = shadowOf(rebuilt.get()).getNextStartedActivityForResult().requestCode;
        rebuilt.recreate();
        // The new instance has no in-memory state from the pick, yet it must still target the
        // header file.
        shadowOf(rebuilt.get()).callOnActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("b.jpg"))));
        assertEquals(Uri.fromFile(header), shadowOf(rebuilt.get()).getNextStartedActivity().getParcelableExtra("out"));
    }

    @Test
    public void personageShowsCountsGradeAndStatesOfTheLoggedInUser() {
        StubServer server = Host.server();
        String owner = Host.newPhone();
        // The owner is needed so a finished waybill can name them.
        Host.owner(owner);
        String phone = Host.newPhone();
        Host.login(phone);
        // Two waybills. The first stays open and the second is turned into a finished, rated one.
        release(server);
        JSONObject done = release(server);
        done.put("owner_id", id(owner));
        // 7 is the state ClientTest sees after a finish call.
        done.put("state", 7);
        JSONObject rating = new JSONObject();
        rating.put("score", 1); // rated by the owner
        rating.put("total", 90);
        done.getJSONArray("comments").add(rating);
        server.review(phone, false, "照片模糊");
        server.userByPhone(phone).put("guaranteeStatus", 1);
        Host.start(MainActivity.class);
        click(R.id.activity_main_centre);
        // The grade comes from the rating's total of 90 and is loaded asynchronously.
        Host.waitFor(() -> user().getGrade() == 90);
        click(R.id.fragment_main_centre_personage);
        assertEquals(phone, text(R.id.activity_personage_phone_text));
        // Both published waybills count here, but only the state-7 one counts as finished.
        assertEquals("2", text(R.id.activity_personage_concern_text));
        assertEquals("1", text(R.id.activity_personage_finish_text));
        assertEquals("90", text(R.id.activity_personage_grade_text));
        assertEquals("认证失败", text(R.id.activity_personage_autonym_text));
        assertEquals("已经加入", text(R.id.activity_personage_equity_text));
    }

    /**
     * Opens the public profile for an entity carrying only an id. A Driver shows the shipper label
     * and a VehicleSchedule shows the owner label. The wait lasts until the page has filled its
     * type label from the server.
     */
    static void profile(User entity) {
        Intent intent = new Intent();
        intent.putExtra("entity", entity);
        Host.start(UInfoActivity.class, intent);
        Host.waitFor(() -> !text(R.id.activity_uinfo_info2).isEmpty());
    }

    @Test
    public void publicProfilesOfAShipperAndOfAnOwnerMaskThePhoneWhenLoggedOut() {
        StubServer server = Host.server();
        String owner = Host.newPhone();
        Host.owner(owner);
        server.userByPhone(owner).put("verifyname", "王五");
        server.userByPhone(owner).put("guaranteeStatus", 1);
        server.review(owner, true, null);
        String phone = Host.newPhone();
        Host.login(phone);
        JSONObject done = release(server);
        done.put("owner_id", id(owner));
        done.put("state", 7);
        JSONObject rating = new JSONObject();
        rating.put("score", 0); // rated by the shipper
        rating.put("total", 85);
        done.getJSONArray("comments").add(rating);

        Driver shipper = new Driver();
        shipper.setId(id(phone));
        profile(shipper);
        assertEquals("货主用户", text(R.id.activity_uinfo_info2));
        // While logged in, the phone number is shown in full.
        assertEquals(phone, text(R.id.activity_uinfo_phone));
        assertEquals("尚未认证", text(R.id.activity_uinfo_info1));
        assertEquals("1 单", text(R.id.activity_uinfo_info3));
        assertFalse(Host.top().findViewById(R.id.activity_uinfo_protect).isShown());

        // Clearing the session makes the next profile mask the phone: its first seven characters,
        // then four asterisks.
        ApplicationEx.getAppManager().clearSession();
        VehicleSchedule vehicle = new VehicleSchedule();
        vehicle.setId(id(owner));
        profile(vehicle);
        assertEquals("车主用户", text(R.id.activity_uinfo_info2));
        assertEquals(owner.substring(0, 7) + "****", text(R.id.activity_uinfo_phone));
        assertEquals("王五", text(R.id.activity_uinfo_name));
        assertEquals("完成认证", text(R.id.activity_uinfo_info1));
        assertEquals("1 单", text(R.id.activity_uinfo_info3));
        // The rating total of 85 appears as a score text.
        assertTrue(Host.findText("85分") != null);
        assertTrue(Host.top().findViewById(R.id.activity_uinfo_autonym).isShown());
        assertTrue(Host.top().findViewById(R.id.activity_uinfo_protect).isShown());
        assertFalse(Host.top().findViewById(R.id.activity_uinfo_equity).isShown());
    }
}
