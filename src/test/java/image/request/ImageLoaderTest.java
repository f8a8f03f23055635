/*
 * Loads real PNG files from the app's cache directory into 40x40 ImageViews through ImageLoader
 * and GenericModelRequest, then checks the size of the bitmap each transformation produces. Each
 * test writes its image with ImageIO, builds a request into a view, and reads the result back
 * through drawable and shown, which run the main looper until the background decode has been
 * applied.
 */
package image.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a blank PNG of the given size; only its dimensions matter to the assertions.
     */
    private File png(String name, int width, int height) throws Exception {
        File file = new File(context.getCacheDir(), name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private ImageView view(ImageView.ScaleType scaleType) {
        ImageView view = new ImageView(context);
        // The fixed 40x40 layout params give the request its target size, so the crop and fit
        // results below are measured against 40 pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        view.setScaleType(scaleType);
        return view;
    }

    /** Runs the main looper until the loader's background decode has reached the view; the drawable shown. */
    private static Drawable drawable(ImageView view) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about five seconds), idling the main looper each
        // time so a result posted from the background decode gets set on the view.
        for (int i = 0; i < 250 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Drawable drawable = view.getDrawable();
        // A crossfade holds the loaded image in layer 1 of a TransitionDrawable, so that layer is
        // what gets returned.
        return drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable;
    }

    private static Bitmap shown(ImageView view) throws InterruptedException {
        Drawable drawable = drawable(view);
        // Any other drawable type here fails with a ClassCastException.
        return drawable instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) drawable).getBitmap() : ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void loadsAFileIntoAViewAsTheScreensCallIt() throws Exception {
        File file = png("note.png", 80, 40);
        Object[] heard = new Object[2];

        ImageView cropped = view(ImageView.ScaleType.FIT_XY);
        ImageLoader.with(context).loadFile(file).listener(new RequestListener<File, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, File model, Target<GlideDrawable> target, boolean isFirstResource) {
                // Returning false from either callback lets the target still set the drawable on
                // the view.
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, File model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                heard[0] = model;
                heard[1] = resource;
                return false;
            }
        }).centerCrop().into(cropped);
        // The listener's resource must be the very drawable the view ends up showing, and its
        // model the same File object.
        assertSame(drawable(cropped), heard[1]);
        assertSame(file, heard[0]);
        Bitmap bitmap = shown(cropped);
        // centerCrop turns the 80x40 image into exactly the 40x40 target.
        assertEquals(40, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());

        ImageView fitted = view(ImageView.ScaleType.FIT_XY);
        ((ImageLoader) null).with(context).load(file).fit().into(fitted);
        // fit scales the 80x40 image by half to fit 40x40, giving a height of 20.
        assertEquals(20, shown(fitted).getHeight());

        // transform() with nothing: the image keeps its size although the view's scale type would crop it
        ImageView plain = view(ImageView.ScaleType.CENTER_CROP);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The signature built from the file's length becomes part of the cache key, so a file of
        // another length is not served from this entry.
        ImageLoader.withActivity(activity).loadFile(file).signature(new StringSignature(String.valueOf(file.length())))
                .transform().into(plain);
        // With an empty transform the bitmap keeps the file's own width of 80.
        assertEquals(80, shown(plain).getWidth());
    }

    @Test
    public void aGenericRequestLoadsThroughItsOwnModelLoader() throws Exception {
        File file = png("diary.png", 30, 60);
        // The loader maps a file path to a fetcher that opens the file; getId returns the path,
        // which serves as the cache identity.
        ModelLoader<String, InputStream> paths = (path, width, height) -> new DataFetcher<InputStream>() {
            @Override public InputStream loadData(Priority priority) throws Exception { return new FileInputStream(path); }
            @Override public void cleanup() { }
            @Override public String getId() { return path; }
            @Override public void cancel() { }
        };
        GenericModelRequest<String, InputStream, Bitmap> request = new GenericModelRequest<>(context, ImageLoader.get(context),
                String.class, paths, InputStream.class, Bitmap.class, null, new RequestTracker(), null);
        // The model set here is carried over by the clone below.
        request.setModel(file.getPath());

        ImageView view = view(ImageView.ScaleType.FIT_XY);
        request.clone().override(15, 30).skipMemoryCache(true).into(view);
        // override(15, 30) scales the 30x60 image by half, to a width of 15; skipping the memory
        // cache means an earlier result is not reused.
        assertEquals(15, shown(view).getWidth());
    }
}
