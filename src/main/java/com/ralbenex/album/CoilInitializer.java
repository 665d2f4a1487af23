/*
 * Sets up the app-wide Coil image loader. As an androidx.startup initializer, create registers
 * this object as the SingletonImageLoader factory, and newImageLoader then builds the loader. Both
 * the placeholder and the error image come from one lazily loaded album drawable. Bitmaps are
 * decoded, coil3.Uri data is fetched over OkHttp, and the animated decoder depends on the API
 * level. The class is also the loader's event listener and logs each resolved size with the
 * backing file's length and path.
 */
package com.ralbenex.album;

import coil3.request.ImageRequest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.ContextCompat;
import androidx.startup.Initializer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;

import coil3.ComponentRegistry;
import coil3.EventListener;
import coil3.Image;
import coil3.ImageLoader;
import coil3.Image_androidKt;
import coil3.SingletonImageLoader;
import coil3.decode.BitmapFactoryDecoder;
import coil3.gif.AnimatedImageDecoder;
import coil3.gif.GifDecoder;
import coil3.network.okhttp.OkHttpNetworkFetcher;
import coil3.size.Dimension;
import coil3.size.Size;
import unnamed.FlagSettings;
import unnamed.LogUtils2;
import unnamed.NonNull2;
import unnamed.UriUtils;

@StabilityInferred(parameters = 0)
public final class CoilInitializer extends EventListener implements Initializer<SingletonImageLoader.Factory>, SingletonImageLoader.Factory {
    public static final int stability = 8;

    /**
     * Both this and errorOf ignore the request and return the same lazily created image, so
     * placeholder and error show one drawable.
     */
    public static Image placeholderOf(Lazy lazy, ImageRequest it) {
        return (Image) lazy.getValue();
    }

    public static Image errorOf(Lazy lazy, ImageRequest it) {
        return (Image) lazy.getValue();
    }

    /**
     * Returns null when the drawable cannot be loaded; otherwise wraps it as a Coil Image.
     */
    public static Image loadPlaceholder(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_album_placeholder);
        Image drawable2 = drawable != null ? Image_androidKt.asImage(drawable, true) : null;
        return drawable2;
    }

    @Override
    @NonNull2
    public ImageLoader newImageLoader(@NonNull2 Context context) {
        // One lazy per loader: the drawable is read from resources only when a request first needs
        // a placeholder or error image, then reused.
        Lazy placeholderLazy = LazyKt.lazy(() -> loadPlaceholder(context));

        ImageLoader.Builder builder = FlagSettings.setEnabled(new ImageLoader.Builder(context)
                .placeholder((request) -> {
                    return placeholderOf(placeholderLazy, request);
                })
                .error((request) -> {
                    return errorOf(placeholderLazy, request);
                }), false);

        ComponentRegistry.Builder registry = new ComponentRegistry.Builder();
        registry.add(new BitmapFactoryDecoder.Factory());
        // The OkHttp fetcher is registered for coil3.Uri data only.
        registry.add(OkHttpNetworkFetcher.factory(), Reflection.getOrCreateKotlinClass(coil3.Uri.class));
        // Animated images are decoded by the platform decoder from API 28 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            registry.add(new AnimatedImageDecoder.Factory());
        } else {
            registry.add(new GifDecoder.Factory());
        }
        // Passing this as event listener is what routes resolveSizeEnd calls to this class.
        return builder.components(registry.build()).eventListener(this).build();
    }

    @Override
    public void resolveSizeEnd(@NonNull2 ImageRequest request, @NonNull2 Size size) {
        super.resolveSizeEnd(request, size);

        Object data = request.getData();

        // Only android.net.Uri data is turned into a file; for any other data type, file, realSize
        // and outputPath stay null and are logged as null.
        Uri uri = data instanceof Uri ? (Uri) data : null;
        File file = uri != null ? UriUtils.toFile(uri) : null;
        Dimension config = size.getWidth();
        Dimension inSampleSize = size.getHeight();
        Object coilImgs = request.getData();
        Long realSize = file != null ? file.length() : null;
        String outputPath = file != null ? file.getAbsolutePath() : null;
        LogUtils2.e("CoilInitializer", "resolveSizeEnd: " + config + " " + inSampleSize + "  " + coilImgs + " " + realSize + "  " + outputPath);
    }


    @Override
    @NonNull2
    public SingletonImageLoader.Factory create(@NonNull2 Context context) {
        SingletonImageLoader.setSafe(this);
        return this;
    }

    /**
     * An empty list means no other initializer has to run before this one.
     */
    @Override
    @NonNull2
    public List<Class<? extends Initializer<?>>> dependencies() {
        return new ArrayList<>();
    }
}
