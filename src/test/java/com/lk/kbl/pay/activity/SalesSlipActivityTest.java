/*
 * Checks the sales-slip screen in two cases. Given a TradeBean whose signature picture path is
 * relative, it shows the title, stretches the image to its bounds and loads a bitmap with a real
 * size. With no data extra it still opens, shows the title and leaves the image empty.
 */
package com.lk.kbl.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.TestSupport;
import com.lk.kbl.pay.beans.TradeBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SalesSlipActivityTest {

    @Test
    public void showsSignatureImageFromServer() throws Exception {
        // startServer points Urls.ROOT_URL at the local PayServer before the screen is built. The
        // picture path set below is only the relative part /img/sign1.png.
        TestSupport.startServer();
        TradeBean bean = new TradeBean();
        bean.setPaySignPic("/img/sign1.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesSlipActivity.class).putExtra("data", bean);
        SalesSlipActivity a = Robolectric.buildActivity(SalesSlipActivity.class, intent).setup().get();
        assertEquals("签购单", ((TextView) a.findViewById(R.id.common_title_name)).getText().toString());
        ImageView image = a.findViewById(R.id.image);
        assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
        // The picture arrives asynchronously. Polling idles the main looper, which delivers the
        // download's result to the view.
        assertTrue("signature image loaded", TestSupport.idleUntil(() -> image.getDrawable() != null, 10000));
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        // A positive width shows that a decoded bitmap was set, not an empty drawable.
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void opensWithoutData() {
        // There are no extras at all, so the screen has to cope with a missing data bean without
        // finishing.
        SalesSlipActivity a = Robolectric.buildActivity(SalesSlipActivity.class).setup().get();
        assertFalse(a.isFinishing());
        assertEquals("签购单", ((TextView) a.findViewById(R.id.common_title_name)).getText().toString());
        assertNull(((ImageView) a.findViewById(R.id.image)).getDrawable());
    }
}
