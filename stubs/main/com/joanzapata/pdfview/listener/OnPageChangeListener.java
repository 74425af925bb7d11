package com.joanzapata.pdfview.listener;

/**
 * Stand-in for android-pdfview's OnPageChangeListener (com.joanzapata.pdfview, served by no
 * registry here). page is 1-based.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
