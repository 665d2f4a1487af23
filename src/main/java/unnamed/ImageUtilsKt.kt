package unnamed

import coil3.ImageLoader
import coil3.ComponentRegistry
import coil3.Extras
import coil3.getExtra
import coil3.imageLoader
import coil3.network.NetworkFetcher
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.ImageResult
import coil3.request.Options
import coil3.request.SuccessResult
import coil3.BitmapImage
import coil3.DrawableImage
import coil3.Image
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.Px
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.IntSize
import androidx.core.graphics.drawable.toBitmap as toDrawableBitmap

val SIZE_KEY = Extras.Key<Int>(0)

/** Return this bitmap, or a copy of it, with the provided [config], [width] and [height]. */
fun Bitmap.toSafeBitmap(
    width: Int = this.width,
    height: Int = this.height,
    config: Bitmap.Config? = null,
    mutable: Boolean? = null,
): Bitmap {
    // A copy is forced only for mutable == true on an immutable bitmap; mutable == false never
    // makes a copy.
    val hasSizeChange = width != this.width || height != this.height
    val hasConfigChange = config != null && config != this.config
    val hasMutableChange = mutable == true && !this.isMutable

    val bitmap = when {
        hasConfigChange || hasMutableChange -> {
            Logger3.log("toSafeBitmap") { "hasConfigChange $hasConfigChange, hasMutableChange $hasMutableChange" }
            // Swap the config/mutability of this bitmap by copying the bitmap into a new one.
            this.copy(config ?: this.config ?: Bitmap.Config.ARGB_8888, true)
        }
        else -> this
    }

    // Scaling runs after the config copy, so the scaled bitmap is built from the converted pixels.
    return when {
        // If the size doesn't change, return the current bitmap.
        hasSizeChange -> {
            Logger3.log("toSafeBitmap") { "hasSizeChange" }

            Bitmap.createScaledBitmap(bitmap, width, height, true)
        }
        else -> bitmap
    }
}

fun createOkHttpFactory(): NetworkFetcher.Factory {
    Logger3.debug("newImageLoader", "createOkhttpFactory")
    return OkHttpNetworkFetcherFactory()
}

/** Calculate dimensions based on the image's [size]. */
fun sizeOf(image : Image) : IntSize {
    val size = when (image) {
        is BitmapImage -> IntSize(image.bitmap.width, image.bitmap.height)
        is DrawableImage -> {
            // A BitmapDrawable's own bitmap size wins over the image's reported width and height.
            val bitmap = (image.drawable as? BitmapDrawable)?.bitmap
            when {
                bitmap != null -> IntSize(bitmap.width, bitmap.height)
                else -> IntSize(image.width, image.height)
            }
        }
        else -> IntSize(image.width, image.height)
    }
    return size
}

fun ImageResult.asErrorResult() : ErrorResult? {
    return this as? ErrorResult
}
fun ImageResult.asSuccessOrDefault(default : SuccessResult) : SuccessResult {
    return this as? SuccessResult ?: default
}

/**
 * Returns this as a [SuccessResult] if it is one; returns `null` otherwise.
 */
fun ImageResult.asSuccessResult() : SuccessResult? {
    return this as? SuccessResult
}

/**
 * Returns this as a [SuccessResult]; if this is an error result, its throwable is thrown instead.
 */
fun ImageResult.unwrapSuccess() : SuccessResult {
    if (this is ErrorResult) throw throwable
    // A result that is neither ErrorResult nor SuccessResult throws ClassCastException here.
    return this as SuccessResult
}

fun ImageLoader.buildRequest(context: Context , data : Any) : ImageRequest{
    return ImageRequest.Builder(context).data(data).build()
}

fun Context.buildDefaultRequest( data : Any) : ImageRequest{
    return imageLoader.buildRequest(this,data)
}

/** Store [v] under [SIZE_KEY] in the extras of this builder. */
@Stable
fun ImageRequest.Builder.setSizeKey(v: Int): ImageRequest.Builder {
    extras.set(SIZE_KEY, v)
    return this
}

fun Options.getSizeKey(): Int = getExtra(SIZE_KEY).toInt()


