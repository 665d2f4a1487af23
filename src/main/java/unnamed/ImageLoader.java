/*
 * Declares the image loader contract and its Builder, which gathers request defaults, services and
 * components and then assembles them into an ImageLoaderImpl. Most setters replace one slot of
 * ImageRequest2.Defaults through copy$default. Caches and the coroutine context are held as Lazy
 * values, so provider blocks run only when first read. build fills each unset piece with a
 * fallback: the main immediate dispatcher, a default-sized memory cache, the default disk cache,
 * the NONE listener factory and a new CodecRegistry. A Builder can also be seeded from existing
 * Options to derive a changed loader.
 */
package unnamed;

import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

import org.jetbrains.annotations.Nullable;

/**
 * 对外的 ImageLoader 接口
 */
public interface ImageLoader {

    /**
     * This is the Kotlin suspend calling convention: the return is either the ImageResult or a
     * suspension marker, with the outcome later delivered to $completion.
     */
    @Nullable
    Object execute(@NonNull2 ImageRequest2 imageRequest, @NonNull2 Continuation<? super ImageResult> $completion);

    @NonNull2
    Disposable2 enqueue(@NonNull2 ImageRequest2 imageRequest);

    @NonNull2
    ImageRequest2.Defaults newRequestBuilder();

    @NonNull2
    Builder newBuilder();

    @Nullable
    CacheTypes memoryCache();

    @NonNull2
    CodecRegistry getComponents();

    @Nullable
    DiskCache getDiskCache();

    void shutdown();

    final class Builder {

        @NonNull2
        public final Context appContext;

        /**
         * Each setter replaces this whole value with a copy. The extras slot is filled only in
         * build.
         */
        @NonNull2
        public ImageRequest2.Defaults defaults;

        /**
         * Null means unset, and build substitutes the main immediate dispatcher.
         */
        @Nullable
        public Lazy<? extends CoroutineContext> coroutineContext;

        /**
         * Null means unset. Any non-null Lazy, even the lazyOf(null) from setMemoryCache(null), is
         * kept as is by build.
         */
        @Nullable
        public Lazy<? extends CacheTypes> memoryCacheLazy;

        @Nullable
        public Lazy<? extends DiskCache> diskCacheLazy;

        @Nullable
        public EventListener2.EventListenerFactory eventListenerFactory;

        @Nullable
        public CodecRegistry components;

        @Nullable
        public ImageConfig logger;

        /**
         * This live builder is exposed by getExtras. Whatever it holds at build time becomes the
         * defaults' extras.
         */
        @NonNull2
        public final Extras.Builder extras;

        /**
         * The static helpers below back the setters' lambdas and return the captured value
         * unchanged.
         */
        public static EventListener2 eventListenerFor(EventListener2 listener, ImageRequest2 imageRequest) {
            return listener;
        }

        public static CoroutineContext coroutineContextOf(CoroutineContext coroutineContext) {
            return coroutineContext;
        }

        public static DrawableSurface fetcherFor(DrawableSurface surface, ImageRequest2 imageRequest) {
            return surface;
        }

        public static DrawableSurface interceptorFor(DrawableSurface surface, ImageRequest2 imageRequest) {
            return surface;
        }

        /**
         * Default coroutine context, used by build when none was set.
         */
        public static MainCoroutineDispatcher mainDispatcher() {
            return Dispatchers.getMain().getImmediate();
        }

        public static CacheTypes newMemoryCache(Builder builder) {
            // Mask 2 leaves the percent argument at CacheTypes.Builder's own default, so only the
            // app context is taken from this builder.
            return CacheTypes.Builder.sizePercent$default(new CacheTypes.Builder(), builder.appContext, 0.0, 2, null).build();
        }

        public static DiskCache newDiskCache() {
            return DiskCaches.defaultDiskCache();
        }

        public static DrawableSurface decoderFactoryFor(DrawableSurface surface, ImageRequest2 imageRequest) {
            return surface;
        }

        @NonNull2
        public final Builder setLogger(@Nullable ImageConfig logger) {
            // Stored as is and passed to the Options in build; null is allowed.
            this.logger = logger;
            return this;
        }

        @NonNull2
        @Guarded
        public final Builder setCoroutineContext(@NonNull2 CoroutineContext coroutineContext) {
            // Wraps the fixed context in a provider so both setters share one Lazy field; the last
            // call of either wins.
            return setCoroutineContextProvider(() -> coroutineContextOf(coroutineContext));
        }

        @NonNull2
        @Guarded
        public final Builder setCoroutineContextProvider(@NonNull2 Function0<? extends CoroutineContext> block) {
            // LazyKt.lazy runs block at most once, on first access, in its default synchronized
            // mode.
            this.coroutineContext = LazyKt.lazy(block);
            return this;
        }

