package com.minofen.appbasemodule.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The activities that are alive (ActivityBase adds itself in onCreate and leaves in onDestroy). */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    private final List<Activity> activityStack = new ArrayList<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getAppManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activityStack.contains(activity))
            activityStack.add(activity);
    }

    /** Removes the activity and finishes it unless it is finishing already or being recreated. */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null)
            return;
        activityStack.remove(activity);
        if (!activity.isFinishing() && !activity.isChangingConfigurations())
            activity.finish();
    }

    /** Finishes every live activity of that class. */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity.getClass().equals(cls))
                finishActivity(activity);
        }
    }
}
