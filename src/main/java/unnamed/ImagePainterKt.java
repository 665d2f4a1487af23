/*
 * Composable overloads that turn an image source into a Painter through LoadTheImageManager.load2.
 * The sources are a file, a Skia bitmap or image, a byte array, a stream, a URL string, or a
 * prepared InputState. The stream and URL overloads first build an InputState and apply cache
 * options, then delegate to the InputState overload. The others pass a new InputState straight to
 * load2. Each overload wraps its work in its own replaceable group and traces only while a trace
 * is in progress.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.graphics.painter.Painter;

import java.io.File;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.skia.Bitmap;
import org.jetbrains.skia.Image;

public final class ImagePainterKt {

    @NotNull
    @Composable
    public static Painter rememberImagePainter(
            @NotNull File file,
            @Nullable Composer composer,
            int i) {
        // Every overload uses a distinct group key, and no path returns between start and end, so
        // the groups stay balanced.
        composer.startReplaceableGroup(-1745962656);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1745962656, i, -1, "com.lt.load_the_image.rememberImagePainter (RememberImagePainter.kt:27)");
        }
        // load2 always receives change flags of 72, whatever the caller passed in i. The value i
        // is only used for tracing.
        Painter load2 = LoadTheImageManager.INSTANCE.load2(new InputState(file), composer, 72);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return load2;
    }

    @NotNull
    @Composable
    public static Painter rememberImagePainter(
            @NotNull Bitmap themeBitmap,
            @Nullable Composer composer,
            int i) {
        composer.startReplaceableGroup(-1109870963);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1109870963, i, -1, "com.lt.load_the_image.rememberImagePainter (RememberImagePainter.kt:36)");
        }
        Painter load2 = LoadTheImageManager.INSTANCE.load2(new InputState(themeBitmap), composer, 72);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return load2;
    }

    @NotNull
    @Composable
    public static Painter rememberImagePainter(
            @NotNull Image image,
            @Nullable Composer composer,
            int i) {
        composer.startReplaceableGroup(1809222331);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(1809222331, i, -1, "com.lt.load_the_image.rememberImagePainter (RememberImagePainter.kt:45)");
        }
        Painter load2 = LoadTheImageManager.INSTANCE.load2(new InputState(image), composer, 72);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return load2;
    }

    @NotNull
    @Composable
    public static Painter rememberImagePainter(
            @NotNull byte[] data,
            @Nullable Composer composer,
            int i) {
        composer.startReplaceableGroup(510772389);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(510772389, i, -1, "com.lt.load_the_image.rememberImagePainter (RememberImagePainter.kt:54)");
        }
        Painter load2 = LoadTheImageManager.INSTANCE.load2(new InputState(data), composer, 72);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return load2;
    }

    @NotNull
    @Composable
    public static Painter rememberImagePainter(
            @NotNull InputStream stream,
            @Nullable String cacheKey,
            boolean saveInCache,
            @Nullable Composer composer,
            int i,
            int i2) {
        composer.startReplaceableGroup(-2118211411);
        // i2 marks omitted arguments. Bit 2 replaces cacheKey with the default. For example, i2 =
        // 6 defaults both options, while i2 = 2 keeps the caller's saveInCache.
        if ((i2 & 2) != 0) {
            cacheKey = "";
        }
        if ((i2 & 4) != 0) {
            // Bit 4 means saveInCache was omitted, so caching is turned on by default.
            saveInCache = true;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-2118211411, i, -1, "com.lt.load_the_image.rememberImagePainter (RememberImagePainter.kt:65)");
        }
        InputState imageItem = new InputState(stream);
        // The options are set before delegating so that load2 sees them on the InputState it
        // receives.
        imageItem.setCacheKey(cacheKey);
        imageItem.setSaveInCache(saveInCache);
        Painter rememberImagePainter = rememberImagePainter(imageItem, composer, 8);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return rememberImagePainter;
    }

    @NotNull
    @Composable
    public static Painter rememberImagePainter(
            @NotNull String url,
            @Nullable String simpleCacheKey,
            @Nullable Composer composer,
            int i,
            int i2) {
        composer.startReplaceableGroup(-1038959926);
        if ((i2 & 2) != 0) {
            // Bit 2 of i2 means simpleCacheKey was omitted. The URL overload sets only the cache
            // key and leaves saveInCache untouched.
            simpleCacheKey = "";
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1038959926, i, -1, "com.lt.load_the_image.rememberImagePainter (RememberImagePainter.kt:16)");
        }
        InputState imageItem = new InputState(url);
        imageItem.setCacheKey(simpleCacheKey);
        Painter rememberImagePainter = rememberImagePainter(imageItem, composer, 8);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return rememberImagePainter;
    }

    @NotNull
    @Composable
    public static Painter rememberImagePainter(
            @NotNull InputState imageItem,
            @Nullable Composer composer,
            int i) {
        // Shared end point for the stream and URL overloads, which call it with flags of 8.
        composer.startReplaceableGroup(-1890951185);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1890951185, i, -1, "com.lt.load_the_image.rememberImagePainter (RememberImagePainter.kt:81)");
        }
        Painter load2 = LoadTheImageManager.INSTANCE.load2(imageItem, composer, 72);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceableGroup();
        return load2;
    }
}
