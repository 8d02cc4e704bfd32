package com.github.barteksc.pdfviewer.listener;

/**
 * Stands in for AndroidPdfViewer's page-change listener (served by no registry).
 */
public interface OnPageChangeListener {

    void onPageChanged(int page, int pageCount);
}
