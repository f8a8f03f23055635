/*
 * Background step of the PDF export. It adds one page per captured row bitmap to the fragment's
 * PdfDocument, writes it to pdfFileName in the chosen folder and closes it. It then posts
 * PdfSavedNotifier, or PdfSaveFailureNotifier on an IOException, to the UI thread.
 */
package app.base;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import app.util.PlanUtils;

class PdfWriteTask implements Runnable {
    final Map<Integer, Bitmap> bitmaps;
    final int maxWidth;
    final File pdfDir;
    final String name;
    final AlertDialog dialog;
    final PdfExportFragment fragment;

    PdfWriteTask(PdfExportFragment fragment, Map<Integer, Bitmap> bitmaps, int maxWidth, File pdfDir, String name, AlertDialog dialog) {
        this.fragment = fragment;
        this.bitmaps = bitmaps;
        this.maxWidth = maxWidth;
        this.pdfDir = pdfDir;
        this.name = name;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            // Page 1 is the cover that exportPdf already drew, so row pages are numbered from 2.
            int pageCount = 1;
            try {
                // Reads keys 1 up to one less than the map size. Each page has the shared width
                // and its bitmap's own height, and the bitmap is freed once drawn.
                for (int i = 1; i < bitmaps.size(); i++) {
                    Bitmap bitmap = bitmaps.get(i);
                    PdfDocument.PageInfo pageInfo
                            = new PdfDocument.PageInfo.Builder(maxWidth, bitmap.getHeight(), ++pageCount).create();
                    PdfDocument.Page page = fragment.pdfDocument.startPage(pageInfo);
                    page.getCanvas().drawBitmap(bitmap, 0, 0, new Paint());
                    fragment.pdfDocument.finishPage(page);
                    bitmap.recycle();
                }
                fragment.pdfFile = new File(pdfDir.getAbsolutePath(), fragment.pdfFileName);
                // An existing file is kept and overwritten by the stream below.
                fragment.pdfFile.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(fragment.pdfFile)) {
                    fragment.pdfDocument.writeTo(fos);
                }
                fragment.pdfDocument.close();
                PlanUtils.sendEvent("PDF", name, bitmaps.size());
                fragment.getActivity().runOnUiThread(new PdfSavedNotifier(this));
            } catch (IOException e) {
                // The document is closed on failure as well.
                fragment.pdfDocument.close();
                PlanUtils.logDebugTagged("error", e.getLocalizedMessage());
                fragment.getActivity().runOnUiThread(new PdfSaveFailureNotifier(this));
                PlanUtils.logExceptionAndReport("PDF", e, "PDF fail " + name, true);
            }
        } finally {
            // Clears the fragment's page map in every case, so a later export starts with no
            // bitmaps.
            fragment.pageBitmaps.clear();
        }
    }
}
