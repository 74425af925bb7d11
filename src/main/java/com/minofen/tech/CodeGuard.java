/*
 * Loads a native library whose init call returns a Class, then builds an instance of it with the
 * application context. start caches that instance's getString and requestCommand methods by name
 * and starts a HandlerThread whose WorkHandler invokes requestCommand. getZAString and
 * sendZACommand call the cached methods on the caller's thread, while queued commands run on the
 * worker and report through a callback. Those calls need the fields set by start. readData
 * separately copies an asset into a directory.
 */
package com.minofen.tech;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CodeGuard {
    final static String TAG = "codeguard";
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    public static final CodeGuard instance = new CodeGuard();
    static final int MSG_SEND_COMMAND = 99;
    private Context appContext;
    private WorkHandler workHandler;
    private HandlerThread workerThread;
    private Object zaclassloader;
    private Method stringMapMethod;
    private Method requestCommandMethod;

    private CodeGuard() {
    }

    public void start(Context application) {
        try {
            // The library must be loaded before codeguard_init, which is native, can be called.
            System.loadLibrary("zamoduleencrypt");
            appContext = application.getApplicationContext();
            // The native init returns a Class; it needs a public constructor taking a Context.
            Class<?> clazz = (Class<?>) codeguard_init(application.getApplicationContext());
            zaclassloader = clazz.getConstructor(Context.class).newInstance(application.getApplicationContext());
            Method[] methods = zaclassloader.getClass().getDeclaredMethods();
            // Matches by name only, so if several declared methods share a name, the last one
            // found is kept.
            for (Method method : methods) {
                if (method.getName().equals("getString")) {
                    stringMapMethod = method;
                } else if (method.getName().equals("requestCommand")) {
                    requestCommandMethod = method;
                }
            }
            // A repeated start leaves a live worker and its handler as they are, and that handler
            // keeps the target and method it was built with.
            if (workerThread == null || !workerThread.isAlive()) {
                workerThread = new HandlerThread("code gurad work thread");
                workerThread.start();
                workHandler = new WorkHandler(workerThread.getLooper(), zaclassloader, requestCommandMethod);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static native Object codeguard_init(Context application);

    /**
     * On reflection failure it prints the error and returns an empty string; other exceptions
     * propagate to the caller.
     */
    public String getZAString(Integer resId) {
        try {
            if (!stringMapMethod.isAccessible()) {
                stringMapMethod.setAccessible(true);
            }
            // The boxed resId is passed as the single argument to the cached getString.
            return (String) stringMapMethod.invoke(zaclassloader, resId);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void postZACommand(String command, IEncryptCmdCallback cb,
                               Object... args) {
        // The message carries a MyCommand in obj; WorkHandler on the worker thread runs it and
        // calls back there.
        Message msg = workHandler.obtainMessage(MSG_SEND_COMMAND);
        MyCommand o = new MyCommand();
        o.id = command;
        o.callback = cb;
        o.args = args;
        msg.obj = o;
        msg.sendToTarget();
    }

    public String sendZACommand(String command, Object... args) {
        if (!requestCommandMethod.isAccessible()) {
            requestCommandMethod.setAccessible(true);
        }
        try {
            // Through varargs, the args array reaches requestCommand as one Object[] argument
            // after the command string.
            return (String) requestCommandMethod.invoke(zaclassloader, command, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Bundles one queued command: its name, its arguments and an optional callback.
     */
    static class MyCommand {
        public String id;
        public IEncryptCmdCallback callback;
        public Object[] args;
    }

    private static class WorkHandler extends Handler {
        private Method method;
        private Object targetObj;

        public WorkHandler(Looper looper, Object targetObject, Method m) {
            super(looper);
            this.method = m;
            this.targetObj = targetObject;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SEND_COMMAND) {
                MyCommand myCommand = (MyCommand) msg.obj;
                try {
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    // Runs on the worker looper, so queued commands execute one at a time, in the
                    // order they were posted.
                    String result = (String) method.invoke(targetObj, myCommand.id, myCommand.args);
                    // The callback is skipped when it is null, and it is not reached when the
                    // invocation throws.
                    if (myCommand.callback != null)
                        myCommand.callback.encryptCmdCallback(myCommand.id, result);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the named asset to saveDir/fileName and creates the directory first if it is missing.
     */
    public static void readData(Context context, String saveDir, String fileName) {
        try {
            File saveFileDir = new File(saveDir);
            if (!saveFileDir.exists()) {
                saveFileDir.mkdirs();
            }

            InputStream is = context.getAssets().open(fileName);
            if (is == null) {
                return;
            }
            String filePathStr = saveDir + File.separator + fileName;
            File file = new File(filePathStr);
            // An existing file whose length equals the stream's available() count is kept and
            // treated as up to date; otherwise it is deleted.
            if (file.exists()) {
                long fileSize = file.length();
                int fileSize1 = is.available();
                if (fileSize == fileSize1) {
                    is.close();
                    return;
                }
                file.delete();
            }
            // The copy is written under a .tmp name and renamed at the end, so the final name only
            // appears once writing has finished.
            File tempFile = new File(filePathStr + ".tmp");
            if (tempFile.exists()) {
                tempFile.delete();
            }

            tempFile.createNewFile();

            FileOutputStream fos = new FileOutputStream(tempFile);

            // Copied until the end of the asset, since one read may return only part of it.
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                // The finally block closes both streams even if a read or a write throws.
                is.close();
                fos.close();
            }

            tempFile.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
