/*
 * Creates drawable requests whose data can come from either an InputStream or a
 * ParcelFileDescriptor for the same model. The constructor builds the load provider before the
 * object exists. It pairs the two model loaders into one ImageVideoModelLoader, then asks the
 * image loader for the decoder chain from ImageVideoWrapper to GifBitmapWrapper and for the
 * transcoder to GlideDrawable.
 */
package image.request;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

import com.bumptech.glide.load.model.ImageVideoModelLoader;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ImageVideoWrapper;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

import com.bumptech.glide.manager.RequestTracker;

import com.bumptech.glide.provider.DataLoadProvider;
import com.bumptech.glide.provider.FixedLoadProvider;

public class FileAndStreamRequest<ModelType> extends
        DrawableTypeRequest<ModelType> {
    private final ModelLoader<ModelType, InputStream> streamLoader;
    private final ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader;
    private final ImageRequestManager.DecoderProvider decoder;

    /**
     * Passes a null transcoder, so buildLoadProvider always asks the image loader for the
     * GifBitmapWrapper to GlideDrawable transcoder.
     */
    FileAndStreamRequest(Class<ModelType> modelClass, ModelLoader<ModelType, InputStream> streamLoader, ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader,
                         Context context, ImageLoader glideContext, ImageRequestManager requestManager, RequestTracker requestTracker, ImageRequestManager.DecoderProvider decoder) {
        // 상위 클래스 생성자 호출
        super(context, modelClass, buildLoadProvider(glideContext, streamLoader, fileDescriptorLoader, GifBitmapWrapper.class, GlideDrawable.class,
                null), glideContext, requestManager, requestTracker);

        this.streamLoader = streamLoader;
        this.fileDescriptorLoader = fileDescriptorLoader;
        this.decoder = decoder;
    }

    private static <A, Z, R> FixedLoadProvider<A, ImageVideoWrapper, Z, R> buildLoadProvider(
            ImageLoader glideContext,
            ModelLoader<A, InputStream> streamLoader,
            ModelLoader<A, ParcelFileDescriptor> fileDescriptorLoader,
            Class<Z> resourceClass,
            Class<R> transcodedClass,
            ResourceTranscoder<Z, R> transcoder) {
        // With no loader at all there is nothing to fetch data with, so a null provider is handed
        // to the super constructor.
        if (streamLoader == null && fileDescriptorLoader == null) {
            return null;
        }

        if (transcoder == null) {
            transcoder = glideContext.getTranscoder(resourceClass, transcodedClass);
        }
        DataLoadProvider<ImageVideoWrapper, Z> dataLoadProvider = glideContext.getDataLoadProvider(ImageVideoWrapper.class, resourceClass);
            // Either loader may be null here as long as the other is not; the combined loader
            // receives both exactly as given.
            ImageVideoModelLoader<A> combinedModelLoader = new ImageVideoModelLoader<>(streamLoader, fileDescriptorLoader);
            return new FixedLoadProvider<>(combinedModelLoader, transcoder, dataLoadProvider);
        }
}
