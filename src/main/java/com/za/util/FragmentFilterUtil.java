/*
 * Shared static slots for the current and filter activities and fragments, read by isInitActivity.
 */
package com.za.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class FragmentFilterUtil {
    public static String FILTER_NAME = "com.minofen.iyunbao.MainActivity";
    public static boolean isInnerActivity;
    public static Activity currentActivity;
    public static Fragment currentFragment;
    public static Fragment saveFragment;
    private static final String TAG = "FragmentFilterUtil";
    public static Activity filterActivity;
    /**
     * 初始化activity
     * @return
     */
    public static boolean isInitActivity(){
        ZALog.d(TAG,"isInitActivity:"+isInnerActivity+"---"+(filterActivity==currentActivity)+"---"+filterActivity);
        // Compares with ==, so only the very same Activity object counts, and only while
        // isInnerActivity is set.
        return isInnerActivity&&filterActivity==currentActivity;
    }


}
