/*
 * After a successful log-in, opens the notice screen and waits until its list holds the three
 * notices the server returns. It then checks the first row's title, date and message text, and
 * that back finishes the screen.
 */
package com.lk.kbl.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lk.kbl.pay.R;
import com.lk.kbl.pay.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    @Test
    public void listsTheServersNoticesAsPlainText() throws Exception {
        TestSupport.login("13800138000", "123456");
        NoticeActivity a = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertEquals("系统公告", ((TextView) a.findViewById(R.id.common_title_name)).getText().toString());
        ListView lv = a.findViewById(R.id.lv_notice);
        // The list fills only after the asynchronous request is answered, so the test polls the
        // adapter count while idling the main looper instead of reading it at once.
        assertTrue(TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 3, 10000));
        // Passing a null convertView makes the adapter build a fresh row, so its texts can be read
        // without laying out the ListView.
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("系统升级公告", ((TextView) first.findViewById(R.id.item_tv_notice_title)).getText().toString());
        assertEquals("2016-05-20", ((TextView) first.findViewById(R.id.item_tv_notice_time)).getText().toString());
        assertEquals("系统将于6月1日 00:00-02:00升级，期间暂停交易。",
                ((TextView) first.findViewById(R.id.item_tv_notice_msg)).getText().toString());
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }
}
