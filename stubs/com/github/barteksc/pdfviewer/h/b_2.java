package com.github.barteksc.pdfviewer.h;

/** Stand-in for the PDF viewer library (not served by any registry): the error listener (onError). */
public interface b_2 {
    void j(Throwable t);
}
