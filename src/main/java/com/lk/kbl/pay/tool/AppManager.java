/*
 * Keeps a static stack of live activities so they can all be finished at once. Activities have to
 * add and remove themselves.
 */
package com.lk.kbl.pay.tool;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    public void finishAllActivity() {
        // Iterates over a copy because a finishing activity may call removeActivity and change the
        // stack during the loop.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        // Also drops entries for activities that never removed themselves.
        activityStack.clear();
    }

    /**
     * 退出应用: 结束所有Activity
     */
    public void AppExit(Context context) {
        finishAllActivity();
    }
}
