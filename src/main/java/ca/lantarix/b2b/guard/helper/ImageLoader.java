package ca.lantarix.b2b.guard.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.b_2;
import com.bumptech.glide.i;
import com.bumptech.glide.load.o.j;
import com.bumptech.glide.q.h_2;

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
        i<Bitmap> imageLoader = b_2.t(context.getApplicationContext()).m();
        imageLoader.y0(imageUri);
        Future<Bitmap> futureBitmap = imageLoader.a(new h_2().W(width, height).h(j.a)).D0();
        return new WeakReference<>(futureBitmap.get());
    }

    public static void loadFileImage(ImageView imageView, File imageFile, int placeholderResId) {
        loadWithPlaceholder(imageView, imageFile, placeholderResId);
    }

    public static void loadUrlImage(ImageView imageView, String imageUrl, int placeholderResId) {
        loadWithPlaceholder(imageView, imageUrl, placeholderResId);
    }

    public static void loadUrlImageWithOptions(ImageView imageView, String imageUrl, h_2 options) {
        loadWithOptions(imageView, imageUrl, options);
    }

    private static void loadWithPlaceholder(ImageView imageView, Object source, int placeholderResId) {
        i<Drawable> requestBuilder = b_2.u(imageView).s(source).a(
                new h_2().X(placeholderResId)
        );
        requestBuilder.F0(0.1f);
        requestBuilder.w0(imageView);
    }

    private static void loadWithOptions(ImageView imageView, Object source, h_2 options) {
        i<Drawable> requestBuilder = b_2.u(imageView).s(source).a(options);
        requestBuilder.F0(0.1f);
        requestBuilder.w0(imageView);
    }
}
