/*
 * Writes debug log lines to four files under za/sdk/log on external storage (running, statistics,
 * performance and deviceinfo) and keeps the latest lines of each kind in memory. Each write method
 * first checks isDebug, the storage permission and an empty message. It then opens its channel's
 * BufferedWriter once in append mode, timestamps the line, keeps it in the list and flushes it to
 * the file. The writers are static and stay open until endWriteFile or destroy closes them. A
 * write error on any channel closes all four, and the next write reopens its own. Nothing is
 * written until setDebug(true) is called.
 */
package com.za.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.za.deviceinfo.EventManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;

public class LogUtil {

	public static final String SUFFIX = ".log";

	private static final String TAG = "LogUtil";
	/**
	 * False until setDebug(true); while false, every write method returns at once.
	 */
	public static boolean isDebug;
    public static File LOG_FILE_DIR;
    public static File LOG_STATISTICS_FILE_DIR;
    public static File LOG_PER_FILE_DIR;
    public static File LOG_DEVICEINFO_FILE_DIR;
    /**
     * A relative path that getLogFolder joins to the external storage directory.
     */
    public static final String FILE_RESOURCE = "./za/sdk/log/";
    /**
     * Limit on the entries kept in each of the four in-memory lists below.
     */
    public static final int MAX_NUM_OF_LOG = 1000;
    /**
     * Filled by the matching write method with the newest entry last, so trimming removes from the
     * front.
     */
    public static LinkedList<String> logList = new LinkedList<>();
    public static LinkedList<String> logStatisticsList = new LinkedList<>();
    public static LinkedList<String> logPerformenceList = new LinkedList<>();
    public static LinkedList<String> logDeviceInfoList = new LinkedList<>();

    public LogUtil() {
	}

    private static LogUtil instance = null;
    public LogUtil getInstance() {
        if (instance == null) {
            instance = new LogUtil();
        }
        return instance;
    }

    static {
        // Runs when the class is first loaded and creates the four folders, so the LOG_*_FILE_DIR
        // fields are set before any write method reads them.
        LOG_FILE_DIR = getLogFolder(FILE_RESOURCE + "running");
        LOG_STATISTICS_FILE_DIR = getLogFolder(FILE_RESOURCE + "statistics");
        LOG_PER_FILE_DIR = getLogFolder(FILE_RESOURCE + "performance");
        LOG_DEVICEINFO_FILE_DIR = getLogFolder(FILE_RESOURCE + "deviceinfo");
    }
    public static void setDebug(final boolean isDebug) {
		LogUtil.isDebug = isDebug;
	}

	/**
	 * Opened lazily by the matching write method; null means not yet opened or already closed by
	 * endWriteFile.
	 */
	private static BufferedWriter mBufferedWriter;
    private static BufferedWriter bwStatisticsLog;
    private static BufferedWriter bwPerforenceLog;
    private static BufferedWriter bwDeviceInfoLog;

