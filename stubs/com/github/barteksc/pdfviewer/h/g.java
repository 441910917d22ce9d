package com.github.barteksc.pdfviewer.h;

/** Stand-in for the PDF viewer library (not served by any registry): the render listener (onInitiallyRendered). */
public interface g {
    void a(int nbPages, float pageWidth, float pageHeight);
}
