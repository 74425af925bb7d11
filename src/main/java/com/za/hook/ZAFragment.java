/*
 * Wraps a support Fragment so its start and stop are forwarded and reported. Each lifecycle call
 * first runs this fragment's own framework step, then the wrapped fragment's method, then uploads
 * a page event keyed by the wrapped class name. isHook turns true after the first upload that does
 * not throw.
 */
package com.za.hook;

import android.support.v4.app.Fragment;

import com.za.deviceinfo.EventManager;
import com.za.util.Constant;
import com.za.util.ZALog;

import java.lang.reflect.Method;

public class ZAFragment extends Fragment {

    private static final String TAG = "ZAFragment";
    private Fragment mBase = null;

    private HookUtil hookUtil = HookUtil.getInstance();
    private EventManager manager = null;
    private String pageId = null;
    public boolean isHook = false;

    public ZAFragment() {
        this(null);
    }

    public ZAFragment(Fragment fragment) {
        mBase = fragment;
        manager = EventManager.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // invoke dispatches virtually, so a subclass override of onStart on the wrapped
            // fragment runs. A failure is only printed, and the page event is still sent.
            Method method = Fragment.class.getDeclaredMethod("onStart");
            method.setAccessible(true);
            method.invoke(mBase);
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadPageEvent(Constant.FRAGMENT_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        try {

            Method method = Fragment.class.getDeclaredMethod("onStop");
            method.setAccessible(true);
            method.invoke(mBase);
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadPageEvent(Constant.FRAGMENT_STOP);
    }

    private void uploadPageEvent(int state) {
        try {

            // The wrapped fragment's class name; a wrapper the system made again wraps none.
            pageId = (mBase == null ? this : mBase).getClass().getName();
            ZALog.d(TAG, pageId);
            manager.uploadAutoPointPage(pageId, Constant.EVENT_PAGE, state, null);
            // Left false if the upload throws.
            isHook = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
