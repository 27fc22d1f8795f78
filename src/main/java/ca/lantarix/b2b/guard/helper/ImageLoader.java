/*
 * Wraps Glide for two kinds of loads: a blocking fetch of a sized bitmap for code that needs the
 * pixels, and asynchronous loads of a file or URL into an ImageView. The public view loaders only
 * choose between a placeholder resource and caller-supplied RequestOptions. They pass the source
 * on as a plain Object, and Glide resolves it by its runtime type.
 */
package ca.lantarix.b2b.guard.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Glide loading helpers for images shown in the app.
 */
public final class ImageLoader {

    public static WeakReference<Bitmap> loadBitmap(Context context, Uri imageUri, int width, int height)
            throws InterruptedException, ExecutionException {
        // Binding to the application context ties the request to the application's lifetime rather
        // than to an activity or fragment.
        RequestBuilder<Bitmap> imageLoader = Glide.with(context.getApplicationContext()).asBitmap();
        imageLoader.load(imageUri);
        Future<Bitmap> futureBitmap = imageLoader.apply(new RequestOptions().override(width, height).diskCacheStrategy(DiskCacheStrategy.ALL)).submit();
        // get blocks the calling thread until Glide has decoded the image scaled to width by
        // height, and it rethrows load failures as ExecutionException.
        return new WeakReference<>(futureBitmap.get());
    }

    public static void loadFileImage(ImageView imageView, File imageFile, int placeholderResId) {
        loadWithPlaceholder(imageView, imageFile, placeholderResId);
    }

    public static void loadUrlImage(ImageView imageView, String imageUrl, int placeholderResId) {
        loadWithPlaceholder(imageView, imageUrl, placeholderResId);
    }

    public static void loadUrlImageWithOptions(ImageView imageView, String imageUrl, RequestOptions options) {
        loadWithOptions(imageView, imageUrl, options);
    }

    private static void loadWithPlaceholder(ImageView imageView, Object source, int placeholderResId) {
        // Glide.with(imageView) ties the request to the view's host, and the placeholder resource
        // is shown until the real image arrives.
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(source).apply(
                new RequestOptions().placeholder(placeholderResId)
        );
        requestBuilder.thumbnail(0.1f);
        requestBuilder.into(imageView);
    }

    private static void loadWithOptions(ImageView imageView, Object source, RequestOptions options) {
        RequestBuilder<Drawable> requestBuilder = Glide.with(imageView).load(source).apply(options);
        requestBuilder.thumbnail(0.1f);
        requestBuilder.into(imageView);
    }
}
