/*
 * Walks a newly logged-in shipper from the equity plan's join button into PayActivity and checks
 * both payment channels. join, pay and lastPayment share the server's transaction list: pay waits
 * for a new record there, and lastPayment reads it back to check channel and amount. The default
 * answers of PayTask and of the WeChat API leave the payment unpaid, so each test first sees the
 * screen stay open. It then sets a paid answer with setNextResult or setNextErrCode before the
 * next tap on start.
 */
package com.Valrerel.Carry_S;

import static com.Valrerel.Carry_S.Host.click;
import static com.Valrerel.Carry_S.WalletTest.dialogMessage;
import static com.Valrerel.Carry_S.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import com.Valrerel.Carry_S.Activity.EquityActivity;
import com.Valrerel.Carry_S.Activity.PayActivity;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** M4 equity plan and M5 pay, through both billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** Logs a new shipper in and opens Pay from the equity plan's join button. */
    static PayActivity join() {
        Host.login(Host.newPhone());
        Host.start(EquityActivity.class);
        assertEquals("立即加入", text(R.id.activity_equity_join));
        click(R.id.activity_equity_join);
        return (PayActivity) Host.top();
    }

    /** The server's last payment record. */
    static JSONObject lastPayment() {
        List<JSONObject> all = Host.server().transactions;
        // Throws on an empty list, so callers must run after at least one payment was recorded.
        return all.get(all.size() - 1);
    }

    /** Pays and lets the billing stand-in answer; the server records the payment asked for. */
    static void pay() {
        // The count is taken before the tap, so the wait below needs a record made by this payment
        // and not an earlier one.
        int records = Host.server().transactions.size();
        click(R.id.activity_pay_start);
        Host.waitFor(() -> Host.server().transactions.size() > records
                && Host.top().findViewById(R.id.activity_pay_start).isEnabled());
        // Waits a further 300 ms of wall time after the button comes back, giving the payment
        // answer room to arrive before the caller checks the screen.
        long answered = System.currentTimeMillis() + 300;
        Host.waitFor(() -> System.currentTimeMillis() > answered);
    }

    @Test
    public void equityJoinPaysByAlipayAndOnlyAPaidAnswerMarksJoined() {
        PayActivity pay = join();
        assertEquals("权益保障金", text(R.id.activity_pay_info));
        assertEquals("¥ 200.00", text(R.id.activity_pay_money));
        pay();
        // Channel 0 is the default Alipay choice; the WeChat test records 1.
        assertEquals(0, lastPayment().getIntValue("channel"));
        assertEquals(200.0, lastPayment().getDoubleValue("amount"), 0);
        assertTrue(Host.top() == pay && !pay.isFinishing());

        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("确认取消支付吗?", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.general_dialog_positive).performClick();
        Host.follow();
        assertEquals("立即加入", text(R.id.activity_equity_join));

        click(R.id.activity_equity_join);
        // A resultStatus of 9000 is the answer this flow treats as paid. It must be set before the
        // tap that starts the payment.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        click(R.id.activity_pay_start);
        Host.waitFor(() -> Host.top() instanceof EquityActivity);
        assertEquals("已经加入", text(R.id.activity_equity_join));
        assertFalse(Host.top().findViewById(R.id.activity_equity_join).isEnabled());
        assertEquals("支付成功,感谢您的加入!", dialogMessage());
    }

    @Test
    public void wechatPayAnswersThroughItsEntryScreen() {
        PayActivity pay = join();
        click(R.id.activity_pay_wx);
        pay();
        assertEquals(1, lastPayment().getIntValue("channel"));
        // The default WeChat answer is reported as a cancel toast and keeps the screen open.
        Host.waitFor(() -> "支付已经取消!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Host.top() == pay && !pay.isFinishing());

        WXAPIFactory.setNextErrCode(0);
        click(R.id.activity_pay_start);
        Host.waitFor(pay::isFinishing);
        // errCode 0 finishes PayActivity with RESULT_OK for the screen that opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
    }
}
