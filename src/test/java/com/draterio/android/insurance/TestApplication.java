package com.draterio.android.insurance;

import com.draterio.android.insurance.appbase.AppBaseApplication;
import com.draterio.stub.Backend;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/**
 * The Application Robolectric starts (robolectric.properties): the app's own, with SoLoader in
 * test mode (no native libraries here), Fresco started again with Java memory and decoders, and
 * the backend stand-in running on this machine.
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
        Fresco.shutDown();
        ImagePipelineConfig.Builder config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY);
        config.experiment().setNativeCodeDisabled(true);
        Fresco.initialize(this, config.build());
    }
}
