package com.minofen.appbasemodule.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Does nothing if the source is missing, and overwrites an existing target. Errors are
     * printed, not thrown.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            int byteSum = 0;
            int byteRead = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(newPath);
                try {
                    byte[] buffer = new byte[1444];
                    while ((byteRead = inStream.read(buffer)) != -1) {
                        byteSum += byteRead;
                        System.out.println(byteSum);
                        fs.write(buffer, 0, byteRead);
                    }
                } finally {
                    inStream.close();
                    fs.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * The caller owns both streams: neither is closed or flushed here. Any Throwable is printed
     * and swallowed.
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buffer = new byte[1444];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