        @NonNull2
        public final Builder setMemoryCache(@Nullable CacheTypes memoryCache) {
            // lazyOf holds the given cache already evaluated, so a null here survives build
            // instead of triggering the default cache.
            this.memoryCacheLazy = LazyKt.lazyOf(memoryCache);
            return this;
        }

        @NonNull2
        public final Builder setMemoryCacheProvider(@NonNull2 Function0<? extends CacheTypes> block) {
            this.memoryCacheLazy = LazyKt.lazy(block);
            return this;
        }

        @NonNull2
        public final Builder setTransformation(@NonNull2 CachePolicy policy) {
            // copy$default keeps every slot whose mask bit is set. 16367 is all fourteen bits
            // (16383) minus 16, so only slot 4, which holds policy, is replaced.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, null, null, null, policy, null, null, null, null, null, null, null, null, null, 16367, null);
            return this;
        }

        @NonNull2
        public final Builder setDecoder(@NonNull2 CachePolicy policy) {
            // Mask 16319 = 16383 - 64 clears bit 6, so only the slot holding policy is replaced.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, null, null, null, null, null, policy, null, null, null, null, null, null, null, 16319, null);
            return this;
        }

        @NonNull2
        public final Builder setFetcher(@Nullable DrawableSurface surface) {
            // Every request gets the same surface; null is allowed and is then returned for each
            // request.
            return setFetcherProvider(imageRequest -> fetcherFor(surface, imageRequest));
        }

        @NonNull2
        public final Builder setFetcherProvider(@NonNull2 Function1<? super ImageRequest2, ? extends DrawableSurface> factory) {
            // Mask 16255 clears bit 7, the factory slot.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, null, null, null, null, null, null, factory, null, null, null, null, null, null, 16255, null);
            return this;
        }

        @NonNull2
        public final Builder setBitmapFactory(@NonNull2 SamplingMode mode) {
            // Mask 12287 = 16383 - 4096 clears bit 12, the mode slot.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, null, null, null, null, null, null, null, null, null, null, null, mode, null, 12287, null);
            return this;
        }

        @NonNull2
        public final ImageLoader build() {
            Context appContext = this.appContext;
            // Mask 8191 = 16383 - 8192 clears only bit 13, so the built extras replace the extras
            // slot and every slot set earlier survives.
            ImageRequest2.Defaults defaults2 = ImageRequest2.Defaults.copy$default(this.defaults, null, null, null, null, null, null, null, null, null, null, null, null, null, this.extras.build(), 8191, null);
            Lazy contextLazy;
            // Each unset field below gets a fallback. Fields the caller set, including Lazy values
            // that hold null, are used as given.
            if ((contextLazy = this.coroutineContext) == null) {
                contextLazy = LazyKt.lazy(Builder::mainDispatcher);
            }
            Lazy memoryCache;
            if ((memoryCache = this.memoryCacheLazy) == null) {
                // Captures this builder; the cache is sized from appContext only when first read.
                memoryCache = LazyKt.lazy(() -> newMemoryCache(this));
            }
            Lazy diskCache;
            if ((diskCache = this.diskCacheLazy) == null) {
                diskCache = LazyKt.lazy(Builder::newDiskCache);
            }
            EventListener2.EventListenerFactory listenerFactory;
            if ((listenerFactory = this.eventListenerFactory) == null) {
                listenerFactory = EventListener2.EventListenerFactory.NONE;
            }
            CodecRegistry codecRegistry;
            if ((codecRegistry = this.components) == null) {
                codecRegistry = new CodecRegistry();
            }
            // The loader receives the Lazy values themselves, so provider blocks run on first use
            // inside the loader, not here.
            return new ImageLoaderImpl(new ImageLoaderImpl.Options(appContext, defaults2, contextLazy, memoryCache, diskCache, listenerFactory, codecRegistry, this.logger));
        }

        @NonNull2
        public final Builder setComponents(@NonNull2 CodecRegistry components) {
            this.components = components;
            return this;
        }

        public final Builder configureComponents(Function1<? super CodecRegistry.Builder, Unit> block) {
            final CodecRegistry.Builder builder = new CodecRegistry.Builder();
            // The block configures a fresh registry builder, and the result replaces any
            // components set earlier rather than adding to them.
            block.invoke(builder);
            return setComponents(builder.build());
        }

        @NonNull2
        public final Builder setBackgroundContext(@NonNull2 CoroutineContext context) {
            // Mask 16369 = 16383 - 14 clears bits 1 to 3. One context therefore fills the same
            // three slots that setDecodeContext, setFetchContext and setDiskContext set one at a
            // time.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, context, context, context, null, null, null, null, null, null, null, null, null, null, 16369, null);
            return this;
        }

