/*
 * Builds requests for any model, data and resource type, where the decoded resource is also the
 * delivered result. The constructor derives a load provider from the model loader plus the image
 * loader's decoder set for the data class to resource class pair. It keeps the loader, the classes
 * and the decoder provider in final fields.
 */
package image.request;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;

import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;
import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import com.bumptech.glide.manager.RequestTracker;

import com.bumptech.glide.provider.DataLoadProvider;
import com.bumptech.glide.provider.FixedLoadProvider;
import com.bumptech.glide.provider.LoadProvider;

public class GenericModelRequest<ModelType, DataType, ResourceType> extends RequestBuilder<ModelType, DataType, ResourceType, ResourceType> {
    private final ModelLoader<ModelType, DataType> modelLoader;
    private final Class<DataType> dataClass;
    private final Class<ResourceType> resourceClass;
    private final ImageRequestManager.DecoderProvider decoder;

    GenericModelRequest(Context context, ImageLoader imageLoader, Class<ModelType> modelClass, ModelLoader<ModelType, DataType> modelLoader,
                        Class<DataType> dataClass, Class<ResourceType> resourceClass, ImageRequestManager requestManager, RequestTracker requestTracker, ImageRequestManager.DecoderProvider decoder) {
        // UnitTranscoder hands the decoded resource on unchanged, which is why ResourceType serves
        // as both resource and transcode type and resourceClass is passed as the result class.
        super(context, modelClass, buildLoadProvider(imageLoader, modelLoader, dataClass, resourceClass,
                UnitTranscoder.<ResourceType>get()), resourceClass, imageLoader, requestManager, requestTracker);
        this.modelLoader = modelLoader;
        this.dataClass = dataClass;
        this.resourceClass = resourceClass;
        this.decoder = decoder;
    }

    private static <A, T, Z, R> LoadProvider<A, T, Z, R> buildLoadProvider(ImageLoader imageLoader,
                                                                           ModelLoader<A, T> loader,
                                                                           Class<T> dataClass,
                                                                           Class<Z> resourceClass,
                                                                           ResourceTranscoder<Z, R> transcoder) {
        // Looked up by the exact pair of dataClass and resourceClass; a new FixedLoadProvider is
        // built on each call.
        DataLoadProvider<T, Z> dataLoadProvider = imageLoader.getDataLoadProvider(dataClass, resourceClass);
        FixedLoadProvider<A, T, Z, R> loadProvider = new FixedLoadProvider<>(loader, transcoder,
                dataLoadProvider);
        return loadProvider;
    }
}
