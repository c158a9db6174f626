/*
 * Robolectric tests of the event detail screen: collecting and uncollecting an event with the
 * star, and the simple sign-up dialog with its phone checks and a repeated join. open builds
 * ActiveDetailActivity from a link to the backend's activeshow.php page for an id. It waits until
 * the join bar reads 立即报名, which marks that the detail has loaded. SignUpFormTest also opens
 * events through it.
 */
package com.daldavan.shenzhenheadline.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.ActiveDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class EventDetailTest extends BackendCase {

    /** The detail of an event as a list or banner opens it, its join bar shown once the detail is in. */
    static ActiveDetailActivity open(String id) {
        // The event id travels as the id query parameter of a link on backend.url(), and
        // fromActivity is set to 免费.
        ActiveDetailActivity detail = Robolectric.buildActivity(ActiveDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActiveDetailActivity.class)
                        .putExtra("link", backend.url() + "/new/activeshow.php?id=" + id).putExtra("fromActivity", "免费")).setup().get();
        TextView join = detail.findViewById(R.id.active_btnJoin);
        until(() -> "立即报名".equals(join.getText().toString()));
        return detail;
    }


    /** The detail shows the sign-up open and collects the event with the star, then uncollects it. */
    @Test
    public void detailShowsSignUpOpenAndTheStarCollectsTheEvent() throws Exception {
        logIn();
        ActiveDetailActivity detail = open("202");
        // One star button toggles the state. The first click collects 202 and the second removes
        // it, and each time the backend's collects list is checked.
        detail.findViewById(R.id.ivActionRightOne).performClick();
        until(() -> toastIs("收藏成功！"));
        assertTrue(backend.list("collects").toString().contains("\"infoId\":\"202\""));

        detail.findViewById(R.id.ivActionRightOne).performClick();
        until(() -> toastIs("取消收藏！"));
        assertFalse(backend.list("collects").toString().contains("\"infoId\":\"202\""));
    }

    /** The simple sign-up dialog checks the phone, joins once, and answers a second join as the stand-in does. */
    @Test
    public void simpleSignUpChecksThePhoneAndJoinsOnce() throws Exception {
        logIn();
        ActiveDetailActivity detail = open("201");
        detail.findViewById(R.id.rl_join_active).performClick();
        // Event 201 opens a dialog rather than a form. Its phone field is waited on until it is
        // prefilled with the logged-in user's 13800000001.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText phone = dialog.findViewById(R.id.etPhone);
        until(() -> "13800000001".equals(phone.getText().toString()));

        phone.setText("");
        dialog.findViewById(R.id.btn_dialog_submit).performClick();
        // The empty phone and the short one are refused at once, with no wait. 1390000 has 7
        // digits where 11 are required.
        assertEquals("请输入电话号码", toast());
        phone.setText("1390000");
        dialog.findViewById(R.id.btn_dialog_submit).performClick();
        assertEquals("请输入正确的11位电话号码", toast());

        phone.setText("13900000009");
        ((EditText) dialog.findViewById(R.id.etMail)).setText("me@example.com");
        dialog.findViewById(R.id.btn_dialog_submit).performClick();
        until(() -> toastIs("报名成功"));
        // The join is stored with the phone typed into the dialog, 13900000009, not the account's
        // own number.
        assertTrue(backend.list("joins").toString().contains("\"mobile\":\"13900000009\""));

        detail.findViewById(R.id.rl_join_active).performClick();
        // The submit click goes to the dialog object from the first join. The refusal comes from
        // the backend's answer, which is why the check waits.
        dialog.findViewById(R.id.btn_dialog_submit).performClick();
        until(() -> toastIs("您已经报过名了"));
    }
}
