/*
 * Exercises the wallet, bills and withdraw screens against balances set directly on the server's
 * user records. user() logs in a new phone and sets its balance. dialogMessage() reads the latest
 * dialog's message, pull() fakes a pull-to-refresh, and withdraw() opens the withdraw page once
 * the wallet shows a given balance. The checks cover two-decimal formatting, reloading on return,
 * pages of ten, the empty list's retry text, and a withdrawal moving money from balance to frozen.
 */
package com.Valrerel.Carry_S;

import static com.Valrerel.Carry_S.Host.click;
import static com.Valrerel.Carry_S.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.Valrerel.Carry_S.Activity.BankActivity;
import com.Valrerel.Carry_S.Activity.BillActivity;
import com.Valrerel.Carry_S.Activity.WithdrawActivity;
import com.Valrerel.Carry_S.Client.PayClient;
import com.Valrerel.Carry_S.Expand.ApplicationEx;
import com.Valrerel.XRecyclerView.XRecyclerView;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** M1 wallet, M2 bills, M3 withdraw. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    /**
     * Returns the server's live record, so later puts change what the server reports on its next
     * answer.
     */
    static JSONObject user(double balance) {
        String phone = Host.newPhone();
        Host.login(phone);
        JSONObject u = Host.server().userByPhone(phone);
        u.put("balance", balance);
        return u;
    }

    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.general_dialog_message)).getText().toString();
    }

    @Test
    public void walletShowsTheServersFiguresAndOpensItsPages() {
        JSONObject u = user(12.5);
        u.put("integral", 30);
        Host.start(BankActivity.class);
        // The balance is shown with two decimals: 12.5 appears as "12.50".
        Host.waitFor(() -> text(R.id.activity_bank_money).equals("12.50"));
        assertEquals("30", text(R.id.activity_bank_integral_text));
        click(R.id.activity_bank_ask);
        assertEquals(View.VISIBLE, Host.top().findViewById(R.id.activity_bank_help).getVisibility());
        click(R.id.activity_bank_in);
        assertEquals("充值功能暂未开放,敬请期待!", dialogMessage());
        click(R.id.activity_bank_card);
        assertEquals("银行卡功能暂未开放,敬请期待!", dialogMessage());
        click(R.id.activity_bank_info);
        assertTrue(Host.top() instanceof BillActivity);
        // The balance changes while BillActivity is on top, so returning to the wallet must fetch
        // it again and show 3.00.
        u.put("balance", 3.0);
        Host.back();
        Host.waitFor(() -> text(R.id.activity_bank_money).equals("3.00"));
        click(R.id.activity_bank_out);
        assertTrue(Host.top() instanceof WithdrawActivity);
    }

    static XRecyclerView list(int id) {
        return (XRecyclerView) Host.top().findViewById(id);
    }

    /**
     * Sends a down at y=10, a move to 400 and an up, all with one time stamp: a 390-pixel pull at
     * the top of the list.
     */
    static void pull(XRecyclerView rv) {
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void billsListTheServersRechargesAndWithdrawalsUnderTheirTabs() {
        user(7.5);
        // Eleven recharges make two pages: ten at first, and the eleventh after scrolling to
        // position 9.
        for (int i = 0; i < 11; i++) Host.await(h -> new PayClient().toPayMent(0, h));
        Host.start(BankActivity.class);
        click(R.id.activity_bank_info);
        TabHost tabs = (TabHost) Host.top().findViewById(android.R.id.tabhost);
        assertEquals("充值记录", tabs.getCurrentTabTag());
        XRecyclerView rv = list(R.id.fragment_bill_recharge_xrecyclerview);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rv.smoothScrollToPosition(9);
        Host.waitFor(() -> rv.getAdapter().getItemCount() == 11);

        tabs.setCurrentTab(1);
        Host.follow();
        assertEquals("提现记录", tabs.getCurrentTabTag());
        XRecyclerView wv = list(R.id.fragment_bill_withdraw_xrecyclerview);
        // The withdraw tab starts empty with its pull-to-retry text. One withdrawal is then made
        // through the app's client, and only a pull brings it into the list with the 7.5 amount
        // and the processing label.
        Host.waitFor(() -> Host.findText("下拉刷新重试") != null);
        Host.await(h -> ApplicationEx.getAppManager().getClient().withdraw(h));
        pull(wv);
        Host.waitFor(() -> wv.getAdapter().getItemCount() == 1);
        assertTrue(Host.findText("7.5") != null && Host.findText("处理中...") != null);
    }

    /** Opens Withdraw from the wallet once the wallet shows the given balance. */
    static EditText withdraw(String balance) {
        Host.start(BankActivity.class);
        Host.waitFor(() -> text(R.id.activity_bank_money).equals(balance));
        click(R.id.activity_bank_out);
        return (EditText) Host.top().findViewById(R.id.activity_withdraw_ccount_text);
    }

    @Test
    public void withdrawMovesTheBalanceToFrozenOnTheServer() {
        JSONObject u = user(120.5);
        u.put("frozen", 30.0);
        Host.start(BankActivity.class);
        Host.waitFor(() -> text(R.id.activity_bank_money).equals("120.50"));
        // The default locale is German only while the wallet opens Withdraw, where it would write
        // 120,50. The field must still read 120.50. The finally restores the locale for everything
        // after.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // writes a decimal comma
        try {
            click(R.id.activity_bank_out);
        } finally {
            Locale.setDefault(locale);
        }
        EditText amount = (EditText) Host.top().findViewById(R.id.activity_withdraw_ccount_text);
        assertEquals("120.50", amount.getText().toString());
        // With no key listener the field cannot be typed into. The delete button empties it, and
        // the withdraw-all button refills it with the whole balance.
        assertNull(amount.getKeyListener());
        Host.finger(Host.top().findViewById(R.id.activity_withdraw_delete));
        assertEquals("", amount.getText().toString());
        click(R.id.activity_withdraw_withdraw);
        assertEquals("120.50", amount.getText().toString());
        click(R.id.activity_withdraw_submit);
        // After success, 120.5 has moved from balance to frozen (30 + 120.5 = 150.5), the field
        // reads 0.00, and the last transaction is a withdrawal of 120.5.
        Host.waitFor(() -> dialogMessage().equals("申请提现成功!请等候平台处理."));
        assertEquals("0.00", amount.getText().toString());
        assertEquals(0.0, u.getDoubleValue("balance"), 0);
        assertEquals(150.5, u.getDoubleValue("frozen"), 0);
        JSONObject t = Host.server().transactions.get(Host.server().transactions.size() - 1);
        assertEquals("withdraw", t.getString("kind"));
        assertEquals(120.5, t.getDoubleValue("amount"), 0);
    }

    @Test
    public void zeroOrNoMoneyWithdrawalsAreRefused() {
        user(0);
        withdraw("0.00");
        // With a zero balance the submit button is disabled, and a click gives the no-funds toast.
        // The transaction count is taken first so the later check can tell that nothing was
        // recorded.
        assertFalse(Host.top().findViewById(R.id.activity_withdraw_submit).isEnabled());
        int records = Host.server().transactions.size();
        click(R.id.activity_withdraw_submit);
        assertEquals("对不起,您目前没有可用于提现的金额.", ShadowToast.getTextOfLatestToast());

        JSONObject u = user(5);
        withdraw("5.00");
        // The page shows 5.00, but the server's balance is zeroed before submitting. The server
        // refuses, the toast reports an insufficient balance, and submit is disabled. No
        // transaction was added by either attempt.
        u.put("balance", 0.0);
        click(R.id.activity_withdraw_submit);
        Host.waitFor(() -> "账户余额不足,发起提现失败.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Host.top().findViewById(R.id.activity_withdraw_submit).isEnabled());
        assertEquals(records, Host.server().transactions.size());
    }
}
