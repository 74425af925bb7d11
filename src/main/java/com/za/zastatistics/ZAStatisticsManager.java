/*
 * Exposes the SDK's public tracking calls through one shared instance that forwards each call to
 * EventManager. Most calls re-fetch EventManager if the field is null and wrap the forward in a
 * try/catch that prints and swallows exceptions, so tracking failures stay inside the SDK;
 * setVisualManager and setNetMonitorSwitch have no such catch. pageStart and pageEnd consult
 * FragmentFilterUtil's shared static state, which initTabActivity fills, and drop page events for
 * a filtered activity. pageTabStart and pageTabEnd forward without that check.
 */
package com.za.zastatistics;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.za.deviceinfo.EventManager;
import com.za.util.Constant;
import com.za.util.EventUtil;
import com.za.util.FragmentFilterUtil;
import com.za.util.LogUtil;
import com.za.util.StringUtil;
import com.za.util.ZALog;

/**
 * 数据统计接口
 */
public class ZAStatisticsManager {
    private static final String TAG = "ZAStatisticsManager";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ZAStatisticsManager instance;
    private EventManager manager = null;

    private ZAStatisticsManager() {
        manager = EventManager.getInstance();
    }

    public static ZAStatisticsManager getInstance() {
        if (instance == null) {
            instance = new ZAStatisticsManager();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param userId      注册用户网站user_id
     * @param channelId   渠道号   如 ceshi
     * @param isLogEnable 设置Log输出开关，true为打开，false为关闭
     */
    public void init(Context context, String userId, String channelId, boolean isLogEnable) {
        // This flag is separate from the one that setLogSwitch changes through LogUtil.setDebug.
        EventUtil.IS_DEBUG = isLogEnable;
        manager = EventManager.getInstance();
        ZALog.i(TAG, "init:" + context+"---"+userId+"---"+channelId+"---"+isLogEnable+"---"+Constant.VERSION+"---3");
        manager.init(context, userId, channelId, isLogEnable);
    }

    /**
     * 修改手动化或者编译器自动化 fragment  开始统计
     */
    public void pageStart(Fragment fragment) {
        ZALog.i(TAG, "pageStart~" + fragment);
        // The unbraced if governs the whole if/else chain below. Only when isInitActivity() is
        // true is saveFragment checked, and the event passes only for that exact fragment.
        // saveFragment is then cleared, so while isInitActivity() stays true, later calls return
        // at the null check. When it is false, every call goes straight to zaPageStart.
        if (FragmentFilterUtil.isInitActivity())
            if (FragmentFilterUtil.saveFragment == null) {
                ZALog.i(TAG, "return 1");
                return;//只在需要初始化但没有使用pageend的初始化Activity的一个Fragment有效
            } else if (FragmentFilterUtil.saveFragment != fragment) {
                ZALog.i(TAG, "return 2");
                return;//只在需要初始化但没有使用pageend的初始化Activity的第一个Fragment有效
            } else {
                ZALog.d(TAG, "FragmentFilterUtil.isInitActivity() is true---" + FragmentFilterUtil.saveFragment);
                FragmentFilterUtil.saveFragment = null;
                //pageend过了就不需要重置saveFragment了，只在还没有pageend的时候无限再pagestart初始化过程有效
            }
        ZALog.d(TAG, "go:" + FragmentFilterUtil.isInnerActivity + "---" + FragmentFilterUtil.filterActivity + "---" + FragmentFilterUtil.currentFragment + "---" + FragmentFilterUtil.saveFragment);
        try {
            // Re-fetched in case the field is null; the same guard comes before each forward
            // below.
            if (manager == null) manager = EventManager.getInstance();
            manager.zaPageStart(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改手动化或者 编译器自动化 fragment  结束统计
     */
    public void pageEnd(Fragment fragment) {
        ZALog.v(TAG, "pageEnd~" + fragment);
        // Every end event is dropped while isInitActivity() is true, so inside that activity only
        // the one start allowed by pageStart is recorded.
        if (FragmentFilterUtil.isInitActivity()) {
            ZALog.i(TAG, "pageEnd return");
            return;//只在需要初始化Activity的pagestart初始化下有效
        }
        ZALog.d(TAG, "go2:" + FragmentFilterUtil.isInnerActivity + "---" + FragmentFilterUtil.filterActivity + "---" + FragmentFilterUtil.currentActivity);

        try {
            if (manager == null) manager = EventManager.getInstance();
            manager.zaPageEnd(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 只记录日志并确保manager已初始化
     */
    public void autoFragment(Fragment fragment) {
        ZALog.v(TAG, "autoFragment~" + fragment);
        try {
            if (manager == null) manager = EventManager.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册用户事件
     *
     * @param userId 网站userId
     */

    public void registUser(String userId) {
        try {
            if (manager == null) manager = EventManager.getInstance();
            manager.registUser(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录用户事件
     *
     * @param userId 网站userId
     */

    public void login(String userId) {
        try {
            if (manager == null) manager = EventManager.getInstance();
            manager.login(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录用户事件
     */

    public void logout() {
        try {
            if (manager == null) manager = EventManager.getInstance();
            manager.logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自定义事件统计
     */
    public void setCustomPoint(String tid) {
        try {
            if (manager == null) manager = EventManager.getInstance();
            manager.setCustomPoint(tid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 可视化设置开关
     */
    public void setVisualManager(boolean isOpen) {
        // Unlike the event wrappers, this forward has no try/catch, so an exception from
        // EventManager reaches the caller.
        ZALog.i(TAG, "isOpen:" + isOpen);
        if (manager == null) manager = EventManager.getInstance();
        manager.setVisualManager(isOpen);
    }


    /**
     * 是否监控网络开关
     */
    public void setNetMonitorSwitch(boolean isNetMonitor) {
        if (manager == null) manager = EventManager.getInstance();
        manager.setNetMonitorSwitch(isNetMonitor);
    }

    /**
     * 统计开关设置，目前只确保manager已初始化，参数未使用
     *
     * @param isVisualManager 是否有可视化
     * @param isAppRecord     是否统计app信息
     * @param isDevRecord     是否统计设备信息
     * @param isStatusRecord  是否统计设备状态
     */
    public void setStatisticsSwitch(boolean isVisualManager, boolean isAppRecord, boolean isDevRecord, boolean isStatusRecord) {
        if (manager == null) manager = EventManager.getInstance();
    }


    /**
     * Stores the activity and its fully qualified class name, such as com.example.MainActivity, in
     * FragmentFilterUtil's filter state; a null activity leaves the earlier filter in place.
     */
    public void initTabActivity(Activity activity) {
        if (activity != null) {
            FragmentFilterUtil.filterActivity = activity;
            String path = activity.getClass().getName();
            ZALog.i(TAG, "path:" + path);
            FragmentFilterUtil.FILTER_NAME = path;
        }
    }

    /**
     * Name-only variant: sets FILTER_NAME without touching filterActivity, and ignores any name
     * that StringUtil.isNull rejects.
     */
    public void initTabActivity(String name) {
        if (!StringUtil.isNull(name)) {
            FragmentFilterUtil.FILTER_NAME = name;
        }
    }


    /**
     * Skips the FragmentFilterUtil checks that pageStart applies, so each call reaches
     * zaPageStart.
     */
    public void pageTabStart(Fragment fragment) {
        ZALog.i(TAG, "pageTabStart~" + fragment);
        try {
            if (manager == null) manager = EventManager.getInstance();
            manager.zaPageStart(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Likewise skips the isInitActivity() check, so end events are recorded even where pageEnd
     * would drop them.
     */
    public void pageTabEnd(Fragment fragment) {
        ZALog.i(TAG, "pageTabEnd~" + fragment);
        try {
            if (manager == null) manager = EventManager.getInstance();
            manager.zaPageEnd(fragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置Log开关
     */
    public void setLogSwitch(boolean isEnable) {
        LogUtil.setDebug(isEnable);
    }

}
