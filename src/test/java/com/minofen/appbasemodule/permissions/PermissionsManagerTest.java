/*
 * Drives ActivityBase.checkPermission on a fresh ShellActivity and records each listener answer as
 * a string, so their order is compared in one assertion. When every permission is already granted,
 * the listener is called at once and no request is made. Otherwise only the missing permissions
 * are requested. The answer arrives when the test feeds that request back through
 * onRequestPermissionsResult, using the request code the activity chose.
 */
package com.minofen.appbasemodule.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.minofen.appbasemodule.ui.ActivityBaseTest.ShellActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** J17: ActivityBase.checkPermission through the PermissionsManager. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};

    private ShellActivity activity;
    private final List<String> answers = new ArrayList<>();
    /**
     * Shared by both tests; each call appends "granted" or "denied" to answers.
     */
    private final PermissionListener listener = new PermissionListener() {
        @Override
        public void permissionGranted() {
            answers.add("granted");
        }

        @Override
        public void permissionDenied() {
            answers.add("denied");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ShellActivity.class).setup().get();
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void heldPermissionsAnswerAtOnce() {
        shadowOf(app()).grantPermissions(PERMS);
        activity.checkPermission(PERMS, listener);
        assertEquals("[granted]", answers.toString());
        // No runtime request was started, since nothing was missing.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionIsAskedForAndItsAnswerReachesTheListener() {
        shadowOf(app()).grantPermissions(PERMS[0]);
        shadowOf(app()).denyPermissions(PERMS[1]);
        // Two rounds on the same activity: the granted answer must lead to permissionGranted and
        // the denied one to permissionDenied, in that order.
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            activity.checkPermission(PERMS, listener);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // READ_PHONE_STATE is already held, so only CAMERA is in the request.
            assertArrayEquals(new String[]{PERMS[1]}, request.requestedPermissions);
            // Handing back the activity's own request code is what routes the answer to the
            // listener.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{answer});
        }
        assertEquals("[granted, denied]", answers.toString());
    }
}
