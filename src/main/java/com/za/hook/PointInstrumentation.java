/*
 * Wraps the app's activity lifecycle once installed by HookUtil.attachContext, and runs each
 * framework step before its own work. A create hooks the activity's views and may switch on visual
 * mode from the launch intent's scheme. A start reports a page view and, after a trip to the
 * background, an app-foreground event. A resume reports the time since the latest create or
 * restart. A stop reports going to the background when the process no longer holds foreground
 * importance. The app state lives in EventUtil.RUNNING_STATE and is shared with the rest of the
 * code.
 */
package com.za.hook;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.za.deviceinfo.EventManager;
import com.za.logic.ZAVisualManager;
import com.za.util.Constant;
import com.za.util.EventUtil;
import com.za.util.FragmentFilterUtil;
import com.za.util.HttpDevUtil;
import com.za.util.LogUtil;
import com.za.util.StringUtil;
import com.za.util.ZALog;

import java.util.List;

public class PointInstrumentation extends Instrumentation {

    private static final String TAG = "PointInstrumentation";
    /**
     * Values written into EventUtil.RUNNING_STATE; until the first stop reports BACKGROUND, every
     * start takes the plain page-event branch.
     */
    private static final int FOREGROUND = 1;
    private static final int BACKGROUND = 2;

    private Instrumentation mBase;
    private HookUtil hookUtil = HookUtil.getInstance();
    private EventManager manager = null;
    /**
     * The last page reported from a start. It is compared on return from the background and sent
     * with the resume duration. It stays null until the first start's upload succeeds.
     */
    private String pageId = null;
    /**
     * Set on every create and restart, across all activities. Resume reports the time elapsed
     * since the latest create or restart.
     */
    private long willAppearTime = 0;

    public PointInstrumentation(Instrumentation base) {
        mBase = base;
        manager = EventManager.getInstance();
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle arguments) {
        super.callActivityOnCreate(activity, arguments);
        ZALog.d(TAG,"callActivityOnCreate~");

        // Stamped before the null check and before hooking, so hooking time counts toward the
        // resume duration.
        willAppearTime = System.currentTimeMillis();

        if (activity == null) {
            return;
        }

        hookUtil.attachActivity(activity);

        // Once visual mode is on it stays on, so later intents are not inspected.
        if (EventUtil.OPEN_VISUAL) {
            return;
        }

        try {
            Intent intent = activity.getIntent();
            if (intent != null) {
                Log.i(TAG,"intent:" + intent);

                String scheme = intent.getScheme();

                // The scheme only needs to contain VISUAL_ACTION, not equal it.
                if (StringUtil.isNull(scheme)
                        || !scheme.contains(Constant.VISUAL_ACTION)) {
                    Log.i(TAG,"scheme == null");
                } else {
                    EventUtil.OPEN_VISUAL = true;

                    Log.i(TAG,"scheme:" + scheme);
                }
            } else {
                Log.i(TAG,"intent == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callActivityOnRestart(Activity activity) {
        super.callActivityOnRestart(activity);
        willAppearTime = System.currentTimeMillis();
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        ZALog.d(TAG,"callActivityOnStart~");

        // The first start after going to the background reports the app returning to the
        // foreground, and a page view only when it returns into another activity than the last.
        if (EventUtil.RUNNING_STATE == BACKGROUND) {
            ZALog.e(TAG,"setAppState(FOREGROUND)");
            setAppState(FOREGROUND);
            if (!(activity.getPackageName() + "." + activity.getLocalClassName()).equals(pageId)) {
                uploadPageEvent(activity,Constant.ACTIVITY_START);
            }
        } else {
            uploadPageEvent(activity,Constant.ACTIVITY_START);
        }


        try {
            if (EventUtil.OPEN_VISUAL) {
                ZAVisualManager.getInstnace().init(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ZALog.i(TAG, "FragmentFilterUtil.FILTER_NAME.equals(activity.getClass().getName()):" + FragmentFilterUtil.FILTER_NAME.equals(activity.getClass().getName()) + "---" + FragmentFilterUtil.FILTER_NAME);
        // Records the activity whose class name matches the filter name. currentActivity below is
        // updated on every start.
        if (FragmentFilterUtil.FILTER_NAME.equals(activity.getClass().getName())) {
            FragmentFilterUtil.isInnerActivity = true;
            FragmentFilterUtil.filterActivity = activity;
            ZALog.i(TAG, "FragmentFilterUtil.isInnerActivity:" + FragmentFilterUtil.isInnerActivity);
        }

        FragmentFilterUtil.currentActivity = activity;
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        ZALog.d(TAG,"callActivityOnResume~");

        try {
            // Example: created at 1000 ms and resumed at 1350 ms gives a duration of 350. An
            // activity shown again is measured from its restart.
            long duration = System.currentTimeMillis() - willAppearTime;
            // pageId here is the one set by the latest start's upload, which is normally this
            // activity's.
            EventManager.getInstance().setActivityData(duration,pageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);
        ZALog.d(TAG,"callActivityOnStop~");

        try {
            // Checked after the framework stop. If no process of ours has foreground importance,
            // the background event is sent and the HTTP helper and log file are shut.
            if (!isForeground()) {
                setAppState(BACKGROUND);
                HttpDevUtil.close();
                LogUtil.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadPageEvent(Activity activity,int state) {
        try {
            // localClassName is relative to the package, so package com.example with activity
            // ui.MainActivity gives com.example.ui.MainActivity.
            pageId = activity.getPackageName() + "." + activity.getLocalClassName();
            ZALog.i(TAG,"pageId:" + pageId);

            PackageManager packageManager = activity.getPackageManager();

            ActivityInfo info = packageManager.getActivityInfo(activity.getComponentName(),0);
            ZALog.d(TAG,"ActivityInfo:" + info.name + "---" + info.loadLabel(packageManager));

            manager.uploadAutoPointPage(pageId,Constant.EVENT_PAGE,state,info.loadLabel(packageManager).toString());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setAppState(int state) {
        switch (state) {
            case FOREGROUND:
                EventUtil.RUNNING_STATE = FOREGROUND;
                manager.uploadAutoPointApp(Constant.EVENT_APP_FOREGROUND);
                break;
            case BACKGROUND:
                EventUtil.RUNNING_STATE = BACKGROUND;
                manager.uploadAutoPointApp(Constant.EVENT_APP_BACKGROUND);
                break;
        }
    }

    /**
     * Finds this process by name among the running processes. Only foreground importance counts,
     * and the search stops at the first name match.
     */
    private boolean isForeground(){
        ActivityManager am =(ActivityManager)manager.getContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            if (appProcess.processName.equals(manager.getContext().getApplicationInfo().processName)) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    ZALog.d(TAG, "running in foreground");
                    return true;
                }
                break;
            }
        }

        ZALog.d(TAG, "running in background");
        return false;
    }

}
