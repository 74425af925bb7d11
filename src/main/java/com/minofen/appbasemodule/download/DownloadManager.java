/*
 * Downloads files by URL into the APK cache directory, one background thread per request, and
 * reports the outcome on the main thread. startDownload records each in-flight request in
 * mMemoryCache keyed by URL, so a second request for the same URL only swaps in its listener. The
 * worker thread's download removes any old file, streams the response to disk while reporting
 * progress, and posts a done or fail message. mHandler then drops the URL from the map and calls
 * onDownloadCompleted. isFileExist and getFileName derive the same local path from the URL's last
 * segment.
 */
package com.minofen.appbasemodule.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.minofen.appbasemodule.appcore.AppCacheMgr;
import com.minofen.appbasemodule.appcore.AppEnv;
import com.minofen.appbasemodule.utils.ZALog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class DownloadManager {
    /**
     * URLs currently downloading; entries are added in startDownload and removed only by mHandler
     * on the main thread once the done or fail message is handled.
     */
    private Map<String,DownloadItem> mMemoryCache = new HashMap<String, DownloadItem>();
    private static DownloadManager instance = null;
    /**
     * Target directory, refreshed from AppEnv on each getInstance call and read when a download
     * starts.
     */
    static private String apkDir = "" ;

    public static final int MESSAGE_DOWNLOAD_DONE = 1000;

    public static final int MESSAGE_DOWNLOAD_FAIL = 1001;

    private Map<DownloadItem, DataDownLoadListener> callbackQueue = new HashMap<>();


    public interface DataDownLoadListener {
        void notifyProgress(int percent);
        void onDownloadCompleted(String url,boolean success,String filename,Object data);
    }

    /**
     * Runs on the main looper, so onDownloadCompleted is called on the main thread even though
     * progress callbacks are not. The listener is read from the item at this point, so it is
     * whichever one startDownload set last.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            DownloadItem item = (DownloadItem) msg.obj;
            switch (msg.what) {
                case MESSAGE_DOWNLOAD_DONE:
                    String filename = msg.getData().getString("filename");
                    // Bundle getLong gives 0 when no size was put, as in the done path that skips
                    // the transfer; the long is boxed into the Object data argument.
                    long filesize = msg.getData().getLong("filesize");
                    if (mMemoryCache.containsKey(item.url)) {
                        mMemoryCache.remove(item.url);

                    }
                    item.listener.onDownloadCompleted(item.url,true, filename,filesize);
                    break;

                case MESSAGE_DOWNLOAD_FAIL:
                    if (mMemoryCache.containsKey(item.url)) {
                        mMemoryCache.remove(item.url);

                    }
                    item.listener.onDownloadCompleted(item.url,false, "",null);
                    break;
            }
        }
    };

    private DownloadManager() {
    }

    /**
     * The context is unused; each call re-reads the cache directory, and the instance is created
     * lazily on the first call.
     */
    static public DownloadManager getInstance(Context context) {
        apkDir= AppEnv.instance.getApkCacheDir();
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Returns 2 when a new download thread starts and 1 when the URL is already downloading. size
     * is stored as given and is compared in download against the existing file's size in whole
     * mebibytes.
     */
    public int startDownload(String url, long size,DataDownLoadListener l){
        if(!mMemoryCache.containsKey(url)) {
            DownloadItem item = new DownloadItem();
            item.url = url;
            item.listener = l;
            item.size = size;
            mMemoryCache.put(url, item);
            new Thread(new DownRunnable(item)).start();
            return 2;
        }else{
            DownloadItem item =mMemoryCache.get(url);
            // Replacing the listener redirects later progress and completion callbacks for the
            // running download to the newest caller; the earlier listener is not told.
            item.listener = l;

            ZALog.d("Download is downloading");
            return 1;
        }
    }

    private void download(final DownloadItem item) {

        String url = item.url;
        // The name keeps its leading slash, so a URL ending in /a/app.apk yields /app.apk,
        // appended directly to apkDir.
        String filename = url.substring(url.lastIndexOf("/"), url.length());
        String filePath = apkDir + filename;
        File dir=new File(apkDir);

        if(dir.exists()){
            ZALog.d("Download FilePath1 dir"+filePath);
        }else{
            dir.mkdirs();

            ZALog.d("Download FilePath1 dir not exit");
        }
        OutputStream output = null;
        File file = new File(filePath);
        ZALog.d("Download FilePath2"+filePath);
        // Existing size in whole mebibytes, truncated: 5,500,000 bytes gives 5, and with item.size
        // 7 the check 5 < 6 deletes the file. A missing file has length 0.
        long oldsize=file.length()/(1024 * 1024);

        if(oldsize <item.size-1) {
            file.delete();
            ZALog.d("Download broken file"+filePath+"old size = "+oldsize +"now size = "+item.size);
        }
        // Any file still present is removed as well, so each download writes a fresh file.
        if(file.exists()){
            file.delete();
        }

        if(!file.exists()){
            ZALog.d("Download file not exit");
        }else {
            ZALog.d("Download file exit");
            Message message = new Message();
            message.what = MESSAGE_DOWNLOAD_DONE;
            Bundle data = new Bundle();
            data.putString("filename", filePath);
            message.obj = item;
            message.setData(data);
            mHandler.sendMessage(message);
            return;
        }
        try {
            // createNewFile returns false if the file already exists, which ends the download with
            // a fail message.
            if(!file.createNewFile()){
                ZALog.d("Download file create fail");
                Message message = new Message();
                message.what = MESSAGE_DOWNLOAD_FAIL;
                message.obj = item;
                mHandler.sendMessage(message);

                return ;
            }
            InputStream input = null;
            HttpURLConnection conn = null;
            HttpsURLConnection ssl = null;
            // URLs starting with https take the HttpsURLConnection branch; all others take the
            // plain HttpURLConnection branch, which does the same copy without setting the method
            // or Accept-Encoding explicitly.
            if(item.url.startsWith("https")) {
                BufferedOutputStream bos = null;
                try {
                    URL u = new URL(item.url);
                    ssl = (HttpsURLConnection)u.openConnection();
                    ssl.setConnectTimeout(30000);
                    ssl.setReadTimeout(30000);
                    ssl.setRequestMethod("GET");
                    // Asks for an uncompressed body so Content-Length describes the bytes that are
                    // written to disk.
                    ssl.setRequestProperty("Accept-Encoding", "identity");

                    input = ssl.getInputStream();
                    output = new FileOutputStream(file);

                    // -1 when the server sends no length, which turns off progress reporting
                    // below.
                    int contentLen = ssl.getContentLength();
                    byte[] data = new byte[1024];
                    int read = 0;
                    long total = 0;
                    int num = 0;
                    int pro = 0;
                    bos = new BufferedOutputStream(
                            output);
                    while ((read = input.read(data)) != -1) {
                        bos.write(data, 0, read);
                        total += read;
                        // Percent is bytes read over Content-Length; for example, 512000 of
                        // 1024000 gives 50. notifyProgress runs on this worker thread, not the
                        // main thread, and only when the integer percent changes; never without a
                        // Content-Length.
                        num = (int) (((float) total / contentLen) * 100);
                        if (contentLen > 0 && num != pro)
                            item.listener.notifyProgress(num);
                        pro = num;
                    }
                    bos.flush();


                    // Reports the finished file to AppCacheMgr before the done message is posted.
                    AppCacheMgr.instance.appendCacheFileSize(file);
                    Message message = new Message();
                    message.what = MESSAGE_DOWNLOAD_DONE;
                    Bundle resultData = new Bundle();
                    resultData.putString("filename", filePath);
                    // filesize is the number of bytes actually copied, not Content-Length.
                    resultData.putLong("filesize", total);
                    message.obj = item;
                    message.setData(resultData);
                    mHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    ZALog.d("Download file Fail"+e.toString());
                    // deleteOnExit only marks the partial file for deletion when the VM exits; it
                    // stays on disk until then or until the next download of the URL removes it.
                    file.deleteOnExit();
                    Message message = new Message();
                    message.what = MESSAGE_DOWNLOAD_FAIL;
                    message.obj = item;
                    mHandler.sendMessage(message);

                } finally {
                    // Cleanup runs on both success and failure; closing bos also closes output, so
                    // the later output close repeats it.
                    if (ssl != null) {
                        ssl.disconnect();
                    }
                    try {
                        if(bos != null){
                            bos.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (output != null) output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                BufferedOutputStream bos = null;
                try {
                    URL u = new URL(item.url);
                    conn = (HttpURLConnection)u.openConnection();
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    input = conn.getInputStream();
                    output = new FileOutputStream(file);

                    int contentLen = conn.getContentLength();
                    byte[] data = new byte[1024];
                    int read = 0;
                    long total = 0;
                    int num = 0;
                    int pro = 0;
                    bos = new BufferedOutputStream(
                            output);
                    while ((read = input.read(data)) != -1) {
                        bos.write(data, 0, read);
                        total += read;
                        // Same percent as the HTTPS branch; without Content-Length the value is
                        // meaningless and the guard below suppresses the callback.
                        num = (int) (((float) total / contentLen) * 100);
                        if (contentLen > 0 && num != pro)
                            item.listener.notifyProgress(num);
                        pro = num;
                    }
                    bos.flush();


                    AppCacheMgr.instance.appendCacheFileSize(file);
                    Message message = new Message();
                    message.what = MESSAGE_DOWNLOAD_DONE;
                    Bundle resultData = new Bundle();
                    resultData.putString("filename", filePath);
                    resultData.putLong("filesize", total);
                    message.obj = item;
                    message.setData(resultData);
                    mHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                    ZALog.d("Download file Fail"+e.toString());
                    file.deleteOnExit();
                    Message message = new Message();
                    message.what = MESSAGE_DOWNLOAD_FAIL;
                    message.obj = item;
                    mHandler.sendMessage(message);

                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    try {
                        if(bos != null){
                            bos.close();
                        }
                        if (input != null) {
                            input.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (output != null) output.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            // Reached when createNewFile throws or any other exception escapes the branches, and
            // reported as a failure.
            e.printStackTrace();
            Message message = new Message();
            message.what = MESSAGE_DOWNLOAD_FAIL;
            message.obj = item;

            mHandler.sendMessage(message);
        }
    }

    class DownRunnable implements Runnable {
        private DownloadItem downloadItem ;
        public DownRunnable(DownloadItem downloadItem){
            this.downloadItem = downloadItem;
        }
        /**
         * This constructor goes through DownloadItem's three-argument constructor, which divides
         * size by 1024, whereas startDownload uses the item-taking one and keeps size unchanged.
         */
        public DownRunnable(String url, long size,DataDownLoadListener l){

            downloadItem = new DownloadItem(url,size,l);
        }
        @Override
        public void run(){
            download(downloadItem);
        }
    }

    class DownloadItem{
        public String url = "";
        public long size;
        public DataDownLoadListener listener = null;
        public DownloadItem(){

        }
        /**
         * Stores size divided by 1024, truncated: 5,120,000 becomes 5,000.
         */
        public DownloadItem(String url, long size,DataDownLoadListener l){
            this.url = url;
            this.listener = l;
            this.size = size/1024;
        }
    }

    /**
     * Compares the local file's length in whole KiB with size minus 10; a shorter file is deleted
     * and reported missing. For size 5000 and a 4,000,000-byte file, 3906 < 4990, so it returns
     * false; any file of at least size - 10 KiB returns true.
     */
    public boolean isFileExist(String url, long size){
        String str = getFileName(url);
        File file = new File(str);
        if(file.exists()) {
            long newSize = file.length()/1024;
            ZALog.d("isFil eExist now size= "+size+"++++have size"+newSize);
            if(newSize<size -10){
                file.delete();
                return false;
            }else {
                return true;
            }
        }else{
            return false;
        }
    }

    private String getFileName(String url){
        // Same derivation as download, so both point at the same file.
        String filename = url.substring(url.lastIndexOf("/"), url.length());
        return apkDir + filename;
    }
}