        @NonNull2
        public final Builder setDiskContext(@NonNull2 CoroutineContext context) {
            // Mask 16375 = 16383 - 8 clears bit 3 only.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, null, null, context, null, null, null, null, null, null, null, null, null, null, 16375, null);
            return this;
        }

        @NonNull2
        public final Builder setDiskCache(@Nullable DiskCache diskCache) {
            // Same Lazy rules as setMemoryCache: build keeps a null disk cache rather than
            // replacing it with the default.
            this.diskCacheLazy = LazyKt.lazyOf(diskCache);
            return this;
        }

        @NonNull2
        public final Builder setDiskCacheProvider(@NonNull2 Function0<? extends DiskCache> block) {
            this.diskCacheLazy = LazyKt.lazy(block);
            return this;
        }

        @NonNull2
        public final Builder setTransition(@NonNull2 CachePolicy policy) {
            // Mask 16351 clears bit 5, the policy slot.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, null, null, null, null, policy, null, null, null, null, null, null, null, null, 16351, null);
            return this;
        }

        @NonNull2
        public final Builder setInterceptor(@Nullable DrawableSurface surface) {
            return setInterceptorProvider(imageRequest -> interceptorFor(surface, imageRequest));
        }

        @NonNull2
        public final Builder setInterceptorProvider(@NonNull2 Function1<? super ImageRequest2, ? extends DrawableSurface> factory) {
            // Mask 16127 clears bit 8, the factory slot.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, null, null, null, null, null, null, null, factory, null, null, null, null, null, 16127, null);
            return this;
        }

        @NonNull2
        public final Builder setEventListener(@NonNull2 EventListener2 listener) {
            // Adapts one listener into a factory that returns it for every request.
            return setEventListenerFactory(imageRequest -> eventListenerFor(listener, imageRequest));
        }

        @NonNull2
        public final Builder setEventListenerFactory(@NonNull2 EventListener2.EventListenerFactory factory) {
            this.eventListenerFactory = factory;
            return this;
        }

        @NonNull2
        public final Builder setDecoderFactory(@Nullable DrawableSurface surface) {
            return setDecoderFactoryProvider(imageRequest -> decoderFactoryFor(surface, imageRequest));
        }

        @NonNull2
        public final Builder setDecoderFactoryProvider(@NonNull2 Function1<? super ImageRequest2, ? extends DrawableSurface> factory) {
            // Mask 15871 clears bit 9, the factory slot.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, null, null, null, null, null, null, null, null, factory, null, null, null, null, 15871, null);
            return this;
        }

        @NonNull2
        public final Builder setFetchContext(@NonNull2 CoroutineContext context) {
            // Mask 16379 clears bit 2 only.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, null, context, null, null, null, null, null, null, null, null, null, null, null, 16379, null);
            return this;
        }

        @NonNull2
        public final Builder setFileSystem(@NonNull2 okio.FileSystem fileSystem) {
            // Mask 16382 clears bit 0, the first slot.
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, fileSystem, null, null, null, null, null, null, null, null, null, null, null, null, null, 16382, null);
            return this;
        }

        @NonNull2
        public final Extras.Builder getExtras() {
            // Returns the live builder, so callers add extras in place and they take effect at
            // build.
            return this.extras;
        }

        @NonNull2
        public final Builder setDecodeContext(@NonNull2 CoroutineContext context) {
            this.defaults = ImageRequest2.Defaults.copy$default(this.defaults, null, context, null, null, null, null, null, null, null, null, null, null, null, null, 16381, null);
            return this;
        }

        public Builder(@NonNull2 Context context) {
            this.appContext = ResourceUtils.getAppContext(context);
            // Setters replace this reference with copies rather than changing the shared default.
            this.defaults = ImageRequest2.Defaults.DEFAULT;
            this.coroutineContext = null;
            this.memoryCacheLazy = null;
            this.diskCacheLazy = null;
            this.eventListenerFactory = null;
            this.components = null;
            this.logger = null;
            this.extras = new Extras.Builder();
        }

        /**
         * Seeds every field from existing options, so building with no further changes gives a
         * loader with the same configuration.
         */
        public Builder(@NonNull2 ImageLoaderImpl.Options options) {
            this.appContext = options.getAppContext();
            this.defaults = options.getDefaults();
            this.coroutineContext = options.getCoroutineContext();
            this.memoryCacheLazy = options.getMemoryCache();
            this.diskCacheLazy = options.getDiskCache();
            this.eventListenerFactory = options.getEventListenerFactory();
            this.components = options.getComponents();
            this.logger = options.getLogger();
            // The extras are split back out of the defaults into a builder, and build merges them
            // back into slot 13.
            this.extras = options.getDefaults().getExtras().toBuilder();
        }
    }
}
