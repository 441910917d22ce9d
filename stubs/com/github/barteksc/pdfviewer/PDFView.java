package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.h.g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PDF viewer library (a renderer, not served by any registry), under the short
 * names the app calls: it opens the PDF asset, counts its pages and reports them to the render
 * listener; it draws nothing. D(asset) = fromAsset, V() = recycle, C(page) = fitToWidth.
 */
public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void V() {
        pageCount = 0;
        currentPage = 0;
    }

    public b_2 D(String assetName) {
        return new b_2(assetName);
    }

    public void C(int page) {
        currentPage = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** The configurator: i swipe, o horizontal, h double tap, f default page, k on error, g annotations, m password, n scroll handle, l on render, j load. */
    public class b_2 {
        private final String assetName;
        private int defaultPage;
        private com.github.barteksc.pdfviewer.h.b_2 onError;
        private g onRender;

        b_2(String assetName) {
            this.assetName = assetName;
        }

        public b_2 i(boolean enableSwipe) {
            return this;
        }

        public b_2 o(boolean swipeHorizontal) {
            return this;
        }

        public b_2 h(boolean enableDoubletap) {
            return this;
        }

        public b_2 f(int page) {
            defaultPage = page;
            return this;
        }

        public b_2 k(com.github.barteksc.pdfviewer.h.b_2 listener) {
            onError = listener;
            return this;
        }

        public b_2 g(boolean annotationRendering) {
            return this;
        }

        public b_2 m(String password) {
            return this;
        }

        public b_2 n(Object scrollHandle) {
            return this;
        }

        public b_2 l(g listener) {
            onRender = listener;
            return this;
        }

        public void j() {
            try (InputStream in = getContext().getAssets().open(assetName)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                Matcher pages = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
                pageCount = 0;
                while (pages.find()) {
                    pageCount++;
                }
                currentPage = defaultPage;
                if (onRender != null) {
                    onRender.a(pageCount, getWidth(), getHeight());
                }
            } catch (IOException e) {
                if (onError != null) {
                    onError.j(e);
                }
            }
        }
    }
}
