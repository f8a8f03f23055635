/*
 * Builds image loads whose data is an ImageVideoWrapper, decoded to a GifBitmapWrapper and
 * delivered as a GlideDrawable, on top of the generic RequestBuilder. Each builder override calls
 * the base version and returns this under the narrower type, so chained calls keep access to
 * centerCrop, fitCenter and withModel. Construction installs a cross-fade transition as the
 * default. Later calls such as transform or listener change the same builder before into hands it
 * an ImageView.
 */
package image.request;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.DrawableCrossFadeFactory;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.model.ImageVideoWrapper;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

import com.bumptech.glide.manager.RequestTracker;

import com.bumptech.glide.provider.LoadProvider;

public class DrawableTypeRequest<ModelType> extends RequestBuilder<ModelType, ImageVideoWrapper, GifBitmapWrapper, GlideDrawable> {
    /**
     * constructor
     */
    DrawableTypeRequest(Context context, Class<ModelType> modelClass, LoadProvider<ModelType, ImageVideoWrapper, GifBitmapWrapper, GlideDrawable> loadProvider, ImageLoader glide, ImageRequestManager requestManager, RequestTracker requestTracker) {
        super(context, modelClass, loadProvider, GlideDrawable.class, glide, requestManager, requestTracker);
        // Runs after super so the base state is ready first; initDefaults is final, so no subclass
        // override can run here against half-built subclass state.
        initDefaults();
    }

    public DrawableTypeRequest<ModelType> centerCrop() {
        // Takes the crop transformation from the image loader rather than creating one, then
        // returns the typed builder that transform gives back.
        return transform(imageLoader.getCenterCropTransformation());
    }

    public DrawableTypeRequest<ModelType> fitCenter() {
        return transform(imageLoader.getFitCenterTransformation());
    }

    /**
     * This method sets specified model.
     *
     * @param model model to be set
     * @return instance of this class
     */
    public DrawableTypeRequest<ModelType> withModel(ModelType model) {
        super.setModel(model);
        return this;
    }

    @Override
    public DrawableTypeRequest<ModelType> override(int width, int height) {
        super.override(width, height);
        return this;
    }

    @Override
    public DrawableTypeRequest<ModelType> transform(BitmapTransformation bitmapTransformation) {
        super.transform(bitmapTransformation);
        return this;
    }

    @Override
    public DrawableTypeRequest<ModelType> skipMemoryCache(boolean skipMemoryCache) {
        super.skipMemoryCache(skipMemoryCache);
        return this;
    }

    @Override
    public DrawableTypeRequest<ModelType> transform(Transformation<GifBitmapWrapper>... transformations) {
        super.transform(transformations);
        return this;
    }

    @Override
    void applyFitCenter() {
        fitCenter();
    }

    @Override
    void applyCenterCrop() {
        centerCrop();
    }

    /**
     * realize and load into Target
     */
    @Override
    public Target<GlideDrawable> into(ImageView view) {
        return super.into(view);
    }

    @Override
    public DrawableTypeRequest<ModelType> clone() {
        // The cast only narrows the declared type of the base clone, so chained calls keep this
        // subtype.
        return (DrawableTypeRequest<ModelType>) super.clone();
    }

    public final DrawableTypeRequest<ModelType> initDefaults() {
        // Sets a cross-fade as the default transition; the constructor applies it, and calling
        // this again installs a fresh factory.
        super.setTransitionFactory(new DrawableCrossFadeFactory<>());
        return this;
    }

    @Override
    public DrawableTypeRequest<ModelType> listener(RequestListener<ModelType, GlideDrawable> requestListener) {
        super.listener(requestListener);
        return this;
    }

    @Override
    public DrawableTypeRequest<ModelType> decoder(ResourceDecoder bitmapDecoder) {
        super.decoder(bitmapDecoder);
        return this;
    }

}
