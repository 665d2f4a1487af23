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

import unnamed.AnimatedImageDecoder;
import unnamed.CodecRegistry;
import unnamed.Dimension2;
import unnamed.DrawableSurface;
import unnamed.DrawableUtilsKt;
import unnamed.EventListener2;
import unnamed.FileModel;
import unnamed.FlagSettings;
import unnamed.FormatDecoder;
import unnamed.ImageLoader2;
import unnamed.ImageLoaderFactoryKt;
import unnamed.LegacyGifDecoder;
import unnamed.LogUtils2;
import unnamed.NonNull2;
import unnamed.SingletonLoader;
import unnamed.SizeData;
import unnamed.UriUtils;

/**
 * Run through androidx.startup. create installs this object as the singleton image loader factory,
 * and it also receives loader events.
 */
@StabilityInferred(parameters = 0)
public final class CoilInitializer extends EventListener2 implements Initializer<SingletonLoader.Factory>, SingletonLoader.Factory {
    public static final int stability = 8;

    /**
     * The request is ignored, so every request gets the same lazily loaded drawable. errorOf
     * behaves the same way.
     */
    public static DrawableSurface placeholderOf(Lazy lazy, ImageRequest it) {
        return (DrawableSurface) lazy.getValue();
    }

    public static DrawableSurface errorOf(Lazy lazy, ImageRequest it) {
        return (DrawableSurface) lazy.getValue();
    }

    /**
     * Returns null when the placeholder drawable cannot be resolved.
     */
    public static DrawableSurface loadPlaceholder(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_album_placeholder);
        DrawableSurface drawable2 = drawable != null ? DrawableUtilsKt.toSurface(drawable, true) : null;
        return drawable2;
    }

    @Override
    @NonNull2
    public ImageLoader2 createImageLoader(@NonNull2 Context context) {
        // Loaded at most once per loader, on first use, and shared by both providers below.
        Lazy placeholderLazy = LazyKt.lazy(() -> loadPlaceholder(context));

        ImageLoader2.Builder builder = FlagSettings.setEnabled(new ImageLoader2.Builder(context)
                .setInterceptorProvider((request) -> {
                    return placeholderOf(placeholderLazy, request);
                })
                .setFetcherProvider((request) -> {
                    return errorOf(placeholderLazy, request);
                }), false);

        CodecRegistry.Builder registry = new CodecRegistry.Builder();
        registry.addDecoder(new FormatDecoder.Factory());
        registry.addParserFor(ImageLoaderFactoryKt.defaultFactory(), Reflection.getOrCreateKotlinClass(FileModel.class));
        // Animated images are decoded by the platform decoder from API 28 on
        if (Build.VERSION.SDK_INT >= 28) {
            registry.addDecoder(new AnimatedImageDecoder.Factory(false, 1, null));
        } else {
            // Below API 28, GIFs go through LegacyGifDecoder instead.
            registry.addDecoder(new LegacyGifDecoder.Factory(false, 1, null));
        }
        return builder.setComponents(registry.build()).build();
    }

    @Override
    public void onSizeResolved(@NonNull2 ImageRequest request, @NonNull2 SizeData size) {
        super.onSizeResolved(request, size);

        // Only Uri data yields a file. For other data types, size and path are logged as null.
        Object data = request.getData();

        Uri uri = data instanceof Uri ? (Uri) data : null;
        File file = uri != null ? UriUtils.toFile(uri) : null;
        Dimension2 config = size.getWidth();
        Dimension2 inSampleSize = size.getHeight();
        Object coilImgs = request.getData();
        // File.length() returns 0 for a file that does not exist.
        Long realSize = file != null ? file.length() : null;
        String outputPath = file != null ? file.getAbsolutePath() : null;
        LogUtils2.e("CoilInitializer", "resolveSizeEnd: " + config + " " + inSampleSize + "  " + coilImgs + " " + realSize + "  " + outputPath);
    }


    @Override
    @NonNull2
    public SingletonLoader.Factory create(@NonNull2 Context context) {
        // Must run before the first image load, so that the singleton is built by this factory.
        SingletonLoader.setFactory(this);
        return this;
    }

    @Override
    @NonNull2
    public List<Class<? extends Initializer<?>>> dependencies() {
        return new ArrayList<>();
    }
}
