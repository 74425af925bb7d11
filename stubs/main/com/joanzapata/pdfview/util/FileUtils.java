package com.joanzapata.pdfview.util;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for android-pdfview's FileUtils (com.joanzapata.pdfview, served by no registry here),
 * with the one member the app calls: the MIME type of a file, from its extension.
 */
public class FileUtils {
    /** "application/pdf" for "a.pdf"; null when the extension is unknown or missing. */
    public static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
    }
}
