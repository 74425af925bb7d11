/*
 * Detects long-running messages on the looper thread that calls start, and writes that thread's
 * stack trace to a file named by the time. Reflection reaches the queue's head-message field and
 * each message's next link. About every 50 ms, MyHandler walks the queue and swaps the targets of
 * queued messages for HackHandler wrappers around the original handlers. When a wrapped message is
 * dispatched, a timer message goes to a separate monitor thread and is cancelled once dispatch
 * returns; if dispatch is still running when the timer reaches the threshold, WorkHandler dumps
 * the stack. stop ends both the scan and the monitor thread.
 */
package com.minofen.appbasemodule.detector;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App性能检测器,监控app消息队列
 */
public class AppPerformanceDetector {
    /**
     * Dispatch time in milliseconds at which the stack is dumped; WorkHandler compares its
     * accumulated arg1 count against this.
     */
    private static final int PERFORMANCE_DUMP_VALUE = 100;
    private static final int MSG_MONITOR_START = 100;
    private static final int MSG_MONITOR_DUMPSTACK = 101;
    /**
     * Milliseconds between queue scans and between monitor ticks; each tick adds this to arg1.
     */
    private static final int CHECK_DELAY = 50;
    private static final int MSG_QUEUEITEM_CHECK = 99;

    /**
     * Created when the class is initialised, so the reflective lookups in the constructor run
     * then, on whatever thread first touches the class.
     */
    public static final AppPerformanceDetector instance = new AppPerformanceDetector();

    private boolean isStart = false;
    private Context context;

    /**
     * Dump file names are the current time formatted to the second, so two dumps in the same
     * second share a name and the later one replaces the earlier.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒");

    private Field messageField; //为了获取mQuequ中的第一个Message
    private Field nextField; //获取当前message的next message
    private File outputFileDir;
    private MessageQueue msgQueue;
    private HandlerThread monitorThread;
    private WorkHandler monitorHandler;
    private MyHandler mHandler;

    /**
     * 要监控的线程
     */
    private Thread mainThread;

