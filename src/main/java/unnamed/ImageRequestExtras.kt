/*
 * Declares typed extras keys for Coil loading: a transformation list, a bitmap size and two
 * boolean flags. Setters write a key into an ImageLoader.Builder's extras as a loader-wide value,
 * or into an ImageRequest.Builder's extrasBuilder for a single request. Readers on ImageRequest
 * and Options look the key up with getExtra.
 */
package unnamed

import coil3.request.ImageRequest
import coil3.ImageLoader

/**
 * The default is an empty list, which means no transformations.
 */
val TRANSFORMATIONS_KEY = ExtrasKey<List<KeyedBitmapTransform>>(
    default = emptyList()
)

public const val DEFAULT_FADE_DURATION: Int = 200

/**
 * The default size is 4096 by 4096, built through DimensionFactory.
 */
val BITMAP_SIZE_KEY = ExtrasKey<SizeData>(
    default = DimensionFactory.create(4096, 4096)
)

val FLAG_DEFAULT_FALSE_KEY = ExtrasKey<Boolean>(
    default = false
)

val FLAG_DEFAULT_TRUE_KEY = ExtrasKey<Boolean>(
    default = true
)

fun ImageLoader.Builder.setFlagFalse(value: Boolean) = apply {
    extras[FLAG_DEFAULT_FALSE_KEY] = value
}

fun ImageRequest.Builder.setFlagFalse(value: Boolean) = apply {
    extrasBuilder[FLAG_DEFAULT_FALSE_KEY] = value
}

fun ImageLoader.Builder.setFlagTrue(value: Boolean) = apply {
    extras[FLAG_DEFAULT_TRUE_KEY] = value
}

fun ImageRequest.Builder.setFlagTrue(value: Boolean) = apply {
    extrasBuilder[FLAG_DEFAULT_TRUE_KEY] = value
}

/**
 * A true value sets the fade to DEFAULT_FADE_DURATION (200), and a false value sets it to 0.
 */
fun ImageLoader.Builder.setDelay(value: Boolean) =
    setFadeDuration(if (value) DEFAULT_FADE_DURATION else 0)

fun ImageRequest.Builder.setDelay(value: Boolean) =
    setFadeDuration(if (value) DEFAULT_FADE_DURATION else 0)

fun ExtrasKey.Companion.flagFalse() = FLAG_DEFAULT_FALSE_KEY

fun ImageRequest.readFlagFalse() = getExtra(ExtrasKey.flagFalse())

fun Options.readFlagFalse() = getExtra(ExtrasKey.flagFalse())

fun ExtrasKey.Companion.flagTrue() = FLAG_DEFAULT_TRUE_KEY

fun ImageRequest.flagTrue() = getExtra(ExtrasKey.flagTrue())

fun Options.readFlagTrue() = getExtra(ExtrasKey.flagTrue())

fun ExtrasKey.Companion.bitmapSizeData() = BITMAP_SIZE_KEY

fun ImageRequest.readBitmapSize() = getExtra(ExtrasKey.bitmapSizeData())

fun Options.readBitmapSize() = getExtra(ExtrasKey.bitmapSizeData())

fun ExtrasKey.Companion.createTransformations() =
    TRANSFORMATIONS_KEY

fun ImageRequest.readTransformations() = getExtra(ExtrasKey.createTransformations())

fun Options.readTransformations() = getExtra(ExtrasKey.createTransformations())

fun ImageLoader.Builder.setSizeDefaults(sizeData: SizeData) =
    apply {
        extras[BITMAP_SIZE_KEY] = sizeData
    }

fun ImageRequest.Builder.setSize(sizeData: SizeData) =
    apply {
        extrasBuilder[BITMAP_SIZE_KEY] = sizeData
    }

fun ImageRequest.Builder.setTransformations(
    transformations: List<KeyedBitmapTransform>
) = apply {
    // The list itself goes into extras for readTransformations, while the parameter below carries
    // a string form of it.
    extrasBuilder[TRANSFORMATIONS_KEY] = transformations.toImmutableList()
    // Each entry is recorded as "<position>:<cache key>"
    var index = 0
    // For example, transforms with cache keys "blur" and "crop" give "0:blur, 1:crop", using
    // joinToString's default separator. Reordering the same transforms therefore changes the
    // value.
    this.setParameter(
        key = "coil#transformations",
        value = transformations.joinToString(transform = { transform ->
            "${index++}:${transform.cacheKey()}"
        }),
    )
}

fun ImageRequest.Builder.setTransformations(
    vararg transformations: KeyedBitmapTransform
) = apply {
    // This overload delegates to the list overload, so both store the extra and the parameter the
    // same way.
    setTransformations(transformations.toList())
}
