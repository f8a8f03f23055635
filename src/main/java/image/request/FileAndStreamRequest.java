package image.request;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

import model.CombinedModelLoader;
import model.ModelLoader;
import model.StreamFileData;

import resource.ImageResource;

import media.MediaResource;

import transcode.ResourceTranscoder;

import manager.RequestManager;
import manager.RequestTracker;

import provider.DataLoadProvider;
import provider.FixedLoadProvider;

/**
 * Loads one model through a stream loader, a file descriptor loader or both, combined into a
 * single data type.
 */
public class FileAndStreamRequest<ModelType> extends
        DrawableTypeRequest<ModelType> {
    private final ModelLoader<ModelType, InputStream> streamLoader;
    private final ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader;
    private final ImageRequestManager.DecoderProvider decoder;

    FileAndStreamRequest(Class<ModelType> modelClass, ModelLoader<ModelType, InputStream> streamLoader, ModelLoader<ModelType, ParcelFileDescriptor> fileDescriptorLoader,
                         Context context, ImageLoader glideContext, RequestManager requestManager, RequestTracker requestTracker, ImageRequestManager.DecoderProvider decoder) {
        // 상위 클래스 생성자 호출
        super(context, modelClass, buildLoadProvider(glideContext, streamLoader, fileDescriptorLoader, MediaResource.class, ImageResource.class,
                null), glideContext, requestManager, requestTracker);

        // Stored after super because the load provider must be built in the static helper before
        // this instance exists.
        this.streamLoader = streamLoader;
        this.fileDescriptorLoader = fileDescriptorLoader;
        this.decoder = decoder;
    }

    private static <A, Z, R> FixedLoadProvider<A, StreamFileData, Z, R> buildLoadProvider(
            ImageLoader glideContext,
            ModelLoader<A, InputStream> streamLoader,
            ModelLoader<A, ParcelFileDescriptor> fileDescriptorLoader,
            Class<Z> resourceClass,
            Class<R> transcodedClass,
            ResourceTranscoder<Z, R> transcoder) {
        // At least one loader is required; with both null the request is built without a load
        // provider.
        if (streamLoader == null && fileDescriptorLoader == null) {
            return null;
        }

        // The constructor always passes null, so the transcoder always comes from the loader for
        // the given resource and transcoded classes.
        if (transcoder == null) {
            transcoder = glideContext.getTranscoder(resourceClass, transcodedClass);
        }
        DataLoadProvider<StreamFileData, Z> dataLoadProvider = glideContext.getDataLoadProvider(StreamFileData.class, resourceClass);
            // Either loader may be null here, but not both.
            CombinedModelLoader<A> combinedModelLoader = new CombinedModelLoader<>(streamLoader, fileDescriptorLoader);
            return new FixedLoadProvider<>(combinedModelLoader, transcoder, dataLoadProvider);
        }
}
