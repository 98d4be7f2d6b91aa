/*
 * Tests the shipper's real-name verification. Field checks run before anything is sent. A photo is
 * picked from a fake media store and cropped, the form is submitted to the server, and the screen
 * shows each review state set on the server. open() starts AutonymActivity and waits until the
 * state text leaves its two placeholder texts. width() reads the pixel width of an ImageView's
 * bitmap, so a real photo can be told from a placeholder. AccountTest and LoginTest supply the
 * media provider, the photo pick, the latest toast and the session user.
 */
package com.Valrerel.Carry_S;

import static com.Valrerel.Carry_S.Host.click;
import static com.Valrerel.Carry_S.Host.text;
import static com.Valrerel.Carry_S.LoginTest.toast;
import static com.Valrerel.Carry_S.Host.type;
import static com.Valrerel.Carry_S.LoginTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.Valrerel.Carry_S.Activity.AutonymActivity;
import com.Valrerel.Carry_S.Activity.PersonageActivity;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** U7 real-name verification, from the personage page. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    @Test
    public void nameNumberAndCroppedPhotoGoToReviewAndMissingOnesAreRefused() throws Exception {
        // Registers a provider under the "media" authority and puts one picture in DCIM/Camera, so
        // the album picker has something to show.
        Robolectric.setupContentProvider(AccountTest.Media.class, "media");
        AccountTest.picture("DCIM/Camera", "id.jpg");
        StubServer server = Host.server();
        String phone = Host.newPhone();
        AccountTest.loginAgainToday(phone);
        Host.start(PersonageActivity.class);
        click(R.id.activity_personage_autonym);
        Host.waitFor(() -> text(R.id.fragment_autonym_shipper_state).equals("尚未申请认证."));

        // Submits are refused in order: empty name, then a 17-character ID number, then a missing
        // photo. The 18-character number ending in X passes the number check. state_verify stays
        // 0, so none of these attempts reached the server.
        click(R.id.fragment_autonym_shipper_submit);
        assertEquals("真实姓名不能为空", toast());
        type(R.id.fragment_autonym_shipper_name_edittext, "张三");
        type(R.id.fragment_autonym_shipper_id_edittext, "11010519491231002");
        click(R.id.fragment_autonym_shipper_submit);
        assertEquals("您输入的证件号码不正确,请核对后重试.", toast());
        type(R.id.fragment_autonym_shipper_id_edittext, "11010519491231002X");
        click(R.id.fragment_autonym_shipper_submit);
        assertEquals("您还未选择证件照片,请核对后重试.", toast());
        assertEquals(0, server.userByPhone(phone).getIntValue("state_verify"));

        click(R.id.fragment_autonym_shipper_idphoto);
        AccountTest.popup(R.id.general_popupwindow_selectpic_album);
        Host.follow();
        AccountTest.pickFirstPhoto();
        click(R.id.activity_clip_finsh);
        assertEquals(1000, width(R.id.fragment_autonym_shipper_idphoto_imageview)); // the crop, not the 160x100 placeholder
        View submit = Host.top().findViewById(R.id.fragment_autonym_shipper_submit);
        // The submit button's scroll container is dragged up so the button lies fully inside the
        // window before the finger tap, which shows the button can be reached.
        VehicleTest.drag((View) submit.getParent().getParent(), 400, 50);
        int[] at = new int[2];
        submit.getLocationInWindow(at);
        assertTrue(at[1] >= 0 && at[1] + submit.getHeight() <= submit.getRootView().getHeight());
        Host.finger(submit);
        Host.waitFor(() -> text(R.id.fragment_autonym_shipper_state).equals("提交审核中..."));
        assertEquals("审核中不可修改", text(R.id.fragment_autonym_shipper_submit));
        assertFalse(Host.top().findViewById(R.id.fragment_autonym_shipper_submit).isEnabled());
        // The server now holds state 1 with the typed name and number, and its stored picture is
        // 1000x800, matching the crop.
        JSONObject u = server.userByPhone(phone);
        assertEquals(1, u.getIntValue("state_verify"));
        assertEquals("张三", u.getString("verifyname"));
        assertEquals("11010519491231002X", u.getString("verifynumber"));
        byte[] pic = server.pictures.get(u.getString("verifypic"));
        Bitmap photo = BitmapFactory.decodeByteArray(pic, 0, pic.length);
        assertEquals(1000, photo.getWidth());
        assertEquals(800, photo.getHeight());

        // Back on the personage page, the entry shows the pending state.
        Host.back();
        assertEquals("审核中", text(R.id.activity_personage_autonym_text));
    }

    static int width(int imageId) {
        ImageView view = (ImageView) Host.top().findViewById(imageId);
        // Returns 0 for any drawable that is not a BitmapDrawable, and for none at all.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** Opens the verification screen and waits for the state the server gives. */
    static String open(int stateId) {
        Host.start(AutonymActivity.class);
        // Both skipped texts appear before the server answers; any other text is the state the
        // server reported.
        Host.waitFor(() -> !text(stateId).equals("尚未认证") && !text(stateId).equals("正在获取中..."));
        return text(stateId);
    }

    @Test
    public void theScreenFollowsTheReviewersAndAnOwnerGetsTheOwnersFragment() {
        StubServer server = Host.server();
        String phone = Host.newPhone();
        Host.login(phone);
        // The server's user record is edited directly to state 1. The screen must then show the
        // pending text, fill in the stored name and disable submit.
        JSONObject u = server.userByPhone(phone);
        u.put("verifyname", "张三");
        u.put("verifynumber", "11010519491231002X");
        u.put("verifypic", "pic/banner1.png");
        u.put("state_verify", 1);
        assertEquals("审核中...", open(R.id.fragment_autonym_shipper_state));
        assertEquals("张三", text(R.id.fragment_autonym_shipper_name_edittext));
        assertFalse(Host.top().findViewById(R.id.fragment_autonym_shipper_submit).isEnabled());

        // A refusal with a reason shows the failure text with the reason appended and relabels the
        // button for resubmitting.
        server.review(phone, false, "照片模糊");
        assertEquals("认证失败,请修改后重新提交资料.\n原因:照片模糊", open(R.id.fragment_autonym_shipper_state));
        assertEquals("确认修改", text(R.id.fragment_autonym_shipper_submit));

        server.review(phone, true, null);
        assertEquals("恭喜,认证成功.", open(R.id.fragment_autonym_shipper_state));
        assertEquals("11010519491231002X", text(R.id.fragment_autonym_shipper_id_edittext));
        Host.waitFor(() -> width(R.id.fragment_autonym_shipper_idphoto_imageview) == 360); // 720x300 on the server
        // Once the approved state has been shown, the session user's verify state is 3.
        assertEquals(3, user().getVerifyState());
        // rebuilt, as after a rotation: the restored page is used, none added beside it
        assertEquals(1, Robolectric.buildActivity(AutonymActivity.class).setup().recreate().get()
                .getSupportFragmentManager().getFragments().size());

        // Session type 1 makes the screen host the owner's fragment, which has its own view ids.
        // The finally restores type 0 for whatever runs next.
        user().setType(1); // a vehicle owner's session
        try {
            assertEquals("恭喜,认证成功.", open(R.id.fragment_recharge_state));
            assertEquals("张三", text(R.id.fragment_recharge_name));
        } finally {
            user().setType(0);
        }
    }
}
