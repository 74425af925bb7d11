package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;

/**
 * Stand-in for android-pdfview's PDFView (com.joanzapata.pdfview, served by no registry here).
 * A plain view, not a renderer: load() reads the document's page count with PDFBox and reports the
 * current page (1-based) to the listener; a tap on the right half shows the next page, on the left
 * half the previous one.
 */
public class PDFView extends View {
    private int pageCount;
    private int currentPage;
    private OnPageChangeListener onPageChangeListener;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Shows page (1-based), kept within the document. */
    private void jumpTo(int page) {
        currentPage = Math.max(0, Math.min(page - 1, pageCount - 1));
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage + 1, pageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && pageCount > 0) {
            jumpTo(currentPage + 1 + (event.getX() > getWidth() / 2f ? 1 : -1));
        }
        return true;
    }

    public class Configurator {
        private final File file;
        private int defaultPage = 1;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        /** 1-based; values below 1 show the first page. */
        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator swipeVertical(boolean swipeVertical) {
            return this;
        }

        public Configurator mask(int maskColor, int maskAlpha) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public void load() {
            PDDocument document = null;
            try {
                document = PDDocument.load(file);
                pageCount = document.getNumberOfPages();
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read " + file, e);
            } finally {
                try {
                    if (document != null) document.close();
                } catch (Exception ignored) {
                }
            }
            PDFView.this.onPageChangeListener = onPageChangeListener;
            jumpTo(defaultPage);
        }
    }
}
