package image.request;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestTracker;

import java.io.File;

/**
 * What ImageLoader.with(...) gives: each load call makes a request for one model, read through Glide's model loaders
 * for the model's class (files, uris, url/path strings, resource ids).
 */
public class ImageRequestManager {
    private final Context context;
    private final ImageLoader imageLoader;
    private final RequestTracker requestTracker = new RequestTracker();

    ImageRequestManager(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @SuppressWarnings("unchecked")
    public <T> DrawableTypeRequest<T> load(T model) {
        Class<T> modelClass = model != null ? (Class<T>) model.getClass() : null;
        return new FileAndStreamRequest<>(modelClass, Glide.buildStreamModelLoader(modelClass, context),
                Glide.buildFileDescriptorModelLoader(modelClass, context), context, imageLoader, this, requestTracker, null)
                .withModel(model);
    }

    public DrawableTypeRequest<File> loadFile(File file) {
        return load(file);
    }

    public DrawableTypeRequest<String> loadUrl(String url) {
        return load(url);
    }

    public DrawableTypeRequest<Uri> loadUri(Uri uri) {
        return load(uri);
    }

    /** Default options a manager applies to the requests it makes (none are set in this app). */
    interface DecoderProvider {
    }
}
