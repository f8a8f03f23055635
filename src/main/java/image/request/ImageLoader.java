/*
 * Holds one process-wide Glide 3 setup: a bitmap pool, an engine with memory and disk caches, and
 * two registries. One registry maps a data class and a resource class to the provider that decodes
 * it; the other maps a resource class and a display class to the transcoder that converts it.
 * with(...) wraps the singleton in a new ImageRequestManager. The request builders of this package
 * reach the engine, pool, registries and the two shared transformations through the
 * package-private getters. The first call to get builds everything from the application context.
 */
package image.request;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Engine;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDataLoadProvider;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.bitmap.ImageVideoDataLoadProvider;
import com.bumptech.glide.load.resource.bitmap.StreamBitmapDataLoadProvider;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawableLoadProvider;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperTransformation;
import com.bumptech.glide.load.resource.gifbitmap.ImageVideoGifDrawableLoadProvider;
import com.bumptech.glide.load.resource.transcode.GifBitmapWrapperDrawableTranscoder;
import com.bumptech.glide.load.resource.transcode.GlideBitmapDrawableTranscoder;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.TranscoderRegistry;
import com.bumptech.glide.provider.DataLoadProvider;
import com.bumptech.glide.provider.DataLoadProviderRegistry;

import java.io.InputStream;

/**
 * The app's image loader (Glide's own role): with(...) gives a manager whose load calls build this package's request
 * builders. The work is Glide 3.7's: its model loaders, decoders, transcoders, transformations, engine and targets.
 */
public class ImageLoader {
    /**
     * Created lazily under the lock in get and kept for the life of the process.
     */
    private static ImageLoader imageLoader;

    private final BitmapPool bitmapPool;
    private final Engine engine;
    private final DataLoadProviderRegistry dataLoadProviders = new DataLoadProviderRegistry();
    private final TranscoderRegistry transcoders = new TranscoderRegistry();
    private final Transformation<GifBitmapWrapper> centerCrop;
    private final Transformation<GifBitmapWrapper> fitCenter;

    private ImageLoader(Context context) {
        // The pool is the one of Glide's global instance, so bitmaps decoded here and by plain
        // Glide calls share the same pool.
        bitmapPool = Glide.get(context).getBitmapPool();
        // The memory cache is sized by Glide's calculator for this device. The disk cache lives in
        // the app's internal cache directory under "image_loader_cache" with Glide's default size
        // limit. Of the two executors, one has a thread per processor and the other a single
        // thread.
        engine = new Engine(new LruResourceCache(new MemorySizeCalculator(context).getMemoryCacheSize()),
                new InternalCacheDiskCacheFactory(context, "image_loader_cache", DiskCache.Factory.DEFAULT_DISK_CACHE_SIZE),
                new FifoPriorityThreadPoolExecutor(Runtime.getRuntime().availableProcessors()), new FifoPriorityThreadPoolExecutor(1));
        StreamBitmapDataLoadProvider streamBitmap = new StreamBitmapDataLoadProvider(bitmapPool, DecodeFormat.DEFAULT);
        FileDescriptorBitmapDataLoadProvider fileBitmap = new FileDescriptorBitmapDataLoadProvider(bitmapPool, DecodeFormat.DEFAULT);
        // Combines the stream and file-descriptor providers, so a wrapper carrying either kind of
        // data can become a Bitmap.
        ImageVideoDataLoadProvider imageVideoBitmap = new ImageVideoDataLoadProvider(streamBitmap, fileBitmap);
        GifDrawableLoadProvider streamGif = new GifDrawableLoadProvider(context, bitmapPool);
        dataLoadProviders.register(InputStream.class, Bitmap.class, streamBitmap);
        dataLoadProviders.register(ParcelFileDescriptor.class, Bitmap.class, fileBitmap);
        dataLoadProviders.register(ImageVideoWrapper.class, Bitmap.class, imageVideoBitmap);
        dataLoadProviders.register(InputStream.class, GifDrawable.class, streamGif);
        // The drawable path: an ImageVideoWrapper is decoded to a GifBitmapWrapper holding either
        // a bitmap or a gif, reusing the bitmap and gif providers above.
        dataLoadProviders.register(ImageVideoWrapper.class, GifBitmapWrapper.class,
                new ImageVideoGifDrawableLoadProvider(imageVideoBitmap, streamGif, bitmapPool));
        GlideBitmapDrawableTranscoder bitmapDrawable = new GlideBitmapDrawableTranscoder(context.getResources(), bitmapPool);
        transcoders.register(Bitmap.class, GlideBitmapDrawable.class, bitmapDrawable);
        // The gif/bitmap transcoder hands its bitmap case to the bitmap transcoder just made, so
        // still images come out as the same drawable type on both paths.
        transcoders.register(GifBitmapWrapper.class, GlideDrawable.class, new GifBitmapWrapperDrawableTranscoder(bitmapDrawable));
        // Built once and shared by all requests; the wrapper lets a bitmap transformation act on
        // whichever side of a GifBitmapWrapper is filled.
        centerCrop = new GifBitmapWrapperTransformation(bitmapPool, new CenterCrop(bitmapPool));
        fitCenter = new GifBitmapWrapperTransformation(bitmapPool, new FitCenter(bitmapPool));
    }

    static synchronized ImageLoader get(Context context) {
        // Synchronized so two threads cannot each build an engine; the application context keeps
        // the singleton from holding on to an activity.
        if (imageLoader == null) {
            imageLoader = new ImageLoader(context.getApplicationContext());
        }
        return imageLoader;
    }

    public static ImageRequestManager with(Context context) {
        // Each call makes a new manager, each with its own RequestTracker, around the same loader.
        return new ImageRequestManager(context, get(context));
    }

    public static ImageRequestManager withActivity(Activity activity) {
        // The activity is used only as a context; no lifecycle is tied to the requests.
        return with(activity);
    }

    public static ImageRequestManager withContext(Context context) {
        return with(context);
    }

    Transformation<GifBitmapWrapper> getCenterCropTransformation() {
        return centerCrop;
    }

    Transformation<GifBitmapWrapper> getFitCenterTransformation() {
        return fitCenter;
    }

    <Z, R> ResourceTranscoder<Z, R> getTranscoder(Class<Z> decodedClass, Class<R> transcodedClass) {
        // Looked up by the exact class pair registered in the constructor, for example (Bitmap,
        // GlideBitmapDrawable).
        return transcoders.get(decodedClass, transcodedClass);
    }

    <T, Z> DataLoadProvider<T, Z> getDataLoadProvider(Class<T> dataClass, Class<Z> resourceClass) {
        return dataLoadProviders.get(dataClass, resourceClass);
    }

    BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    Engine getEngine() {
        return engine;
    }
}
