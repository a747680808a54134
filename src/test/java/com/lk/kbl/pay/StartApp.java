/*
 * Robolectric run that starts the test server, launches the activity the manifest marks as
 * launcher, prints its visible texts and saves a 480x800 PNG of it. When kbl.login holds exactly
 * mobile/password, it also logs in through TestSupport. It then builds, prints and draws the
 * activity that the login starts.
 */
package com.lk.kbl.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: the server stand-in, then the manifest's launcher activity, its texts printed and its
 * picture written to target/screen.png. With -Dkbl.login=mobile/password it also logs in and shows the next screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + TestSupport.startServer().url());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher comes from the package manager's launch intent, so the run follows whatever
        // the manifest declares.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        show(activity, "target/screen.png");
        // An unset property splits into one empty part, and a password containing '/' gives more
        // than two parts, so both cases skip the login.
        String[] login = System.getProperty("kbl.login", "").split("/");
        if (login.length == 2) {
            Intent next = shadowOf(TestSupport.login(login[0], login[1])).getNextStartedActivity();
            // No started activity means the login was refused, and the latest toast shows the
            // reason.
            if (next == null) {
                System.out.println("log-in refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                return;
            }
            Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            // The condition is always false, so the 3000 argument alone decides how long this
            // waits before drawing.
            TestSupport.idleUntil(() -> false, 3000);
            show(home, "target/screen-next.png");
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(root);
        // A fixed 480x800 size with EXACTLY specs gives the same layout on every run. NATIVE
        // graphics mode makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
    }

    private static void print(View view) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty EditText prints its hint in brackets, such as "[Password]", so blank input
            // fields still appear in the output.
            CharSequence text = tv.getText().length() == 0 && view instanceof EditText ? "[" + tv.getHint() + "]" : tv.getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
