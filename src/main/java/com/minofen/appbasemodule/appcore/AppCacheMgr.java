package com.minofen.appbasemodule.appcore;

import java.io.File;

/**
 * Running total of the bytes of the files the app has cached (downloads add to it from their
 * worker threads).
 */
public class AppCacheMgr {
    public static final AppCacheMgr instance = new AppCacheMgr();
    private long cacheFileSize;

    private AppCacheMgr() {
    }

    public synchronized void appendCacheFileSize(File file) {
        if (file != null && file.isFile())
            cacheFileSize += file.length();
    }

    public synchronized long getCacheFileSize() {
        return cacheFileSize;
    }
}
