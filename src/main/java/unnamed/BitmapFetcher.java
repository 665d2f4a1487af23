/*
 * Coil fetcher that returns an already decoded Bitmap as an in-memory image without any I/O, plus
 * a Factory that builds one fetcher per Bitmap request.
 */
package unnamed;

import coil3.ImageLoader;
import coil3.Image_androidKt;
import coil3.fetch.FetchResult;
import coil3.fetch.Fetcher;
import coil3.fetch.ImageFetchResult;
import coil3.request.Options;
import coil3.decode.DataSource;
import android.graphics.Bitmap;

import kotlin.coroutines.Continuation;
import org.jetbrains.annotations.Nullable;

/**
 * 最简单的一个 Fetcher：直接把一个现成的 Bitmap 作为结果返回，不触碰任何 IO / 反编码。
 */
public final class BitmapFetcher implements Fetcher {

    @NonNull2
    public final Bitmap bitmap;

    public BitmapFetcher(@NonNull2 Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Nullable
    @Override
    public Object fetch(@NonNull2 Continuation<? super FetchResult> continuation) {
        // Returns its result directly without suspending; false marks the image as not sampled and
        // DataSource.MEMORY tags its origin.
        return new ImageFetchResult(Image_androidKt.asImage(bitmap), false, DataSource.MEMORY);
    }

    public static final class Factory implements Fetcher.Factory<Bitmap> {
        @Override
        @NonNull2
        public Fetcher create(@NonNull2 Bitmap bitmap, @NonNull2 Options options, @NonNull2 ImageLoader imageLoader) {
            return new BitmapFetcher(bitmap);
        }
    }
}
