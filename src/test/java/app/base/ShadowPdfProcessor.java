package app.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native PDF reader behind android.graphics.pdf.PdfRenderer, which the Robolectric host lacks: reads
 * the page sizes of a plain PDF (its /MediaBox entries) and renders every page blank. A file that isn't a PDF is
 * refused with an IOException, as the real reader does.
 */
@Implements(value = PdfProcessor.class, isInAndroidSdk = false)
public class ShadowPdfProcessor {
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)\\s*]");
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF")) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Matcher box = MEDIA_BOX.matcher(text);
        while (box.find()) {
            pages.add(new int[]{Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2))});
        }
    }

    @Implementation
    protected int getNumPages() {
        return pages.size();
    }

    @Implementation
    protected int getPageWidth(int index) {
        return pages.get(index)[0];
    }

    @Implementation
    protected int getPageHeight(int index) {
        return pages.get(index)[1];
    }

    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
        bitmap.eraseColor(Color.WHITE);
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
