/*
 * Decodes the whole source file into a bitmap, scales it once with filtering and compresses the
 * result to a new file. The setters return this so calls can be chained. Unless set otherwise, the
 * output goes to the app's cache directory as JPEG.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales an image down to fit maxWidth x maxHeight, keeping its aspect ratio, and writes it in the
 * given format and quality to destinationDirectoryPath/outName.
 */
public class ImageCompressor {
    /**
     * quality is the 0–100 value handed to Bitmap.compress.
     */
    private int maxWidth, maxHeight, quality;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
    private String destinationDirectoryPath;

    public ImageCompressor(Context context) {
        destinationDirectoryPath = context.getCacheDir().getPath();
    }

    public ImageCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
        return this;
    }

    public ImageCompressor setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public ImageCompressor setDestinationDirectoryPath(String destinationDirectoryPath) {
        this.destinationDirectoryPath = destinationDirectoryPath;
        return this;
    }

    public File compressToFile(File source, String outName) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            throw new IOException("can't decode " + source);
        }
        // Taking the smaller of the two ratios keeps the aspect ratio, and the cap at 1 never
        // enlarges. A 4000x3000 image with limits 1280x1280 gives min(0.32, 0.4267) = 0.32, so
        // 1280x960; an 800x600 image keeps its size.
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
        // An existing file with this name is overwritten.
        File out = new File(destinationDirectoryPath, outName);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            scaled.compress(compressFormat, quality, stream);
        }
        return out;
    }
}
