/*
 * Checks the recruiting screens of logged-in user 1001 against the test backend. They cover the
 * totals and banner, the invite code as a QR image, the disciple list, the inactive-disciple list,
 * the gold-master progress and binding a master from a scanned code. Every test starts from
 * recruit(), clicks one entry and takes the activity it starts through next. Ticker values are
 * read through the ticker's private text field, not from a TextView. The QR image is decoded back
 * with ZXing to check what it encodes.
 */
package com.daldavan.shenzhenheadline.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.BackendCase;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.WakeUpDisciplesActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.QRCodeActivity;
import com.daldavan.shenzhenheadline.utils.widget.ticker.TickerView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

public class DisciplesTest extends BackendCase {

    /** The recruit screen of the logged-in user, as the profile opens it. */
    private static FragmentContainerActivity recruit() throws Exception {
        configured();
        logIn();
        // Built without extras, the container opens the recruit screen.
        return Robolectric.buildActivity(FragmentContainerActivity.class).setup().get();
    }

    private static String ticker(Activity page, int id) {
        // Reads TickerView's private text field by reflection. A missing or inaccessible field
        // fails the test with an AssertionError instead of a checked exception.
        try {
            Field text = TickerView.class.getDeclaredField("text");
            text.setAccessible(true);
            return (String) text.get(page.findViewById(id));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> shown(Activity page) {
        return texts(page.getWindow().getDecorView());
    }

    /** The recruit screen shows the totals and the banner; its QR screen shows the invite code as a QR image. */
    @Test
    public void recruitShowsTotalsAndBannerAndTheInviteCodeAsQr() throws Exception {
        FragmentContainerActivity page = recruit();
        // Both the disciple count and the banner must be in place before the rest of the screen is
        // checked.
        until(() -> "2个".equals(ticker(page, R.id.tick_disciples_count)) && shown(page).contains("收徒赚零钱"));
        // The contribution ticker shows yuan with two decimals.
        assertEquals("2.00元", ticker(page, R.id.tick_make_gold));
        assertTrue(shown(page).contains("我的邀请码 888888"));

        page.findViewById(R.id.tv_receive_disciple).performClick();
        QRCodeActivity qr = next(QRCodeActivity.class);
        // The link text is the bare code followed by a copy hint.
        assertEquals("888888   （点击复制）", ((TextView) qr.findViewById(R.id.tv_link)).getText().toString());
        // The bitmap is copied into an ARGB pixel array row by row, with the image width as the
        // stride, which is the form RGBLuminanceSource takes.
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        // The decoded payload is the invite code 888888 after a fixed prefix, the same form the
        // scan test feeds in.
        assertEquals("sztt888888", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText());
    }

    /** My disciples lists both disciples with their count and contribution. */
    @Test
    public void myDisciplesListsThemWithTheTotals() throws Exception {
        FragmentContainerActivity page = recruit();
        page.findViewById(R.id.ll_disciples).performClick();
        FragmentContainerActivity mine = next(FragmentContainerActivity.class);
        // the list and the totals come in two answers
        until(() -> shown(mine).contains("小南") && shown(mine).contains("阿福")
                && "2".equals(((TextView) mine.findViewById(R.id.tv_disciple_count)).getText().toString()));
        // The 2.00 contribution matches the recruit screen's ticker.
        assertEquals("2.00", ((TextView) mine.findViewById(R.id.tv_make_money_count)).getText().toString());
    }

    /** Wake up lists only the disciple inactive for more than three days. */
    @Test
    public void wakeUpListsTheDisciplesInactiveForMoreThanThreeDays() throws Exception {
        FragmentContainerActivity page = recruit();
        page.findViewById(R.id.ll_wake_up_disciple).performClick();
        WakeUpDisciplesActivity wake = next(WakeUpDisciplesActivity.class);
        until(() -> shown(wake).contains("阿福"));
        // Only one of the two disciples has been inactive long enough, so the other must be
        // absent.
        assertFalse(shown(wake).contains("小南"));
    }

    /** Gold master shows how many disciples are still missing of eight. */
    @Test
    public void goldMasterShowsTheDisciplesStillMissing() throws Exception {
        FragmentContainerActivity page = recruit();
        page.findViewById(R.id.ll_gold_master).performClick();
        FragmentContainerActivity master = next(FragmentContainerActivity.class);
        TextView missing = master.findViewById(R.id.tv_current_disciples);
        // Whitespace is stripped so that spacing and line breaks in the view do not matter. Eight
        // needed minus the 2 disciples leaves 6.
        until(() -> missing.getText().toString().replaceAll("\\s", "").equals("认定仅差6个"));
    }

    /** A scanned master's QR code opens the master page, which binds that master and then shows him. */
    @Test
    public void aScannedQrCodeBindsItsOwnerAsMaster() throws Exception {
        FragmentContainerActivity page = recruit();
        page.findViewById(R.id.tv_receive_disciple).performClick();
        QRCodeActivity qr = next(QRCodeActivity.class);
        // The right-hand action on the QR screen starts a scanner for a result. The test takes
        // that request and answers it itself.
        qr.findViewById(R.id.ivActionRightTwo).performClick();
        Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
        // The scan result carries code 666003 after the same prefix as the QR payload, and it
        // opens the master page.
        shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "sztt666003"));
        FragmentContainerActivity mentoring = next(FragmentContainerActivity.class);
        // The master page first shows the code's owner in a dialog, and the binding is only
        // checked after its OK is pressed.
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog owner = ShadowDialog.getLatestDialog();
        assertEquals("微信友", ((TextView) owner.findViewById(R.id.tv_user_info)).getText().toString());
        owner.findViewById(R.id.tv_dialog_ok).performClick();
        TextView name = mentoring.findViewById(R.id.tv_master_name);
        until(() -> "微信友".equals(name.getText().toString()));
        // The backend now records 666003 as user 1001's teacher.
        assertEquals("666003", backend.findUser("userId", "1001").get("teacher").getAsString());
    }
}
