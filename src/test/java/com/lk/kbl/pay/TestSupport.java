package com.lk.kbl.pay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lk.kbl.pay.activity.LoginActivity;
import com.lk.kbl.pay.async.AsyncHttpCilentUtil;
import com.lk.kbl.pay.golbal.Urls;

import com.loopj.android.http.AsyncHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.PayServer;

/** Shared by the tests: the server stand-in on a free port, log-in through LoginActivity, waiting on the main looper. */
public final class TestSupport {
    private static PayServer server;

    public static PayServer startServer() throws IOException {
        if (server == null) {
            server = PayServer.start(0);
        }
        Urls.ROOT_URL = server.url();
        settle();
        return server;
    }

    /**
     * Lets the requests that an earlier test left running end, and runs their answers now: they reach
     * the main looper that every test shares, and could otherwise finish this test's activities.
     */
    private static void settle() throws IOException {
        AsyncHttpClient client;
        try {
            Field field = AsyncHttpCilentUtil.class.getDeclaredField("mAsyncHttpClient");
            field.setAccessible(true);
            client = (AsyncHttpClient) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
        if (client != null) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) client.getThreadPool();
            idleUntil(() -> pool.getActiveCount() == 0, 30000);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Runs the main looper until the condition holds; false when the time runs out. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /** Waits for the screen that the activity opens next and checks that the activity ends; else fails with the message it shows. */
    public static Intent nextScreen(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no next screen; message: "
                + ((TextView) activity.findViewById(R.id.cashin_show_msg_text)).getText(), next);
        assertTrue(activity.isFinishing());
        return next;
    }

    /** Logs in as a person would and returns the log-in screen once its request is answered. */
    public static LoginActivity login(String mobile, String pwd) throws IOException {
        startServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_user_name)).setText(mobile);
        ((EditText) activity.findViewById(R.id.et_login_user_pwd)).setText(pwd);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        idleUntil(() -> activity.isFinishing() || ShadowToast.getLatestToast() != null, 10000);
        return activity;
    }
}
