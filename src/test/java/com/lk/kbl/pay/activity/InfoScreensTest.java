/*
 * Opens two static information screens through one helper. For each, it checks that the shared
 * title view shows the expected name, that the body view shows exactly the given string resource,
 * and that the back button finishes the screen.
 */
package com.lk.kbl.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lk.kbl.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** User instructions and the real-name authentication process: title, text, back finishes. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    private static void check(Class<? extends Activity> screen, String title, int textId, int stringId) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        assertEquals(title, ((TextView) a.findViewById(R.id.common_title_name)).getText().toString());
        String text = ((TextView) a.findViewById(textId)).getText().toString();
        assertEquals(a.getString(stringId), text);
        // An empty or near-empty resource would still equal itself in the check above, so the
        // length check makes such text fail.
        assertTrue(text.length() > 20);
        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void userInstructions() {
        check(UserInstructionsActivity.class, "用户须知", R.id.protocol_content_text, R.string.instruction_booklet);
    }

    @Test
    public void realNameAuthenticationProcess() {
        check(RealNameAuthenticationProcess.class, "认证流程", R.id.real_name_authentication_process, R.string.certificateTip0);
    }
}
