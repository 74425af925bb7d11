/*
 * Runs network and logging work on its own looper thread: a Handler built on this thread's looper
 * with this object as its callback hands each message to handleMessage, which picks the job from
 * msg.what. The thread must be started before such a Handler can be made, and each job runs one
 * after another on that thread, never on the caller's.
 */
package com.za.deviceinfo;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.za.data.AppPerData;
import com.za.util.Constant;
import com.za.util.HttpConnUtil;
import com.za.util.HttpDevUtil;
import com.za.util.LogUtil;
import com.za.util.ZALog;

public class HttpThread extends HandlerThread implements Handler.Callback {

    private static final String TAG = "HttpThread";

    public HttpThread(String name) {
        super(name);
    }

    public HttpThread(String name, int priority) {
        super(name, priority);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Unknown codes fall through, and true is still returned, so the Handler treats every
        // message as handled.
        switch (msg.what) {
            case Constant.UPLOAD:
                try {
                    AutoPointInfo info = (AutoPointInfo)msg.obj;
                    info.upload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case Constant.GET_IP:
                // Blocking request on this thread; the raw response text goes to EventManager,
                // which parses the IP.
                String json = HttpDevUtil.sendRequest(Constant.server(Constant.SERVER_GET_IP));
                EventManager.getInstance().processIp(json);
                break;
            case Constant.APP_PER_DATA:
                ZALog.i(TAG,"APP_PER_DATA");
                AppPerData appPerData = (AppPerData)msg.obj;
                HttpConnUtil.getInstance().sendData(appPerData.toJSONObject());
                LogUtil.writePerformanceLogFile(TAG,appPerData.toJSONObject().toString());
                break;
        }

        return true;
    }
}