    /**
     * Flushes and closes each open writer and sets it to null even if closing throws, so the next
     * write opens a new FileWriter.
     */
    public static void endWriteFile() {
        if (null != mBufferedWriter) {
            try {
                mBufferedWriter.flush();
                mBufferedWriter.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBufferedWriter = null;
        }

        if (null != bwStatisticsLog) {
            try {
                bwStatisticsLog.flush();
                bwStatisticsLog.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bwStatisticsLog = null;
        }

        if (null != bwPerforenceLog) {
            try {
                bwPerforenceLog.flush();
                bwPerforenceLog.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bwPerforenceLog = null;
        }
        if (null != bwDeviceInfoLog) {
            try {
                bwDeviceInfoLog.flush();
                bwDeviceInfoLog.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bwDeviceInfoLog = null;
        }
    }

	public static void writeLogFile(final String tag, final String msg) {
		if (!isDebug) {
			return;
		}
        if (!hasPermission()) {
            return;
        }
		if (StringUtil.isNull(msg)) {
			return;
		}
		// The file name takes the date and hour at opening, as "log_" + yyyyMMdd + "_" + HH +
		// ".log". Because the writer then stays open, later lines keep going to that file after
		// the hour changes, until endWriteFile runs. FileWriter opens with append true, so
		// reopening within the same hour continues the same file.
		if (null == mBufferedWriter) {
			// When storage is not mounted the writer stays null; the line is still added to
			// logList below but is not written to a file.
			if (isSDCARDMounted()) {
				try {
					File file = new File(
							mkDir(LOG_FILE_DIR.getAbsolutePath()).getPath() + File.separator + "log" + "_"
									+ new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + SUFFIX);
                    Log.i(TAG, "mFile:" + file.exists());
					mBufferedWriter = new BufferedWriter(new FileWriter(file, true));
                    Log.i(TAG, "writeLogFile:" + file.toString());
                    Log.e(TAG, "null == mBufferedWriter:" + (null == mBufferedWriter));
				} catch (IOException e) {
					e.printStackTrace();
					mBufferedWriter = null;
					return;
				}
			}
		}
		// The line holds the time down to milliseconds, the tag in brackets, the message and a
		// newline.
		final String logMsg = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()) + ": [" + tag + "] " + msg + "\n";
        logList.addLast(logMsg);
        // Keeps the list at MAX_NUM_OF_LOG entries at most: the 1001st addition removes the oldest
        // entry.
        if (logList.size() > MAX_NUM_OF_LOG) {
            logList.removeFirst();
        }
        try {
			if (null != mBufferedWriter) {
				mBufferedWriter.append(logMsg);
				// Flushing after each line puts it in the file at once, without waiting for
				// endWriteFile.
				mBufferedWriter.flush();
                Log.i(TAG, tag + "===" + msg);
			}
		} catch (Exception e) {
			// Release BufferedWriter
			e.printStackTrace();
			// endWriteFile closes all four writers, not only this one, and each reopens on its
			// next write.
			endWriteFile();
		}
	}

    /**
     * Follows the same steps as writeLogFile for the statistics folder; the tag is not used, and
     * each line is labelled "[upload] :".
     */
    public static void writeStatisticsLogFile(final String tag, final String msg) {
        if (!isDebug) {
            return;
        }
        if (!hasPermission()) {
            return;
        }
        if (StringUtil.isNull(msg)) {
            return;
        }
        if (null == bwStatisticsLog) {
            if (isSDCARDMounted()) {
                try {
                    File file = new File(
                            mkDir(LOG_STATISTICS_FILE_DIR.getAbsolutePath()).getPath() + File.separator + "log" + "_"
                                    + new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + SUFFIX);
                    bwStatisticsLog = new BufferedWriter(new FileWriter(file, true));
                    Log.i(TAG, "writeStatisticsLogFile:" + file.toString());
                    Log.e(TAG, "null == bwStatisticsLog:" + (null == bwStatisticsLog));
                } catch (IOException e) {
                    e.printStackTrace();
                    bwStatisticsLog = null;
                    return;
                }
            }
        }
        final String logMsg = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()) + ": [upload] : " + msg + "\n";
        logStatisticsList.addLast(logMsg);
        if (logStatisticsList.size() > MAX_NUM_OF_LOG) {
            logStatisticsList.removeFirst();
        }
        try {
            if (null != bwStatisticsLog) {
                bwStatisticsLog.append(logMsg);
                bwStatisticsLog.flush();
            }
        } catch (Exception e) {
            // Release BufferedWriter
            e.printStackTrace();
            endWriteFile();
        }
    }

    /**
     * Follows the same steps as writeStatisticsLogFile, but uses the performance folder, writer
     * and list.
     */
    public static void writePerformanceLogFile(final String tag, final String msg) {
        if (!isDebug) {
            return;
        }
        if (!hasPermission()) {
            return;
        }
        if (StringUtil.isNull(msg)) {
            return;
        }
        if (null == bwPerforenceLog) {
            if (isSDCARDMounted()) {
                try {
                    File file = new File(
                            mkDir(LOG_PER_FILE_DIR.getAbsolutePath()).getPath() + File.separator + "log" + "_"
                                    + new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + SUFFIX);
                    bwPerforenceLog = new BufferedWriter(new FileWriter(file, true));
                    Log.i(TAG, "bwPerforenceLog:" + file.toString());
                    Log.e(TAG, "null == bwPerforenceLog:" + (null == bwPerforenceLog));
                } catch (IOException e) {
                    e.printStackTrace();
                    bwPerforenceLog = null;
                    return;
                }
            }
        }
        final String logMsg = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()) + ": [upload] : " + msg + "\n";
        logPerformenceList.addLast(logMsg);
        if (logPerformenceList.size() > MAX_NUM_OF_LOG) {
            logPerformenceList.removeFirst();
        }
        try {
            if (null != bwPerforenceLog) {
                bwPerforenceLog.append(logMsg);
                bwPerforenceLog.flush();
            }
        } catch (Exception e) {
            // Release BufferedWriter
            e.printStackTrace();
            endWriteFile();
        }
    }

    /**
     * Follows the same steps as writeStatisticsLogFile, but uses the deviceinfo folder, writer and
     * list.
     */
    public static void writeDeviceInfoLogFile(final String tag, final String msg) {
        if (!isDebug) {
            return;
        }
        if (!hasPermission()) {
            return;
        }
        if (StringUtil.isNull(msg)) {
            return;
        }
        if (null == bwDeviceInfoLog) {
            if (isSDCARDMounted()) {
                try {
                    File file = new File(mkDir(LOG_DEVICEINFO_FILE_DIR.getAbsolutePath()).getPath() + File.separator
                            + "log" + "_" + new SimpleDateFormat("yyyyMMdd_HH").format(new Date()) + SUFFIX);
                    bwDeviceInfoLog = new BufferedWriter(new FileWriter(file, true));
                    Log.i(TAG, "writeUploadLogFile:" + file.toString());
                    Log.e(TAG, "null == bwUploadLog:" + (null == bwDeviceInfoLog));
                } catch (IOException e) {
                    e.printStackTrace();
                    bwDeviceInfoLog = null;
                    return;
                }
            }
        }
        final String logMsg = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()) + ": [upload] : " + msg + "\n";
        logDeviceInfoList.addLast(logMsg);
        if (logDeviceInfoList.size() > MAX_NUM_OF_LOG) {
            logDeviceInfoList.removeFirst();
        }
        try {
            if (null != bwDeviceInfoLog) {
                bwDeviceInfoLog.append(logMsg);
                bwDeviceInfoLog.flush();
            }
        } catch (Exception e) {
            // Release BufferedWriter
            e.printStackTrace();
            endWriteFile();
        }
    }

