package com.draterio.android.insurance;

import com.draterio.android.insurance.appbase.AppBaseApplication;
import com.draterio.stub.Backend;
import com.facebook.soloader.SoLoader;

/**
 * The Application Robolectric starts (robolectric.properties): the app's own, with SoLoader in
 * test mode (no native libraries here) and the backend stand-in running on this machine.
 */
public class TestApplication extends AppBaseApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        Backend.ensureStarted();
        super.onCreate();
    }
}
