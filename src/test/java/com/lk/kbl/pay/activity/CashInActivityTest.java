/*
 * Drives the cash-in screen through its amount field and confirm button and checks two outcomes. A
 * positive amount is stored in the shared PosData in fen and opens a two-row reader chooser: row 0
 * starts the QPOS screen and row 1 the device-list screen, each with the swipe action. An empty or
 * zero amount only shows a toast. The helpers pass state only through PosData and Robolectric's
 * latest dialog, toast and started-activity records.
 */
package com.lk.kbl.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.activity.swing.qpos.SwingQposCardActivity;
import com.lk.kbl.pay.activity.swing.zxb.DeviceListActivity;
import com.lk.kbl.pay.beans.PosData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashInActivityTest {

    /**
     * Types the amount and taps confirm. It then idles the main looper so the work the click
     * posts, such as showing the chooser or the toast, has run before the caller checks anything.
     */
    private static CashInActivity enter(String amount) {
        CashInActivity a = Robolectric.buildActivity(CashInActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.cashin_amount_edit)).setText(amount);
        a.findViewById(R.id.cashin_confirm_btn).performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Picks reader row {@code which} in the chooser and returns the screen it starts. */
    private static Intent choose(CashInActivity a, int which) {
        // The chooser is taken as Robolectric's latest dialog, so this must be called right after
        // enter and before any other dialog shows. Exactly two rows are expected.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(which);
        ShadowLooper.idleMainLooper();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void amountGoesToPosDataInFenAndChooserStartsReaderToSwipe() {
        // PosData is one shared object, so clearing the amount first makes the check below prove
        // that this entry wrote it. For example, 12.34 becomes 1234 fen and 8 becomes 800.
        PosData.getPosData().setPayAmt(null);
        CashInActivity a = enter("12.34");
        assertEquals("1234", PosData.getPosData().getPayAmt());
        Intent qpos = choose(a, 0);
        assertEquals(SwingQposCardActivity.class.getName(), qpos.getComponent().getClassName());
        assertEquals("ACTION＿SWING", qpos.getStringExtra("action"));

        CashInActivity b = enter("8");
        assertEquals("800", PosData.getPosData().getPayAmt());
        Intent zxb = choose(b, 1);
        assertEquals(DeviceListActivity.class.getName(), zxb.getComponent().getClassName());
        assertEquals("ACTION＿SWING", zxb.getStringExtra("action"));
    }

    @Test
    public void emptyOrZeroAmountOnlyToasts() {
        for (String amount : new String[]{"", "0", "0.00"}) {
            // Presetting 999 lets each pass show that a refused amount leaves the stored amount
            // untouched, opens no chooser and starts no screen.
            PosData.getPosData().setPayAmt("999");
            CashInActivity a = enter(amount);
            assertEquals("请输入收款金额", ShadowToast.getTextOfLatestToast());
            assertNull(ShadowAlertDialog.getLatestDialog());
            assertEquals("999", PosData.getPosData().getPayAmt());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }
}