    public static void destroy() {
        Log.i(TAG, "destroy~");
		endWriteFile();
	}

	/**
	 * v, d, i and e all write the same way to the running file, and the line does not record which
	 * level was used.
	 */
	public static void v(final String tag, final String msg) {
		if (isDebug) {
			writeLogFile(tag, msg);
		}
	}

	public static void d(final String tag, final String msg) {
		if (isDebug) {
			writeLogFile(tag, msg);
		}
	}

	public static void i(final String tag, final String msg) {
		if (isDebug) {
			writeLogFile(tag, msg);
		}
	}

	public static void e(final String tag, final String msg) {
		if (isDebug) {
			writeLogFile(tag, msg);
		}
	}

	/**
	 * Returns null when storage is not mounted or creation throws; the write methods call it only
	 * after isSDCARDMounted has returned true.
	 */
	public static File mkDir(final String path) {
		File file = null;
		if (isSDCARDMounted()) {
			try {
				file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return file;
	}

	public static boolean isSDCARDMounted() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	public static String getNowForFileName() {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
		return sdf.format(calendar.getTime());
	}

    /**
     * Unlike mkDir it does not check whether storage is mounted before creating the folder.
     */
    public static File getLogFolder(String fileName) {
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static LinkedList<String> getLogList() {
        return logList;
    }

    public static LinkedList<String> getLogStatisticsList() {
        return logStatisticsList;
    }

    public static LinkedList<String> getLogPerformanceList() {
        return logPerformenceList;
    }

    /**
     * Below API 23 a manifest grant is enough. From API 23 the runtime grant of
     * WRITE_EXTERNAL_STORAGE is checked through the context held by EventManager.
     */
    private static boolean hasPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (EventManager.getInstance().getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            Log.i(TAG, "hasPermission is false");
            return false;
        }
    }

    /**
     * Opens a system content picker at the statistics folder that accepts any MIME type.
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it, and any failure is
     * only printed.
     */
    public static void openLogDir(Context context) {
        try {
        String path = mkDir(LOG_STATISTICS_FILE_DIR.getAbsolutePath()).getPath();
        Log.i(TAG, "path:" + path);
        File file = new File(path);

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
