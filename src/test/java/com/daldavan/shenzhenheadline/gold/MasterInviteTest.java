/*
 * Checks the master-binding, invite-code and daily-share pages, each opened in
 * FragmentContainerActivity by its title_type for logged-in user 1001. The binding test goes
 * through three refused codes, then binds code 666003 and reads the teacher and the gold back from
 * the test backend. The copy test clicks a row found through HomeGoldTest.withText and reads the
 * system clipboard.
 */
package com.daldavan.shenzhenheadline.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MasterInviteTest extends BackendCase {

    /**
     * title_type picks the page: 4 is the master binding, 8 the invite code and 2 the daily share,
     * as the tests below use them.
     */
    private static FragmentContainerActivity page(int titleType) throws Exception {
        configured();
        logIn();
        return Robolectric.buildActivity(FragmentContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class).putExtra("title_type", titleType)).setup().get();
    }

    /** My master binds a master by invite code after the owner is shown, credits the announced reward and shows him; empty, own and unknown codes are refused. */
    @Test
    public void anInviteCodeBindsItsOwnerAsMasterAndWrongCodesAreRefused() throws Exception {
        FragmentContainerActivity page = page(4);
        TextView code = page.findViewById(R.id.et_invite);
        page.findViewById(R.id.ctv_ok).performClick();
        assertEquals("请填写正确的邀请码!", toast());
        // 888888 is the logged-in user's own invite code.
        code.setText("888888");
        page.findViewById(R.id.ctv_ok).performClick();
        assertEquals("不可以自己拜自己为师父哦!", toast());
        code.setText("123456");
        page.findViewById(R.id.ctv_ok).performClick();
        // The unknown code's toast is awaited through until, while the first two toasts are read
        // at once.
        until(() -> toastIs("邀请码不存在"));

        // The gold is read before binding, so the reward can be checked as a difference.
        long gold = backend.findUser("userId", "1001").get("integral").getAsLong();
        code.setText("666003");
        page.findViewById(R.id.ctv_ok).performClick();
        // The owner dialog must be showing before OK can be pressed. Binding is checked only after
        // that confirmation.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog owner = ShadowDialog.getLatestDialog();
        assertEquals("微信友", ((TextView) owner.findViewById(R.id.tv_user_info)).getText().toString());
        owner.findViewById(R.id.tv_dialog_ok).performClick();
        until(() -> toastIs("绑定成功,恭喜获得10金币"));
        TextView name = page.findViewById(R.id.tv_master_name);
        until(() -> "微信友".equals(name.getText().toString()));
        assertEquals("666003", backend.findUser("userId", "1001").get("teacher").getAsString());
        // Binding adds exactly the 10 gold the toast announced.
        assertEquals(gold + 10, backend.findUser("userId", "1001").get("integral").getAsLong());
    }

    /** The invite code page copies the user's code to the clipboard. */
    @Test
    public void theInviteCodePageCopiesTheCode() throws Exception {
        FragmentContainerActivity page = page(8);
        RecyclerView list = page.findViewById(R.id.rv_simple);
        // The copy row sits in a RecyclerView and is found by its exact text.
        HomeGoldTest.withText(list, "点击复制邀请码 888888").performClick();
        assertEquals("邀请码复制成功", toast());
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds the bare code without its label.
        assertEquals("888888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** The daily share page shows its figures a moment after it opens. */
    @Test
    public void dailyShareShowsItsFigures() throws Exception {
        FragmentContainerActivity page = page(2);
        // The first figure is awaited, and once it shows, the other two are read directly.
        until(() -> texts(page.getWindow().getDecorView()).contains("今天还有2次分享奖励"));
        assertTrue(texts(page.getWindow().getDecorView()).contains("1个好友阅读"));
        assertTrue(texts(page.getWindow().getDecorView()).contains("获得40金币"));
    }
}