/** Create a builder of the context's image loader with a component registry configured by [builder]. */
fun Context.newImageLoader(builder: ComponentRegistry.Builder.() -> Unit): ImageLoader.Builder {
    Logger3.debug("newImageLoader", "newImageLoader", builder)

    // Start from the context's image loader.
    val defaultImageLoader = imageLoader

    // Reuse a registered factory, or create a new one.
    val factory =
        this.imageLoader.components.fetcherFactories.firstNotNullOfOrNull { it.first as? NetworkFetcher.Factory } ?: createOkHttpFactory()

    // Create the ImageLoader.
    val loaderBuilder = defaultImageLoader.newBuilder()
    // The factory is added before the caller's block runs, so anything the block adds is
    // registered after it.
    val registry = ComponentRegistry.Builder()
    registry.add(factory, coil3.Uri::class)
    registry.builder()
    return loaderBuilder.components(registry.build())
}

/**
 * Returns this unchanged so onError and onSuccess can be chained.
 */
fun ImageResult.onError(onError: (error: ErrorResult) -> Unit): ImageResult {
    if (this is ErrorResult) onError(this)
    return this
}

fun ImageResult.onSuccess(onSuccess: (success: SuccessResult) -> Unit): ImageResult {
    if (this is SuccessResult) onSuccess(this)
    return this
}

/**
 * Render the image of this result into a [Bitmap] with the provided [width] and [height].
 * When only one of them is given, the other one keeps the aspect ratio of the image.
 */
fun SuccessResult.toBitmapWithSize(
    @Px width: Int? = null,
    @Px height: Int? = null,
    config: Bitmap.Config? = null,
    mutable: Boolean? = null,
): Bitmap {
    // Use both measurements directly when they are provided.
    if (width != null && height != null) return image.toBitmap(width = width, height = height, config = config, mutable = mutable)

    // Calculate the dimensions to use.
    val oldSize = sizeOf(image)
    // Integer math, multiplied before dividing: 400x300 with width 200 gives height 300*200/400 =
    // 150. coerceAtLeast(1) keeps extreme ratios from rounding to 0: 1000x1 with width 10 gives
    // 10*1/1000 = 0, raised to 1.
    val newSize = when {
        width != null -> IntSize(width, (oldSize.height * width / oldSize.width).coerceAtLeast(1))
        height != null -> IntSize((oldSize.width * height / oldSize.height).coerceAtLeast(1), height)
        else -> oldSize
    }
    return image.toBitmap(width = newSize.width, height = newSize.height, config = config, mutable = mutable)
}

/** Render the image of this result into a new [Bitmap] backed by the [ARGB_8888][Bitmap.Config.ARGB_8888] pixel config. */
fun SuccessResult.toBitmapArgb(
    @Px width: Int? = null,
    @Px height: Int? = null,
    mutable: Boolean = true
): Bitmap {
    // Unlike toBitmapWithSize, mutable defaults to true here.
    return this.toBitmapWithSize(width, height, Bitmap.Config.ARGB_8888, mutable)
}

/** Convert this image into a [Bitmap] with the provided [width], [height], [config], and [mutable]. */
fun Image.toBitmap(
    width: Int = this.width,
    height: Int = this.height,
    config: Bitmap.Config? = null,
    mutable: Boolean? = null
): Bitmap = when (this) {
    is BitmapImage -> bitmap.toSafeBitmap(width, height, config, mutable)
    is DrawableImage -> drawable.let {
        if (it is BitmapDrawable) {
            it.bitmap.toSafeBitmap(width, height, config, mutable)
        } else {
            // mutable is not passed on this path, so it has no effect for non-bitmap drawables.
            it.toDrawableBitmap(width, height, config)
        }
    }
    else -> {
        // createBitmap returns a mutable bitmap. Config defaults to ARGB_8888, and mutable is
        // ignored on this path.
        val bitmap = Bitmap.createBitmap(width, height, config ?: Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val scaleX = width / this.width.toFloat()
        val scaleY = height / this.height.toFloat()
        // The scale is undone in finally, so the canvas state is restored even if draw throws.
        val checkpoint = canvas.save()
        canvas.scale(scaleX, scaleY, 0f, 0f)
        try {
            draw(canvas)
        } finally {
            canvas.restoreToCount(checkpoint)
        }
        bitmap
    }
}
