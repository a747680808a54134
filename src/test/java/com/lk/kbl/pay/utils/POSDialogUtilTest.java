/*
 * Shows the reader-choice popup over a plain Activity and taps each of its five reader views. It
 * checks that the listener received their ids in tap order. It then shows the popup a second time
 * and checks that the same window still accepts touches. The popup is looked up through the shadow
 * of MApplication.mApplicationContext.
 */
package com.lk.kbl.pay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.golbal.MApplication;
import com.lk.kbl.pay.interfac.PosDialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class POSDialogUtilTest {

    @Test
    public void popupHandsReaderClicksToItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicked = new ArrayList<Integer>();
        POSDialogUtil.showDialog(activity, new PosDialogInterface() {
            @Override
            public void onClick(View v) {
                clicked.add(v.getId());
            }
        });
        // The latest popup is read from the application context's shadow, where showDialog's popup
        // is expected to be registered.
        PopupWindow popup = shadowOf(MApplication.mApplicationContext).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        int[] readers = {R.id.pos1, R.id.pos2, R.id.pos3, R.id.pos4, R.id.pos5};
        for (int id : readers) {
            popup.getContentView().findViewById(id).performClick();
        }
        // Each tap reaches the listener exactly once, and in the order tapped.
        assertEquals(5, clicked.size());
        for (int i = 0; i < readers.length; i++) {
            assertEquals(readers[i], (int) clicked.get(i));
        }
        POSDialogUtil.dismissDialog();

        // shown again, the popup still takes taps
        POSDialogUtil.showDialog(activity, v -> { });
        // The first popup object is checked again, so showDialog is expected to reuse it.
        assertTrue(popup.isShowing());
        // A zero result of the mask means FLAG_NOT_TOUCHABLE is clear on the popup's window.
        assertEquals(0, window(popup).flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        POSDialogUtil.dismissDialog();
    }

    private static WindowManager.LayoutParams window(PopupWindow popup) {
        // The content's root view carries the popup window's layout params.
        return (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
    }
}
