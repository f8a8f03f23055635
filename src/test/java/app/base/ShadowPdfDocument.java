/*
 * Replaces the native half of PdfDocument for Robolectric. nativeCreateDocument hands out
 * increasing handles, each mapped to a list of page sizes in a static map; nativeStartPage appends
 * the width and height for its document; nativeWriteTo turns that list into a minimal PDF. A
 * handle must come from nativeCreateDocument before pages are started or the document is written,
 * because both look it up in the map. Finishing a page and closing do nothing, so documents and
 * canvases stay in the static collections for the life of the process.
 */
package app.base;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native PDF writer behind android.graphics.pdf.PdfDocument, which the Robolectric host lacks: keeps
 * each document's page sizes and writes them as a plain PDF of blank pages (what was drawn is not kept).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Keyed by handle; each entry is the page list in start order, each page stored as width then
     * height.
     */
    private static final Map<Long, List<int[]>> documents = new HashMap<>();
    /**
     * Grows by one canvas per started page and is never cleared.
     */
    private static final List<Canvas> canvases = new ArrayList<>();
    /**
     * Starts at 1 and rises by one per document, so each handle is new within the process.
     */
    private static long nextHandle = 1;

    @Implementation
    protected synchronized long nativeCreateDocument() {
        documents.put(nextHandle, new ArrayList<>());
        return nextHandle++;
    }

    @Implementation
    protected static synchronized long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        documents.get(document).add(new int[]{width, height});
        // the page's canvas takes over the native canvas of a plain one (kept here, so it is released only once)
        Canvas canvas = new Canvas();
        canvases.add(canvas);
        return canvas.getNativeCanvasWrapper();
    }

    @Implementation
    protected void nativeFinishPage(long document) {
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        List<int[]> pages = documents.get(document);
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        // Page objects follow the catalog (object 1) and the page tree (object 2), so page i is
        // object i + 3; for two pages the kids read 3 0 R 4 0 R.
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        for (int[] page : pages) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + page[0] + " " + page[1] + "] >>");
        }
        // Records each object's offset before writing it; character counts equal byte counts
        // because the text is all ASCII.
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        // The cross-reference table has objects.size() + 1 entries, the free entry 0 plus one per
        // object, so two pages give 5.
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each offset is padded to ten digits for the fixed-width xref rows, e.g. the first
            // object starts at 9, just after the nine-character header, written 0000000009.
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        // startxref points at the offset where the xref table began, and /Root names the catalog
        // as object 1.
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
    }
}