    /**
     * Looks up the private mMessages field of the queue class and next of Message by name and
     * makes them accessible; if either is absent, its field stays null and start returns without
     * doing anything.
     */
    private AppPerformanceDetector() {
        Field[] fields = Looper.myQueue().getClass().getDeclaredFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field.getName().equals("mMessages")) {
                field.setAccessible(true);
                messageField = field;
            }
        }

        Field[] msgFields = Message.class.getDeclaredFields();
        for (int i = 0; i < msgFields.length; i++) {
            Field field = msgFields[i];
            if (field.getName().equals("next")) {
                field.setAccessible(true);
                nextField = field;
            }
        }
    }

    private Message getRootMessage(MessageQueue messageQueue) {
        Message rootMessage = null;
        try {
            rootMessage = (Message) messageField.get(messageQueue);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return rootMessage;
    }

    private Message getNextMessage(Message currentMessage) {
        if (currentMessage == null) {
            return null;
        }

        Message message = null;
        try {
            message = (Message) nextField.get(currentMessage);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return message;
    }

    /**
     * Walks the linked list from the head's successor, wrapping each message, and returns the
     * count including the head, or 0 when the queue is empty; the caller ignores the count.
     */
    private int hackQueueMessage() {
        Message root = getRootMessage(msgQueue);
        if (root == null) {
            return 0;
        }

        int queueSize = 1;
        Message tmp = getNextMessage(root);
        while (tmp != null) {
            hackMessage(tmp);
            tmp = getNextMessage(tmp);
            queueSize++;
        }

        return queueSize;
    }

    private void hackMessage(Message message) {
        // Messages without a target are skipped, and already wrapped ones are left alone so
        // repeated scans don't nest wrappers.
        if (message == null || message.getTarget() == null) {
            return;
        }

        if (message.getTarget() instanceof HackHandler) {
            return;
        }

        // The wrapper is built on the scanning thread, which is the watched looper thread; only
        // its dispatchMessage is used, and it forwards to the original handler.
        HackHandler hackHandler = new HackHandler();
        hackHandler.rawHandler = message.getTarget();

        message.setTarget(hackHandler);
    }

    private class HackHandler extends Handler {
        public Handler rawHandler;

        @Override
        public void dispatchMessage(Message msg) {
            if (rawHandler != null) {
                long beginTime = SystemClock.elapsedRealtime();

                monitorHandler.startTime = beginTime;
                // Arms the monitor: the first tick, carrying arg1 0, fires 50 ms later on the
                // monitor thread unless dispatch finishes first.
                monitorHandler.sendEmptyMessageDelayed(MSG_MONITOR_START, CHECK_DELAY);

                rawHandler.dispatchMessage(msg);

                // Removal after dispatch cancels whichever tick is pending, including rescheduled
                // ones, since they all share MSG_MONITOR_START.
                if (monitorHandler.hasMessages(MSG_MONITOR_START)) {
                    monitorHandler.removeMessages(MSG_MONITOR_START);
                }
            }
        }
    }

    /**
     * Must be called on the looper thread to watch, because the handler, queue and mainThread are
     * all taken from the calling thread. The output directory is created or checked before the
     * isStart guard, so a repeated call still does that and refreshes the context.
     */
    public void start(Context context, String outputFilePath) {
        if (nextField == null || messageField == null) {
            return;
        }

        outputFileDir = new File(outputFilePath);
        if (!outputFileDir.exists()) {
            boolean makeRes = outputFileDir.mkdirs();
            Log.d("jdoe","outputfile dir = " + outputFileDir.getPath() +" res = " + makeRes );
            if (!makeRes ) {
                return;
            }
        } else if (!outputFileDir.isDirectory()) {
            return;
        }

        this.context = context.getApplicationContext();

        if (isStart) {
            return;
        }

        isStart = true;

        if (mHandler == null) {
            mHandler = new MyHandler(Looper.myLooper());
        }

        if (msgQueue == null) {
            msgQueue = Looper.myQueue();
        }

        mainThread = Thread.currentThread();

        // Created when absent, that is on the first start and again after stop has cleared it.
        if (monitorThread == null) {
            monitorThread = new HandlerThread("appperformance-monitor-thread");
            monitorThread.start();
            monitorHandler = new WorkHandler(monitorThread.getLooper());
        }

        // Kicks off the self-repeating queue scan.
        mHandler.sendEmptyMessage(MSG_QUEUEITEM_CHECK);
    }

    public void stop() {
        if (!isStart) {
            return;
        }

        // Quitting the monitor looper drops any pending tick; monitorHandler keeps its old looper
        // until the next start replaces it.
        if (monitorThread != null) {
            monitorHandler.getLooper().quit();
            monitorThread.quit();
            monitorThread = null;
        }
        mHandler.removeMessages(MSG_QUEUEITEM_CHECK);

        isStart = false;
    }

    private class WorkHandler extends Handler {
        long startTime = 0l;

        WorkHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == MSG_MONITOR_START) {
                Message judgeDumpMessage = obtainMessage(MSG_MONITOR_START);
                // arg1 counts elapsed monitor time: the tick at 50 ms carries 0 and posts 50, the
                // tick at 100 ms computes 100, which reaches PERFORMANCE_DUMP_VALUE, so a dispatch
                // still running about 100 ms after it began gets its stack dumped once and the
                // ticking stops.
                judgeDumpMessage.arg1 = msg.arg1 + CHECK_DELAY;
                Log.d("jdoe","arg1 = " + judgeDumpMessage.arg1);

                //找到了耗时的消息，dump主线程的调用栈
                if (judgeDumpMessage.arg1 >= PERFORMANCE_DUMP_VALUE) {
                    long beginDumpTmp = SystemClock.elapsedRealtime();
                    // Captures the watched thread's stack from the monitor thread while the slow
                    // message is still running.
                    StackTraceElement[] stackTraceElements = mainThread.getStackTrace();
                    outputDumpFile(stackTraceElements);

                    long endDumpTmp = SystemClock.elapsedRealtime();
                    long interval = endDumpTmp - beginDumpTmp;
                    Log.d("jdoe","interval = " + interval);

                } else {
                    sendMessageDelayed(judgeDumpMessage, CHECK_DELAY);
                }
            }
        }
    }

    private void outputDumpFile(StackTraceElement[] stackTraceElements) {
        String lastMsg = stackTraceElements[stackTraceElements.length-1].toString();

        File dumpFile = new File(outputFileDir.getPath() +
                File.separator + sdf.format(new Date()));
        // An existing file with the same second-resolution name is deleted and recreated.
        if (dumpFile.exists()) {
            dumpFile.delete();
        }

        try {
            dumpFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            fileWriter = new FileWriter(dumpFile);
            bufferedWriter = new BufferedWriter(fileWriter);

            // One stack frame per line, in the order getStackTrace returns them, innermost call
            // first.
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                bufferedWriter.write(stackTraceElement.toString());
                bufferedWriter.newLine();
            }

            bufferedWriter.flush();

        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }finally {
           if (bufferedWriter != null) {
               try {
                   // Closing the buffered writer also closes the FileWriter beneath it, so the
                   // second close repeats that.
                   bufferedWriter.close();
                   fileWriter.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
        }
    }

    /**
     * 负责回调队列的处理
     */
    class MyHandler extends Handler {
        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_QUEUEITEM_CHECK:
                    hackQueueMessage();

                    // Reschedules itself, so the queue is rescanned about every 50 ms until stop
                    // removes the pending check.
                    sendEmptyMessageDelayed(MSG_QUEUEITEM_CHECK, CHECK_DELAY);
                    break;
            }
        }
    }
}
