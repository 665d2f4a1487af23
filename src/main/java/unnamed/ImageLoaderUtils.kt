/*
 * Registers the image pipeline's value converters, keyer, URI and drawable parsers and decoders on
 * a components builder. It also holds helpers that pick a disposable for a request, tell whether a
 * request needs fetch decoding, and run a result's transition. Loader options are read through
 * getMaxParallelism, isEnabled and getPriority.
 */
package unnamed

import coil3.request.ImageResult
import coil3.request.ImageRequest
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.Semaphore

internal fun configureComponents(
    componentsBuilder: CodecRegistry.Builder,
    loaderBuilder: ImageLoaderImplBuilder,
): CodecRegistry.Builder = componentsBuilder.apply {
    addValueConverterFor(QualifierLookupConverter(), Uri::class)
    addValueConverterFor(IntValueConverter(), Int::class)
    addFormatterFor(AndroidResourceKeyer(), Uri2::class)
    addParserFor(AssetUriParser.Factory(), Uri2::class)
    addParserFor(ContentUriParser.Factory(), Uri2::class)
    addParserFor(ResourceUriParser.Factory(), Uri2::class)
    addParserFor(DrawableParserFactory(), Drawable::class)
    // Both decoders share this one semaphore, so together they run no more decodes at once than
    // getMaxParallelism allows.
    val semaphore = Semaphore(getMaxParallelism(loaderBuilder))
    // BitmapFactoryDecoder is added only when isHardwareAllowed holds, and then ahead of the
    // default decoder factory.
    if (isHardwareAllowed(loaderBuilder)) {
        addDecoder(BitmapFactoryDecoder(semaphore))
    }
    addDecoder(DefaultDecoder.Factory(semaphore, getPriority(loaderBuilder)))
}

private fun isHardwareAllowed(loaderBuilder: ImageLoaderImplBuilder): Boolean {
    // All three must hold: Android 10 (API 29) or later, isEnabled true, and getPriority equal to
    // MimeTypeFilter.IMAGE_TYPES.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            isEnabled(loaderBuilder) &&
            getPriority(loaderBuilder) == MimeTypeFilter.IMAGE_TYPES
}

fun createFetcher(
    request: ImageRequest,
    result: Deferred<ImageResult>,
): Disposable2 {
    val target = request.target
    // A view target takes its disposable from the view's request manager. Any other or null target
    // gets an AsyncImageProvider wrapped around the deferred result.
    return if (target is ViewTarget<*>) {
        target.view.requestManager().getDisposable(result)
    } else {
        AsyncImageProvider(result)
    }
}

internal fun ImageRequest.needsFetchDecoding(): Boolean {
    // Any one of these is enough: a view target, a view size resolver or a non-null lifecycle.
    return target is ViewTarget<*> ||
            sizeResolver is ViewSizeResolver<*> ||
            getLifecycle() != null
}

internal inline fun applyTransition(
    result: ImageResult,
    target: Target2?,
    listener: EventListener2,
    onNotApplied: () -> Unit,
) {
    if (target is TransitionTarget) {
        val transition =
            getSize(result.request).create(target, result)
        // A NoTransition counts as not applied, so the listener gets neither a start nor an end
        // callback.
        if (transition is NoTransition) {
            onNotApplied()
            return
        }
        listener.onTransitionStart(result.request, transition)
        transition.start()
        listener.onTransitionEnd(result.request, transition)
    } else {
        onNotApplied()
    }
}
