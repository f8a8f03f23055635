/*
 * Collects a model and per-request options through chained setters that return the same builder,
 * and into(ImageView) turns them into one Glide GenericRequest run on ImageLoader's engine. The
 * load provider is wrapped in a ChildLoadProvider, so decoder() and clone() can change a builder's
 * copy without touching the provider it was made from. When no transformation was set, into()
 * picks a fit-center or center-crop hook from the view's scale type. It then cancels any request
 * the view still carries and hands the new one to the manager's RequestTracker.
 */
package image.request;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.UnitTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapperTransformation;
import com.bumptech.glide.manager.RequestTracker;
import com.bumptech.glide.provider.ChildLoadProvider;
import com.bumptech.glide.provider.LoadProvider;
import com.bumptech.glide.request.GenericRequest;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimationFactory;
import com.bumptech.glide.request.animation.NoAnimation;
import com.bumptech.glide.request.target.ImageViewTargetFactory;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;

/**
 * Base of the request builders (the part Glide keeps to its own package): collects the model and the options, and
 * into(ImageView) runs Glide's request for them on the loader's engine.
 */
public class RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> implements Cloneable {
    private final Context context;
    /**
     * Null when no provider was passed in; decoder() and clone() check for that.
     */
    private ChildLoadProvider<ModelType, DataType, ResourceType, TranscodeType> loadProvider;
    private final Class<TranscodeType> transcodeClass;
    final ImageLoader imageLoader;
    private final RequestTracker requestTracker;
    private ModelType model;
    /**
     * EmptySignature adds nothing to the cache key, so by default the key rests on the model and
     * the other request options alone.
     */
    private Key signature = EmptySignature.obtain();
    private Transformation<ResourceType> transformation = UnitTransformation.get();
    /**
     * Set by any transform call, even one with no arguments, and then into() leaves the scale type
     * alone.
     */
    private boolean isTransformationSet;
    private RequestListener<ModelType, TranscodeType> requestListener;
    private GlideAnimationFactory<TranscodeType> transitionFactory = NoAnimation.getFactory();
    private boolean skipMemoryCache;
    /**
     * -1 in either dimension leaves the size to the target, which measures the view.
     */
    private int overrideWidth = -1;
    private int overrideHeight = -1;

    RequestBuilder(Context context, Class<ModelType> modelClass, LoadProvider<ModelType, DataType, ResourceType, TranscodeType> loadProvider,
                   Class<TranscodeType> transcodeClass, ImageLoader imageLoader, ImageRequestManager requestManager, RequestTracker requestTracker) {
        this.context = context;
        // The wrapper lets decoder() swap the source decoder for this builder alone.
        this.loadProvider = loadProvider != null ? new ChildLoadProvider<>(loadProvider) : null;
        this.transcodeClass = transcodeClass;
        this.imageLoader = imageLoader;
        this.requestTracker = requestTracker;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> setModel(ModelType model) {
        this.model = model;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    /** Applies a bitmap transformation to the bitmap or gif frame of a drawable request (resource GifBitmapWrapper). */
    @SuppressWarnings("unchecked")
    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> transform(BitmapTransformation bitmapTransformation) {
        // The cast goes through a wildcard because Java does not allow a direct cast from
        // Transformation<GifBitmapWrapper> to Transformation<ResourceType>.
        return transform((Transformation<ResourceType>) (Transformation<?>)
                new GifBitmapWrapperTransformation(imageLoader.getBitmapPool(), bitmapTransformation));
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        this.skipMemoryCache = skipMemoryCache;
        return this;
    }

    /** With no transformation given the image is shown untransformed (no center-crop/fit-center from the scale type). */
    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> transform(Transformation<ResourceType>... transformations) {
        isTransformationSet = true;
        // Zero transformations give the unit one (image unchanged), one is used as is, and more
        // are chained by MultiTransformation in the order given; for example, transform(a, b)
        // applies a, then b to a's result.
        transformation = transformations.length == 0 ? UnitTransformation.<ResourceType>get()
                : transformations.length == 1 ? transformations[0] : new MultiTransformation<>(transformations);
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> listener(RequestListener<ModelType, TranscodeType> requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> decoder(ResourceDecoder<DataType, ResourceType> decoder) {
        // Without a provider there is nothing to set the decoder on, and the call does nothing.
        if (loadProvider != null) {
            loadProvider.setSourceDecoder(decoder);
        }
        return this;
    }

    RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> setTransitionFactory(GlideAnimationFactory<TranscodeType> transitionFactory) {
        this.transitionFactory = transitionFactory;
        return this;
    }

    /** A key that changes when the model's content changes (e.g. the file's length), so a cached image is not reused. */
    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> signature(Key signature) {
        this.signature = signature;
        return this;
    }

    /** Scales the image to fit the view (fit-center). */
    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> fit() {
        applyFitCenter();
        return this;
    }

    /**
     * Hook for the fit-center default, called by fit() and by into() for the FIT_ scale types; its
     * body is empty in this class.
     */
    void applyFitCenter() {
    }

    /**
     * Hook called by into() for CENTER_CROP; its body is empty in this class as well.
     */
    void applyCenterCrop() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> clone() {
        try {
            RequestBuilder<ModelType, DataType, ResourceType, TranscodeType> clone =
                    (RequestBuilder<ModelType, DataType, ResourceType, TranscodeType>) super.clone();
            // super.clone() is shallow, so the provider gets its own copy and a decoder set on the
            // clone does not reach the original.
            clone.loadProvider = loadProvider != null ? loadProvider.clone() : null;
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, since the class implements Cloneable; the exception is rethrown
            // unchecked to keep clone() free of a checked exception.
            throw new RuntimeException(e);
        }
    }

    public Target<TranscodeType> into(ImageView view) {
        // The scale type only picks a default, and any earlier transform call wins; scale types
        // other than the four listed leave the transformation as it is.
        if (!isTransformationSet && view.getScaleType() != null) {
            switch (view.getScaleType()) {
                case CENTER_CROP:
                    applyCenterCrop();
                    break;
                case FIT_CENTER:
                case FIT_START:
                case FIT_END:
                    applyFitCenter();
                    break;
                default:
                    break;
            }
        }
        // The target type follows transcodeClass, so a drawable request gets a drawable target for
        // the view.
        Target<TranscodeType> target = new ImageViewTargetFactory().buildTarget(view, transcodeClass);
        // A view reused by a list still carries the request of its last row: that one is cancelled first.
        Request previous = target.getRequest();
        // clear stops the load and releases its resource, the tracker forgets the request, and
        // recycle then returns the object to Glide's pool for obtain to reuse.
        if (previous != null) {
            previous.clear();
            requestTracker.removeRequest(previous);
            previous.recycle();
        }
        // The null and 0 arguments set no placeholder, error or fallback drawable and no
        // thumbnail. The size multiplier of 1 keeps the full target size, the memory cache is used
        // unless skipMemoryCache was set, and RESULT keeps only the transformed result on disk.
        Request request = GenericRequest.obtain(loadProvider, model, signature, context, Priority.NORMAL, target, 1f,
                null, 0, null, 0, null, 0, requestListener, null, imageLoader.getEngine(), transformation, transcodeClass,
                !skipMemoryCache, transitionFactory, overrideWidth, overrideHeight, DiskCacheStrategy.RESULT);
        // Storing the request on the target is what lets the next into() on this view find and
        // cancel it.
        target.setRequest(request);
        requestTracker.runRequest(request);
        return target;
    }
}
