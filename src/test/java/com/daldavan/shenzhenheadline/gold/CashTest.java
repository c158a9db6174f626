/*
 * Drives the gold-and-cash exchange page, the withdraw page and the income and spending lists
 * against the test backend. Each test seeds or reads user 1001's balances in that backend, clicks
 * the page's views, and compares the toasts and text views with what the backend then holds.
 * Amounts are kept in the backend as cents and gold and shown on screen as yuan. The checks
 * convert between them at 2000 gold a yuan.
 */
package com.daldavan.shenzhenheadline.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.IncomeDetailActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.SpendingDetailActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.WithDrawActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class CashTest extends BackendCase {

    /** The exchange page of user 1001 holding this gold and cash (cents). */
    private static FragmentContainerActivity convert(String gold, String cash) throws Exception {
        // The balances are written into the backend's user record as strings before login and
        // before the page is built, so they are in place when the page first asks for them.
        JsonObject user = backend.findUser("userId", "1001");
        user.addProperty("integral", gold);
        user.addProperty("cash", cash);
        configured();
        logIn();
        // title_type 7 selects the exchange page inside the container, and setup runs the activity
        // through create, start and resume.
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class).putExtra("title_type", 7)).setup().get();
        // The page is returned only once the gold count shows the seeded value, so no test reads
        // it before the backend's answer has been applied.
        until(() -> gold.equals(text(page, R.id.tv_convert_gold_count)));
        return page;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static List<String> shown(Activity page) {
        return texts(page.getWindow().getDecorView());
    }

    /** Gold goes to cash and cash to gold at 2000 gold a yuan; a wrong multiple and more than the balance are refused. */
    @Test
    public void exchangeTurnsGoldIntoCashAndBackAndRefusesMoreThanTheBalance() throws Exception {
        FragmentContainerActivity page = convert("1200", "3500");
        EditText amount = page.findViewById(R.id.et_convert_pre);
        amount.setText("30");
        page.findViewById(R.id.tv_convert_btn).performClick();
        // 30 is not a multiple of 20, so it is refused whatever the balance.
        assertEquals("请输入20的倍数!", toast());
        amount.setText("5000");
        page.findViewById(R.id.tv_convert_btn).performClick();
        // 5000 is a multiple of 20 but exceeds the 1200 gold held, so this refusal comes from the
        // balance check.
        assertEquals("账户金币不足!", toast());

        amount.setText("1000");
        // The preview follows the typed amount: 1000 gold at 2000 gold a yuan is 0.5 yuan.
        assertEquals("0.5", text(page, R.id.tv_convert_after));
        page.findViewById(R.id.tv_convert_btn).performClick();
        // After the exchange the gold is 1200 - 1000 = 200, and the cash is 3500 + 50 = 3550
        // cents, shown as 35.50.
        until(() -> "200".equals(text(page, R.id.tv_convert_gold_count)));
        assertEquals("35.50", text(page, R.id.tv_convert_left_money));
        assertEquals("3550", backend.findUser("userId", "1001").get("cash").getAsString());

        // Flipping the direction makes the amount a number of yuan of cash to turn into gold.
        page.findViewById(R.id.ctv_convert_type).performClick();
        amount.setText("1");
        assertEquals("2000", text(page, R.id.tv_convert_after));
        page.findViewById(R.id.tv_convert_btn).performClick();
        // 1 yuan buys 2000 gold, so gold becomes 200 + 2000 = 2200 and cash drops from 35.50 to
        // 34.50.
        until(() -> "2200".equals(text(page, R.id.tv_convert_gold_count)));
        assertEquals("34.50", text(page, R.id.tv_convert_left_money));
    }

    /** Withdrawing 80 yuan takes it from the cash; no choice, more than the cash and a master-only amount are refused. */
    @Test
    public void withdrawTakesTheCashAndRefusesWhatItMayNot() throws Exception {
        // 10000 cents is 100 yuan, which covers the 80-yuan choice but not the fourth one.
        FragmentContainerActivity page = convert("1200", "10000");
        page.findViewById(R.id.tv_convert_withdraw).performClick();
        WithDrawActivity withdraw = next(WithDrawActivity.class);
        LinearLayout amounts = withdraw.findViewById(R.id.rg_cash_group);
        withdraw.findViewById(R.id.ctv_withdraw).performClick();
        assertEquals("请选择提现的金额!", toast());
        // Choices are picked by their position in the group, and the fourth is more than the 100
        // yuan held.
        amounts.getChildAt(3).performClick();
        withdraw.findViewById(R.id.ctv_withdraw).performClick();
        assertEquals("账户余额不足!", toast());
        // The first choice is below 80 yuan, which this user may not withdraw.
        amounts.getChildAt(0).performClick();
        withdraw.findViewById(R.id.ctv_withdraw).performClick();
        assertEquals("不满80元的提现需要认证金牌师父!", toast());

        // The third choice is 80 yuan, so 100 - 80 leaves 20.00 on screen and 2000 cents in the
        // backend.
        amounts.getChildAt(2).performClick();
        withdraw.findViewById(R.id.ctv_withdraw).performClick();
        until(() -> withdraw.findViewById(R.id.ll_withdraw_success).getVisibility() == View.VISIBLE);
        assertTrue(text(withdraw, R.id.tv_left_cash).contains("20.00"));
        assertEquals("2000", backend.findUser("userId", "1001").get("cash").getAsString());
    }

    /** Income lists the gold and the cash income that exchanges wrote, and spending lists the cash spent. */
    @Test
    public void incomeAndSpendingListTheLogsTheExchangesWrote() throws Exception {
        configured();
        logIn();
        // Type 2 turns 100 cents (1 yuan) into 2000 gold, and type 1 turns 200 gold into 200 /
        // 2000 = 0.10 yuan, which gives the figures checked below.
        post("exchange", "{\"type\":2,\"amount\":100}");
        post("exchange", "{\"type\":1,\"amount\":200}");
        IncomeDetailActivity income = Robolectric.buildActivity(IncomeDetailActivity.class).setup().get();
        until(() -> shown(income).contains("零钱兑换") && shown(income).contains("兑换零钱"));
        assertTrue(shown(income).containsAll(List.of("2000金币", "-200金币")));

        // The cash tab lists cash income only, so the 0.10 yuan from gold shows there and the
        // cash-to-gold exchange does not.
        income.findViewById(R.id.tv_money_tab).performClick();
        until(() -> shown(income).contains("金币兑换"));
        assertTrue(shown(income).contains("0.10元"));
        assertFalse(shown(income).contains("兑换金币"));

        income.findViewById(R.id.tvRight).performClick();
        // The spending page holds the 1.00 yuan spent on gold.
        SpendingDetailActivity spending = next(SpendingDetailActivity.class);
        until(() -> shown(spending).contains("兑换金币"));
        assertTrue(shown(spending).contains("-1.00元"));
    }
}
