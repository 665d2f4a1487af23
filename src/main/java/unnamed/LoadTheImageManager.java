/*
 * Holds global image-loading settings in static fields: cache policies, a byte loader, a painter
 * decoder, an ordered list of PainterProviders and a base URL. These are exposed through instance
 * getters and setters on the single INSTANCE, so a setter changes the setting for every caller.
 * The composable load picks the first provider in the list that supports the given InputState,
 * remembers that choice keyed on the state's value, and asks it for a Painter. When no provider
 * matches, or the chosen one returns null, it falls back to createErrorPainter, which uses the
 * state's session token as a resource path or an empty painter when the token is empty.
 * loadFromClasspath reads an ImageBitmap from the classpath outside composition.
 */
package unnamed;

import androidx.compose.runtime.Composable;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.graphics.ImageBitmap;
import androidx.compose.ui.graphics.painter.Painter;
import androidx.compose.ui.res.ClassLoaderResourceLoader;
import androidx.compose.ui.res.ImageResources_desktopKt;
import androidx.compose.ui.res.PainterResources_desktopKt;
import androidx.compose.ui.res.ResourceLoader;

import com.lt.load_the_image.painter.EmptyImagePainter;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// 图片加载管理器
@StabilityInferred(parameters = 0)
public final class LoadTheImageManager {

    @NotNull
    public final static LoadTheImageManager INSTANCE = new LoadTheImageManager();

    @NotNull
    public final PainterDecoder getFetcher() {
        return fetcher;
    }


    public final void setFetcher(@NotNull PainterDecoder fetcher) {
        this.fetcher = fetcher;
    }

    @NotNull
    public final BytesLoader getImageLoader() {
        return imageLoader;
    }

    public final void setImageLoader(@NotNull BytesLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    @NotNull
    public final List<PainterProvider> getLoaders() {
        return loaders;
    }

    public final void setLoaders(@NotNull List<PainterProvider> loaders) {
        this.loaders = loaders;
    }


    @NotNull
    public final String getBaseUrl() {
        return baseUrl;
    }

    public final void setBaseUrl(@NotNull String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @NotNull
    public final CachePolicy getMemoryCachePolicy() {
        return memoryCachePolicy;
    }

    public final void setMemoryCachePolicy(@NotNull CachePolicy memoryCachePolicy) {
        this.memoryCachePolicy = memoryCachePolicy;
    }


    @NotNull
    public final CachePolicy getDiskCachePolicy() {
        return diskCachePolicy;
    }

    public final void setDiskCachePolicy(@NotNull CachePolicy diskCachePolicy) {
        this.diskCachePolicy = diskCachePolicy;
    }

    @NotNull
    public static CachePolicy memoryCachePolicy = new MemoryCache(0L, 1, null);

    @NotNull
    public static CachePolicy diskCachePolicy = new ImageDiskCache(null, 1, null);

    @NotNull
    public static BytesLoader imageLoader = new DefaultBytesLoader();

    @NotNull
    public static PainterDecoder fetcher = new DefaultPainterDecoder();

    /**
     * Order matters: load scans this list from the front and uses the first provider whose
     * supports returns true, so an earlier provider wins over a later one that also matches.
     * setLoaders replaces the whole list.
     */
    @NotNull
    public static List<PainterProvider> loaders = CollectionsKt.mutableListOf(
            new HttpImageLoader(),
            new LocalImageLoader(),
            new ResourcesImageLoader(),
            new AssetImageLoader(),
            new ImagePainterLoader(),
            new ContentImageLoader(),
            new InputStreamImageLoader()

    );

    @NotNull
    public static String baseUrl = "";

    public static final int STABILITY_MASK;

    static {
        STABILITY_MASK = 8;
    }

    @Composable
    @NotNull
    public final Painter load(@NotNull InputState inputState, @Nullable Composer composer, int changed) {
        // Each startReplaceableGroup in load must be matched by an endReplaceableGroup on every
        // return path. There are three groups: the outer one, the remember group and the provider
        // group, which is why each branch closes two groups before returning.
        composer.startReplaceableGroup(132015445);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(132015445, changed, -1, "com.lt.load_the_image.LoadTheImageManager.load (LoadTheImageManager.kt:63)");
        }

        Object key = inputState.getValue();
        composer.startReplaceableGroup(1157296644);
        // changed(key) compares the state's value with the one stored at this slot in the last
        // composition. The provider lookup therefore reruns only when the input value changes or
        // nothing has been remembered yet; otherwise the earlier choice is reused, even when it
        // was null.
        boolean invalidated = composer.changed(key);
        Object remembered = composer.rememberedValue();

        if (invalidated || (remembered == Composer.Companion.getEmpty())) {
            Iterable candidates = loaders;

            Iterator iterator = candidates.iterator();

            // 取第一个支持该输入的加载器
            while (true) {
                // The loop ends with remembered set to the first matching provider, or to null
                // when the list is exhausted. For example, a state rejected by the first provider
                // and accepted by the second picks the second and never asks the rest.
                if (iterator.hasNext()) {
                    Object element = iterator.next();
                    PainterProvider it = (PainterProvider) element;
                    if (it.supports(inputState)) {
                        remembered = element;
                        break;
                    }
                } else {
                    remembered = null;
                    break;
                }
            }
            composer.updateRememberedValue(remembered);
        }

        composer.endReplaceableGroup();
        PainterProvider provider = (PainterProvider) remembered;
        composer.startReplaceableGroup(95624300);
        if (provider != null) {

            // A null painter from the chosen provider counts as a load failure and is replaced by
            // the error painter.
            Painter erPainter = provider.createPainter(inputState, composer, 8);
            if (erPainter == null) {
                System.out.println("Load the image error: Exception loading URL");
                erPainter = LoadTheImageManager.INSTANCE.createErrorPainter(inputState, composer, 72);
            }
            composer.endReplaceableGroup();

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }
            composer.endReplaceableGroup();
            return erPainter;
        }
        composer.endReplaceableGroup();
        System.out.println("Load the image error: No suitable LoadTheImage found");
        Painter erPainter = createErrorPainter(inputState, composer, 72);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        composer.endReplaceableGroup();
        return erPainter;
    }

    @NotNull
    public final ImageBitmap loadFromClasspath(@NotNull String path) {
        // Each call creates a new loader and reads the resource again without caching.
        // try-with-resources closes the stream, and an IOException is rethrown unchecked, so
        // callers need no throws clause.
        ResourceLoader resourceLoader = new ClassLoaderResourceLoader();
        try (InputStream stream = resourceLoader.load(path)) {
            ImageBitmap imageBitmap = ImageResources_desktopKt.loadImageBitmap(stream);
            return imageBitmap;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }


    /**
     * 创建加载失败占位内容
     */
    @Composable
    public final Painter createErrorPainter(InputState inputState, Composer composer, int changed) {
        composer.startReplaceableGroup(-1663067364);

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1663067364, changed, -1, "com.lt.load_the_image.LoadTheImageManager.createErrorPainter (LoadTheImageManager.kt:79)");
        }

        // An empty token selects EmptyImagePainter; any other value is passed to painterResource
        // as a resource path.
        String erId = inputState.getSessionToken();
        Painter erPainter;

        if (erId.length() == 0) {
            erPainter = new EmptyImagePainter();

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

            composer.endReplaceableGroup();
            return erPainter;
        } else {

            erPainter = PainterResources_desktopKt.painterResource(erId, composer, 0);

            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd();
            }

            composer.endReplaceableGroup();
            return erPainter;
        }
    }
}
