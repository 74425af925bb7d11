/*
 * Keeps an app-wide clock as a lazily created singleton. Normally it returns device time. After
 * setFakeTime it returns a stored base time moved forward by SystemClock.elapsedRealtime, so later
 * changes to the device wall clock do not shift it. syncAppTime starts a background thread that
 * takes that base from a server's HTTP Date header. The static helpers format, parse and offset
 * dates from getDate through shared SimpleDateFormat fields.
 */
package com.minofen.appbasemodule.utils;

import android.content.Context;
import android.os.SystemClock;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

// get system time from the log server

public class ZAAppTime {
    /**
     * Server used only for its HTTP Date header; the draterio.server setting takes its place.
     */
    static final String LOG_TIMESYNC_SERVER = System.getProperty("draterio.server", "https://m.timesync.example");

    private static final String BAD_DATE_VALUES = "20000101"; // system times at or before this date are treated as invalid
    private static final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

    /**
     * The int product 86400 * 1000 is 86,400,000, which fits in an int before it is widened to
     * long.
     */
    public static final long DAY_TIME = 86400 * 1000;
    public static final long HOUR_TIME = 60 * 60 * 1000;

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public static SimpleDateFormat dateFormat_full = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    /**
     * Holds the elapsedRealtime reading taken when the fake time was set; it is meaningful only
     * while faketime is not -1.
     */
    private long elapsedtime_start = -1;
    /**
     * A value of -1 means no fake time is set, which is the sentinel isDateFaked tests.
     */
    private long faketime = -1;

    private String mToday = "";

    private static ZAAppTime instance = null;


    private Context mContext;

    private Map<String, String> mDayNameMap = new HashMap<String, String>();

    /**
     * Goes through instance(), so the first call creates the singleton.
     */
    public static Date getDate() {
        return instance().getDateToday();
    }

    public static String getDateFormatNormal(Date dateTime) {
        return dateFormat.format(dateTime);
    }

    public static String getDateFormatFull(Date dateTime) {
        return dateFormat_full.format(dateTime);
    }

    // parses a full-format time string, falling back to the current time
    public static Date getDateParseFull(String dateTime) {
        // This current time is what the method returns if parsing fails.
        Date date = ZAAppTime.getDate();
        try {
            date = dateFormat_full.parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    // extracts "HH:mm" from a full-format time string
    public static String StringToHourMinutes(String timestamp) {
        String result = "";
        try {
            Date date = dateFormat_full.parse(timestamp);
            // getHours gives 0 to 23, so hour 7 and minute 5 are padded into "07:05"; a parse
            // failure leaves the empty result.
            String hour = date.getHours() + "";
            String minutes = date.getMinutes() + "";
            if (hour.length() == 1) {
                hour = "0" + hour;
            }
            if (minutes.length() == 1) {
                minutes = "0" + minutes;
            }
            result = hour + ":" + minutes;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true only when the current millis are strictly later than midnight at the start of
     * the cutoff date.
     */
    public boolean checkDateState() {
        boolean bnormal = true;

        long systemTimeMill = System.currentTimeMillis();  // get default system time mill
        Date badDate = null;

        try {
            // The cutoff is parsed in the default time zone, so its millis value depends on the
            // device zone.
            badDate = new SimpleDateFormat("yyyyMMdd").parse(BAD_DATE_VALUES);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long badDateMills = badDate.getTime();

        if (systemTimeMill > badDateMills) {
            bnormal = true;
        } else {
            bnormal = false;
        }
        return bnormal;
    }

    private ZAAppTime() {
    }

    /**
     * Lazily creates the one instance on the first call.
     */
    public static ZAAppTime instance() {
        if (instance == null) {
            instance = new ZAAppTime();
        }
        return instance;
    }

    public synchronized Date getDateToday() {
        Date today = new Date();

        if (isDateFaked()) {
            // Example: setFakeTime(1,000,000) while elapsedRealtime is 5,000, then a read at
            // elapsedRealtime 8,000 gives 1,003,000.
            long time = faketime + (SystemClock.elapsedRealtime() - elapsedtime_start);
            today.setTime(time);
        }

        return today;
    }

    public Date getDateYesterday() {
        Date date = getDateToday();

        // Subtracts a fixed 24 hours rather than a calendar day.
        return new Date(date.getTime() - DAY_TIME);
    }

    public Date getDateYesterdayBefore() {
        Date date = getDateToday();

        return new Date(date.getTime() - 2 * DAY_TIME);
    }

    public Date getDateAsHour(int hour) {
        Date date = getDateToday();

        // A negative hour moves back, and hour 2 adds 7,200,000 ms.
        return new Date(date.getTime() + hour * HOUR_TIME);
    }

    /**
     * nDay is multiplied as a long, so 3 moves back 259,200,000 ms.
     */
    public static Date getPrevDay(int nDay) {
        Date date = getDate();

        return new Date(date.getTime() - nDay * DAY_TIME);
    }

    public synchronized boolean isDateFaked() {
        return -1 != this.faketime;
    }

    /**
     * Recording elapsedRealtime here makes later reads advance from this time; calling again
     * rebases the clock.
     */
    public synchronized void setFakeTime(long time) {
        this.faketime = time;
        this.elapsedtime_start = SystemClock.elapsedRealtime();
    }

    public static String getCurrentTimeS() {
        Date date = ZAAppTime.getDate();
        return getDateFormatFull(date);
    }

    public String getString(int resId) {
        return mContext != null ? mContext.getString(resId) : "";
    }

    /**
     * Volatile so that the worker thread's write is seen by later calls, which then return at
     * once.
     */
    volatile boolean systemTimeSyncFinish = false;

    public void syncAppTime() {
        if (systemTimeSyncFinish) {
            return;
        }
        // Each call made before a sync succeeds starts a new thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ZALog.d("zaapp", "try to sync system time from time server");

                // Allows at most three attempts, and the loop stops early once a sync succeeds.
                int tryTime = 3;

                while (!systemTimeSyncFinish && tryTime > 0) {
                    try {
                        URL url = new URL(LOG_TIMESYNC_SERVER);
                        HttpURLConnection urlconn = (HttpURLConnection) url.openConnection();
                        // Only the connect timeout is set, at 10 s.
                        urlconn.setConnectTimeout(10000);
                        urlconn.connect();
                        if (urlconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // HttpURLConnection.getDate returns the Date header in millis, or 0
                            // when the header is absent.
                            long timeInMills = urlconn.getDate();
                            setFakeTime(timeInMills);
                            systemTimeSyncFinish = true;
                            // A copy of the shared format, which other threads may be using.
                            ZALog.d("zaapp", "sync time from log server = " + ((SimpleDateFormat) dateFormat_full.clone()).format(getDate()));
                        } else {
                            ZALog.d("zaapp", "fail to sync time from log server");
                        }
                        // The connection is dropped after every attempt, whatever the response
                        // code.
                        urlconn.disconnect();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // An attempt counts whether it got a non-OK response or threw an exception.
                    tryTime--;
                }
            }
        });
        thread.start();
    }
}
