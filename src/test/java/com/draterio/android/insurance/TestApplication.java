package com.draterio.android.insurance;

import com.draterio.android.insurance.appbase.AppBaseApplication;
import com.draterio.stub.Backend;
import com.facebook.soloader.SoLoader;

/**
 * The Application Robolectric starts (robolectric.properties): the app's own, with SoLoader in
 * test mode (no native libraries here) and the backend stand-in running on this machine.
 * FileProvider caches its roots statically, and each test has other folders: the cache is emptied.
 */
public class TestApplication extends AppBaseApplication {
    @Override
    public void onCreate() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SoLoader.setInTestMode();
        Backend.ensureStarted();
        super.onCreate();
    }
}
