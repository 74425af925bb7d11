package com.minofen.appbasemodule.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for ActivityBase.checkPermission. Permissions already held are answered at
 * once; the others are asked for under a request code of this manager's own, and the answer from
 * onRequestPermissionsResult reaches the listener. Request codes it did not issue are left alone.
 */
public class PermissionsManager {
    private static final int REQUEST_CODE_BASE = 0x5A00;
    private static final int REQUEST_CODE_COUNT = 0x100;
    private static final PermissionsManager instance = new PermissionsManager();

    private final SparseArray<PermissionListener> pending = new SparseArray<PermissionListener>();
    private int nextRequest;

    private PermissionsManager() {
    }

    public static PermissionsManager getInstance() {
        return instance;
    }

    public void requestPermission(Activity activity, String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null)
                listener.permissionGranted();
            return;
        }
        int requestCode = REQUEST_CODE_BASE + nextRequest;
        nextRequest = (nextRequest + 1) % REQUEST_CODE_COUNT;
        pending.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (pending.indexOfKey(requestCode) < 0)
            return;
        PermissionListener listener = pending.get(requestCode);
        pending.remove(requestCode);
        if (listener == null)
            return;
        // An empty result (the request was cancelled) counts as a refusal.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted)
            listener.permissionGranted();
        else
            listener.permissionDenied();
    }

    /** No request of this manager goes through startActivityForResult, so other codes pass untouched. */
    public void handleOnActivityResult(Activity activity, int requestCode) {
    }
}
