/*
 * Covers the centre tiles for QR code, friends, share, feedback and complaint. Each screen is
 * opened from Main through open or started directly with the extras it reads. The server backs
 * every check: accounts are registered with an inviter to build the friend tree, and its feedback
 * and complaints lists are read after each send. Contacts is registered under the contacts
 * authority during the share test, so the picked contact can be turned into a number. swipeUp and
 * tapRow drive the friends RecyclerView by touch and by click.
 */
package com.Valrerel.Carry_S;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.ComplainActivity;
import com.Valrerel.Carry_S.Activity.FriendActivity;
import com.Valrerel.Carry_S.Activity.MainActivity;
import com.Valrerel.Carry_S.Activity.QrcodeActivity;
import com.Valrerel.Carry_S.Activity.ShareActivity;
import com.Valrerel.Carry_S.Activity.TicklingActivity;
import com.Valrerel.Carry_S.model.Order;
import com.Valrerel.Carry_S.model.VehicleSchedule;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** U9–U13: QR code, friends, share, feedback, complaint. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {

    /** Logs in, opens Main's centre tab and taps the tile. */
    static void open(String phone, int tile) {
        Host.login(phone);
        Host.start(MainActivity.class);
        // Host.follow() after each tap comes before the next Host.top() lookup, which must find
        // the screen the tap opened.
        Host.top().findViewById(R.id.activity_main_centre).performClick();
        Host.follow();
        Host.top().findViewById(tile).performClick();
        Host.follow();
    }

    @Test
    public void qrcodeEncodesTheInviteLinkAndOpensFriends() throws Exception {
        String phone = Host.newPhone();
        // The account has a head picture but no verifyname, so the screen names the user by phone.
        Host.server().register(phone, 0, null).put("headpic", "pic/banner1.png");
        open(phone, R.id.fragment_main_centre_qrcode);
        QrcodeActivity qr = (QrcodeActivity) Host.top();
        ImageView header = (ImageView) qr.findViewById(R.id.activity_qrcode_header);
        // the 720x300 picture in place of the square placeholder
        Host.waitFor(() -> header.getDrawable().getIntrinsicWidth() > 2 * header.getDrawable().getIntrinsicHeight());
        assertEquals(phone, ((TextView) qr.findViewById(R.id.activity_qrcode_name)).getText().toString());
        Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.activity_qrcode_qrcode)).getDrawable()).getBitmap();
        // Reads the QR bitmap back into ARGB pixels, which ZXing binarises and decodes. The text
        // must be the invite link ending with this phone as its name parameter.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        assertEquals("https://api.cargo-app.example/activity/reg?name=" + phone, text);
        qr.findViewById(R.id.activity_qrcode_info).performClick();
        Host.follow();
        assertTrue(Host.top() instanceof FriendActivity);
    }

    /** Drags a finger up over the view (a swipe that scrolls a list down). */
    static void swipeUp(View v) {
        long t = SystemClock.uptimeMillis();
        // Starts 5 px above the bottom edge, and each of ten moves, 100 ms apart, rises by a third
        // of that height. For a height of 1000, y is 995 and the last move reaches 995 - 3316.7 =
        // -2321.7, far above the top, carrying the drag past the list's end.
        float x = v.getWidth() / 2f, y = v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * y / 3, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 0, 0));
        // Idling 1000 ms after the lift gives the scroll time to settle before the caller waits on
        // the list.
        Host.idleFor(1000);
    }

    /** Taps the row at position of the list. */
    static void tapRow(RecyclerView rv, int position) {
        // Only bound rows have a view holder, so the position must be laid out; the test scrolls
        // back to 0 before tapping row 0.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.follow();
    }

    @Test
    public void friendsDrillDownTwoLevelsLoadMoreAndBackUp() {
        StubServer server = Host.server();
        String me = Host.newPhone();
        Host.login(me);
        String first = Host.newPhone();
        server.register(first, 0, me).put("verifyname", "张三");
        // Together with first, twelve accounts name me as inviter: the first page shows 10 and the
        // swipe loads the other 2.
        for (int i = 1; i < 12; i++) server.register(Host.newPhone(), 0, me);
        String second = Host.newPhone();
        // second is invited by first, and third by second, giving two levels below my own list.
        server.register(second, 1, first).put("verifyname", "李四");
        String third = Host.newPhone();
        server.register(third, 0, second).put("verifyname", "王五");

        FriendActivity a = Host.start(FriendActivity.class);
        RecyclerView rv = (RecyclerView) a.findViewById(R.id.activity_friend_xrecyclerview);
        TextView title = (TextView) a.findViewById(R.id.activity_friend_title);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        swipeUp(rv);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollToPosition(0);
        Host.follow();

        tapRow(rv, 0);
        assertEquals("张三的朋友", title.getText().toString());
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        tapRow(rv, 0);
        assertEquals("李四的朋友", title.getText().toString());
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 1 && Host.findText(third) != null);
        tapRow(rv, 0);
        // A third level is refused with a toast, and the title stays on 李四's list.
        assertEquals("不能继续查看王五的朋友了~", ShadowToast.getTextOfLatestToast());
        assertEquals("李四的朋友", title.getText().toString());

        // Each back steps up one level and shows the parent's friends again; the last back
        // finishes the screen.
        Host.back();
        assertEquals("张三的朋友", title.getText().toString());
        assertTrue(Host.findText(second) != null);
        Host.back();
        assertEquals("我的朋友", title.getText().toString());
        assertTrue(Host.findText(first) != null);
        Host.back();
        assertTrue(a.isFinishing());
    }

    /** The contacts app: one contact with a home and a mobile number. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A lookup of a single contact answers with the id taken from the URI's last segment
            // and a phone-number flag of 1.
            if (uri.getPath().startsWith("/contacts/")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[]{uri.getLastPathSegment(), 1});
                return c;
            }
            // Any other query is treated as the phone-number lookup. Only contact id 7, passed as
            // the first selection argument, has numbers.
            MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER, Phone.TYPE});
            if ("7".equals(args[0])) {
                c.addRow(new Object[]{"010-6666 7777", Phone.TYPE_HOME});
                // The mobile entry is the one expected below, with its spaces and dash gone: 138
                // 0013-8000 becomes 13800138000.
                c.addRow(new Object[]{"138 0013-8000", Phone.TYPE_MOBILE});
            }
            return c;
        }
    }

    @Test
    public void shareSendsTheChosenTextBySmsToATypedNumberOrAContactAndToTheChooser() {
        open(Host.newPhone(), R.id.fragment_main_centre_share);
        ShareActivity a = (ShareActivity) Host.top();
        ((EditText) a.findViewById(R.id.activity_share_friendnum)).setText("13912345678");
        a.findViewById(R.id.activity_share_friends).performClick();
        // peekNextStartedActivity leaves the intent queued rather than consuming it.
        Intent sms = shadowOf(Host.app()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13912345678", sms.getDataString());
        // The body for the typed number ends with the hzb page; choosing 分享软件 below switches it to
        // the czb page.
        assertTrue(sms.getStringExtra("sms_body").endsWith("/m/hzb.html"));
        Host.follow();

        // Registering the provider before the pick lets the app's contact queries reach Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Host.findText("分享软件").performClick();
        a.findViewById(R.id.activity_share_list).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Hands back contact 7 as the picked entry, as the contacts app would.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        sms = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("smsto:13800138000", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("/m/czb.html"));

        a.findViewById(R.id.activity_share_social).performClick();
        Intent chooser = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose text equals the last SMS body, so the chosen text
        // is shared unchanged.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(sms.getStringExtra("sms_body"), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackRefusesEmptyTextThenIsKeptByTheServerAndGrantsPoints() {
        StubServer server = Host.server();
        String phone = Host.newPhone();
        open(phone, R.id.fragment_main_centre_talking);
        TicklingActivity a = (TicklingActivity) Host.top();
        EditText text = (EditText) a.findViewById(R.id.activity_tackling_text);
        View submit = a.findViewById(R.id.activity_tackling_submit);
        int kept = server.feedback.size();
        // Whitespace-only text is refused like empty text, and the server's feedback list does not
        // grow.
        text.setText("   ");
        submit.performClick();
        Host.follow();
        assertEquals("您发送的内容不能为空哟", ShadowToast.getTextOfLatestToast());
        assertEquals(kept, server.feedback.size());

        text.setText("司机很准时");
        submit.performClick();
        Host.waitFor(() -> "消息提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject said = server.feedback.get(server.feedback.size() - 1);
        assertEquals("司机很准时", said.getString("content"));
        assertEquals(server.userByPhone(phone).getIntValue("id"), said.getIntValue("uid"));
        // A successful send clears the field.
        assertEquals("", text.getText().toString());
        // the login's daily points may show first: wait for the feedback's 5
        Host.waitFor(() -> {
            PopupWindow p = shadowOf(Host.app()).getLatestPopupWindow();
            return p != null && p.isShowing() && "5".equals(((TextView) p.getContentView()
                    .findViewById(R.id.general_popupwindow_obtainintegral_integral)).getText().toString());
        });
        PopupWindow points = shadowOf(Host.app()).getLatestPopupWindow();
        // Host.finger taps the popup's delete view; closing it leaves the feedback screen on top.
        Host.finger(points.getContentView().findViewById(R.id.general_popupwindow_obtainintegral_delete));
        assertFalse(points.isShowing());
        assertTrue(Host.top() instanceof TicklingActivity);

        // leaving while a message is on its way closes the wait with the screen
        text.setText("再来一条");
        submit.performClick();
        // Backing out right after the send closes the dialog along with the screen. The server
        // still records the message, bringing the count to kept + 2.
        Host.back();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Host.waitFor(() -> server.feedback.size() == kept + 2);
    }

    @Test
    public void complaintNeedsAReasonThenSendsTagsTextUserAndOrder() {
        StubServer server = Host.server();
        String ownerPhone = Host.newPhone();
        Host.owner(ownerPhone);
        Host.login(Host.newPhone());
        VehicleSchedule owner = new VehicleSchedule();
        // Host.owner sets up the owner account. Only its id is copied into the VehicleSchedule,
        // which serves as both the complained-about user and the order's owner.
        owner.setId(server.userByPhone(ownerPhone).getIntValue("id"));
        Bundle extras = new Bundle();
        extras.putSerializable("uentity", owner);
        extras.putSerializable("wentity", new Order().setId(77).setOwner(owner));
        // ComplainActivity reads uentity as the user and wentity as the order; the order's id 77
        // comes back as wid.
        ComplainActivity a = Host.start(ComplainActivity.class, new Intent().putExtras(extras));
        int kept = server.complaints.size();
        a.findViewById(R.id.activity_complain_submit).performClick();
        Host.follow();
        // Submitting with no tag and no text is refused, and nothing is stored.
        assertEquals("请您选择或输入一个投诉理由,谢谢您的支持.", ShadowToast.getTextOfLatestToast());
        assertEquals(kept, server.complaints.size());

        ViewGroup tags = (ViewGroup) a.findViewById(R.id.activity_complain_flowlayout);
        // One tag view is built for each entry of activity_complain_text.
        assertEquals(a.getResources().getStringArray(R.array.activity_complain_text).length, tags.getChildCount());
        // the layout's 8dp horizontal_spacing reaches FlowLayout through its pinned attr ids
        assertEquals(tags.getChildAt(0).getRight() + 8, tags.getChildAt(1).getLeft());
        Host.findText("未按时到达").performClick();
        Host.findText("货物损坏").performClick();
        Host.findText("服务态度差").performClick();
        // A second tap on a tag unselects it, so 服务态度差 is left out of the content.
        Host.findText("服务态度差").performClick();
        ((EditText) a.findViewById(R.id.activity_complain_text)).setText(" 迟到两小时 ");
        a.findViewById(R.id.activity_complain_submit).performClick();
        Host.waitFor(a::isFinishing);
        JSONObject c = server.complaints.get(server.complaints.size() - 1);
        // The selected tags and the trimmed text are joined with |, with the text last.
        assertEquals("未按时到达|货物损坏|迟到两小时", c.getString("content"));
        // userid is the complained-about owner, not the logged-in user.
        assertEquals(owner.getId(), c.getIntValue("userid"));
        assertEquals(77, c.getIntValue("wid"));
    }
}
